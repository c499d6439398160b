/*
 * Exercises the HUD settings properties file and the registry built on it. Loading reads id.field
 * keys only for the ids the store was built with. An unparseable value falls back for that field
 * alone, and an out-of-range value is clamped. Saving writes only what differs from the defaults,
 * and a reload reads it back. Through WorldlyHudElementRegistry, an element's own default replaces
 * the general one: a stored TOP_LEFT must survive a reload, and setting the element's own default
 * removes its keys.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norvenor.skyblock.client.gui.WorldlyHudElementRegistry;
import com.norvenor.skyblock.client.gui.WorldlyHudSettings;
import com.norvenor.skyblock.client.gui.WorldlyHudSettings.Anchor;
import com.norvenor.skyblock.client.gui.WorldlyHudSettingsStore;
import com.norvenor.skyblock.client.gui.WorldlyHudSettingsStore.HudLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Loader;

class WorldlyHudSettingsStoreTest {
	@TempDir
	Path dir;

	@Test
	void loadFallsBackOnBadValuesClampsTheRestAndIgnoresUnknownKeys() throws Exception {
		Files.write(dir.resolve("hud_settings.properties"), List.of(
				"a.enabled=yes", "a.anchor=bottom_right", "a.xOffset=12px", "a.yOffset=99999", "a.scale=NaN", "a.opacity=0.5",
				"b.anchor=CENTER",
				"c.enabled=false",
				"hud.layout=TINY"));
		WorldlyHudSettingsStore store = new WorldlyHudSettingsStore(dir, Set.of("a", "b"));
		store.load();
		// For a, enabled=yes reads as false and lower-case bottom_right gives TOP_LEFT. Also, 12px
		// gives 0, 99999 is cut to MAX_OFFSET, NaN gives MIN_SCALE, and 0.5 opacity is kept.
		assertEquals(new WorldlyHudSettings(false, Anchor.TOP_LEFT, 0, WorldlyHudSettings.MAX_OFFSET, WorldlyHudSettings.MIN_SCALE, 0.5), store.settingsFor("a"));
		// b has only an anchor key, so every other field keeps its default.
		assertEquals(new WorldlyHudSettings(true, Anchor.CENTER, 0, 0, 1.0, 1.0), store.settingsFor("b"));
		WorldlyHudSettings fallback = new WorldlyHudSettings(true, Anchor.TOP_RIGHT, 3, 4, 1.0, 1.0);
		assertEquals(fallback, store.settingsFor("c", fallback), "an id the store does not keep never reads the file");
		// TINY is no layout, so FULL is kept.
		assertEquals(HudLayout.FULL, store.hudLayout());
	}

	@Test
	void saveKeepsOnlyWhatDiffersFromTheDefaultsAndReloadsIt() throws Exception {
		WorldlyHudSettingsStore store = new WorldlyHudSettingsStore(dir, Set.of("a", "b"));
		store.updateSettings("a", null, s -> new WorldlyHudSettings(s.enabled(), Anchor.BOTTOM_CENTER, -5, 10, 2.0, 0.75));
		store.setSettings("b", new WorldlyHudSettings(true, Anchor.TOP_RIGHT, 0, 0, 1.0, 1.0));
		// Moving b away from the defaults and back again leaves no b keys in the file.
		store.setSettings("b", WorldlyHudSettings.defaults());
		store.save();
		String saved = Files.readString(dir.resolve("hud_settings.properties"));
		assertFalse(saved.contains("b.") || saved.contains("hud.layout"), saved);

		// Cycling once from FULL gives MINIMAL, which is then saved and reloaded.
		store.cycleHudLayout();
		store.save();
		WorldlyHudSettingsStore reloaded = new WorldlyHudSettingsStore(dir, Set.of("a", "b"));
		reloaded.load();
		assertEquals(new WorldlyHudSettings(true, Anchor.BOTTOM_CENTER, -5, 10, 2.0, 0.75), reloaded.settingsFor("a"));
		assertEquals(WorldlyHudSettings.defaults(), reloaded.settingsFor("b"));
		assertEquals(HudLayout.MINIMAL, reloaded.hudLayout());
	}

	@Test
	void anElementKeepsTopLeftThoughItsOwnDefaultIsTopCentreAndOneWithoutKeysKeepsItsOwn() throws Exception {
		Loader.setGameDir(dir);
		WorldlyHudElementRegistry.registerBuiltIns();
		String id = WorldlyHudElementRegistry.BORDER_CHALLENGE;
		// TOP_LEFT is the general default but not this element's, so it must be written and still
		// read back after reload.
		WorldlyHudElementRegistry.updateSettings(id, s -> new WorldlyHudSettings(s.enabled(), Anchor.TOP_LEFT, s.xOffset(), s.yOffset(), s.scale(), s.opacity()));
		WorldlyHudElementRegistry.reload();
		assertEquals(Anchor.TOP_LEFT, WorldlyHudElementRegistry.settings(id).anchor());
		String hint = WorldlyHudElementRegistry.CHALLENGE_HINT;
		assertEquals(WorldlyHudElementRegistry.elements().stream().filter(e -> e.id().equals(hint)).findFirst().orElseThrow().defaults(),
				WorldlyHudElementRegistry.settings(hint), "no keys in the file: the element's own defaults");
		// Going back to the element's own TOP_CENTER drops its keys; the file is read with no save
		// call, so each update is written at once.
		WorldlyHudElementRegistry.updateSettings(id, s -> new WorldlyHudSettings(s.enabled(), Anchor.TOP_CENTER, s.xOffset(), s.yOffset(), s.scale(), s.opacity()));
		String saved = Files.readString(dir.resolve("config/worldly/hud_settings.properties"));
		assertFalse(saved.contains(id + "."), saved);
	}
}
