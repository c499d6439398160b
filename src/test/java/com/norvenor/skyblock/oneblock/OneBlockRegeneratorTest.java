/*
 * Tests the pure one-block regenerator and phase profile. A two-phase profile checks that rolls
 * are deterministic and follow the weights, and that falling blocks and fluids are swapped for
 * placeable ones. The classic profile checks that the phase can change only at stage boundaries
 * and that stage lengths scale.
 */
package com.norvenor.skyblock.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class OneBlockRegeneratorTest {
	@Test
	void choiceFollowsTheWeightsAndMakesFallingBlocksAndFluidsSafe() {
		// Stage length 5 is raised to 10; the sand's weight 0 counts as 1 against the dirt's 3.
		OneBlockPhaseProfile profile = new OneBlockPhaseProfile(List.of(
				new OneBlockPhase("late", 50, List.of(OneBlockPhase.Entry.fluid("minecraft:water", 1))),
				new OneBlockPhase("start", 0, List.of(OneBlockPhase.Entry.falling("minecraft:sand", 0), OneBlockPhase.Entry.safe("minecraft:dirt", 3)))), 5);
		int sand = 0;
		for (long seed = 0; seed < 400; seed++) {
			// At break count 9 every roll comes from "start". The same state always gives the same
			// result.
			OneBlockRegenerator.Result result = OneBlockRegenerator.next(profile, new OneBlockState(9, seed));
			assertEquals("start", result.phaseId());
			assertEquals(result, OneBlockRegenerator.next(profile, new OneBlockState(9, seed)));
			// Sand is a falling block, so it is placed as stone and marked FALLING_BLOCK. Every
			// other roll is dirt.
			if (result.rolledBlock().getPath().equals("sand")) {
				sand++;
				assertEquals(Identifier.parse("minecraft:stone"), result.placeableBlock());
				assertEquals(OneBlockPhase.Safety.FALLING_BLOCK, result.safety());
			} else {
				assertEquals(Identifier.parse("minecraft:dirt"), result.placeableBlock());
			}
		}
		// With weights 1 and 3, about a quarter of 400 seeds, near 100, should roll sand. The
		// bounds 60 to 140 allow for spread.
		assertTrue(sand > 60 && sand < 140, "sand " + sand);

		// At count 10 the roll comes from "late". Its water is placed as ice, and the next state
		// adds one break and keeps the seed.
		OneBlockRegenerator.Result late = OneBlockRegenerator.next(profile, new OneBlockState(10, 3L));
		assertEquals("late", late.phaseId());
		assertEquals(Identifier.parse("minecraft:water"), late.rolledBlock());
		assertEquals(Identifier.parse("minecraft:ice"), late.placeableBlock());
		assertEquals(new OneBlockState(11, 3L), late.nextState());
		// With a stage length of 10, count 3 has 7 breaks left. Count 10 starts a fresh stage with
		// all 10 left.
		assertEquals(7, profile.breaksUntilNextStage(3));
		assertEquals(10, profile.breaksUntilNextStage(10));
	}

	@Test
	void phaseChangesOnlyAtStageBoundariesToALaterPhase() {
		OneBlockPhaseProfile classic = OneBlockPhaseProfile.classicVanilla();
		// Break 49 is still in the first stage of 50, which is plains.
		assertEquals("plains", classic.phaseFor(49, 7L).id());
		Set<String> stages = new HashSet<>();
		for (int stage = 1; stage <= 30; stage++) {
			// Over 30 stages, each stage start at stage * 50 leaves plains, and its phase holds
			// through stage * 50 + 49.
			String phase = classic.phaseFor(stage * 50, 7L).id();
			assertNotEquals("plains", phase);
			assertEquals(phase, classic.phaseFor(stage * 50 + 49, 7L).id());
			stages.add(phase);
		}
		assertTrue(stages.size() > 5, stages.toString());
		// Count 99 is one break from the boundary at 100.
		assertEquals(1, classic.breaksUntilNextStage(99));
		// With argument 1000 the stage length is 500, and break 499 is still plains.
		assertEquals(500, OneBlockPhaseProfile.classicVanilla(1000).stageLength());
		assertEquals("plains", OneBlockPhaseProfile.classicVanilla(1000).phaseFor(499, 7L).id());
	}
}
