/*
 * Drives a client world of the simon_says template through its setup screen and checks which Simon
 * Says actions the client sends once Start is clicked. The setup screen is open after two ticks,
 * and no action payload goes out before Start. Start sends a setup payload and closes the screen.
 * Each later input (a pitch change, a crouch, the jump key or a position step) lasts a tick or
 * more, and together they must yield exactly the five listed actions in the order they happened.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.gui.SimonSaysSetupScreen;
import com.norvenor.skyblock.simon.SimonSaysActionPayload;
import com.norvenor.skyblock.simon.SimonSaysActionPayload.Action;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimonSaysClientTest {
	@TempDir
	Path dir;

	@Test
	void setupStartEnablesTheActionsThePlayerSends() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "simon_says")) {
			c.tick(2);
			assertInstanceOf(SimonSaysSetupScreen.class, c.mc.screen);
			c.tick(2);
			assertTrue(c.sent(SimonSaysActionPayload.class).isEmpty(), "nothing is sent before the start");
			c.click("Start");
			// Only the newest setup payload is compared, so any earlier setup payloads sent by the
			// screen don't affect this check.
			assertEquals(new SimonSaysSetupPayload(false, true), c.sent(SimonSaysSetupPayload.class).getLast());
			c.tick(1);
			assertNull(c.mc.screen);

			// A pitch of -60 looks up and 60 looks down; the down look is held for two ticks yet
			// still yields a single LOOK_DOWN.
			c.player().setXRot(-60.0F);
			c.tick(1);
			c.player().setXRot(60.0F);
			c.tick(2);
			// Returning the pitch to level produces no action, as the expected list shows.
			c.player().setXRot(0.0F);
			c.player().setShiftKeyDown(true);
			c.tick(1);
			c.player().setShiftKeyDown(false);
			c.mc.options.keyJump.setDown(true);
			// The jump key held for three ticks still counts as one JUMP.
			c.tick(3);
			c.mc.options.keyJump.setDown(false);
			// A one-block step along x is what produces MOVE.
			c.player().setPos(c.player().getX() + 1.0, c.player().getY(), c.player().getZ());
			c.tick(1);
			assertEquals(List.of(Action.LOOK_UP, Action.LOOK_DOWN, Action.CROUCH, Action.JUMP, Action.MOVE),
					c.sent(SimonSaysActionPayload.class).stream().map(SimonSaysActionPayload::action).toList());
		}
	}
}
