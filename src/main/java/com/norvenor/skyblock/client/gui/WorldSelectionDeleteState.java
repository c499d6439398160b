/*
 * Keeps one process-wide, insertion-ordered set of level ids and a single change listener. toggle,
 * selectAll and clear each run the listener after changing the set, and notifyChanged runs it
 * without a change. Readers get a read-only view that follows later changes.
 */
package com.norvenor.skyblock.client.gui;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Client-side multi-select state for world entries marked for deletion.
 */
public final class WorldSelectionDeleteState {
    /**
     * Duplicates are ignored; iteration follows selection order.
     */
    private static final Set<String> SELECTED_LEVEL_IDS = new LinkedHashSet<>();
    /**
     * Defaults to a no-op so run() never needs a null check.
     */
    private static Runnable changeListener = () -> {
    };

    private WorldSelectionDeleteState() {
    }

    public static void toggle(String levelId) {
        // add returns false when the id is already present, and that case removes it instead.
        if (!SELECTED_LEVEL_IDS.add(levelId)) {
            SELECTED_LEVEL_IDS.remove(levelId);
        }
        changeListener.run();
    }

    /**
     * Only adds, never deselects; the listener runs once after the loop, even if nothing was new.
     */
    public static void selectAll(Iterable<String> levelIds) {
        for (String levelId : levelIds) {
            SELECTED_LEVEL_IDS.add(levelId);
        }
        changeListener.run();
    }

    public static boolean isSelected(String levelId) {
        return SELECTED_LEVEL_IDS.contains(levelId);
    }

    public static Set<String> selectedLevelIds() {
        return Collections.unmodifiableSet(SELECTED_LEVEL_IDS);
    }

    public static int selectedCount() {
        return SELECTED_LEVEL_IDS.size();
    }

    public static void clear() {
        SELECTED_LEVEL_IDS.clear();
        changeListener.run();
    }

    public static void setChangeListener(Runnable listener) {
        // Null restores the no-op; a new listener replaces the previous one.
        changeListener = listener == null ? () -> {
        } : listener;
    }

    public static void notifyChanged() {
        changeListener.run();
    }
}
