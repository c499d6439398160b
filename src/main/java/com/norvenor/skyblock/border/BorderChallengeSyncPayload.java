/*
 * Carries a snapshot of border challenge state as a custom network payload: a mode, eleven ints,
 * five booleans and a list of locked chunk displays. CODEC pairs write() with read(). Because the
 * buffer holds no field names, both methods must handle the fields in exactly the same order and
 * with the same encodings. The display list is capped at 96 on both sides.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record BorderChallengeSyncPayload(
		WorldTemplate.BorderChallengeMode mode,
		int borderSize,
		int expansionSize,
		int goalProgress,
		int goalThreshold,
		int tokenProgress,
		int tokenThreshold,
		int targetChunkX,
		int targetChunkZ,
		int targetChunkProgress,
		int targetChunkCost,
		int unlockedPlotCount,
		boolean blocks,
		boolean mobs,
		boolean damage,
		boolean fishing,
		boolean advancements,
		List<LockedChunkDisplay> lockedChunkDisplays
) implements CustomPacketPayload {
	public static final Type<BorderChallengeSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "border_challenge_sync"));
	/**
	 * Encoding goes through write() and decoding through read(), so these two methods are the only
	 * place that defines the wire layout.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, BorderChallengeSyncPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> write(buffer, payload),
			BorderChallengeSyncPayload::read
	);

	/**
	 * Reads fields in the same order that write() emits them; if one side changes without the
	 * other, every later field is read from the wrong bytes.
	 */
	private static BorderChallengeSyncPayload read(RegistryFriendlyByteBuf buffer) {
		var mode = buffer.readEnum(WorldTemplate.BorderChallengeMode.class);
		int borderSize = buffer.readInt();
		int expansionSize = buffer.readInt();
		int goalProgress = buffer.readInt();
		int goalThreshold = buffer.readInt();
		int tokenProgress = buffer.readInt();
		int tokenThreshold = buffer.readInt();
		int targetChunkX = buffer.readInt();
		int targetChunkZ = buffer.readInt();
		int targetChunkProgress = buffer.readInt();
		int targetChunkCost = buffer.readInt();
		int unlockedPlotCount = buffer.readInt();
		boolean blocks = buffer.readBoolean();
		boolean mobs = buffer.readBoolean();
		boolean damage = buffer.readBoolean();
		boolean fishing = buffer.readBoolean();
		boolean advancements = buffer.readBoolean();
		// Clamps the count to the range 0 to 96, the same cap write() applies. A malformed count
		// of 500 becomes 96, and a negative one becomes 0, which bounds the allocation and the
		// loop.
		int displayCount = Math.max(0, Math.min(96, buffer.readVarInt()));
		ArrayList<LockedChunkDisplay> displays = new ArrayList<>(displayCount);
		for (int i = 0; i < displayCount; i++) {
			// Java evaluates arguments left to right, so the reads run in parameter order (chunkX,
			// chunkZ, side, progress, cost), matching the per-display order in write().
			displays.add(new LockedChunkDisplay(
					buffer.readInt(),
					buffer.readInt(),
					buffer.readEnum(ChunkUnlockRules.BorderSide.class),
					buffer.readInt(),
					buffer.readInt()
			));
		}
		// List.copyOf returns an unmodifiable list, so the decoded payload's display list cannot
		// be changed afterwards.
		return new BorderChallengeSyncPayload(mode, borderSize, expansionSize, goalProgress, goalThreshold, tokenProgress, tokenThreshold, targetChunkX, targetChunkZ, targetChunkProgress, targetChunkCost, unlockedPlotCount, blocks, mobs, damage, fishing, advancements, List.copyOf(displays));
	}

	private static void write(RegistryFriendlyByteBuf buffer, BorderChallengeSyncPayload payload) {
		buffer.writeEnum(payload.mode);
		buffer.writeInt(payload.borderSize);
		buffer.writeInt(payload.expansionSize);
		buffer.writeInt(payload.goalProgress);
		buffer.writeInt(payload.goalThreshold);
		buffer.writeInt(payload.tokenProgress);
		buffer.writeInt(payload.tokenThreshold);
		buffer.writeInt(payload.targetChunkX);
		buffer.writeInt(payload.targetChunkZ);
		buffer.writeInt(payload.targetChunkProgress);
		buffer.writeInt(payload.targetChunkCost);
		buffer.writeInt(payload.unlockedPlotCount);
		buffer.writeBoolean(payload.blocks);
		buffer.writeBoolean(payload.mobs);
		buffer.writeBoolean(payload.damage);
		buffer.writeBoolean(payload.fishing);
		buffer.writeBoolean(payload.advancements);
		// Only the first 96 displays are sent. With 120 displays, subList(0, 96) is written and
		// the last 24 are dropped.
		List<LockedChunkDisplay> displays = payload.lockedChunkDisplays.subList(0, Math.min(96, payload.lockedChunkDisplays.size()));
		buffer.writeVarInt(displays.size());
		for (LockedChunkDisplay display : displays) {
			buffer.writeInt(display.chunkX());
			buffer.writeInt(display.chunkZ());
			buffer.writeEnum(display.side());
			buffer.writeInt(display.progress());
			buffer.writeInt(display.cost());
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * One entry per locked chunk: its chunk coordinates, which border side it lies on, and its
	 * unlock progress against its cost.
	 */
	public record LockedChunkDisplay(int chunkX, int chunkZ, ChunkUnlockRules.BorderSide side, int progress, int cost) {
	}
}
