/*
 * Checks the survival island template. Creating a world stamps the island into the ocean
 * generator's terrain, puts the spawn and player on it, and saves a template signature in
 * SurvivalIslandWorldState. Reopening compares that signature and stamps again only when it
 * differs, as when the saved template's island size changes.
 * IslandFinderController.initializeIfNeeded, run on a created world, must finish with no pending
 * search, leaving a desert_island_v1 signature and a spawn with room to stand.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurvivalIslandGeneratorTest {
	@TempDir
	Path gameDir;

	@Test
	void stampsTheIslandIntoTheOceanOnceAndSpawnsOnIt() {
		TestWorld world = TestWorld.create(gameDir, "survival_island");
		ServerLevel level = world.overworld();
		// The spawn must be above sea level, on a solid block, with air where the player stands.
		BlockPos spawn = level.getRespawnData().pos();
		assertEquals(spawn, world.player.blockPosition());
		assertTrue(spawn.getY() > SurvivalIslandGenerator.SEA_LEVEL);
		assertTrue(level.getBlockState(spawn.below()).isSolid());
		assertTrue(level.getBlockState(spawn).isAir());
		// The island stands at the ocean's sea level: east of the spawn its shore runs into water over the shelf.
		BlockPos sea = new BlockPos(spawn.getX(), 63, spawn.getZ());
		while (!level.getBlockState(sea).is(Blocks.WATER)) sea = sea.east();
		// Walking east at y 63 from the spawn, the first water found must have sand beneath it.
		assertTrue(level.getBlockState(sea.below()).is(Blocks.SAND));
		// Far off the island the ocean generator's water, sand and bedrock remain.
		assertTrue(level.getBlockState(new BlockPos(400, 63, 400)).is(Blocks.WATER));
		assertTrue(level.getBlockState(new BlockPos(400, 49, 400)).is(Blocks.SAND));
		assertTrue(level.getBlockState(new BlockPos(400, 0, 400)).is(Blocks.BEDROCK));
		String signature = level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE).templateSignature();
		// The signature begins with the stamp kind and the template id.
		assertTrue(signature.startsWith("vanilla_stamp_v2:survival_island:"), signature);

		// A restart with the same signature does not stamp the island again.
		level.setBlock(spawn.below(), Blocks.AIR.defaultBlockState(), 3);
		// The ground under the spawn was removed before closing. A matching signature skips the
		// stamp, so the reopened world still lacks it.
		world.close();
		TestWorld reopened = TestWorld.open(gameDir, null);
		assertFalse(reopened.overworld().getBlockState(spawn.below()).isSolid());
		reopened.close();
	}

	@Test
	void theIslandFinderAnchorsTheSpawnOnTheLandNearTheOrigin() {
		try (TestWorld world = TestWorld.create(gameDir, "survival_island")) {
			ServerLevel level = world.overworld();
			IslandFinderController.initializeIfNeeded(level, BuiltInTemplates.survivalIsland());
			assertFalse(IslandFinderController.hasPendingSearch(level));
			// After the finder runs, the signature starts with desert_island_v1 instead of
			// vanilla_stamp_v2.
			assertTrue(level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE).templateSignature().startsWith("desert_island_v1:"));
			BlockPos spawn = level.getRespawnData().pos();
			assertTrue(level.getBlockState(spawn).isAir() && level.getBlockState(spawn.below()).isSolid());
		}
	}

	@Test
	void stampsAgainOnlyWhenTheTemplateSignatureChanges() {
		TestWorld world = TestWorld.create(gameDir, BuiltInTemplates.survivalIsland().withSurvivalIslandSize(WorldTemplate.SurvivalIslandSize.SMALL));
		BlockPos spawn = world.overworld().getRespawnData().pos();
		// The ground under the spawn is removed so that a fresh stamp would show as solid again.
		world.overworld().setBlock(spawn.below(), Blocks.AIR.defaultBlockState(), 3);
		world.close();

		// The world's template now has another island size, so the next start stamps the island again.
		TemplateSelectionStore.save(BuiltInTemplates.survivalIsland().withSurvivalIslandSize(WorldTemplate.SurvivalIslandSize.MEDIUM));
		try (TestWorld reopened = TestWorld.open(gameDir, null)) {
			ServerLevel level = reopened.overworld();
			assertTrue(level.getBlockState(level.getRespawnData().pos().below()).isSolid());
			// The signature ends with the island size, MEDIUM here, which is what made it differ.
			assertTrue(level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE).templateSignature().endsWith(":MEDIUM"));
		}
	}
}
