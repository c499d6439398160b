/*
 * Checks the shared selection state for world deletion: toggling twice removes an id, selectAll
 * adds only missing ids after the existing ones, and each toggle or selectAll calls the listener
 * once. The state is static, so the test clears it and drops its listener at the end.
 */
package com.norvenor.skyblock.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class WorldSelectionDeleteStateTest {
	@Test
	void selectionTogglesKeepsOrderAndTellsTheListener() {
		AtomicInteger changes = new AtomicInteger();
		WorldSelectionDeleteState.setChangeListener(changes::incrementAndGet);
		WorldSelectionDeleteState.toggle("b");
		WorldSelectionDeleteState.toggle("a");
		// Toggling b a second time removes it, leaving only a.
		WorldSelectionDeleteState.toggle("b");
		assertFalse(WorldSelectionDeleteState.isSelected("b"));
		WorldSelectionDeleteState.selectAll(List.of("c", "a", "b"));
		// a was already selected and stays first; c and b follow in the order given.
		assertEquals(List.of("a", "c", "b"), List.copyOf(WorldSelectionDeleteState.selectedLevelIds()));
		// Three toggles and one selectAll make four calls.
		assertEquals(4, changes.get());
		WorldSelectionDeleteState.setChangeListener(null);
		WorldSelectionDeleteState.clear();
		assertEquals(0, WorldSelectionDeleteState.selectedCount());
		// The listener was removed before clear, so the count is still four.
		assertEquals(4, changes.get());
	}
}
