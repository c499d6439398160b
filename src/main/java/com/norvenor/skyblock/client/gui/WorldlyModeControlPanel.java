/*
 * Draws and wires the mode section of a screen from the latest status in WorldlyModeClientState.
 * addControls adds buttons only when the status allows control, and each button opens a
 * WorldlyConfirmActionScreen that asks to stop its mode if that mode is active, or to start it
 * otherwise. render draws the status line. When control is not allowed, it also draws a plain list
 * of mode names and a notice instead of buttons. Both methods read the state on their own and use
 * fixed offsets from left and top.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WorldlyModeControlPanel {
    private static final int BUTTON_WIDTH = 134;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GAP = 8;

    private WorldlyModeControlPanel() {
    }

    public static void addControls(Screen parent, Consumer<Button> addButton, int left, int top) {
        WorldlyRuntimeModeController.Status status = WorldlyModeClientState.latest();
        if (!status.canControl()) {
            return;
        }

        int index = 0;
        for (WorldlyRuntimeModeController.ModeStatus mode : status.modes()) {
            // Modes fill a two-column grid. For example, index 3 gives column 1, row 1, which puts
            // the button at x = left + 166 and y = top + 146.
            int column = index % 2;
            int row = index / 2;
            int x = left + 24 + column * (BUTTON_WIDTH + GAP);
            int y = top + 122 + row * 24;
            // The action comes from the mode captured when the buttons were built, not from a
            // fresh status at click time.
            Button button = Button.builder(buttonLabel(status, mode), ignored -> ClientCompat.setScreen(Minecraft.getInstance(), new WorldlyConfirmActionScreen(
                            parent,
                            mode.active()
                                    ? WorldlyRuntimeModeController.ControlAction.STOP
                                    : WorldlyRuntimeModeController.ControlAction.START,
                            mode.id(),
                            Component.translatable(mode.translationKey())
                    )))
                    .bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .build();
            // A blank active mode id means no mode is running. A button is enabled only for a
            // startable mode when nothing runs or when it is the running mode; if another mode is
            // active, the button is disabled and labelled active_locked.
            button.active = mode.startable() && (status.activeModeId().isBlank() || mode.active());
            addButton.accept(button);
            index++;
        }
    }

    public static void render(GuiGraphicsExtractor graphics, Font font, int left, int top, int width) {
        WorldlyRuntimeModeController.Status status = WorldlyModeClientState.latest();
        Component statusLine = status.activeModeId().isBlank()
                ? Component.translatable("screen.worldly.mode.status.none")
                : Component.translatable("screen.worldly.mode.status.active", activeModeName(status));
        // The status line at top + 116 sits just above the first button row at top + 122.
        graphics.text(font, statusLine, left + 24, top + 116, 0xFFB9C5B3, false);

        if (!status.canControl()) {
            int y = top + 134;
            // This branch lists modes as text, 12 pixels apart from top + 134, in the area where
            // addControls would place buttons.
            for (WorldlyRuntimeModeController.ModeStatus mode : status.modes()) {
                int color = mode.startable() ? 0xFFEAF2E6 : 0xFF8F9A8F;
                graphics.text(font, Component.translatable(mode.translationKey()), left + 24, y, color, false);
                y += 12;
            }
            graphics.text(font, Component.translatable("screen.worldly.mode.requires_op"), left + 24, top + 206, 0xFFFFCE6E, false);
            return;
        }

        // This notice appears only when buttons were possible and a mode is running, so only that
        // mode's stop button is enabled.
        if (!status.activeModeId().isBlank()) {
            graphics.text(font, Component.translatable("screen.worldly.mode.read_only_until_stop"), left + 24, top + 196, 0xFFFFCE6E, false);
        }
    }

    private static Component buttonLabel(WorldlyRuntimeModeController.Status status, WorldlyRuntimeModeController.ModeStatus mode) {
        if (!mode.startable()) {
            return Component.translatable("screen.worldly.mode.unavailable_named", Component.translatable(mode.translationKey()));
        }
        if (mode.active()) {
            return Component.translatable("screen.worldly.mode.stop_named", Component.translatable(mode.translationKey()));
        }
        if (!status.activeModeId().isBlank()) {
            return Component.translatable("screen.worldly.mode.active_locked");
        }
        return Component.translatable("screen.worldly.mode.start_named", Component.translatable(mode.translationKey()));
    }

    private static Component activeModeName(WorldlyRuntimeModeController.Status status) {
        return status.modes().stream()
                .filter(mode -> mode.id().equals(status.activeModeId()))
                .findFirst()
                .<Component>map(mode -> Component.translatable(mode.translationKey()))
                .orElseGet(() -> Component.literal(status.activeModeId()));
    }
}
