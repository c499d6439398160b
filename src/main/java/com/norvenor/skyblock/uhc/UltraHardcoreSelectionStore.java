/*
 * Holds a volatile flag saying whether ultra hardcore was picked for the next world;
 * consumeSelectedForNextWorld reads it and clears it, so one initialization sees it.
 */
package com.norvenor.skyblock.uhc;

public final class UltraHardcoreSelectionStore {
    private static volatile boolean selectedForNextWorld;

    private UltraHardcoreSelectionStore() {
    }

    public static void setSelectedForNextWorld(boolean selected) {
        selectedForNextWorld = selected;
    }

    public static boolean selectedForNextWorld() {
        return selectedForNextWorld;
    }

    public static boolean consumeSelectedForNextWorld() {
        boolean selected = selectedForNextWorld;
        selectedForNextWorld = false;
        return selected;
    }
}
