/*
 * Checks that the ocean generator lays the same column of layers on either side of chunk seams.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurvivalIslandOceanGeneratorTest {
	@TempDir
	Path gameDir;

	@Test
	void layersTheOceanTheSameOnBothSidesOfAChunkSeam() {
		try (TestWorld world = TestWorld.open(gameDir, Identifier.parse("worldly:fish_in_border"))) {
			ServerLevel level = world.overworld();
			// x 15 and 16 sit on the seam between chunks 0 and 1, and x -1 and -16 are the two
			// edges of chunk -1.
			for (int x : new int[] {15, 16, -1, -16}) {
				// The layer edges checked are bedrock at y -64 and 0, stone at 1 and 44, sand at
				// 45 and 49, water at 50 and 63, and air at 64.
				assertTrue(level.getBlockState(new BlockPos(x, -64, 7)).is(Blocks.BEDROCK));
				assertTrue(level.getBlockState(new BlockPos(x, 0, 7)).is(Blocks.BEDROCK));
				assertTrue(level.getBlockState(new BlockPos(x, 1, 7)).is(Blocks.STONE));
				assertTrue(level.getBlockState(new BlockPos(x, 44, 7)).is(Blocks.STONE));
				assertTrue(level.getBlockState(new BlockPos(x, 45, 7)).is(Blocks.SAND));
				assertTrue(level.getBlockState(new BlockPos(x, 49, 7)).is(Blocks.SAND));
				assertTrue(level.getBlockState(new BlockPos(x, 50, 7)).is(Blocks.WATER));
				assertTrue(level.getBlockState(new BlockPos(x, 63, 7)).is(Blocks.WATER));
				assertTrue(level.getBlockState(new BlockPos(x, 64, 7)).isAir());
			}
		}
	}
}
