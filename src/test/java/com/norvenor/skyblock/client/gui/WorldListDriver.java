/*
 * Tests bulk deletion in the world list: it makes four world folders, reaches the list from the
 * title screen, ticks two worlds and checks that Cancel keeps them, that confirming deletes
 * exactly those folders, and that Select all followed by delete empties saves. The worlds helper
 * reads the folder names straight from disk as the check.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.norvenor.skyblock.client.ClientGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;

/** Runs inside the mixin loader (see WorldListDeleteTest). */
final class WorldListDriver {
	private WorldListDriver() {
	}

	/**
	 * Names of the entries directly under saves, sorted so the check does not depend on listing
	 * order.
	 */
	static List<String> worlds(Path saves) throws IOException {
		// The directory stream must be closed, hence try-with-resources.
		try (Stream<Path> folders = Files.list(saves)) {
			return folders.map(folder -> folder.getFileName().toString()).sorted().toList();
		}
	}

	static void deleteSelectedWorlds(Path gameDir) throws IOException {
		Path saves = gameDir.resolve("saves");
		// Each world gets an empty region folder so the list shows four worlds.
		for (String world : List.of("alpha", "beta", "gamma", "delta")) Files.createDirectories(saves.resolve(world).resolve("region"));
		Minecraft mc = ClientGame.start(gameDir);
		mc.setScreen(new TitleScreen());
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Singleplayer"));
		SelectWorldScreen select = assertInstanceOf(SelectWorldScreen.class, mc.screen);
		Button deleteSelected = ClientGame.widget(select, Button.class, "Delete selected");
		// With nothing ticked, Delete selected is inactive.
		assertFalse(deleteSelected.active);

		// Tick the boxes of alpha and gamma.
		mc.render();
		WorldSelectionList list = (WorldSelectionList) select.children().stream().filter(WorldSelectionList.class::isInstance).findFirst().orElseThrow();
		for (WorldSelectionList.Entry entry : list.children()) {
			// Six pixels into an entry's content is where the test expects its checkbox.
			if (List.of("alpha", "gamma").contains(entry.getLevelSummary().getLevelId())) mc.click(entry.getContentX() + 6, entry.getContentY() + 6);
		}
		assertEquals("Delete selected (2)", deleteSelected.getMessage().getString());
		// Cancel returns to the same list with both worlds still ticked.
		ClientGame.click(mc, deleteSelected);
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Cancel"));
		assertEquals(select, mc.screen);
		// Looks the button up again after returning from the confirm screen.
		deleteSelected = ClientGame.widget(select, Button.class, "Delete selected");
		assertEquals("Delete selected (2)", deleteSelected.getMessage().getString());
		ClientGame.click(mc, deleteSelected);
		ConfirmScreen confirm = assertInstanceOf(ConfirmScreen.class, mc.screen);
		assertEquals("Delete 2 world(s)?", confirm.getTitle().getString());
		ClientGame.click(mc, ClientGame.widget(confirm, Button.class, "Delete"));
		// Only the two ticked worlds are removed; beta and delta remain.
		assertEquals(List.of("beta", "delta"), worlds(saves));
		assertEquals("Deleted 2 world(s), 0 failed", mc.gui.overlayMessages.getLast().getString());

		// Select all, then delete every world.
		assertInstanceOf(SelectWorldScreen.class, mc.screen);
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Select all"));
		// Select all ticks just the two remaining worlds, so the label reads (2).
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Delete selected (2)"));
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Delete"));
		assertEquals(List.of(), worlds(saves));
	}
}
