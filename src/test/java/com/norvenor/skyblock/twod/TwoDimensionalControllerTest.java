/*
 * Checks the two-dimensional world: the start platform, how play is kept to the X = 0 plane, and
 * that other dimensions are refused. Ticking the world clears the camera side of the plane and
 * walls it with barriers, removes barriers on the far side, and pulls a player who strays in X
 * back near the plane. Teleports into the Nether are turned back to the overworld spawn with a
 * message. Players who rejoin off the plane or high above it are placed at the spawn again, both
 * in a fresh world and after a reopen.
 */
package com.norvenor.skyblock.twod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatBlocks;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TwoDimensionalControllerTest {
	@TempDir
	Path dir;

	@Test
	void platformPlaneClampAndNoOtherDimensions() {
		try (TestWorld w = TestWorld.create(dir, "two_dimensional")) {
			ServerLevel level = w.overworld();
			BlockPos spawn = level.getRespawnData().pos();
			assertEquals(new BlockPos(0, spawn.getY(), 0), spawn);
			// The platform runs five blocks along Z at X 0, with grass, dirt and stone under the
			// spawn level and air above head height.
			for (int z = -2; z <= 2; z++) {
				assertTrue(level.getBlockState(new BlockPos(0, spawn.getY() - 1, z)).is(CompatBlocks.GRASS_BLOCK));
				assertTrue(level.getBlockState(new BlockPos(0, spawn.getY() - 2, z)).is(CompatBlocks.DIRT));
				assertTrue(level.getBlockState(new BlockPos(0, spawn.getY() - 3, z)).is(CompatBlocks.STONE));
				assertTrue(level.getBlockState(new BlockPos(0, spawn.getY() + 1, z)).isAir());
			}
			assertEquals(spawn, w.player.blockPosition());
			assertEquals(spawn, w.player.getRespawnPosition());

			// Negative X is the camera side, where stone must be removed; positive X is the far
			// side, where a barrier must be removed.
			BlockPos cameraSide = new BlockPos(-2, spawn.getY(), 5);
			BlockPos farSide = new BlockPos(1, spawn.getY(), 5);
			level.setBlock(cameraSide, CompatBlocks.STONE.defaultBlockState(), 3);
			level.setBlock(farSide, CompatBlocks.BARRIER.defaultBlockState(), 3);
			w.tick(1);
			// The camera side is carved away and walled with barriers, the far side loses its barriers; the plane stays.
			assertTrue(level.getBlockState(cameraSide).isAir());
			assertTrue(level.getBlockState(farSide).isAir());
			// The barrier wall at X -1 must reach from the plane's level up to the top of the
			// world. The grass at the origin must stay, so clearing does not touch the plane
			// itself.
			assertTrue(level.getBlockState(new BlockPos(-1, spawn.getY(), 5)).is(CompatBlocks.BARRIER));
			assertTrue(level.getBlockState(new BlockPos(-1, level.getMaxY(), 5)).is(CompatBlocks.BARRIER));
			assertTrue(level.getBlockState(new BlockPos(0, spawn.getY() - 1, 0)).is(CompatBlocks.GRASS_BLOCK));

			w.player.teleportTo(level, 3.0, spawn.getY(), 12.5, Set.of(), 0, 0, true);
			w.tick(1);
			// A player placed at X 3.0 is pulled back to X 0.7, while Z stays at 12.5, so the
			// clamp acts on X only.
			assertEquals(0.7, w.player.getX(), 1.0E-9);
			assertEquals(12.5, w.player.getZ(), 1.0E-9);

			w.player.teleportTo(w.server.getLevel(Level.NETHER), 0.5, 70, 0.5, Set.of(), 0, 0, true);
			// The Nether teleport must leave the player in the overworld and at its spawn, not at
			// the requested coordinates.
			assertSame(level, w.player.level());
			assertEquals(spawn, w.player.blockPosition());
			assertEquals("Other dimensions are disabled in the 2D world.", w.player.systemMessages.getLast().getString());
		}
	}

	@Test
	void playersJoiningOffThePlaneOrOverNothingGoBackToItsSpawn() {
		try (TestWorld w = TestWorld.create(dir, "two_dimensional")) {
			BlockPos spawn = w.overworld().getRespawnData().pos();
			// Places the player 20 blocks above the spawn level at Z 30.5 before leaving, then
			// rejoins under the same name, "Dev".
			w.player.teleportTo(w.overworld(), 0.5, spawn.getY() + 20, 30.5, Set.of(), 0, 0, true);
			w.server.getPlayerList().remove(w.player);
			assertEquals(spawn, w.server.getPlayerList().join("Dev").blockPosition());
		}
		try (TestWorld w = TestWorld.open(dir, null)) {
			BlockPos spawn = w.overworld().getRespawnData().pos();
			// After the reopen, the player stands at spawn height but 5.5 blocks off the plane in
			// X. Rejoining must still return them to the spawn.
			w.player.teleportTo(w.overworld(), -5.5, spawn.getY(), 0.5, Set.of(), 0, 0, true);
			w.server.getPlayerList().remove(w.player);
			assertEquals(spawn, w.server.getPlayerList().join("Dev").blockPosition());
		}
	}
}
