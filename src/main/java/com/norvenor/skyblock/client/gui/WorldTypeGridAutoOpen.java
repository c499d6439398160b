/*
 * Opens WorldTypeJumpScreen at most once for each CreateWorldScreen until reset clears its mark.
 * The first request marks the screen and defers to the client thread, which opens the grid only if
 * that screen is still the current one. Weak keys let screens that are no longer referenced drop
 * out of the map.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

public final class WorldTypeGridAutoOpen {
    private static final Map<CreateWorldScreen, Boolean> OPENED = new WeakHashMap<>();

    private WorldTypeGridAutoOpen() {
    }

    public static void reset(CreateWorldScreen screen) {
        OPENED.remove(screen);
    }

    public static void request(CreateWorldScreen screen) {
        if (OPENED.put(screen, true) != null) return;

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> {
            Screen current = ClientCompat.currentScreen(minecraft);
            if (current == screen) {
                ClientCompat.setScreen(minecraft, new WorldTypeJumpScreen(screen));
            }
        });
    }
}
