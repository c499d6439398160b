/*
 * Runs the worldly client command in a oneblock world and walks the HUD, Modes and Times tabs of
 * the control centre it opens. Opening the centre sends a status request. HUD changes made on the
 * tab and in the element editor are checked in the properties file in the client config directory.
 * Starting and stopping a mode each pass through a confirm screen, and are checked as sent control
 * requests and as the tab's status text. The Times tab sends one times book request, and the book
 * opens after the next tick.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.gui.SpeedrunTimesBookScreen;
import com.norvenor.skyblock.client.gui.WorldlyConfirmActionScreen;
import com.norvenor.skyblock.client.gui.WorldlyControlCenterScreen;
import com.norvenor.skyblock.client.gui.WorldlyHudEditorScreen;
import com.norvenor.skyblock.client.gui.WorldlyHudSettingsStore;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookRequestPayload;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlAction;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldlyCommandTest {
	@TempDir
	Path dir;

	@Test
	void worldlyCommandOpensControlCentreWhoseTabsSaveHudStartStopModesAndRequestTimes() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "oneblock")) {
			// The command returns 1, but its screen only opens after a client tick.
			assertEquals(1, c.command("worldly"));
			c.mc.tick();
			assertInstanceOf(WorldlyControlCenterScreen.class, c.mc.screen);
			assertEquals(ControlAction.REQUEST_STATUS, c.sent(WorldlyControlPayload.Request.class).getLast().action());

			// HUD tab: the layout toggles to minimal, the editor hides the border challenge element; both saved.
			c.click("Layout: Full");
			c.click("Border challenge");
			assertInstanceOf(WorldlyHudEditorScreen.class, c.mc.screen);
			// Shown turns the element off; the X offset label is clicked to check it leaves the
			// offset alone.
			c.click("Shown");
			c.click("X offset: 0");
			c.click("Done");
			assertInstanceOf(WorldlyControlCenterScreen.class, c.mc.screen);
			Properties saved = new Properties();
			// The file is read right after Done with no explicit save call, so the edits are
			// already on disk by then.
			try (Reader reader = Files.newBufferedReader(WorldlyHudSettingsStore.clientConfigDirectory().resolve("hud_settings.properties"))) {
				saved.load(reader);
			}
			assertEquals("MINIMAL", saved.getProperty("hud.layout"));
			assertEquals("false", saved.getProperty("border_challenge.enabled"));
			assertEquals("0", saved.getProperty("border_challenge.xOffset"), "the offset's value label does not move it");
			// Back on the control centre, the HUD tab reports the new layout.
			assertTrue(c.drawn().contains("HUD layout: Minimal"));

			// Modes tab: start then stop Random Drops, each through the confirm screen.
			c.click("Modes");
			assertTrue(c.drawn().contains("Start or stop a mode in this world."), c.drawn());
			c.click("Start Random Drops");
			assertInstanceOf(WorldlyConfirmActionScreen.class, c.mc.screen);
			c.click("Confirm");
			assertEquals(new WorldlyControlPayload.Request(ControlAction.START, "random_drops"), c.sent(WorldlyControlPayload.Request.class).getLast());
			// The tab's status text follows each start or stop request.
			assertTrue(c.drawn().contains("Active: Random Drops"));
			c.click("Stop Random Drops");
			c.click("Confirm");
			assertEquals(new WorldlyControlPayload.Request(ControlAction.STOP, "random_drops"), c.sent(WorldlyControlPayload.Request.class).getLast());
			assertTrue(c.drawn().contains("No mode running"));

			// Times tab: the request goes out and the server's book opens.
			c.click("Times");
			c.click("Open times book");
			// Exactly one request goes out, and the book opens only after the next tick.
			assertEquals(1, c.sent(SpeedrunTimesBookRequestPayload.class).size());
			c.mc.tick();
			assertInstanceOf(SpeedrunTimesBookScreen.class, c.mc.screen);
		}
	}
}
