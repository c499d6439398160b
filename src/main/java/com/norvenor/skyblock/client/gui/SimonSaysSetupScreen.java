/*
 * Shows a setup screen with a title, a subtitle and a single Start button. Pressing Start sends a
 * setup payload if the channel can be sent on, then closes the screen. openIfNeeded reacts to
 * server payloads: a started game closes this screen if it is open, and an unstarted payload that
 * asks for setup opens it unless it is already showing. Escape does not close the screen, so Start
 * is its only way out from within.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SimonSaysSetupScreen extends Screen {
    public SimonSaysSetupScreen() {
        super(Component.translatable("screen.skyblock.simon_says_setup.title"));
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(360, this.width - 48);
        int left = (this.width - panelWidth) / 2;
        // The panel starts 70 pixels above the vertical centre but never less than 36 from the
        // top.
        int top = Math.max(36, this.height / 2 - 70);

        addRenderableWidget(new StringWidget(left, top, panelWidth, 20, this.title, this.font));
        addRenderableWidget(new MultiLineTextWidget(left, top + 28, Component.translatable("screen.skyblock.simon_says_setup.subtitle"), this.font)
                .setMaxWidth(panelWidth)
                .setMaxRows(3));
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.simon_says_setup.start"), button -> {
                    // If the server has not registered the channel, nothing is sent, but the
                    // screen still closes.
                    if (ClientPlayNetworking.canSend(SimonSaysSetupPayload.TYPE)) {
                        ClientPlayNetworking.send(new SimonSaysSetupPayload(false, true));
                    }
                    onClose();
                })
                .bounds(left, top + 82, panelWidth, 20)
                .build());
    }

    public static void openIfNeeded(Minecraft minecraft, SimonSaysSetupPayload payload) {
        if (payload.started()) {
            if (ClientCompat.currentScreen(minecraft) instanceof SimonSaysSetupScreen) {
                ClientCompat.setScreen(minecraft, null);
            }
            return;
        }
        // Checking the current screen stops repeated payloads from replacing an open setup screen
        // with a fresh one.
        if (!payload.started() && payload.showSetupScreen() && !(ClientCompat.currentScreen(minecraft) instanceof SimonSaysSetupScreen)) {
            ClientCompat.setScreen(minecraft, new SimonSaysSetupScreen());
        }
    }

    public boolean shouldCloseOnEsc() {
        return false;
    }
}
