package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackroomsChunkGeneratorTest {
	@TempDir
	Path gameDir;

	@Test
	void fillsChunksWithTheMazeAndPutsAJoiningPlayerInsideIt() {
		try (TestWorld world = TestWorld.create(gameDir, "eerie_backrooms")) {
			ServerLevel level = world.overworld();
			assertTrue(level.getBlockState(new BlockPos(8, 63, 8)).is(Blocks.BIRCH_PLANKS));
			assertTrue(level.getBlockState(new BlockPos(8, 64, 8)).is(BackroomsBlocks.BACKROOMS_CARPET));
			assertTrue(level.getBlockState(new BlockPos(8, 66, 8)).isAir());
			assertTrue(level.getBlockState(new BlockPos(8, 68, 8)).is(BackroomsBlocks.BACKROOMS_CEILING_LIGHT));
			// The west wall of the spawn cell, with its doorway at local z 6..9.
			assertTrue(level.getBlockState(new BlockPos(0, 65, 2)).is(BackroomsBlocks.BACKROOMS_WALL));
			assertTrue(level.getBlockState(new BlockPos(0, 65, 7)).isAir());
			assertEquals(new Vec3(8.5, 65.0, 8.5), world.player.position());
			// Rooms other than plain level 0 keep a filled chest at their centre.
			int chests = 0;
			for (int cx = -6; cx <= 6; cx++) {
				for (int cz = -6; cz <= 6; cz++) {
					if (level.getBlockEntity(new BlockPos(cx * 16 + 8, 65, cz * 16 + 8)) instanceof ChestBlockEntity chest) {
						assertFalse(chest.isEmpty());
						chests++;
					}
				}
			}
			assertTrue(chests > 0);

			// A player who left elsewhere is put back inside on joining, with the respawn pinned there.
			world.player.teleportTo(100.5, 90.0, 100.5);
			world.server.getPlayerList().remove(world.player);
			ServerPlayer joined = world.server.getPlayerList().join("Dev");
			assertEquals(new Vec3(8.5, 65.0, 8.5), joined.position());
			assertEquals(BackroomsChunkGenerator.SAFE_SPAWN, joined.getRespawnConfig().respawnData().pos());
		}
	}

	@Test
	void keepsTheMazeBetweenItsLayersAndDrawsEachCellsWallAcrossTheChunkSeam() {
		try (TestWorld world = TestWorld.create(gameDir, "eerie_backrooms")) {
			ServerLevel level = world.overworld();
			for (int x = -20; x <= 60; x += 7) {
				for (int z = -20; z <= 60; z += 9) {
					assertTrue(level.getBlockState(new BlockPos(x, 56, z)).isAir());
					assertTrue(level.getBlockState(new BlockPos(x, 76, z)).isAir());
				}
			}
			// Cell 0's east edge is cell 1's west wall, x 16 in the next chunk; x 15 stays open.
			assertTrue(level.getBlockState(new BlockPos(15, 65, 2)).isAir());
			assertTrue(level.getBlockState(new BlockPos(16, 65, 2)).is(BackroomsBlocks.BACKROOMS_WALL));
		}
	}

	@Test
	void aPlayerCanWalkThroughTheUpperStairDoorIntoTheShaft() {
		try (TestWorld world = TestWorld.create(gameDir, "eerie_backrooms")) {
			ServerLevel level = world.overworld();
			int doors = 0;
			for (int cx = -6; cx <= 6; cx++) {
				for (int cz = -6; cz <= 6; cz++) {
					// The upper shaft's door is at local (4, 6); the block inside it is open at feet and head.
					if (level.getBlockState(new BlockPos(cx * 16 + 4, 65, cz * 16 + 6)).is(Blocks.OAK_DOOR)) {
						assertFalse(level.getBlockState(new BlockPos(cx * 16 + 5, 64, cz * 16 + 6)).isAir());
						assertTrue(level.getBlockState(new BlockPos(cx * 16 + 5, 65, cz * 16 + 6)).isAir());
						assertTrue(level.getBlockState(new BlockPos(cx * 16 + 5, 66, cz * 16 + 6)).isAir());
						doors++;
					}
				}
			}
			assertTrue(doors > 0);
		}
	}
}
