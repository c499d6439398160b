/*
 * Checks how WorldlyRuntimeModeController starts and stops runtime modes, both through client
 * Request payloads and through direct calls. The helpers read the newest Status payload sent to
 * the test player and break a dirt block, and the drop shows whether random_drops is in effect.
 * Further tests cover the results of start and stop on bare controllers, and the 64-mode limit of
 * the Status codec.
 */
package com.norvenor.skyblock.worldly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlAction;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlResult;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class WorldlyRuntimeModeControllerTest {
	@TempDir
	Path dir;

	/**
	 * Keeps only the Status payloads the player has received and returns the last one through
	 * reduce. orElseThrow fails the test if none has arrived.
	 */
	private static WorldlyRuntimeModeController.Status lastStatus(TestWorld w) {
		return Network.receivedBy(w.player).stream().filter(WorldlyControlPayload.Status.class::isInstance)
				.map(payload -> ((WorldlyControlPayload.Status) payload).status()).reduce((first, second) -> second).orElseThrow();
	}

	/**
	 * Puts dirt at height 200 in column x, has the player break it, and returns the item of the
	 * first item entity near that block.
	 */
	private static Item dropOfDirt(TestWorld w, int x) {
		BlockPos pos = new BlockPos(x, 200, 0);
		w.overworld().setBlock(pos, CompatBlocks.DIRT.defaultBlockState(), 3);
		w.player.gameMode.destroyBlock(pos);
		ItemEntity drop = w.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5)).getFirst();
		// Discarding the drop keeps it out of the next call at x plus one, whose half-block margin
		// could otherwise reach it.
		drop.discard();
		return drop.getItem().getItem();
	}

	@Test
	void controlRequestsStartAndStopModesForAllowedPlayersOnly() {
		try (TestWorld w = TestWorld.create(dir, "time_control")) {
			TestWorld.initializeClient();
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "random_drops"));
			// At the default permission level the START is refused: canControl is false, no mode
			// id is active, and dirt still drops dirt.
			assertFalse(lastStatus(w).canControl());
			assertEquals("", lastStatus(w).activeModeId());
			assertEquals(CompatBlocks.DIRT.asItem(), dropOfDirt(w, 0));

			// With permission level 4 the same request starts random_drops, a chat line names it,
			// and dirt now drops something else.
			w.player.setPermissionLevel(4);
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "random_drops"));
			WorldlyRuntimeModeController.Status status = lastStatus(w);
			assertTrue(status.canControl());
			assertEquals("random_drops", status.activeModeId());
			assertTrue(status.modes().stream().filter(WorldlyRuntimeModeController.ModeStatus::active).allMatch(mode -> mode.id().equals("random_drops")));
			assertEquals("Dev started random_drops", w.player.systemMessages.getLast().getString());
			assertNotEquals(CompatBlocks.DIRT.asItem(), dropOfDirt(w, 1));

			// A START for another mode while random_drops runs leaves random_drops active. STOP by
			// id clears the active id to an empty string, and dirt drops dirt again.
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "simon_says"));
			assertEquals("random_drops", lastStatus(w).activeModeId());
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.STOP, "random_drops"));
			assertEquals("", lastStatus(w).activeModeId());
			assertEquals("Dev stopped random_drops", w.player.systemMessages.getLast().getString());
			assertEquals(CompatBlocks.DIRT.asItem(), dropOfDirt(w, 2));
		}
	}

	@Test
	void aModeStartedInOneWorldIsNotActiveInTheNext() {
		try (TestWorld w = TestWorld.create(dir.resolve("first"), "time_control")) {
			TestWorld.initializeClient();
			w.player.setPermissionLevel(4);
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "random_drops"));
			assertEquals("random_drops", lastStatus(w).activeModeId());
		}
		// The first world ended with random_drops still running, yet this new world reports no
		// active mode and normal dirt drops.
		try (TestWorld w = TestWorld.create(dir.resolve("second"), "skyblock")) {
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.REQUEST_STATUS, ""));
			assertEquals("", lastStatus(w).activeModeId());
			assertEquals(CompatBlocks.DIRT.asItem(), dropOfDirt(w, 0));
		}
	}

	@Test
	void startAndStopCheckPermissionModeAndWhatIsActive() {
		WorldlyRuntimeModeController controller = new WorldlyRuntimeModeController();
		// Without permission, starting flood is DENIED. border_challenge and the capitalised Flood
		// are UNSUPPORTED, so mode ids match exactly.
		assertEquals(ControlResult.DENIED, controller.start("flood", false));
		assertEquals(ControlResult.UNSUPPORTED, controller.start("border_challenge", true));
		assertEquals(ControlResult.UNSUPPORTED, controller.start("Flood", true));
		// Stopping a mode that is not running gives NO_CHANGE, as does starting the mode that is
		// running. While flood runs, starting or stopping disaster gives ALREADY_ACTIVE.
		assertEquals(ControlResult.NO_CHANGE, controller.stop("flood", true));
		assertEquals(ControlResult.STARTED, controller.start("flood", true));
		assertEquals(ControlResult.NO_CHANGE, controller.start("flood", true));
		assertEquals(ControlResult.ALREADY_ACTIVE, controller.start("disaster", true));
		assertEquals(ControlResult.ALREADY_ACTIVE, controller.stop("disaster", true));
		assertEquals(ControlResult.DENIED, controller.stop("flood", false));
		assertEquals(ControlResult.STOPPED, controller.stop("flood", true));
		// Both functions given to this constructor return false, so starting flood reports
		// UNSUPPORTED and leaves no mode active.
		WorldlyRuntimeModeController failing = new WorldlyRuntimeModeController((mode, level) -> false, (mode, level) -> false);
		assertEquals(ControlResult.UNSUPPORTED, failing.start("flood", true));
		assertEquals("", failing.status(true).activeModeId());
		// Under the game's own controller, modes that need a world fail without one.
		assertEquals(ControlResult.UNSUPPORTED, WorldlyRuntimeModeController.INSTANCE.start("simon_says", true));
	}

	@Test
	void statusCodecKeepsAtMost64Modes() {
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(null);
		WorldlyRuntimeModeController.ModeStatus mode = new WorldlyRuntimeModeController.ModeStatus("flood", "key", WorldlyRuntimeMode.Kind.PERSISTENT, true, false);
		// Seventy copies of one mode are written. The decoded status keeps 64 of them plus the
		// canControl flag, so the codec trims the list instead of failing.
		WorldlyControlPayload.Status.CODEC.encode(buffer, new WorldlyControlPayload.Status(
				new WorldlyRuntimeModeController.Status(true, "flood", java.util.Collections.nCopies(70, mode))));
		WorldlyRuntimeModeController.Status read = WorldlyControlPayload.Status.CODEC.decode(buffer).status();
		assertEquals(64, read.modes().size());
		assertEquals(mode, read.modes().getLast());
		assertTrue(read.canControl());
	}
}
