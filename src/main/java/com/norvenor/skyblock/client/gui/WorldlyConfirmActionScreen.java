/*
 * Asks the player to confirm starting or stopping a Worldly mode, naming the action and the mode.
 * Confirm sends a WorldlyControlPayload.Request carrying the action and mode id, but only when the
 * client can send that payload type, and then returns to the parent. Cancel and Escape return to
 * the parent without sending anything.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WorldlyConfirmActionScreen extends Screen {
    private static final int PANEL_WIDTH = 300;
    private static final int PANEL_HEIGHT = 126;

    private final Screen parent;
    private final WorldlyRuntimeModeController.ControlAction action;
    /**
     * Sent to the server with the action. modeName is used only for display.
     */
    private final String modeId;
    private final Component modeName;

    public WorldlyConfirmActionScreen(Screen parent,
                                      WorldlyRuntimeModeController.ControlAction action,
                                      String modeId,
                                      Component modeName) {
        super(Component.translatable("screen.worldly.confirm.title"));
        this.parent = parent;
        this.action = action;
        this.modeId = modeId;
        this.modeName = modeName;
    }

    @Override
    protected void init() {
        int left = (width - PANEL_WIDTH) / 2;
        // Centers the panel but keeps its top at least 18 px down, and extractRenderState repeats
        // the same formula.
        int top = Math.max(18, (height - PANEL_HEIGHT) / 2);

        addRenderableWidget(Button.builder(Component.translatable("screen.worldly.confirm.confirm"), button -> {
                    // If the connection cannot carry this payload type, nothing is sent, yet the
                    // dialog still closes as if confirmed.
                    if (ClientPlayNetworking.canSend(WorldlyControlPayload.Request.TYPE)) {
                        ClientPlayNetworking.send(new WorldlyControlPayload.Request(action, modeId));
                    }
                    onClose();
                })
                .bounds(left + 54, top + PANEL_HEIGHT - 32, 88, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(left + PANEL_WIDTH - 142, top + PANEL_HEIGHT - 32, 88, 20)
                .build());
    }

    @Override
    public void onClose() {
        // Does nothing when the screen has no client set.
        if (minecraft != null) {
            ClientCompat.setScreen(minecraft, parent);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x99000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (width - PANEL_WIDTH) / 2;
        int top = Math.max(18, (height - PANEL_HEIGHT) / 2);
        WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
        Font font = Minecraft.getInstance().font;

        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, theme.outer());
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, theme.border());
        graphics.fill(left + 2, top + 2, left + PANEL_WIDTH - 2, top + PANEL_HEIGHT - 2, theme.panel());
        graphics.outline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF101510);

        graphics.text(font, title, left + 14, top + 14, 0xFFEAF2E6, true);
        // The body text gets two arguments, the action label first and the mode name second.
        graphics.text(font,
                Component.translatable("screen.worldly.confirm.body", actionLabel(), modeName),
                left + 14,
                top + 42,
                0xFFB9C5B3,
                false);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private Component actionLabel() {
        // Only STOP gets the stop label, and any other action is shown as start.
        return Component.translatable(action == WorldlyRuntimeModeController.ControlAction.STOP
                ? "screen.worldly.mode.stop"
                : "screen.worldly.mode.start");
    }
}
