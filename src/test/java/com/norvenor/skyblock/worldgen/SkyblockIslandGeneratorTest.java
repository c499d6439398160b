/*
 * Checks the skyblock island. Creating the world places the blocks, tree, starter chest and spawn.
 * After the player digs parts away, a restart must rebuild none of it. Also checks how
 * SkyblockIslandGenerator.plan handles a spawn offset that lands on the chest.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkyblockIslandGeneratorTest {
	@TempDir
	Path gameDir;

	@Test
	void placesTheStarterIslandOnceAndPutsAJoiningPlayerOnIt() {
		// Closed and reopened by hand, so it is not in try-with-resources.
		TestWorld world = TestWorld.create(gameDir, "skyblock");
		ServerLevel level = world.overworld();
		assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.GRASS_BLOCK));
		assertTrue(level.getBlockState(new BlockPos(-2, 62, -4)).is(Blocks.DIRT));
		assertTrue(level.getBlockState(new BlockPos(-2, 64, 2)).isAir());
		assertTrue(level.getBlockState(new BlockPos(2, 69, 0)).is(Blocks.OAK_LOG));
		assertTrue(level.getBlockState(new BlockPos(2, 71, 0)).is(Blocks.OAK_LEAVES));
		ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(new BlockPos(-2, 65, -4));
		assertTrue(chest.getItem(0).is(CompatItems.WHEAT_SEEDS));
		assertTrue(chest.getItem(1).is(CompatItems.WATER_BUCKET));
		assertTrue(chest.getItem(2).is(CompatItems.LAVA_BUCKET));
		// The spawn sits at (-2, 65, -1), three blocks along z from the chest at (-2, 65, -4).
		assertEquals(new BlockPos(-2, 65, -1), level.getRespawnData().pos());

		// The player digs out the origin column and the chest, and leaves floating beside the island.
		level.setBlock(new BlockPos(0, 64, 0), Blocks.AIR.defaultBlockState(), 3);
		level.setBlock(new BlockPos(0, 63, 0), Blocks.AIR.defaultBlockState(), 3);
		level.setBlock(new BlockPos(-2, 65, -4), Blocks.AIR.defaultBlockState(), 3);
		world.player.teleportTo(4.5, 80.0, 4.5);
		world.close();

		TestWorld reopened = TestWorld.open(gameDir, null);
		level = reopened.overworld();
		// Dug blocks stay dug, and the player is put back on the spawn instead of where they
		// logged off.
		assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir());
		assertTrue(level.getBlockState(new BlockPos(-2, 65, -4)).isAir());
		assertEquals(new BlockPos(-2, 65, -1), reopened.player.blockPosition());
		reopened.close();
	}

	@Test
	void aSpawnOffsetOnTheChestFallsBackToTheSafeSpawn() {
		WorldTemplate template = BuiltInTemplates.skyblock().withSkyblockSpawnOffset(-2, -4);
		// Offset (-2, -4) points at the chest, so the plan falls back to the default spawn (-2,
		// 65, -1).
		assertEquals(new BlockPos(-2, 65, -1), SkyblockIslandGenerator.plan(SkyblockIslandGenerator.defaultSettings(template)).spawnPos());
		// For the round island the test expects offset (-2, 0) to fall back as well, to (0, 65,
		// 0).
		template = template.withSkyblockIslandShape(WorldTemplate.SkyblockIslandShape.ROUND).withSkyblockSpawnOffset(-2, 0);
		assertEquals(new BlockPos(0, 65, 0), SkyblockIslandGenerator.plan(SkyblockIslandGenerator.defaultSettings(template)).spawnPos());
	}
}
