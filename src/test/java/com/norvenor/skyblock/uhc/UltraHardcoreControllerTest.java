/*
 * Tests the ultra hardcore mode chosen for the next world. Setting the choice in
 * UltraHardcoreSelectionStore before TestWorld.create makes that world consume it. The new world
 * is then marked in UltraHardcoreWorldState and set to hard difficulty, survival mode and no
 * natural regeneration, and it sends a hunting mob after the player once they are hurt. A reopened
 * world must keep the rule off. A world that already existed when the choice was made stays as it
 * was, and the choice stays pending.
 */
package com.norvenor.skyblock.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UltraHardcoreControllerTest {
	@TempDir
	Path dir;

	@Test
	void chosenUltraHardcoreIsSavedAndRulesAndExtraSpawnsApply() {
		UltraHardcoreSelectionStore.setSelectedForNextWorld(true);
		try (TestWorld w = TestWorld.create(dir, "time_control")) {
			ServerLevel level = w.overworld();
			// Creating the world has consumed the choice, so a later world starts without it.
			assertFalse(UltraHardcoreSelectionStore.selectedForNextWorld());
			assertTrue(level.getDataStorage().computeIfAbsent(UltraHardcoreWorldState.TYPE).enabled());
			assertEquals(Difficulty.HARD, level.getDifficulty());
			assertFalse(w.server.getGlobalGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION));
			assertEquals(GameType.SURVIVAL, w.server.getDefaultGameType());

			// This hit takes health from 20 to 10. One tick later there should be exactly one mob
			// within 40 blocks, and it should be targeting the player.
			w.player.hurtServer(level, level.damageSources().generic(), 10.0F);
			w.tick(1);
			List<Mob> mobs = level.getEntitiesOfClass(Mob.class, w.player.getBoundingBox().inflate(40.0));
			assertEquals(1, mobs.size());
			assertSame(w.player, mobs.getFirst().getTarget());
			// The mob's own Y is used, so this is only the horizontal distance.
			double distance = Math.sqrt(mobs.getFirst().distanceToSqr(w.player.getX(), mobs.getFirst().getY(), w.player.getZ()));
			assertTrue(distance >= 11.0 && distance <= 33.0, "at " + distance);
			// For the next 98 ticks after the hit, no second mob appears.
			w.tick(98);
			assertEquals(1, level.getEntitiesOfClass(Mob.class, w.player.getBoundingBox().inflate(40.0)).size());

			// Without regeneration this heal of 4 is held back, so health stays at 10 instead of
			// reaching 14.
			w.player.heal(4.0F);
			w.tick(1);
			assertEquals(10.0F, w.player.getHealth());
			w.player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
			w.player.heal(4.0F);
			w.tick(1);
			assertTrue(w.player.getHealth() >= 14.0F);
			// By now, 101 ticks after the hit, a second mob has joined the first.
			assertEquals(2, level.getEntitiesOfClass(Mob.class, w.player.getBoundingBox().inflate(40.0)).size());
		}
		try (TestWorld w = TestWorld.open(dir, null)) {
			// The rule is switched on by hand in the reopened world, and one tick later it is off
			// again.
			w.server.getGlobalGameRules().set(GameRules.NATURAL_HEALTH_REGENERATION, true, w.server);
			w.tick(1);
			assertFalse(w.server.getGlobalGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION));
		}
	}

	@Test
	void extraMobsAreNotSpawnedIntoTheVoidAroundASkyblockIsland() {
		UltraHardcoreSelectionStore.setSelectedForNextWorld(true);
		try (TestWorld w = TestWorld.create(dir, "skyblock")) {
			ServerLevel level = w.overworld();
			w.tick(1);
			for (Entity entity : level.getAllEntities()) {
				// Every mob must stand above the level's lowest Y.
				assertTrue(!(entity instanceof Mob) || entity.getY() > level.getMinY(), "at " + entity.getY());
			}
		}
	}

	@Test
	void anExistingWorldOpenedAfterTheChoiceStaysAsItWas() {
		TestWorld.create(dir, "time_control").close();
		UltraHardcoreSelectionStore.setSelectedForNextWorld(true);
		try (TestWorld w = TestWorld.open(dir, null)) {
			assertFalse(w.overworld().getDataStorage().computeIfAbsent(UltraHardcoreWorldState.TYPE).enabled());
			assertTrue(w.server.getGlobalGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION));
		}
		// Opening an existing world left the pending choice untouched, so consuming it now returns
		// true.
		assertTrue(UltraHardcoreSelectionStore.consumeSelectedForNextWorld(), "the choice is left for a new world");
	}
}
