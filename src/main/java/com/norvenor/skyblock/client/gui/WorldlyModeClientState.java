/*
 * Holds the client's most recent mode status in a static field that WorldlyModeControlPanel reads.
 * Passing null to update, and calling clear, both store an empty status with no control, a blank
 * active mode id and no modes, so latest never returns null.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import java.util.List;

public final class WorldlyModeClientState {
    private static WorldlyRuntimeModeController.Status latest = new WorldlyRuntimeModeController.Status(
            false,
            "",
            List.of()
    );

    private WorldlyModeClientState() {
    }

    public static void update(WorldlyRuntimeModeController.Status status) {
        latest = status == null ? new WorldlyRuntimeModeController.Status(false, "", List.of()) : status;
    }

    public static WorldlyRuntimeModeController.Status latest() {
        return latest;
    }

    public static void clear() {
        latest = new WorldlyRuntimeModeController.Status(false, "", List.of());
    }
}
