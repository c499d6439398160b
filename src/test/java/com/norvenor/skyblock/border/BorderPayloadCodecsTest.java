/*
 * Round-trips the border challenge network payloads through their stream codecs and checks that
 * decoding keeps every field, stops each list at its reader's cap and refuses overlong strings. A
 * shared helper encodes, decodes from a fresh buffer and reports the bytes the reader left behind.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class BorderPayloadCodecsTest {
	/** Encodes, decodes and reports how many bytes the reader left unread (in {@code left[0]}). */
	private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload, int[] left) {
		// No registry access is given; every payload below round-trips without one.
		RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf(null);
		codec.encode(out, payload);
		// Decoding reads a fresh buffer built from the written bytes, so nothing of the writer's
		// position carries into the read.
		RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray(), null);
		T decoded = codec.decode(in);
		// Zero here means the reader consumed every byte the writer produced.
		left[0] = in.readableBytes();
		return decoded;
	}

	@Test
	void booksAndSyncRoundTripAndReadersCapTheirListLengths() {
		int[] left = new int[1];
		UniqueBlocksBookPayload.Entry block = new UniqueBlocksBookPayload.Entry("minecraft:stone", "Stone", "minecraft:stone");
		// 2049 missing entries is one over the cap of 2048.
		UniqueBlocksBookPayload unique = new UniqueBlocksBookPayload(true, 3, 5000, Collections.nCopies(2049, block));
		UniqueBlocksBookPayload uniqueRead = roundTrip(UniqueBlocksBookPayload.CODEC, unique, left);
		assertEquals(2048, uniqueRead.missing().size());
		assertEquals(5000, uniqueRead.total());
		// The extra entry is still read past and dropped, leaving nothing unread.
		assertEquals(0, left[0]);

		RodUpgradeBookPayload.Entry line = new RodUpgradeBookPayload.Entry("lure", "Quick Lure", "d", "minecraft:cod", 4, "minecraft:fishing_rod", 0, 1, 3, false, false);
		assertEquals(new RodUpgradeBookPayload(true, List.of(line)), roundTrip(RodUpgradeBookPayload.CODEC, new RodUpgradeBookPayload(true, List.of(line)), left));
		// Rod book entries stop at 32, so 33 come back as 32.
		assertEquals(32, roundTrip(RodUpgradeBookPayload.CODEC, new RodUpgradeBookPayload(true, Collections.nCopies(33, line)), left).entries().size());

		ChunklockChallengeBookPayload.Entry quest = new ChunklockChallengeBookPayload.Entry("kill_minecraft:zombie", "Zombie Sweep", "Kill.", "minecraft:zombie_spawn_egg",
				3, 1, 3, "1 Token(s)", 26, true, true, true, 48000L);
		assertEquals(new ChunklockChallengeBookPayload(true, 1, List.of(quest)), roundTrip(ChunklockChallengeBookPayload.CODEC, new ChunklockChallengeBookPayload(true, 1, List.of(quest)), left));
		// A quest entry with every flag set is consumed to its last byte.
		assertEquals(0, left[0]);
		// Quest lists stop at 160.
		assertEquals(160, roundTrip(ChunklockChallengeBookPayload.CODEC, new ChunklockChallengeBookPayload(true, 1, Collections.nCopies(161, quest)), left).entries().size());

		BorderChallengeSyncPayload.LockedChunkDisplay display = new BorderChallengeSyncPayload.LockedChunkDisplay(-2, 3, ChunkUnlockRules.BorderSide.EAST, 4, 9);
		// 97 locked chunk displays is one over the sync reader's cap.
		BorderChallengeSyncPayload sync = new BorderChallengeSyncPayload(WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC, 16, 16, 1, 2, 3, 100, -2, 3, 4, 9, 5,
				true, false, true, false, true, Collections.nCopies(97, display));
		BorderChallengeSyncPayload syncRead = roundTrip(BorderChallengeSyncPayload.CODEC, sync, left);
		// 97 displays come back as 96, while the fields around the list still match.
		assertEquals(96, syncRead.lockedChunkDisplays().size());
		// A negative chunk x and the enum side survive the trip.
		assertEquals(display, syncRead.lockedChunkDisplays().getLast());
		assertEquals(sync.unlockedPlotCount(), syncRead.unlockedPlotCount());
		assertEquals(sync.advancements(), syncRead.advancements());
	}

	@Test
	void overlongRedeemKeysAndBookTitlesAreRefused() {
		int[] left = new int[1];
		String key = "k".repeat(96);
		// A 96-character key is the longest that passes.
		assertEquals(new ChunklockChallengeRedeemPayload(key), roundTrip(ChunklockChallengeRedeemPayload.CODEC, new ChunklockChallengeRedeemPayload(key), left));
		// One character more throws IllegalArgumentException somewhere in the encode and decode.
		assertThrows(IllegalArgumentException.class, () -> roundTrip(ChunklockChallengeRedeemPayload.CODEC, new ChunklockChallengeRedeemPayload(key + "k"), left));
		UniqueBlocksBookPayload.Entry longTitle = new UniqueBlocksBookPayload.Entry("minecraft:stone", "t".repeat(97), "minecraft:stone");
		// Entry titles refuse 97 characters the same way.
		assertThrows(IllegalArgumentException.class, () -> roundTrip(UniqueBlocksBookPayload.CODEC, new UniqueBlocksBookPayload(true, 0, 1, List.of(longTitle)), left));
	}
}
