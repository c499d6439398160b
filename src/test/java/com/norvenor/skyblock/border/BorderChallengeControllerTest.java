/*
 * Runs whole worlds of the border challenge template and checks how the overworld border size
 * reacts in the classic, goal-driven and daily modes. Each test builds a world with one joined
 * player, triggers a goal source or moves game time on, then reads the border size and the last
 * overlay message.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BorderChallengeControllerTest {
	private static void breakStoneNear(TestWorld w) {
		BlockPos pos = w.player.blockPosition().above(2);
		// Placing stone first means there is always a block to break, whatever the island has
		// there.
		w.overworld().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
		w.player.gameMode.destroyBlock(pos);
	}

	@Test
	void classicBorderHoldsAndGoalBorderGrowsByEachContribution(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir.resolve("classic"), BuiltInTemplates.borderChallenge())) {
			WorldBorder border = w.overworld().getWorldBorder();
			assertEquals(48.0, border.getSize());
			breakStoneNear(w);
			w.tick(1);
			// In classic mode breaking a block grows nothing, even after a tick.
			assertEquals(48.0, border.getSize());
		}
		WorldTemplate goal = BuiltInTemplates.borderChallenge().withBorderChallengeMode(WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER);
		try (TestWorld w = TestWorld.create(dir.resolve("goal"), goal)) {
			WorldBorder border = w.overworld().getWorldBorder();
			assertEquals(48.0, border.getSize());
			breakStoneNear(w);
			// In goal mode each contribution adds 16 at once, without a tick: 48, 64, 80, 96, then
			// 112.
			assertEquals(64.0, border.getSize());
			Mob zombie = (Mob) CompatEntityTypes.ZOMBIE.spawn(w.overworld(), w.player.blockPosition().east(), EntitySpawnReason.EVENT);
			// 100 damage kills the zombie, and the player attack source credits the kill to the
			// player.
			zombie.hurtServer(w.overworld(), w.overworld().damageSources().playerAttack(w.player), 100.0F);
			assertEquals(80.0, border.getSize());
			// Taking damage counts as a contribution as well.
			w.player.hurtServer(w.overworld(), w.overworld().damageSources().generic(), 7.0F);
			assertEquals(96.0, border.getSize());
			BorderChallengeController.afterFishing(w.overworld(), w.player);
			assertEquals(112.0, border.getSize());
			// The overlay gives the new size as width by width.
			assertEquals("Goal reached! Border is now 112 x 112", w.player.overlayMessages.getLast().getString());
		}
	}

	@Test
	void theWorldsCustomisedGoalSettingsHoldOnceTheBorderIsSet(@TempDir Path dir) {
		WorldTemplate custom = BuiltInTemplates.borderChallenge().withBorderChallengeMode(WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER)
				.withBorderExpansionSize(160).withBorderGoalSources(true, false, true, true, true);
		try (TestWorld w = TestWorld.create(dir, custom)) {
			WorldBorder border = w.overworld().getWorldBorder();
			breakStoneNear(w);
			// 48 plus the custom step of 160 gives 208.
			assertEquals(208.0, border.getSize());
			Mob zombie = (Mob) CompatEntityTypes.ZOMBIE.spawn(w.overworld(), w.player.blockPosition().east(), EntitySpawnReason.EVENT);
			zombie.hurtServer(w.overworld(), w.overworld().damageSources().playerAttack(w.player), 100.0F);
			// One goal source is switched off in this template, and the zombie kill no longer
			// grows the border.
			assertEquals(208.0, border.getSize());
		}
	}

	@Test
	void dailyExpansionGrowsTheBorderOnceANewDayBegins(@TempDir Path dir) {
		WorldTemplate daily = BuiltInTemplates.borderChallenge().withBorderChallengeMode(WorldTemplate.BorderChallengeMode.DAILY_EXPANSION);
		try (TestWorld w = TestWorld.create(dir, daily)) {
			WorldBorder border = w.overworld().getWorldBorder();
			// The daily mode starts with a 1 by 1 border, and 20 ticks inside the first day change
			// nothing.
			assertEquals(1.0, border.getSize());
			w.tick(20);
			assertEquals(1.0, border.getSize());
			// One tick before day 5 begins, 5 * 24000 - 1 = 119999, so the next two ticks cross
			// into day 5.
			w.overworld().setGameTime(5 * 24000L - 1);
			w.tick(2);
			assertEquals(2.0, border.getSize());
			assertEquals("The border grew to 2 x 2 (day 5)", w.player.overlayMessages.getLast().getString());
		}
	}
}
