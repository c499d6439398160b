/*
 * Checks that a JOIN and a disconnect each clear the client's per-session state, and that only the
 * disconnect forgets the active template. fillTheRest fills that state through clientbound
 * payloads. assertCleared checks each part: border and mode state, the speedrun HUD, the damage
 * chunk warning and Simon Says actions.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.client.gui.BorderChallengeClientState;
import com.norvenor.skyblock.client.gui.SpeedrunToObjectHudOverlay;
import com.norvenor.skyblock.client.gui.WorldlyModeClientState;
import com.norvenor.skyblock.damage.DamageChunkWarningPayload;
import com.norvenor.skyblock.simon.SimonSaysActionPayload;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Source;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientConnection;
import standin.Network;

class SessionStateTest {
	@TempDir
	Path dir;

	@Test
	void joinAndDisconnectClearTheSessionStateAndOnlyDisconnectForgetsTheTemplate() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "chunklock")) {
			c.tick(1);
			// After one tick, the server's join payloads have filled the border state and the mode
			// list.
			assertNotNull(BorderChallengeClientState.latest());
			assertFalse(WorldlyModeClientState.latest().modes().isEmpty());
			fillTheRest(c);
			assertTrue(c.drawn().contains("Chunk 3, 4: 5 s"));

			// A second JOIN on a fresh listener must clear what the session so far left behind.
			ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new ClientPacketListener(), Network.clientSender(), c.mc);
			assertCleared(c);
			// The active template survives the JOIN.
			assertEquals("chunklock", TemplateSelectionStore.activeTemplateId().orElseThrow());

			// The server's border and mode state again, then leaving: DISCONNECT clears all of it and the active template.
			ServerPlayNetworking.send(c.player(), c.received(BorderChallengeSyncPayload.class).getLast());
			ServerPlayNetworking.send(c.player(), c.received(WorldlyControlPayload.Status.class).getLast());
			fillTheRest(c);
			assertNotNull(BorderChallengeClientState.latest());
			c.mc.disconnect(null, false);
			// Disconnecting clears the active template as well.
			assertTrue(TemplateSelectionStore.activeTemplateId().isEmpty());
			// Back in the world without a JOIN, to look at what the client kept.
			ClientConnection.connect(c.world.server, "Dev");
			c.mc.joinWorld(c.player(), c.player().level(), new ClientPacketListener());
			assertCleared(c);
		}
	}

	private static void fillTheRest(ClientWorld c) {
		// This single warning entry for chunk 3, 4 is drawn as "Chunk 3, 4: 5 s".
		ServerPlayNetworking.send(c.player(), new DamageChunkWarningPayload(List.of(new DamageChunkWarningPayload.Entry(3, 4, 100, -64, 319))));
		ServerPlayNetworking.send(c.player(), sync());
		ServerPlayNetworking.send(c.player(), new SimonSaysSetupPayload(true, false));
		// One client tick handles all three payloads.
		c.mc.tick();
		assertNotNull(SpeedrunToObjectHudOverlay.latest());
	}

	private static void assertCleared(ClientWorld c) {
		assertNull(BorderChallengeClientState.latest());
		assertTrue(WorldlyModeClientState.latest().modes().isEmpty());
		assertNull(SpeedrunToObjectHudOverlay.latest());
		assertFalse(c.drawn().contains("Chunk 3, 4"));
		int actions = c.sent(SimonSaysActionPayload.class).size();
		// Simon Says is checked with one movement: pitch -60 held for a tick, then reset. A client
		// with Simon Says off sends no new action payload.
		c.player().setXRot(-60.0F);
		c.tick(1);
		c.player().setXRot(0.0F);
		assertEquals(actions, c.sent(SimonSaysActionPayload.class).size(), "Simon Says actions are off");
	}

	private static SpeedrunSyncPayload sync() {
		// A RUNNING, solo timed run with minecraft:stick as its object target.
		return new SpeedrunSyncPayload(Phase.RUNNING, WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, WorldTemplate.SpeedrunTargetType.OBJECT, "minecraft:stick",
				List.of(), 10, 1, 0, 1200, "", "", 0, 0, -1, 1, "", false, "", List.of(), false, "", 0, Source.WORLDLY_RUNTIME);
	}
}
