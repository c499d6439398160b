/*
 * Drives each challenge rule through a real test world: every test builds a world from a template
 * id or template, advances it with tick, then checks blocks, effects, health, the world border and
 * the player's latest overlay, system or boss-bar text. The player's message lists grow as the
 * rules report, so the helpers read only the latest entry. Timings are given in ticks at 20 per
 * second: for example, 200 ticks is the grace before lava or water first rises, and 1200 ticks is
 * one disaster interval.
 */
package com.norvenor.skyblock.challenge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.template.BuiltInTemplates;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChallengeRuleControllerTest {
	/**
	 * Text of the player's most recent overlay message, the action-bar line the rules use for
	 * warnings and announcements.
	 */
	private static String lastOverlay(TestWorld w) {
		return w.player.overlayMessages.getLast().getString();
	}

	/**
	 * Name of the most recently recorded boss bar, where the rules show levels and countdowns.
	 */
	private static String bossbar(TestWorld w) {
		return w.player.bossEvents.getLast().getName().getString();
	}

	@Test
	void floorIsLavaRisesAfterGraceAndFillsFreeSpaceBelowTheLavaLevel(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "floor_is_lava")) {
			ServerLevel level = w.overworld();
			// One block west and north of the player, two blocks above the world's bottom, so it
			// lies below the first lava level; flag 3 makes the cleared block update neighbours
			// and reach clients.
			BlockPos pocket = new BlockPos(w.player.blockPosition().getX() - 1, level.getMinY() + 2, w.player.blockPosition().getZ() - 1);
			level.setBlock(pocket, Blocks.AIR.defaultBlockState(), 3);
			w.tick(20);
			assertTrue(lastOverlay(w).startsWith("Lava starts rising in "));
			assertTrue(level.getBlockState(pocket).isAir());
			// 20 + 200 ticks puts the world past the grace period, so the lava has risen once to
			// minY + 2 and filled the air pocket.
			w.tick(200);
			assertEquals("The lava rises to Y " + (level.getMinY() + 2), lastOverlay(w));
			assertTrue(level.getBlockState(pocket).is(Blocks.LAVA));
			assertTrue(bossbar(w).startsWith("Lava at Y " + (level.getMinY() + 2) + " - rises in "));
		}
	}

	@Test
	void floodRaisesTheWaterAndFloodsAirAroundThePlayer(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "flood")) {
			ServerLevel level = w.overworld();
			// Expected first water level: the player's Y minus 4, capped at sea level minus 10,
			// kept at least minY + 4, then one higher. Example: player at Y 100, sea level 63,
			// minY -64 gives min(96, 53) = 53, max(-60, 53) = 53, so floodY is 54.
			int floodY = Math.max(level.getMinY() + 4, Math.min(w.player.blockPosition().getY() - 4, level.getSeaLevel() - 10)) + 1;
			// Fourteen blocks west and seven north of the player at floodY, to show that the flood
			// reaches air away from the player's own column.
			BlockPos pocket = new BlockPos(w.player.blockPosition().getX() - 14, floodY, w.player.blockPosition().getZ() - 7);
			level.setBlock(pocket, Blocks.AIR.defaultBlockState(), 3);
			w.tick(5);
			assertTrue(level.getBlockState(pocket).isAir());
			w.tick(200);
			assertEquals("The water rises to Y " + floodY, lastOverlay(w));
			assertTrue(level.getBlockState(pocket).is(Blocks.WATER));
			// The boss bar is only checked after a further 15 ticks.
			w.tick(15);
			assertTrue(bossbar(w).startsWith("Water at Y " + floodY + " - rises in "));
		}
	}

	/** The crafting result slot's refusal (NoCraftingResultSlotMixin) is played in ServerMixinPlayTest. */
	@Test
	void noCraftingRefusesCraftingTablesToSurvivalPlayersOnly(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "no_crafting")) {
			BlockPos table = w.player.blockPosition().east(2);
			w.overworld().setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
			BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(table), Direction.UP, table, false);
			// Survival is the default here: an empty-handed use on the table fails and the rule
			// explains why in the overlay.
			assertEquals(InteractionResult.FAIL, w.player.gameMode.useItemOn(w.player, w.overworld(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit));
			assertEquals("Crafting is disabled.", lastOverlay(w));

			w.player.setGameMode(GameType.CREATIVE);
			// In creative the controller's hook lets the same block use pass, which is checked on
			// the hook directly.
			assertEquals(InteractionResult.PASS, ChallengeRuleController.beforeUseBlock(w.player, w.overworld(), table));
		}
	}

	@Test
	void biomeLockedHoldsPlayersToTheirFirstBiomeAndPunishesAfterGrace(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "biome_locked")) {
			ServerLevel level = w.overworld();
			w.tick(5);
			// The home biome is the one at the player's position once the rule has had five ticks
			// to record it.
			Identifier home = level.getBiome(w.player.blockPosition()).unwrapKey().orElseThrow().identifier();
			assertEquals("You are locked to " + home, w.player.systemMessages.getLast().getString());
			BlockPos away = null;
			// Walks east along z = 0 in steps of 64 blocks, up to x = 19968, until a different
			// biome turns up; if none does, away stays null and the teleport below throws.
			for (int x = 64; away == null && x < 20000; x += 64) {
				BlockPos candidate = new BlockPos(x, 100, 0);
				if (!level.getBiome(candidate).unwrapKey().orElseThrow().identifier().equals(home)) {
					away = candidate;
				}
			}
			w.player.teleportTo(level, away.getX() + 0.5, 100, 0.5, Set.of(), 0.0F, 0.0F, true);
			w.tick(5);
			assertTrue(lastOverlay(w).startsWith("Go back to " + home + "! "));
			assertTrue(w.player.hasEffect(MobEffects.SLOWNESS));
			// Health before the grace runs out, so the 120-tick wait can show that damage was
			// dealt.
			float health = w.player.getHealth();
			w.tick(120);
			assertEquals("You left " + home + "!", lastOverlay(w));
			assertTrue(w.player.getHealth() < health);
		}
	}

	@Test
	void gravityChunksGiveEachChunkItsGravity(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "gravity_chunks")) {
			Set<String> seen = new java.util.HashSet<>();
			for (int chunkX = 0; chunkX < 12; chunkX++) {
				// Effects and motion from the previous chunk are cleared, so each hint is judged
				// only on what the new chunk applies.
				w.player.removeAllEffects();
				w.player.setDeltaMovement(Vec3.ZERO);
				// Centre of chunk chunkX on the z = 0 row: chunk 3, for example, is entered at x =
				// 56.5.
				w.player.teleportTo(w.overworld(), chunkX * 16 + 8.5, 100, 8.5, Set.of(), 0.0F, 0.0F, true);
				w.tick(5);
				String hint = lastOverlay(w);
				seen.add(hint);
				switch (hint) {
					// Amplifier 2 is the third level of jump boost, shown together with slow
					// falling.
					case "Light gravity" -> assertTrue(w.player.hasEffect(MobEffects.SLOW_FALLING) && w.player.getEffect(MobEffects.JUMP_BOOST).getAmplifier() == 2);
					// Heavy gravity shows as slowness at amplifier 2 plus mining fatigue at
					// amplifier 1; a missing effect makes getEffect return null and the check
					// throw.
					case "Heavy gravity" -> assertTrue(w.player.getEffect(MobEffects.SLOWNESS).getAmplifier() == 2 && w.player.getEffect(MobEffects.MINING_FATIGUE).getAmplifier() == 1);
					default -> {
						assertEquals("This chunk lifts you up", hint);
						assertTrue(w.player.getDeltaMovement().y > 0.0);
					}
				}
			}
			// Twelve chunks in a row must between them show all three gravity kinds.
			assertEquals(3, seen.size());
		}
	}

	@Test
	void disasterStrikesEveryPlayerOnceTheIntervalRunsOut(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "disaster")) {
			w.tick(20);
			assertEquals("Next disaster in 60 s", bossbar(w));
			// Counts overlay messages before the interval ends, so exactly one new one shows that
			// a single disaster was announced.
			int messages = w.player.overlayMessages.size();
			// 1200 ticks is 60 seconds, the interval the boss bar counted down from.
			w.tick(1200);
			assertEquals(messages + 1, w.player.overlayMessages.size());
			assertTrue(List.of("A thick fog rolls in!", "Lightning strikes!", "Mobs are coming!", "A plague spreads!", "A storm breaks out!",
					"TNT is falling!", "An updraft lifts you up!").contains(lastOverlay(w)));
			w.tick(20);
			// One second after the disaster the countdown has restarted from 60.
			assertEquals("Next disaster in 59 s", bossbar(w));
		}
	}

	@Test
	void shrinkingWorldCentresTheBorderOnSpawnAndShrinksItEverySecond(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.shrinkingWorld())) {
			w.tick(20);
			BlockPos spawn = w.overworld().getRespawnData().pos();
			// The border is centred on the middle of the respawn block, hence the half block.
			assertEquals(spawn.getX() + 0.5, w.overworld().getWorldBorder().getCenterX());
			assertEquals(2046.0, w.overworld().getWorldBorder().getSize());
			w.tick(40);
			// 40 ticks later the size is 4 smaller, so it loses 2 blocks every 20 ticks.
			assertEquals(2042.0, w.overworld().getWorldBorder().getSize());
			assertEquals("Border size: 2042", bossbar(w));
		}
	}

	@Test
	void stoppingShrinkingWorldGivesTheBorderBack(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "time_control")) {
			// Shrinking is switched on at runtime in a template that does not start with it.
			ChallengeRuleController.setRuntimeMode("shrinking_world", true);
			w.tick(20);
			assertEquals(2046.0, w.overworld().getWorldBorder().getSize());
			ChallengeRuleController.setRuntimeMode("shrinking_world", false);
			// Switching it off restores the vanilla maximum border size at once, without another
			// tick.
			assertEquals(WorldBorder.MAX_SIZE, w.overworld().getWorldBorder().getSize());
		}
	}

	@Test
	void mobEvolutionStrengthensMobsWhenTheTemplateEnablesIt(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.shrinkingWorld().withMobEvolutionEnabled(true))) {
			// Spawned before any tick, three blocks east of the player.
			Mob zombie = (Mob) CompatEntityTypes.ZOMBIE.spawn(w.overworld(), w.player.blockPosition().east(3), EntitySpawnReason.EVENT);
			// Mobs spawned on other ticks of the 20-tick cycle get it as well.
			List<Mob> later = new ArrayList<>();
			// Nineteen more zombies, one after each of ticks 1 to 19, cover the other steps of the
			// cycle.
			for (int tick = 1; tick < 20; tick++) {
				w.tick(1);
				later.add((Mob) CompatEntityTypes.ZOMBIE.spawn(w.overworld(), w.player.blockPosition().east(3), EntitySpawnReason.EVENT));
			}
			w.tick(100);
			// After 100 ticks the first zombie has speed at amplifier 0 and strength, but not
			// resistance.
			assertEquals(0, zombie.getEffect(MobEffects.SPEED).getAmplifier());
			assertTrue(zombie.hasEffect(MobEffects.STRENGTH));
			assertFalse(zombie.hasEffect(MobEffects.RESISTANCE));
			assertTrue(later.stream().allMatch(mob -> mob.hasEffect(MobEffects.SPEED)));
		}
	}
}
