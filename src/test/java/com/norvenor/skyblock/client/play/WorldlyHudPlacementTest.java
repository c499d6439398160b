/*
 * Checks how WorldlyHudPlacement places the border challenge element, 100 by 40, on a 320 by 240
 * screen. The anchor is applied to the scaled size and the offsets are added unscaled. For
 * TOP_RIGHT at scale 1.5, the width is 150, so x is 320 - 150 + 7 = 177. The element's own default
 * is top centre, at x (320 - 100) / 2 = 110. The file also checks how an opacity factor is folded
 * into a colour's alpha.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvenor.skyblock.client.gui.WorldlyHudElementRegistry;
import com.norvenor.skyblock.client.gui.WorldlyHudPlacement;
import com.norvenor.skyblock.client.gui.WorldlyHudPlacement.Placement;
import com.norvenor.skyblock.client.gui.WorldlyHudSettings;
import com.norvenor.skyblock.client.gui.WorldlyHudSettings.Anchor;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Loader;

class WorldlyHudPlacementTest {
	@TempDir
	Path dir;

	@Test
	void placementAnchorsTheScaledSizeThenAddsUnscaledOffsets() {
		// The registry keeps its settings under the game directory, so that has to be set before
		// the built-ins are registered.
		Loader.setGameDir(dir);
		WorldlyHudElementRegistry.registerBuiltIns();
		GuiGraphicsExtractor screen = new GuiGraphicsExtractor(320, 240);
		String id = WorldlyHudElementRegistry.BORDER_CHALLENGE;

		assertEquals(new Placement(true, 110, 0, 1.0, 1.0), WorldlyHudPlacement.resolve(screen, id, 100, 40), "the element's own default: top centre");
		set(id, Anchor.TOP_RIGHT, 7, 0, 1.5, 1.0);
		assertEquals(new Placement(true, 177, 0, 1.5, 1.0), WorldlyHudPlacement.resolve(screen, id, 100, 40));
		set(id, Anchor.CENTER, 0, -5, 1.0, 1.0);
		// CENTER gives x 110 and y (240 - 40) / 2 = 100, moved up 5 to 95.
		assertEquals(new Placement(true, 110, 95, 1.0, 1.0), WorldlyHudPlacement.resolve(screen, id, 100, 40));
		set(id, Anchor.BOTTOM_LEFT, -3, 2, 0.5, 0.5);
		// At scale 0.5 the height is 20, so y is 240 - 20 + 2 = 222, and x is the raw -3 offset.
		assertEquals(new Placement(true, -3, 222, 0.5, 0.5), WorldlyHudPlacement.resolve(screen, id, 100, 40));
		assertEquals(new Placement(true, 0, 0, 1.0, 1.0), WorldlyHudPlacement.resolve(screen, "unknown", 100, 40), "an unknown element gets the plain defaults");

		// Full alpha at half opacity becomes 0x80; a negative factor clears the alpha.
		assertEquals(0x80123456, WorldlyHudPlacement.withOpacity(0xFF123456, 0.5));
		assertEquals(0x00123456, WorldlyHudPlacement.withOpacity(0xFF123456, -1.0));
		// A factor above 1 leaves the existing 0x40 alpha unchanged.
		assertEquals(0x40ABCDEF, WorldlyHudPlacement.withOpacity(0x40ABCDEF, 7.0));
	}

	/**
	 * Replaces the element's stored settings, always enabled, before the next resolve call reads
	 * them.
	 */
	private static void set(String id, Anchor anchor, int x, int y, double scale, double opacity) {
		WorldlyHudElementRegistry.setSettings(id, new WorldlyHudSettings(true, anchor, x, y, scale, opacity));
	}
}
