/*
 * Client-side drivers for create-world extras, run by CreateWorldExtrasTest through MixinRun
 * inside the mixin class loader. Each one starts the client with ClientGame.start, opens a fresh
 * create-world screen and drives it with clicks, typed text and ticks, then reads the template
 * store, the current screen or the strings of a rendered frame.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.ClientGame;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

/** Runs inside the mixin loader (see CreateWorldExtrasTest). */
final class CreateWorldExtrasDriver {
	private CreateWorldExtrasDriver() {
	}

	/** The post-game screen's "new world" button records the request, then opens a fresh create-world screen. */
	static void autoCreateSpeedrunWorld(Path gameDir) {
		Minecraft mc = ClientGame.start(gameDir);
		// Holds whatever world request the create-world screen hands to its hook, so the test can
		// see whether a world would have been created.
		AtomicReference<CreateWorldScreen.WorldRequest> created = new AtomicReference<>();
		CreateWorldScreen.standinCreateWorld = created::set;
		// The request is queued before the screen opens, as the post-game screen does.
		SpeedrunAutoCreateWorld.request("speedrun_to_object", WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE);
		CreateWorldScreen.openFresh(mc, () -> {});
		// Opening the screen alone creates nothing; the request is handled on the next tick.
		assertNull(created.get());
		mc.tick();
		// After one tick the requested template and its speedrun mode are the active selection,
		// and the one-shot creation confirmation is set.
		assertEquals("speedrun_to_object", TemplateSelectionStore.activeTemplateId().orElseThrow());
		assertEquals(WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE, TemplateSelectionStore.template(TemplateSelectionStore.activeTemplateId().orElseThrow()).speedrunMode());
		assertTrue(TemplateSelectionStore.consumeWorldCreationConfirmation());
		// The request is used once: the next screen creates nothing by itself.
		created.set(null);
		CreateWorldScreen.openFresh(mc, () -> {});
		mc.tick();
		// Two ticks on the second screen, more than the first needed, still create nothing.
		mc.tick();
		assertNull(created.get());
	}

	/** The book's "i" on Manual Chunk Unlock opens the inspiration screen; Back returns. */
	static void inspirationScreen(Path gameDir) {
		Minecraft mc = ClientGame.start(gameDir);
		CreateWorldScreen.openFresh(mc, () -> {});
		CreateWorldScreen create = (CreateWorldScreen) mc.screen;
		// Clicks the top centre of the screen, the same first step every driver here takes before
		// using the world-type book.
		mc.click(create.width / 2.0, 12);
		mc.tick();
		// An empty text matches every edit box, since every string contains "", so this clicks the
		// first one.
		ClientGame.click(mc, ClientGame.widget(mc.screen, EditBox.class, ""));
		mc.typeText("manual");
		ClientGame.click(mc, WorldTypeDriver.tiles(mc).getFirst());
		WorldTypeBookWidget book = (WorldTypeBookWidget) create.children().stream().filter(WorldTypeBookWidget.class::isInstance).findFirst().orElseThrow();
		// 18 pixels left of the book's right edge and 17 below its top is where the test expects
		// the "i".
		mc.click(book.getX() + book.getWidth() - 18, book.getY() + 17);
		InspirationScreen inspiration = assertInstanceOf(InspirationScreen.class, mc.screen);
		List<String> drawn = mc.render().strings;
		assertTrue(drawn.containsAll(List.of("Inspiration", "Ideas for world types to try.")), drawn.toString());
		ClientGame.click(mc, ClientGame.widget(inspiration, Button.class, "Back"));
		// Back returns to the very same create-world screen instance.
		assertEquals(create, mc.screen);
	}

	/** The builder's compatibility panel: blocking while no biome is chosen, clear once one is. */
	static void compatibilityWarnings(Path gameDir) {
		Minecraft mc = ClientGame.start(gameDir);
		CreateWorldScreen.openFresh(mc, () -> {});
		CreateWorldScreen create = (CreateWorldScreen) mc.screen;
		mc.click(create.width / 2.0, 12);
		TemplateBuilderScreen builder = TemplateBuilderDriver.customize(mc, create, "custom biome", "Custom Biome World");
		List<String> drawn = mc.render().strings;
		// With no biome chosen the custom biome template has one blocking problem, and Acknowledge
		// stays inactive.
		assertTrue(drawn.contains("Compatibility warnings: 1"), drawn.toString());
		assertTrue(drawn.contains("[BLOCK] Select at least one biome before creating this world."), drawn.toString());
		assertFalse(ClientGame.widget(builder, Button.class, "Acknowledge").active);
		ClientGame.click(mc, ClientGame.widget(builder, Button.class, "Biomes:"));
		// Ticks the first unticked biome row in the picker.
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "[ ]"));
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Done"));
		drawn = mc.render().strings;
		assertTrue(drawn.contains("No compatibility problems."), drawn.toString());
		// Once the problem is gone the Acknowledge button is not shown at all.
		assertNull(ClientGame.widget(builder, Button.class, "Acknowledge"));
	}
}
