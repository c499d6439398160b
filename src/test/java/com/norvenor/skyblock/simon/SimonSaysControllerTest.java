/*
 * Tests Simon Says through client payloads. Helpers wait for the next non-number title, then do
 * the command or move, depending on the command. The main test starts a game, plays rounds until
 * an action passes, then does the opposite of a pass and checks the death message. A second test
 * checks stop and restart through the worldly control. The last test checks the jump spacing and
 * timer formatting helpers.
 */
package com.norvenor.skyblock.simon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.simon.SimonSaysActionPayload.Action;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlAction;

import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class SimonSaysControllerTest {
	/**
	 * Commands that are not keys here are stillness commands, and perform answers them by moving.
	 * "Jump twice" maps to JUMP and is sent twice.
	 */
	private static final Map<String, Action> ACTIONS = Map.of("Look up", Action.LOOK_UP, "Look down", Action.LOOK_DOWN, "Jump", Action.JUMP,
			"Crouch", Action.CROUCH, "Jump twice", Action.JUMP);
	private static final String SIMON = "Simon says: ";

	@TempDir
	Path dir;

	/**
	 * The last SimonSaysSetupPayload the player received.
	 */
	private static SimonSaysSetupPayload lastSetup(TestWorld w) {
		return Network.receivedBy(w.player).stream().filter(SimonSaysSetupPayload.class::isInstance)
				.map(SimonSaysSetupPayload.class::cast).reduce((first, second) -> second).orElseThrow();
	}

	/** Ticks until the next instruction title (countdown and grace titles are numbers) and returns it. */
	private static String nextInstruction(TestWorld w) {
		int seen = w.player.titles.size();
		// Checks each tick only the titles added since the last check, and gives up after 400
		// ticks.
		for (int tick = 0; tick < 400; tick++) {
			w.tick(1);
			for (int index = seen; index < w.player.titles.size(); index++) {
				String title = w.player.titles.get(index).getString();
				if (!title.matches("\\d+")) {
					return title;
				}
			}
			seen = w.player.titles.size();
		}
		throw new AssertionError("no instruction");
	}

	/** Does what the command names through the action payload (two jumps for "Jump twice"); moves for the stillness commands. */
	private static void perform(TestWorld w, String command) {
		ClientPlayNetworking.send(new SimonSaysActionPayload(ACTIONS.getOrDefault(command, Action.MOVE)));
		if (command.equals("Jump twice")) {
			// Four ticks apart, so the second jump counts: shouldCountJump(104, 100) is true, but
			// 102 is not.
			w.tick(4);
			ClientPlayNetworking.send(new SimonSaysActionPayload(Action.JUMP));
		}
	}

	@Test
	void setupRoundsAnActionPassingAndAFailureKilling() {
		try (TestWorld w = TestWorld.create(dir, "simon_says")) {
			TestWorld.initializeClient();
			w.tick(40);
			// After 40 ticks the world offers the setup prompt (false, false, true) before
			// anything starts.
			assertEquals(new SimonSaysSetupPayload(false, false, true), lastSetup(w));
			ClientPlayNetworking.send(new SimonSaysSetupPayload(false, true, false));
			assertTrue(lastSetup(w).started());
			assertEquals("Simon Says has started!", w.player.overlayMessages.getLast().getString());
			w.tick(1);
			assertEquals("Next command in 1 s", w.player.bossEvents.getFirst().getName().getString());

			boolean passedByAction = false;
			// Each round ticks 101 more after the instruction, past its window, and the player
			// must still be alive. Simon stillness commands and non-Simon actions pass by doing
			// nothing.
			for (int round = 0; round < 40 && !passedByAction; round++) {
				String title = nextInstruction(w);
				boolean simon = title.startsWith(SIMON);
				String command = simon ? title.substring(SIMON.length()) : title;
				boolean action = ACTIONS.containsKey(command);
				// Pass: do it when Simon says an action, move when a trick asks to keep still.
				if (simon && action) {
					perform(w, command);
					w.tick(1);
					assertEquals("Counted: " + command, w.player.overlayMessages.getLast().getString());
					passedByAction = true;
				} else if (!simon && !action) {
					perform(w, command);
				}
				w.tick(101);
				assertFalse(w.player.isDeadOrDying(), title);
			}
			assertTrue(passedByAction);
			assertTrue(w.player.subtitles.stream().anyMatch(subtitle -> subtitle.getString().equals("Get ready...")), "countdown before each instruction");

			// Fail: the opposite of each pass.
			String title = nextInstruction(w);
			boolean simon = title.startsWith(SIMON);
			String command = simon ? title.substring(SIMON.length()) : title;
			boolean action = ACTIONS.containsKey(command);
			// Non-Simon stillness commands are not performed. A player who stays still then fails
			// with "Simon didn't say it!", just as one who does a non-Simon action.
			if (simon != action) {
				perform(w, command);
			}
			// Stops as soon as the player dies, at most 101 ticks later.
			for (int tick = 0; tick < 101 && !w.player.isDeadOrDying(); tick++) {
				w.tick(1);
			}
			assertTrue(w.player.isDeadOrDying(), title);
			String expected = !simon ? "Simon didn't say it!" : action ? "Simon said it, and you didn't do it!" : "You moved when Simon didn't say so!";
			assertEquals(expected, w.player.overlayMessages.getLast().getString());
		}
	}

	@Test
	void aGameStoppedFromWorldlyStaysStoppedWhileTheWorldTypeKeepsItsPrompt() {
		// The same start and stop run in a time_control world and a simon_says world. After 80
		// ticks, only the simon_says world shows its prompt (false, false, true) again.
		for (String type : new String[]{"time_control", "simon_says"}) {
			try (TestWorld w = TestWorld.create(dir.resolve(type), type)) {
				TestWorld.initializeClient();
				w.player.setPermissionLevel(4);
				ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "simon_says"));
				w.tick(40);
				ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.STOP, "simon_says"));
				assertEquals(new SimonSaysSetupPayload(false, false, false), lastSetup(w));
				w.tick(80);
				assertEquals(type.equals("simon_says"), lastSetup(w).equals(new SimonSaysSetupPayload(false, false, true)), type);
			}
		}
	}

	@Test
	void jumpCountingAndTimerRules() {
		// The first argument is the tick of the jump and the second is the previous counted jump,
		// with Long.MIN_VALUE meaning none. The same tick or 2 ticks later does not count, but 4
		// ticks later does.
		assertTrue(SimonSaysController.shouldCountJump(100L, Long.MIN_VALUE));
		assertFalse(SimonSaysController.shouldCountJump(102L, 100L));
		assertFalse(SimonSaysController.shouldCountJump(100L, 100L));
		assertTrue(SimonSaysController.shouldCountJump(104L, 100L));
		// Ticks are shown as seconds with one decimal: 30 ticks is 1.5. A negative count shows
		// 0.0.
		assertEquals("1.5", SimonSaysController.formattedSeconds(30L));
		assertEquals("0.0", SimonSaysController.formattedSeconds(-5L));
	}
}
