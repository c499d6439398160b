/*
 * Drives the create-world screen through the world-type picker: the grid screen with its colour
 * panel, search, favourite star and Fav filter, then the book widget on the World tab, the menu
 * book and the Create button. Each step is a simulated click, key press or tick on one Minecraft
 * client. Each assertion reads back the UI state, the favourites file under the game directory, or
 * TemplateSelectionStore. The steps share that client and the store's active template, so they
 * must run in this order, because later steps start from the world type that earlier ones chose.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.ClientGame;
import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.registries.Registries;

/** Runs inside the mixin loader (see WorldTypeSelectionTest). */
final class WorldTypeDriver {
	private WorldTypeDriver() {
	}

	/**
	 * Tiles are matched by the simple class name "WorldTypeTile" among the open screen's children,
	 * in child order. The search and Fav checks read this list again after each change.
	 */
	static List<AbstractWidget> tiles(Minecraft mc) {
		return mc.screen.children().stream().filter(w -> w.getClass().getSimpleName().equals("WorldTypeTile")).toList();
	}

	/** The text drawn at this spot of the current screen. */
	static String titleAt(Minecraft mc, int x, int y) {
		// Renders a fresh frame and returns the first text drawn at exactly (x, y). If nothing is
		// drawn there, orElseThrow throws, so a title that has moved fails the test.
		return mc.render().texts.stream().filter(t -> t.x() == x && t.y() == y).findFirst().orElseThrow().text();
	}

	static void chooseWorldType(Path gameDir) throws Exception {
		Minecraft mc = ClientGame.start(gameDir);
		AtomicReference<CreateWorldScreen.WorldRequest> created = new AtomicReference<>();
		// Sends the create request into `created`, where the last step reads the chosen preset
		// back.
		CreateWorldScreen.standinCreateWorld = created::set;
		CreateWorldScreen.openFresh(mc, () -> {});
		// The cast fails unless openFresh leaves the CreateWorldScreen open.
		CreateWorldScreen create = (CreateWorldScreen) mc.screen;
		// The World tab: the book replaces the world-type cycle button, and the grid opens on the next tick.
		mc.click(create.width / 2.0, 12);
		assertTrue(create.children().stream().anyMatch(WorldTypeBookWidget.class::isInstance));
		assertFalse(create.children().stream().anyMatch(w -> w instanceof CycleButton<?> c && c.getValue() instanceof net.minecraft.client.gui.screens.worldselection.WorldCreationUiState.WorldTypeEntry));
		mc.tick();
		assertInstanceOf(WorldTypeJumpScreen.class, mc.screen);

		// Colour: a wheel pick, a resize, then Escape returns to the grid with the colour put back.
		double hue = WorldTypeSelectorTheme.hue();
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Colour"));
		// The wheel centre sits at panel left + 72, top + 104 of a 320 x 236 panel centred on the
		// screen, with its top no less than 14. This click therefore lands 40 pixels right of the
		// centre: (width − 320) / 2 + 112 = left + 72 + 40.
		mc.click((mc.screen.width - 320) / 2 + 112, Math.max(14, (mc.screen.height - 236) / 2) + 104);
		// Re-running init at the current size acts as the resize. Escape afterwards must still
		// give back the hue read before the Colour button was pressed.
		mc.screen.init(mc, mc.screen.width, mc.screen.height);
		mc.pressKey(256);
		assertInstanceOf(WorldTypeJumpScreen.class, mc.screen);
		assertEquals(hue, WorldTypeSelectorTheme.hue());

		// Search, star one tile as favourite, then the Fav filter shows only it.
		EditBox search = ClientGame.widget(mc.screen, EditBox.class, "");
		ClientGame.click(mc, search);
		mc.typeText("oneblock");
		List<AbstractWidget> found = tiles(mc);
		// Matching is case-insensitive on the tile label: every tile left must contain "oneblock"
		// once lower-cased. The tile list is the failure message.
		assertTrue(found.stream().allMatch(t -> t.getMessage().getString().toLowerCase().contains("oneblock")), found.toString());
		AbstractWidget oneblock = found.stream().filter(t -> t.getMessage().getString().equals("OneBlock")).findFirst().orElseThrow();
		// The star sits 12 pixels in from the tile's right edge and 12 pixels down from its top.
		mc.click(oneblock.getX() + oneblock.getWidth() - 12, oneblock.getY() + 12);
		Path favorites = gameDir.resolve("config/worldly/favorite_world_types.txt");
		// The click writes the favourites file at once, and the file holds exactly the one full
		// preset id, namespace included.
		assertEquals(List.of("worldly:oneblock"), Files.readAllLines(favorites));
		ClientGame.click(mc, ClientGame.widget(mc.screen, EditBox.class, ""));
		for (int i = 0; i < 12; i++) mc.pressKey(259);
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Fav"));
		// With Fav on, OneBlock, the tile starred above, is the only tile shown.
		assertEquals(List.of("OneBlock"), tiles(mc).stream().map(t -> t.getMessage().getString()).toList());
		// Clicking a tile closes the grid and returns to the create screen. That preset becomes
		// the world type and its template, "oneblock", becomes active.
		ClientGame.click(mc, tiles(mc).getFirst());
		assertEquals(create, mc.screen);
		assertEquals("worldly:oneblock", create.getUiState().getWorldType().preset().unwrapKey().orElseThrow().identifier().toString());
		assertEquals("oneblock", TemplateSelectionStore.activeTemplateId().orElseThrow());

		// The book: ">" browses to another preset, Select makes it the world type and its template active.
		WorldTypeBookWidget book = (WorldTypeBookWidget) create.children().stream().filter(WorldTypeBookWidget.class::isInstance).findFirst().orElseThrow();
		// The book's button row lies 17 pixels above its bottom edge. The ">" button is clicked at
		// x + 48 on that row, and Select at width − 113 from the left.
		int buttonY = book.getY() + book.getHeight() - 17;
		mc.click(book.getX() + 48, buttonY);
		// The title drawn at x + 98, y + 8 of the book must differ from OneBlock, which shows that
		// ">" moved to another preset.
		String browsed = titleAt(mc, book.getX() + 98, book.getY() + 8);
		assertNotEquals("OneBlock", browsed);
		mc.click(book.getX() + book.getWidth() - 113, buttonY);
		assertEquals(browsed, create.getUiState().getWorldType().describePreset().getString());
		// Both sides are Optionals. When the chosen preset is in the worldly namespace, the active
		// template id must equal its path. When it is not, no template may be active.
		assertEquals(TemplateSelectionStore.activeTemplateId().map(id -> "worldly:" + id),
				create.getUiState().getWorldType().preset().unwrapKey().map(k -> k.identifier().toString()).filter(id -> id.startsWith("worldly:")));

		// The menu book: turn a page and choose that preset.
		mc.setScreen(new WorldTypeMenuScreen(create));
		var before = create.getUiState().getWorldType();
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, ">"));
		// The page's strings are captured right after ">" and before Fav, so the later check sees
		// the page that was turned to.
		List<String> page = mc.render().strings;
		// Starring re-sorts the book, which stays on the starred preset.
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Fav"));
		// After Select, the world type must differ from the one before, must be named on the
		// captured page, and its preset path must be the active template id.
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Select"));
		assertEquals(create, mc.screen);
		assertNotEquals(before, create.getUiState().getWorldType());
		assertTrue(page.contains(create.getUiState().getWorldType().describePreset().getString()), page.toString());
		String chosen = create.getUiState().getWorldType().preset().unwrapKey().orElseThrow().identifier().getPath();
		assertEquals(chosen, TemplateSelectionStore.activeTemplateId().orElseThrow());

		// The vanilla setWorldType itself activates the matching template, or clears it for a vanilla preset.
		var uiState = create.getUiState();
		// Calling setWorldType directly, without the book or the grid, shows that the hook sits on
		// the UI state itself: the first normal preset leaves no active template.
		uiState.setWorldType(uiState.getNormalPresetList().getFirst());
		assertEquals(java.util.Optional.empty(), TemplateSelectionStore.activeTemplateId());
		// FLOOD is looked up in the world-preset registry of the settings' worldgen load context
		// and wrapped in a new entry.
		uiState.setWorldType(new WorldCreationUiState.WorldTypeEntry(uiState.getSettings().worldgenLoadContext().lookupOrThrow(Registries.WORLD_PRESET).get(WorldgenTemplatePresets.FLOOD).orElseThrow()));
		assertEquals("flood", TemplateSelectionStore.activeTemplateId().orElseThrow());
		// chosen is reset so that the Create check expects flood, the last preset set.
		chosen = "flood";

		// Create confirms the creation.
		ClientGame.click(mc, ClientGame.widget(create, Button.class, "Create"));
		// The captured request must name the last preset set. consumeWorldCreationConfirmation
		// must then report the confirmation that Create left behind.
		assertEquals(chosen, created.get().preset().identifier().getPath());
		assertTrue(TemplateSelectionStore.consumeWorldCreationConfirmation());
	}
}
