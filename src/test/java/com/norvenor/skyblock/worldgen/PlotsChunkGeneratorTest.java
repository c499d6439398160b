/*
 * Checks the plots generator's grid by sampling blocks on both sides of roads and chunk seams.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlotsChunkGeneratorTest {
	@TempDir
	Path gameDir;

	@Test
	void laysOutPlotsRoadsAndEdges() {
		try (TestWorld world = TestWorld.create(gameDir, "plots")) {
			ServerLevel level = world.overworld();
			// Plot 0 ends at x 31; the road (x 32..36) starts across the chunk seam at x 32.
			assertTrue(level.getBlockState(new BlockPos(31, 63, 10)).is(Blocks.GRASS_BLOCK));
			assertTrue(level.getBlockState(new BlockPos(31, 62, 10)).is(Blocks.DIRT));
			// The road is sandstone at y 63, with oak slabs on its outer edges at x 32 and 36 and
			// open air in the middle at x 34, so it is five blocks wide.
			assertTrue(level.getBlockState(new BlockPos(32, 63, 10)).is(Blocks.SMOOTH_SANDSTONE));
			assertTrue(level.getBlockState(new BlockPos(32, 64, 10)).is(Blocks.OAK_SLAB));
			assertTrue(level.getBlockState(new BlockPos(34, 64, 10)).isAir());
			assertTrue(level.getBlockState(new BlockPos(36, 64, 10)).is(Blocks.OAK_SLAB));
			assertTrue(level.getBlockState(new BlockPos(37, 63, 10)).is(Blocks.GRASS_BLOCK));
			assertTrue(level.getBlockState(new BlockPos(37, 64, 10)).isAir());
			// Intersections carry no slabs; the grid continues on the negative side.
			assertTrue(level.getBlockState(new BlockPos(32, 63, 32)).is(Blocks.SMOOTH_SANDSTONE));
			assertTrue(level.getBlockState(new BlockPos(32, 64, 32)).isAir());
			// A 32-block plot and a 5-block road repeat every 37 blocks. So the road before plot 0
			// runs from x -5 to -1, and the plot before that ends at x -6.
			assertTrue(level.getBlockState(new BlockPos(-5, 64, 10)).is(Blocks.OAK_SLAB));
			assertTrue(level.getBlockState(new BlockPos(-6, 63, 10)).is(Blocks.GRASS_BLOCK));
			// z -1 lies on the road along plot 0's negative z side.
			assertTrue(level.getBlockState(new BlockPos(10, 63, -1)).is(Blocks.SMOOTH_SANDSTONE));
			// Bedrock lines the bottom at y 0, and nothing is built above the grass.
			assertTrue(level.getBlockState(new BlockPos(10, 0, 10)).is(Blocks.BEDROCK));
			assertTrue(level.getBlockState(new BlockPos(10, 65, 10)).isAir());
		}
	}
}
