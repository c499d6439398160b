/*
 * Checks the two-dimensional generator in the overworld, nether and end, probing 21 rows from z
 * -60 to 60 in steps of 6.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TwoDimensionalChunkGeneratorTest {
	@TempDir
	Path gameDir;

	@Test
	void generatesTheStripInEachDimension() {
		try (TestWorld world = TestWorld.create(gameDir, "two_dimensional")) {
			ServerLevel overworld = world.overworld();
			ServerLevel nether = world.server.getLevel(Level.NETHER);
			ServerLevel end = world.server.getLevel(Level.END);
			int endLand = 0;
			for (int z = -60; z <= 60; z += 6) {
				// In each dimension, a WORLD_SURFACE height equal to the minimum Y at x -3 means
				// that column holds no blocks at all.
				for (ServerLevel level : new ServerLevel[] {overworld, nether, end}) {
					// Behind the strip (x <= -3) is the camera void; in front, the terrain depends on z
					// alone, the same in every chunk along x.
					assertEquals(level.getMinY(), level.getHeight(Heightmap.Types.WORLD_SURFACE, -3, z));
					int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, -2, z);
					// x -2, 17 and 40 fall in chunks -1, 1 and 2, so equal ground heights there
					// show the strip repeats along x.
					assertEquals(ground, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 17, z));
					assertEquals(ground, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 40, z));
				}
				assertTrue(overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 5, z) > 60);
				// At x 5 the nether has bedrock at y 3, a non-air block at 20 and open air at 64.
				assertTrue(nether.getBlockState(new BlockPos(5, 3, z)).is(Blocks.BEDROCK));
				assertTrue(nether.getBlockState(new BlockPos(5, 64, z)).isAir());
				assertFalse(nether.getBlockState(new BlockPos(5, 20, z)).isAir());
				int endTop = end.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 5, z);
				// A positive top counts as end land, and its top block must be end stone. At least
				// one of the 21 rows must have some.
				if (endTop > 0) {
					endLand++;
					assertTrue(end.getBlockState(new BlockPos(5, endTop - 1, z)).is(Blocks.END_STONE));
				}
			}
			assertTrue(endLand > 0);
		}
	}
}
