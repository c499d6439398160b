/*
 * Checks the H and Z keys in a ClientWorld. H opens the theme colour screen: a wheel click saves
 * the hue at once, Select keeps it, and Back restores both the hue and the saved file. Z opens the
 * two-dimensional camera settings: its buttons change the zoom and camera mode, and Reset restores
 * the zoom.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.TwoDimensionalCamera;
import com.norvenor.skyblock.client.gui.TwoDimensionalCameraSettingsScreen;
import com.norvenor.skyblock.client.gui.WorldTypeSelectorTheme;
import com.norvenor.skyblock.client.gui.WorldTypeThemeColorScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayKeysTest {
	/**
	 * 72 and 90 are the key codes pressed as H and Z.
	 */
	private static final int H = 72;
	private static final int Z = 90;

	@TempDir
	Path dir;

	@Test
	void hKeyOpensTheThemeColourScreenWhoseWheelSavesAndBackRestores() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "oneblock")) {
			Path saved = dir.resolve("config/worldly/world_type_theme.txt");
			c.press(H);
			assertInstanceOf(WorldTypeThemeColorScreen.class, c.mc.screen);
			// Opening the screen plays exactly one sound.
			assertEquals(1, c.mc.getSoundManager().played().size());
			// The wheel's centre is at (panel left + 72, panel top + 104) of a 320 x 236 panel.
			int cx = (c.mc.screen.width - 320) / 2 + 72;
			int cy = Math.max(14, (c.mc.screen.height - 236) / 2) + 104;
			// A click 40 pixels right of the wheel centre picks a hue, which is saved to the theme
			// file before any button is pressed.
			c.mc.click(cx + 40, cy);
			double hue = WorldTypeSelectorTheme.hue();
			List<String> chosen = Files.readAllLines(saved);
			assertEquals("hue=" + hue, chosen.getFirst());
			c.click("Select");
			assertNull(c.mc.screen);

			c.press(H);
			// A click 40 pixels above the centre picks a different hue, which Back must undo.
			c.mc.click(cx, cy - 40);
			assertNotEquals(hue, WorldTypeSelectorTheme.hue());
			c.click("Back");
			assertEquals(hue, WorldTypeSelectorTheme.hue());
			// After Back the file holds the same lines as after the first pick.
			assertEquals(chosen, Files.readAllLines(saved));
		}
	}

	@Test
	void zKeyOpensTheTwoDimensionalCameraSettings() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "two_dimensional")) {
			c.tick(1);
			// After one tick, a two_dimensional world has switched the camera to third person
			// behind the player.
			assertEquals(CameraType.THIRD_PERSON_BACK, c.mc.options.getCameraType());
			c.press(Z);
			assertInstanceOf(TwoDimensionalCameraSettingsScreen.class, c.mc.screen);
			double distance = TwoDimensionalCamera.distance();
			c.click("+");
			// "+" adds exactly 2.0 to the distance, and the zoom label shows the new distance as a
			// whole number.
			assertEquals(distance + 2.0, TwoDimensionalCamera.distance());
			assertTrue(c.widget(AbstractWidget.class, "Zoom: ").getMessage().getString().contains(String.valueOf((int) (distance + 2))));
			c.click("Camera: Side view");
			// Turning side view off also puts the camera back in first person.
			assertFalse(TwoDimensionalCamera.sideViewEnabled());
			assertEquals(CameraType.FIRST_PERSON, c.mc.options.getCameraType());
			c.click("Reset");
			// Reset returns the distance to its value before "+".
			assertEquals(distance, TwoDimensionalCamera.distance());
		}
	}
}
