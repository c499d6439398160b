/*
 * Checks WorldTypeSelectorTheme. Loading wraps and clamps a theme file, and setColor saves
 * normalised values. restoreColor with false deletes the file, and colorFor turns hue, saturation
 * and brightness into an opaque ARGB colour.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldTypeSelectorThemeTest {
	@Test
	void themeLoadsWrapsClampsSavesAndResets(@TempDir Path dir) throws Exception {
		Path file = Files.createDirectories(dir.resolve("config/worldly")).resolve("world_type_theme.txt");
		// The values are out of range: hue 1.5 wraps to 0.5, saturation 2 clamps to 1 and
		// brightness -1 clamps to 0. The comment line is skipped.
		Files.write(file, List.of("# theme", "hue=1.5", "saturation=2", "brightness=-1"));
		Minecraft.create(dir);
		WorldTypeSelectorTheme.Theme loaded = WorldTypeSelectorTheme.current();
		assertEquals(0.5, WorldTypeSelectorTheme.hue());
		assertEquals(1.0, WorldTypeSelectorTheme.saturation());
		assertEquals(0.0, WorldTypeSelectorTheme.brightness());
		assertTrue(WorldTypeSelectorTheme.customized());

		// Hue -0.25 wraps to 0.75 before it is saved, one key per line and with no comment.
		WorldTypeSelectorTheme.setColor(-0.25, 0.5, 0.5);
		assertEquals(List.of("hue=0.75", "saturation=0.5", "brightness=0.5"), Files.readAllLines(file));
		assertNotEquals(loaded, WorldTypeSelectorTheme.current());
		WorldTypeSelectorTheme.restoreColor(0.32, 0.38, 0.58, false);
		assertFalse(Files.exists(file));
		assertFalse(WorldTypeSelectorTheme.customized());

		// Hue 0 is red and 1/3 is green, while -1/3 wraps to 2/3 and gives blue. Saturation 0 at
		// brightness 0.5 gives grey 0x80 in each channel. Saturation -1 and brightness 2 clamp to
		// 0 and 1, giving white.
		assertEquals(0xFFFF0000, WorldTypeSelectorTheme.colorFor(0.0, 1.0, 1.0));
		assertEquals(0xFF00FF00, WorldTypeSelectorTheme.colorFor(1.0 / 3.0, 1.0, 1.0));
		assertEquals(0xFF0000FF, WorldTypeSelectorTheme.colorFor(-1.0 / 3.0, 1.0, 1.0));
		assertEquals(0xFF808080, WorldTypeSelectorTheme.colorFor(0.9, 0.0, 0.5));
		assertEquals(0xFFFFFFFF, WorldTypeSelectorTheme.colorFor(0.0, -1.0, 2.0));
	}
}
