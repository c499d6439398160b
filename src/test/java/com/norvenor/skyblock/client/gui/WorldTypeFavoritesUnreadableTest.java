/*
 * Checks that a favourites file that is not valid UTF-8 survives a toggle byte for byte.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A class of its own: the store reads its file once a JVM. */
class WorldTypeFavoritesUnreadableTest {
	@Test
	void aFileThatIsNotUtf8IsKeptWhenAFavoriteIsToggled(@TempDir Path dir) throws Exception {
		Path file = Files.createDirectories(dir.resolve("config/worldly")).resolve("favorite_world_types.txt");
		// Encoded in ISO-8859-1, "é" becomes a single byte that is not valid UTF-8 on its own.
		byte[] latin1 = "# caf\u00e9 worlds\nworldly:skyblock\n".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(file, latin1);
		Minecraft.create(dir);
		// toggle still reports flood as a favourite, yet the file's bytes stay exactly as written.
		assertTrue(WorldTypeFavoritesStore.toggle(WorldgenTemplatePresets.FLOOD));
		assertArrayEquals(latin1, Files.readAllBytes(file));
	}
}
