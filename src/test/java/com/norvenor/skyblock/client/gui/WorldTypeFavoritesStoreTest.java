/*
 * Checks WorldTypeFavoritesStore against a favourites file in a temporary game directory. Loading
 * skips comment and blank lines and trims each entry. toggle returns the new state and rewrites
 * the file in sorted order.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldTypeFavoritesStoreTest {
	@Test
	void favoritesLoadSkippingCommentsAndToggleRewritesTheSortedFile(@TempDir Path dir) throws Exception {
		Path file = Files.createDirectories(dir.resolve("config/worldly")).resolve("favorite_world_types.txt");
		// The file holds a comment line, a blank line and an id with spaces around it; only the
		// trimmed id may load.
		Files.write(file, List.of("# favourites", "", "  worldly:skyblock  "));
		Minecraft.create(dir);
		assertTrue(WorldTypeFavoritesStore.isFavorite(WorldgenTemplatePresets.SKYBLOCK));
		assertFalse(WorldTypeFavoritesStore.isFavorite(WorldgenTemplatePresets.FLOOD));

		assertTrue(WorldTypeFavoritesStore.toggle(WorldgenTemplatePresets.FLOOD));
		// The rewritten file is sorted, with flood before skyblock, and the comment and blank
		// lines are gone.
		assertEquals(List.of("worldly:flood", "worldly:skyblock"), Files.readAllLines(file));
		// toggle returns false when it removes a favourite, and the file then keeps only flood.
		assertFalse(WorldTypeFavoritesStore.toggle(WorldgenTemplatePresets.SKYBLOCK));
		assertEquals(List.of("worldly:flood"), Files.readAllLines(file));
		assertFalse(WorldTypeFavoritesStore.isFavorite(WorldgenTemplatePresets.SKYBLOCK));
	}
}
