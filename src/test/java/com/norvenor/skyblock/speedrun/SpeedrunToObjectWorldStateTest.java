/*
 * Drives the speedrun world state directly, with no world ticking it. The tests cover which phase
 * changes the controller allows per mode, what state methods do in the wrong phase, how finish
 * keeps the first outcome, and that the codec saves the lobby settings, source and modifier roll.
 * They also check which modes a running timer or a death can end.
 */
package com.norvenor.skyblock.speedrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Source;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate.SpeedrunObjectMode;
import com.norvenor.skyblock.template.WorldTemplate.SpeedrunTargetType;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SpeedrunToObjectWorldStateTest {
	/**
	 * Builds a state at RUNNING with two random participants, using minutes as both the solo time
	 * and the manhunt kill time. Manhunt gets a hunter and a gatherer; other modes get a
	 * one-candidate diamond roll. Then come 84 rolling ticks and the manhunt chase start.
	 */
	private static SpeedrunToObjectWorldState running(SpeedrunObjectMode mode, int minutes) {
		SpeedrunToObjectWorldState state = new SpeedrunToObjectWorldState();
		state.initialize(BuiltInTemplates.speedrunToObject());
		state.configure(SpeedrunTargetType.OBJECT, mode, minutes, 2, false, 1, minutes);
		state.addParticipant(UUID.randomUUID());
		state.addParticipant(UUID.randomUUID());
		if (mode == SpeedrunObjectMode.MANHUNT) {
			state.startHunters(state.participants().subList(0, 1), state.participants().get(1));
		} else {
			state.startRoll("minecraft:diamond", java.util.List.of("minecraft:diamond"));
		}
		for (int tick = 0; tick < 84; tick++) {
			state.tickRolling(84);
		}
		state.startManhuntChase();
		return state;
	}

	@Test
	void phasesMoveOnlyAlongTheirGraph() {
		assertFalse(SpeedrunToObjectController.transitionAllowed(Phase.SETUP, Phase.WAITING_FOR_PLAYERS, SpeedrunObjectMode.SOLO_TIMED));
		assertTrue(SpeedrunToObjectController.transitionAllowed(Phase.SETUP, Phase.WAITING_FOR_PLAYERS, SpeedrunObjectMode.MULTIPLAYER_RACE));
		assertTrue(SpeedrunToObjectController.transitionAllowed(Phase.ROLLING, Phase.WAITING_FOR_GATHERER_START, SpeedrunObjectMode.MANHUNT));
		assertFalse(SpeedrunToObjectController.transitionAllowed(Phase.ROLLING, Phase.WAITING_FOR_GATHERER_START, SpeedrunObjectMode.MULTIPLAYER_RACE));
		assertFalse(SpeedrunToObjectController.transitionAllowed(Phase.FINISHED, Phase.SETUP, SpeedrunObjectMode.SOLO_TIMED));

		SpeedrunToObjectWorldState state = new SpeedrunToObjectWorldState();
		state.initialize(BuiltInTemplates.speedrunToObject());
		// Waiting for players is ignored before the run is configured.
		state.waitForPlayersToStart();
		assertEquals(Phase.SETUP, state.phase());
		// A race configured for 1 player reports 2.
		state.configure(SpeedrunTargetType.OBJECT, SpeedrunObjectMode.MULTIPLAYER_RACE, 0, 1, true, 1, 10);
		assertEquals(2, state.playerCount());
		// Starting the race before waiting for players leaves SETUP unchanged. After
		// waitForPlayersToStart it moves to the modifier roll because modifiers are on.
		state.startMultiplayerRace();
		assertEquals(Phase.SETUP, state.phase());
		state.waitForPlayersToStart();
		state.startMultiplayerRace();
		assertEquals(Phase.MODIFIER_ROLLING, state.phase());
		// tickModifierRolling(76) returns false on calls 1 to 75 and true on the 76th, which hands
		// over to ROLLING.
		for (int tick = 1; tick < 76; tick++) {
			assertFalse(state.tickModifierRolling(76));
		}
		assertTrue(state.tickModifierRolling(76));
		assertEquals(Phase.ROLLING, state.phase());
		// Players are frozen while the target rolls, and finishing frees them.
		assertTrue(state.frozen());
		state.finish("win", "Dev");
		// A second finish is ignored, so the first outcome stays.
		state.finish("loss", "");
		assertEquals("win", state.outcome());
		assertFalse(state.frozen());

		// The lobby settings and the runtime source are packed into one saved field and read back, with the modifier roll.
		state.initializeRuntime(BuiltInTemplates.manhunt());
		// The runtime source set just above must survive the JSON round trip below, along with
		// four players, two hunters, 15 kill minutes and the roll's chosen modifier.
		state.configure(SpeedrunTargetType.OBJECT, SpeedrunObjectMode.MANHUNT, 0, 4, true, 2, 15);
		state.startModifierRoll(List.of("a", "b"), "b");
		JsonElement saved = SpeedrunToObjectWorldState.CODEC.encodeStart(JsonOps.INSTANCE, state).getOrThrow();
		SpeedrunToObjectWorldState loaded = SpeedrunToObjectWorldState.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();
		assertEquals(4, loaded.playerCount());
		assertEquals(2, loaded.hunterCount());
		assertEquals(15, loaded.manhuntKillMinutes());
		assertEquals(Source.WORLDLY_RUNTIME, loaded.source());
		assertTrue(loaded.modifiersEnabled());
		assertEquals("b", loaded.activeModifier());
		assertEquals(List.of("a", "b"), loaded.modifierCandidates());
	}

	@Test
	void timersEndManhuntRunsButNotRaces() {
		// A solo run's timeout and death are played in SpeedrunToObjectControllerTest.
		SpeedrunToObjectWorldState manhunt = running(SpeedrunObjectMode.MANHUNT, 1);
		// The running() helper ends at RUNNING for a manhunt after startManhuntChase.
		assertEquals(Phase.RUNNING, manhunt.phase());
		// With a 1-minute kill time the timer returns false for 1199 ticks and true on tick 1200,
		// which is 60 seconds at 20 ticks a second.
		for (int tick = 1; tick < 1200; tick++) {
			assertFalse(manhunt.tickRunningTimer());
		}
		assertTrue(manhunt.tickRunningTimer());
		// The gatherer outlasting the clock wins. Only the gatherer's death, not a hunter's, gives
		// an outcome.
		assertEquals("runner_win", SpeedrunToObjectController.timerExpiryOutcome(manhunt));
		assertEquals(Optional.empty(), SpeedrunToObjectController.deathOutcome(manhunt, manhunt.hunterUuids().getFirst()));
		assertEquals(Optional.of("hunters_win"), SpeedrunToObjectController.deathOutcome(manhunt, manhunt.gathererUuid().orElseThrow()));

		SpeedrunToObjectWorldState race = running(SpeedrunObjectMode.MULTIPLAYER_RACE, 5);
		// 7000 ticks pass the 6000 that 5 minutes would take, yet a race's timer never fires,
		// never warns and never turns a death into a loss.
		for (int tick = 0; tick < 7000; tick++) {
			assertFalse(race.tickRunningTimer());
		}
		assertFalse(SpeedrunToObjectController.shouldSendMinuteWarning(race));
		assertFalse(SpeedrunToObjectController.deathCausesLoss(race, race.participants().getFirst()));
	}
}
