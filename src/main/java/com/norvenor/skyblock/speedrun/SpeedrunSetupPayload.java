/*
 * Network payload carrying speedrun setup: mode, time limit, player counts, role preference,
 * modifier toggle, hunter count, manhunt kill timer and start request. The compact constructor
 * fills null enums and clamps every number, so payloads decoded from the wire and payloads built
 * locally obey the same ranges. The codec writes the nine fields in declaration order, with both
 * enums by ordinal, and reads them back in that same order.
 */
package com.norvenor.skyblock.speedrun;

import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedrunSetupPayload(
	WorldTemplate.SpeedrunObjectMode mode,
	int soloMinutes,
	int playerCount,
	int joinedCount,
	RolePreference rolePreference,
	boolean modifiersEnabled,
	int hunterCount,
	int manhuntKillMinutes,
	boolean startRequested
) implements CustomPacketPayload {
	public static final Type<SpeedrunSetupPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath("worldly", "speedrun_setup"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunSetupPayload> CODEC =
		StreamCodec.of((buffer, payload) -> write(buffer, payload), buffer -> read(buffer));

	public SpeedrunSetupPayload {
		mode = mode == null ? WorldTemplate.SpeedrunObjectMode.SOLO_TIMED : mode;
		// Zero or negative stays 0, and anything else is clamped to 2..20. For example, 1 becomes
		// 2 and 45 becomes 20.
		soloMinutes = soloMinutes <= 0 ? 0 : Math.max(2, Math.min(20, soloMinutes));
		// Solo allows 1..16 players, while every other mode requires at least 2.
		playerCount = mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED
			? Math.max(1, Math.min(16, playerCount))
			: Math.max(2, Math.min(16, playerCount));
		joinedCount = Math.max(0, Math.min(16, joinedCount));
		rolePreference = rolePreference == null ? RolePreference.RANDOM : rolePreference;
		// This reads the already-clamped mode and playerCount, so the order of these assignments
		// matters. Hunters range from 1 to playerCount - 1, leaving at least one non-hunter; for
		// example, 4 players with 5 hunters gives 3. Non-manhunt modes always store 1.
		hunterCount = mode == WorldTemplate.SpeedrunObjectMode.MANHUNT
			? Math.max(1, Math.min(playerCount - 1, hunterCount))
			: 1;
		// The kill timer is clamped to 1..60 minutes.
		manhuntKillMinutes = Math.max(1, Math.min(60, manhuntKillMinutes));
	}

	public SpeedrunSetupPayload(
		WorldTemplate.SpeedrunObjectMode mode,
		int soloMinutes,
		int playerCount,
		int joinedCount,
		RolePreference rolePreference,
		boolean modifiersEnabled,
		boolean startRequested
	) {
		// Defaults to one hunter and a 10-minute kill timer, both then clamped by the compact
		// constructor.
		this(mode, soloMinutes, playerCount, joinedCount, rolePreference, modifiersEnabled, 1, 10, startRequested);
	}

	private static SpeedrunSetupPayload read(RegistryFriendlyByteBuf buffer) {
		return new SpeedrunSetupPayload(
			buffer.readEnum(WorldTemplate.SpeedrunObjectMode.class),
			buffer.readInt(),
			buffer.readInt(),
			buffer.readInt(),
			buffer.readEnum(RolePreference.class),
			buffer.readBoolean(),
			buffer.readInt(),
			buffer.readInt(),
			buffer.readBoolean()
		);
	}

	private static void write(RegistryFriendlyByteBuf buffer, SpeedrunSetupPayload payload) {
		buffer.writeEnum(payload.mode());
		buffer.writeInt(payload.soloMinutes());
		buffer.writeInt(payload.playerCount());
		buffer.writeInt(payload.joinedCount());
		buffer.writeEnum(payload.rolePreference());
		buffer.writeBoolean(payload.modifiersEnabled());
		buffer.writeInt(payload.hunterCount());
		buffer.writeInt(payload.manhuntKillMinutes());
		buffer.writeBoolean(payload.startRequested());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Sent by ordinal, so both sides need the same constant order.
	 */
	public enum RolePreference {
		RANDOM("screen.skyblock.speedrun_setup.role.random"),
		HUNTER("screen.skyblock.speedrun_setup.role.hunter"),
		GATHERER("screen.skyblock.speedrun_setup.role.gatherer");

		private final String translationKey;

		RolePreference(String translationKey) {
			this.translationKey = translationKey;
		}

		public String translationKey() {
			return this.translationKey;
		}

		/**
		 * Cycles RANDOM → HUNTER → GATHERER and wraps back to RANDOM.
		 */
		public RolePreference next() {
			RolePreference[] values = values();
			return values[(ordinal() + 1) % values.length];
		}
	}
}
