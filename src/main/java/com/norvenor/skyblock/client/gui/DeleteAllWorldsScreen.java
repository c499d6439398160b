/*
 * Builds a confirmation screen for deleting several worlds at once from the world selection list.
 * Level ids come from WorldSelectionDeleteState and list entries from the caller. If either is
 * empty, an overlay message is shown and the parent is returned in place of a new screen. On
 * confirm, the worlds are deleted, the shared selection is cleared, a fresh world list opens and a
 * deleted/failed count is shown. On cancel, the parent is restored.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;

public final class DeleteAllWorldsScreen {
    private DeleteAllWorldsScreen() {
    }

    public static Screen confirmSelected(Screen parent, Screen lastScreen, List<WorldSelectionList.WorldListEntry> selectedEntries) {
        // Snapshot of the shared selection, so the set deleted is the one counted in the prompt,
        // even if the state changes before the player answers.
        Set<String> selected = Set.copyOf(WorldSelectionDeleteState.selectedLevelIds());
        List<WorldSelectionList.WorldListEntry> entries = new ArrayList<>(selectedEntries);
        if (selected.isEmpty() || entries.isEmpty()) {
            ClientCompat.setOverlayMessage(Minecraft.getInstance(), Component.translatable("screen.skyblock.delete_selected_worlds.none"), false);
            return parent;
        }

        ConfirmScreen screen = new ConfirmScreen(
                confirmed -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    if (!confirmed) {
                        ClientCompat.setScreen(minecraft, parent);
                        return;
                    }
                    DeleteResult result = deleteSelected(minecraft.getLevelSource(), selected, entries);
                    // Cleared after deleting so the new world list starts with no selection.
                    WorldSelectionDeleteState.clear();
                    ClientCompat.setScreen(minecraft, new SelectWorldScreen(lastScreen));
                    ClientCompat.setOverlayMessage(
                            minecraft,
                            Component.translatable("screen.skyblock.delete_selected_worlds.result", result.deleted(), result.failed()),
                            false
                    );
                },
                Component.translatable("screen.skyblock.delete_selected_worlds.title", selected.size()),
                Component.translatable("screen.skyblock.delete_selected_worlds.warning", selected.size()),
                Component.translatable("screen.skyblock.delete_selected_worlds.confirm"),
                Component.translatable("gui.cancel")
        );
        return screen;
    }

    /**
     * Works in two passes. First it deletes every passed entry through the entry itself, counting
     * each as deleted. Then it deletes, through storage access, any selected id that no entry
     * covered. For example, ids {a, b, c} with entries for a and b give two entry deletions and
     * then one storage deletion of c.
     */
    private static DeleteResult deleteSelected(
            LevelStorageSource source,
            Set<String> selected,
            List<WorldSelectionList.WorldListEntry> entries
    ) {
        int deleted = 0;
        int failed = 0;
        Set<String> deletedByEntry = new HashSet<>();
        for (WorldSelectionList.WorldListEntry entry : entries) {
            String levelId = entry.getLevelSummary().getLevelId();
            entry.doDeleteWorld();
            deletedByEntry.add(levelId);
            deleted++;
        }
        for (String levelId : selected) {
            if (deletedByEntry.contains(levelId)) {
                continue;
            }

            // Try-with-resources closes the access even when deletion throws. Any exception,
            // including one thrown when opening the access, counts as a failure.
            try (LevelStorageSource.LevelStorageAccess access = source.createAccess(levelId)) {
                access.deleteLevel();
                deleted++;
            } catch (Exception exception) {
                failed++;
            }
        }
        return new DeleteResult(deleted, failed);
    }

    private record DeleteResult(int deleted, int failed) {
    }
}
