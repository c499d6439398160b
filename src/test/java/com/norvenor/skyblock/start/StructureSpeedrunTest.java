package com.norvenor.skyblock.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.gui.SpeedrunToObjectHudOverlay;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** A speedrun to a structure, in a world made from the launcher with the speedrun template customized. */
class StructureSpeedrunTest {
	@TempDir
	Path gameDir;

	@Test
	void aStructureSpeedrunIsWonByGoingIntoTheRolledStructure() throws Exception {
		Launcher.run("speedrun_to_object", 1, gameDir, StructureRun.class.getName());
	}

	public static final class StructureRun {
		public static void run(Launcher.Game game) {
			// Back to the title; a new world of the same type, its target type customized to Structure.
			SavedWorldStartTest.customize(game, "Speedrun to Object");
			game.clickText("Target type: Object");
			game.clickText("Done");
			game.clickText("Create New World");

			ServerLevel level = game.server.overworld();
			ServerPlayer player = game.player();
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(level);
			ClientPlayNetworking.send(new SpeedrunSetupPayload(WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, 5, 1, 1, SpeedrunSetupPayload.RolePreference.RANDOM, false, true));
			game.tick(84);
			assertEquals(SpeedrunToObjectWorldState.Phase.RUNNING, state.phase());
			// The roll the player is shown names a registered structure and where it stands, not the spawn.
			SpeedrunSyncPayload roll = SpeedrunToObjectHudOverlay.latest();
			assertEquals(WorldTemplate.SpeedrunTargetType.STRUCTURE, roll.targetType());
			assertTrue(level.registryAccess().lookupOrThrow(Registries.STRUCTURE).get(Identifier.parse(roll.targetItem())).isPresent(), roll.targetItem());
			assertNotEquals(List.of(level.getRespawnData().pos().getX(), level.getRespawnData().pos().getZ()), List.of(roll.targetX(), roll.targetZ()));

			// Close by but outside the structure: the run goes on.
			goTo(player, level, roll.targetX() + 48, roll.targetZ());
			game.tick(1);
			assertEquals(SpeedrunToObjectWorldState.Phase.RUNNING, state.phase());
			goTo(player, level, roll.targetX(), roll.targetZ());
			game.tick(1);
			assertEquals("win", state.outcome());
			assertEquals("Victory!", player.titles.getLast().getString());
		}

		private static void goTo(ServerPlayer player, ServerLevel level, int x, int z) {
			player.teleportTo(level, x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, Set.of(), 0.0F, 0.0F, true);
		}
	}
}
