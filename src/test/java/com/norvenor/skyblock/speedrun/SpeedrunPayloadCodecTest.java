/*
 * Round-trips the speedrun network payloads through their stream codecs. A setup payload brings
 * its values into range when built, a sync payload is taken from a rolled world state, and a times
 * book payload carries recent runs. Each must decode equal to what was encoded, and strings past
 * their limits make the codec throw.
 */
package com.norvenor.skyblock.speedrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload.RolePreference;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate.SpeedrunObjectMode;

import java.util.Collections;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.junit.jupiter.api.Test;

class SpeedrunPayloadCodecTest {
	/**
	 * Encodes into one buffer and decodes from a new buffer over a copy of its bytes, so the
	 * decoder reads only what the encoder wrote.
	 */
	private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(null);
		codec.encode(buffer, payload);
		return codec.decode(new RegistryFriendlyByteBuf(buffer.toByteArray(), null));
	}

	/**
	 * Builds one times book entry with the given title and the given number of copies of the same
	 * 40-tick solo run.
	 */
	private static SpeedrunTimesBookPayload book(String title, int runs) {
		return new SpeedrunTimesBookPayload(List.of(new SpeedrunTimesBookPayload.Entry("minecraft:diamond", title, "minecraft:diamond", 40, 40, runs,
				"Dev", 1L, Collections.nCopies(runs, new SpeedrunTimesBookPayload.Run(40, "Solo", "Dev", 1L)))));
	}

	@Test
	void payloadsCrossWithinTheirLimitsAndFailBeyondThem() {
		SpeedrunSetupPayload setup = new SpeedrunSetupPayload(SpeedrunObjectMode.MANHUNT, 45, 4, 30, RolePreference.GATHERER, true, 9, 90, true);
		// Out-of-range inputs are clamped on construction: 45 solo minutes become 20, 30 joined
		// become 16, 9 hunters become 3 and 90 kill minutes become 60. The 4 players stay 4.
		assertEquals(List.of(20, 4, 16, 3, 60), List.of(setup.soloMinutes(), setup.playerCount(), setup.joinedCount(), setup.hunterCount(), setup.manhuntKillMinutes()));
		assertEquals(setup, roundTrip(SpeedrunSetupPayload.CODEC, setup));

		SpeedrunToObjectWorldState state = new SpeedrunToObjectWorldState();
		state.initialize(BuiltInTemplates.speedrunToObject());
		state.startRoll("minecraft:diamond", Collections.nCopies(101, "minecraft:diamond"));
		SpeedrunSyncPayload sync = SpeedrunSyncPayload.fromState(state, 12, "hunter", true, "screen.skyblock.cant_touch_color.red", 0xB02E26);
		assertEquals(sync, roundTrip(SpeedrunSyncPayload.CODEC, sync));
		// A 33-character manhunt role is past the codec's string limit, so the round trip throws.
		assertThrows(RuntimeException.class, () -> roundTrip(SpeedrunSyncPayload.CODEC,
				SpeedrunSyncPayload.fromState(state, 12, "h".repeat(33), false, "", 0)));
		// A target id of the namespace plus 120 characters is too long for the sync payload, even
		// with no candidates.
		state.startRoll("minecraft:" + "a".repeat(120), List.of());
		assertThrows(RuntimeException.class, () -> roundTrip(SpeedrunSyncPayload.CODEC, SpeedrunSyncPayload.fromState(state)));

		assertEquals(book("Diamond", 16), roundTrip(SpeedrunTimesBookPayload.CODEC, book("Diamond", 16)));
		// A 97-character entry title is past what the times book codec allows.
		assertThrows(RuntimeException.class, () -> roundTrip(SpeedrunTimesBookPayload.CODEC, book("D".repeat(97), 1)));
		// Only 16 recent runs are read back.
		assertEquals(16, roundTrip(SpeedrunTimesBookPayload.CODEC, book("Diamond", 17)).entries().getFirst().recentRuns().size());
	}
}
