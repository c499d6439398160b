/*
 * Checks what the HUD overlays draw in a ClientWorld. It covers the border challenge readout in
 * full and minimal layouts and where its settings move it, the speedrun HUD through a mixin
 * driver, and the damage chunk warning with its countdown colours. WorldlyHudElementRegistry is
 * static, so each test is followed by a reset.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.client.MixinRun;
import com.norvenor.skyblock.client.gui.WorldlyHudElementRegistry;
import com.norvenor.skyblock.client.gui.WorldlyHudSettings;
import com.norvenor.skyblock.client.gui.WorldlyHudSettingsStore.HudLayout;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudOverlaysTest {
	@TempDir
	Path dir;

	@AfterEach
	void resetHud() {
		// The registry's settings and layout outlive a test. The layout is cycled once when it is
		// not FULL, undoing the single cycle the border test makes.
		WorldlyHudElementRegistry.resetAll();
		if (WorldlyHudElementRegistry.hudLayout() != HudLayout.FULL) WorldlyHudElementRegistry.cycleHudLayout();
	}

	@Test
	void borderChallengeHudShowsTheSyncedBorderInFullAndMinimalLayoutsWhereTheSettingsPlaceIt() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "border_challenge")) {
			c.tick(2);
			BorderChallengeSyncPayload sync = c.received(BorderChallengeSyncPayload.class).getLast();
			// The full layout draws "Border N x N" for the synced border size N.
			DrawnText full = text(c, "Border " + sync.borderSize() + " x " + sync.borderSize());
			WorldlyHudElementRegistry.updateSettings("border_challenge", s -> new WorldlyHudSettings(true, s.anchor(), 20, 30, 1.0, 1.0));
			DrawnText moved = text(c, full.text());
			// An x offset of 20 and a y offset of 30 move the text by exactly those amounts from
			// where the defaults put it.
			assertEquals(full.x() + 20, moved.x());
			assertEquals(full.y() + 30, moved.y());

			WorldlyHudElementRegistry.updateSettings("border_challenge", s -> WorldlyHudSettings.defaults());
			WorldlyHudElementRegistry.cycleHudLayout();
			List<DrawnText> minimal = c.mc.render().texts;
			// The minimal chip draws three lines: the size with no spaces, an empty line, and the
			// label.
			assertEquals(List.of(sync.borderSize() + "x" + sync.borderSize(), "", "Border Challenge"), minimal.stream().map(DrawnText::text).toList());
			assertEquals(34, minimal.getLast().y(), "the minimal chip sits at the top, its label on its third line");

			// With its first setting false, the element draws no text at all.
			WorldlyHudElementRegistry.updateSettings("border_challenge", s -> new WorldlyHudSettings(false, s.anchor(), 0, 0, 1.0, 1.0));
			assertTrue(c.mc.render().texts.isEmpty());
		}
	}

	@Test
	void speedrunHudFollowsThePhaseAndTheRouletteSpinsOnlyWhileRolling() throws Throwable {
		// Runs SpeedrunHudDriver.rollThenRun through MixinRun.
		MixinRun.run(SpeedrunHudDriver.class, "rollThenRun", dir);
	}

	@Test
	void damageChunkWarningListsTheMarkedChunksWithTheirCountdown() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "damage_chunk_delete")) {
			ServerLevel level = c.world.overworld();
			// Block x 20.5 and z 36.5 lie in chunk 1, 2, because chunk coordinates are block
			// coordinates divided by 16 and floored.
			c.player().teleportTo(level, 20.5, 100, 36.5, Set.of(), 0, 0, true);
			c.player().hurtServer(level, level.damageSources().generic(), 2.0F);
			c.tick(1);
			// One tick after the damage, the countdown reads 4 s, drawn in green at the top right.
			DrawnText warning = text(c, "Chunk 1, 2: 4 s");
			assertEquals(0xFF19FF19, warning.color());
			assertTrue(warning.x() > 500 && warning.y() < 20, "top right");
			// 41 ticks later it reads 2 s in yellow, and 20 ticks after that 1 s in red. After 20
			// more ticks the entry is gone.
			c.tick(41);
			assertEquals(0xFFFFE600, text(c, "Chunk 1, 2: 2 s").color());
			c.tick(20);
			assertEquals(0xFFFF2020, text(c, "Chunk 1, 2: 1 s").color());
			c.tick(20);
			assertTrue(c.mc.render().texts.stream().noneMatch(t -> t.text().startsWith("Chunk 1, 2:")));
		}
	}

	private static DrawnText text(ClientWorld c, String text) {
		List<DrawnText> texts = c.mc.render().texts;
		// The failure message lists every text drawn, to show what was there instead.
		return texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not in " + texts));
	}
}
