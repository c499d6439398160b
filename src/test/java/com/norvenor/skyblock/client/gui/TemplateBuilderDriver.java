/*
 * Drives the template builder on the create-world screen. The customize helper reaches the builder
 * through the world-type book; customizeTemplates then edits a biome template and saves and
 * exports it, checks that the vanilla preset editor opens the builder, and edits the speedrun
 * template's target and slider. The template store is read before and after each edit to show that
 * saved changes reach it.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.ClientGame;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

/** Runs inside the mixin loader (see TemplateBuilderCustomizeTest). */
final class TemplateBuilderDriver {
	private TemplateBuilderDriver() {
	}

	/** From the create-world screen's book: List, search, pick the tile, then Customize. */
	static TemplateBuilderScreen customize(Minecraft mc, CreateWorldScreen create, String search, String tile) {
		WorldTypeBookWidget book = (WorldTypeBookWidget) create.children().stream().filter(WorldTypeBookWidget.class::isInstance).findFirst().orElseThrow();
		// The book's buttons sit on one row 17 pixels above its bottom edge.
		int buttonY = book.getY() + book.getHeight() - 17;
		// 99 pixels in from the book's left edge is where the test expects List.
		mc.click(book.getX() + 99, buttonY);
		ClientGame.click(mc, ClientGame.widget(mc.screen, EditBox.class, ""));
		mc.typeText(search);
		// The tile's title must match exactly; none matching makes orElseThrow fail the test.
		ClientGame.click(mc, WorldTypeDriver.tiles(mc).stream().filter(t -> t.getMessage().getString().equals(tile)).findFirst().orElseThrow());
		// 41 pixels from the book's right edge on the same row is where the test expects
		// Customize.
		mc.click(book.getX() + book.getWidth() - 41, buttonY);
		return assertInstanceOf(TemplateBuilderScreen.class, mc.screen);
	}

	static void customizeTemplates(Path gameDir) throws Exception {
		Minecraft mc = ClientGame.start(gameDir);
		CreateWorldScreen.openFresh(mc, () -> {});
		CreateWorldScreen create = (CreateWorldScreen) mc.screen;
		mc.click(create.width / 2.0, 12);

		// Custom biome world: toggle a biome on, then Save and Export.
		TemplateBuilderScreen builder = customize(mc, create, "custom biome", "Custom Biome World");
		// Count before the edit, so the saved count can be checked as one more.
		int before = TemplateSelectionStore.template("custom_biome_world").biomeSelection().selectedCount();
		ClientGame.click(mc, ClientGame.widget(builder, Button.class, "Biomes:"));
		AbstractWidget row = ClientGame.widget(mc.screen, Button.class, "[ ]");
		// Drops the four characters "[ ] " so only the biome's name is left, such as "[ ] name"
		// giving "name".
		String biome = row.getMessage().getString().substring(4);
		ClientGame.click(mc, row);
		// The same row now reads "[x] " followed by the name.
		assertTrue(ClientGame.widget(mc.screen, Button.class, "[x] " + biome) != null);
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Done"));
		assertEquals(builder, mc.screen);
		assertEquals("Biomes: " + (before + 1) + " selected", ClientGame.widget(builder, Button.class, "Biomes:").getMessage().getString());
		// Save both updates the store and writes the template file under config/worldly/templates.
		ClientGame.click(mc, ClientGame.widget(builder, Button.class, "Save"));
		Path templates = gameDir.resolve("config/worldly/templates");
		assertEquals(before + 1, TemplateSelectionStore.template("custom_biome_world").biomeSelection().selectedCount());
		assertTrue(Files.readString(templates.resolve("custom_biome_world.json")).contains("custom_biome_world"));
		ClientGame.click(mc, ClientGame.widget(builder, Button.class, "Export"));
		// Export writes a file beside the saved one with an -export suffix and the same content.
		assertEquals(Files.readString(templates.resolve("custom_biome_world.json")), Files.readString(templates.resolve("custom_biome_world-export.json")));
		ClientGame.click(mc, ClientGame.widget(builder, Button.class, "Done"));
		assertEquals(create, mc.screen);

		// The vanilla preset editor of a customizable template is the template builder too.
		var editor = create.getUiState().getPresetEditor();
		assertInstanceOf(TemplateBuilderScreen.class, editor.createEditScreen(create, create.getUiState().getSettings()));

		// Speedrun to object: pick the target in the picker, move the slider.
		builder = customize(mc, create, "speedrun", "Speedrun to Object");
		ClientGame.click(mc, ClientGame.widget(builder, Button.class, "Target:"));
		EditBox search = ClientGame.widget(mc.screen, EditBox.class, "");
		ClientGame.click(mc, search);
		mc.typeText("diamond_pickaxe");
		// Clicks a fixed offset below the search box, where the test expects the matching result;
		// choosing it closes the picker back to the builder.
		mc.click(search.getX() + 14, search.getY() + 44);
		assertEquals(builder, mc.screen);
		WorldTemplate speedrun = TemplateSelectionStore.template("speedrun_to_object");
		// String.valueOf keeps the comparison working when the target is null; it then reads
		// "null" and fails.
		assertEquals("minecraft:diamond_pickaxe", String.valueOf(speedrun.speedrunTargetObject()));
		AbstractSliderButton slider = (AbstractSliderButton) builder.children().stream().filter(AbstractSliderButton.class::isInstance).findFirst().orElseThrow();
		String label = slider.getMessage().getString();
		// One pixel inside the slider's right end, so its value and label change.
		mc.click(slider.getX() + slider.getWidth() - 1, slider.getY() + 5);
		assertNotEquals(label, slider.getMessage().getString());
		// The stored template is replaced by one that no longer equals the copy read earlier.
		assertNotEquals(speedrun, TemplateSelectionStore.template("speedrun_to_object"));
	}
}
