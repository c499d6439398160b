/*
 * Checks when the client drops the speedrun HUD overlay in a chunklock world. It sends the client
 * hand-built speedrun syncs tagged with a source, and mode-status payloads, ticking the client
 * once after each so its handler runs. It then reads the overlay's latest payload or the items of
 * a rendered frame. A status naming no mode clears a runtime round but keeps a world-type one. A
 * status naming race keeps even a runtime round, and a replayed border challenge sync leaves the
 * overlay in place.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.client.gui.SpeedrunToObjectHudOverlay;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Source;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpeedrunOverlayPhaseTest {
	@TempDir
	Path dir;

	@Test
	void modeStatusClearsRuntimeSpeedrunOverlaysAndBorderSyncsLeaveThem() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "chunklock")) {
			c.tick(1);
			// The border sync from the first tick is kept so the same payload can be replayed to
			// the client later.
			BorderChallengeSyncPayload border = c.received(BorderChallengeSyncPayload.class).getLast();

			send(c, sync(Source.WORLDLY_RUNTIME));
			assertTrue(c.mc.render().items.contains("Apple"));

			// No speedrun-style mode active: a runtime round's overlays go, a world-type round's stay.
			send(c, status(""));
			assertNull(SpeedrunToObjectHudOverlay.latest());
			send(c, sync(Source.WORLD_TYPE));
			send(c, status(""));
			assertNotNull(SpeedrunToObjectHudOverlay.latest());
			send(c, sync(Source.WORLDLY_RUNTIME));
			// With race named as the active mode, the runtime round's overlay survives the status.
			send(c, status("race"));
			assertNotNull(SpeedrunToObjectHudOverlay.latest());

			// The border's own sync, which comes every tick, leaves a running round's HUD alone.
			send(c, border);
			assertNotNull(SpeedrunToObjectHudOverlay.latest());
			assertTrue(c.mc.render().items.contains("Apple"));
		}
	}

	/**
	 * Sends a payload as the server would, then ticks the client once so the payload is handled
	 * before the next assertion.
	 */
	private static void send(ClientWorld c, CustomPacketPayload payload) {
		ServerPlayNetworking.send(c.player(), payload);
		c.mc.tick();
	}

	/**
	 * An empty mode id stands for no mode running; the other values are the same on every call.
	 */
	private static WorldlyControlPayload.Status status(String activeModeId) {
		return new WorldlyControlPayload.Status(new WorldlyRuntimeModeController.Status(true, activeModeId, List.of()));
	}

	/**
	 * Builds a RUNNING solo round targeting minecraft:apple, drawn as Apple; only the source
	 * varies between calls.
	 */
	private static SpeedrunSyncPayload sync(Source source) {
		return new SpeedrunSyncPayload(Phase.RUNNING, WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, WorldTemplate.SpeedrunTargetType.OBJECT, "minecraft:apple",
				List.of("minecraft:stick", "minecraft:apple", "minecraft:bone"), 10, 1, 0, 1200, "", "", 0, 0, -1, 1, "", false, "", List.of(), false, "", 0, source);
	}
}
