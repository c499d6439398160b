/*
 * Checks that a world stores its template id and restores it on reopen. The id is written into
 * overworld saved data when the world is created. Closing the world clears the process-wide active
 * selection, and reopening without a template fills that selection again from the saved data. An
 * id that no longer names a known template is dropped, so both the restore result and the active
 * selection stay empty.
 */
package com.norvenor.skyblock.template;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldlyTemplateWorldStateTest {
	@TempDir
	Path gameDir;

	@Test
	void worldRemembersItsTemplateAcrossAStopAndAStart() {
		TestWorld.create(gameDir, "plots").close();
		// After closing, the active selection must be empty, so a reopen cannot pass by reusing
		// the old in-memory value.
		assertEquals(Optional.empty(), TemplateSelectionStore.activeTemplateId());

		// Opening with a null template relies on the world's saved id, not on a new choice.
		try (TestWorld reopened = TestWorld.open(gameDir, null)) {
			assertEquals(Optional.of("plots"), TemplateSelectionStore.activeTemplateId());
			assertEquals("plots", reopened.overworld().getDataStorage().computeIfAbsent(WorldlyTemplateWorldState.TYPE).activeTemplateId());
		}
	}

	@Test
	void restoreSkipsAnIdThatNoLongerNamesATemplate() {
		TestWorld world = TestWorld.create(gameDir, "plots");
		// Overwrites the saved id before closing, so the reopen reads an id that names no
		// template.
		WorldlyTemplateWorldState.save(world.overworld(), "gone_template");
		world.close();

		try (TestWorld reopened = TestWorld.open(gameDir, null)) {
			assertEquals(Optional.empty(), WorldlyTemplateWorldState.restore(reopened.overworld()));
			assertEquals(Optional.empty(), TemplateSelectionStore.activeTemplateId());
		}
	}
}
