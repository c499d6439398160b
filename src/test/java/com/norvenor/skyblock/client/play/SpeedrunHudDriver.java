/*
 * Plays a speedrun_to_object round on the client until it is running and checks what the HUD
 * overlay draws in each phase. After Start, it ticks until the overlay's latest sync reports
 * ROLLING, renders a frame and expects the SPINNING label plus at least one roll candidate drawn
 * as an item name. It then ticks until RUNNING and expects the label gone, the target as the only
 * drawn item and the remaining time as minutes and seconds.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.gui.SpeedrunToObjectHudOverlay;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Runs inside the mixin loader (the roulette draws block targets through a client accessor); see HudOverlaysTest. */
final class SpeedrunHudDriver {
	private SpeedrunHudDriver() {
	}

	static void rollThenRun(Path dir) throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "speedrun_to_object")) {
			c.tick(2);
			assertTrue(c.drawn().contains("Setting up"));
			c.click("Start");
			// At most 40 ticks are allowed for ROLLING; if the phase never comes, the loop just
			// ends and the SPINNING check below fails.
			for (int i = 0; i < 40 && SpeedrunToObjectHudOverlay.latest().phase() != Phase.ROLLING; i++) c.tick(1);
			GuiGraphicsExtractor rollingFrame = c.mc.render();
			assertTrue(rollingFrame.strings.contains("SPINNING"), rollingFrame.strings::toString);
			List<String> candidates = SpeedrunToObjectHudOverlay.latest().rollCandidates();
			assertTrue(rollingFrame.items.stream().anyMatch(item -> candidates.stream().anyMatch(id -> item.equals(name(id)))), rollingFrame.items::toString);

			// Up to 1200 ticks, one minute at 20 ticks a second, are allowed for the roll to
			// settle into RUNNING.
			for (int i = 0; i < 1200 && SpeedrunToObjectHudOverlay.latest().phase() != Phase.RUNNING; i++) c.tick(1);
			SpeedrunSyncPayload running = SpeedrunToObjectHudOverlay.latest();
			GuiGraphicsExtractor runningFrame = c.mc.render();
			assertFalse(runningFrame.strings.contains("SPINNING"));
			assertEquals(List.of(name(running.targetItem())), runningFrame.items);
			// Remaining ticks are shown as m:ss, with 1200 ticks a minute and 20 a second, so 2500
			// ticks read 2:05.
			assertTrue(runningFrame.strings.contains(String.format("%d:%02d", running.remainingRunTicks() / 1200, running.remainingRunTicks() / 20 % 60)), runningFrame.strings::toString);
		}
	}

	/**
	 * Turns an item id such as minecraft:apple into the display name the overlay draws, through
	 * the item registry.
	 */
	private static String name(String itemId) {
		return BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId)).getName().getString();
	}
}
