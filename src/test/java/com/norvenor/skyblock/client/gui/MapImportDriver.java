/*
 * Imports a map zip through the client's import screen and checks the result end to end: it writes
 * a small zip, drops it on the screen, waits for the background import, then checks the overlay,
 * the screen text, the file under saves and the world list.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.ClientGame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;

/** Runs inside the mixin loader (see MapImportScreenTest). */
final class MapImportDriver {
	private MapImportDriver() {
	}

	static void importMap(Path gameDir) throws Exception {
		Path zip = gameDir.resolve("castle.zip");
		// Two entries under a top folder named Castle; each entry holds its own name as UTF-8, so
		// copied files can be matched to their source.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			for (String entry : List.of("Castle/level.dat", "Castle/region/r.0.0.mca")) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		Minecraft mc = ClientGame.start(gameDir);
		CreateWorldScreen.openFresh(mc, () -> {});
		mc.click(mc.screen.width / 2.0, 12);
		mc.tick();
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Import map"));
		MapImportScreen screen = assertInstanceOf(MapImportScreen.class, mc.screen);
		Button openWorlds = ClientGame.widget(screen, Button.class, "Open world list");
		// The world list button stays inactive until an import has finished.
		assertFalse(openWorlds.active);

		// The window drops the zip on the screen; the import runs in the background.
		screen.onFilesDrop(List.of(zip));
		// Polls up to 200 times at 10 ms, about two seconds, ticking so the background result can
		// reach the overlay.
		for (int i = 0; i < 200 && mc.gui.overlayMessages.isEmpty(); i++) {
			Thread.sleep(10);
			mc.tick();
		}
		assertEquals("Map imported: Castle", mc.gui.overlayMessages.getLast().getString());
		assertTrue(mc.render().strings.contains("Imported as Castle"));
		// The file holds "Castle/region/r.0.0.mca"; dropping the 7 characters of "Castle/" shows
		// it was extracted from the right entry into saves/Castle.
		assertEquals("region/r.0.0.mca", Files.readString(gameDir.resolve("saves/Castle/region/r.0.0.mca")).substring(7));
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Open world list"));
		assertInstanceOf(SelectWorldScreen.class, mc.screen);
		// The imported world then appears in the world list.
		assertTrue(mc.render().strings.contains("Castle"));
	}
}
