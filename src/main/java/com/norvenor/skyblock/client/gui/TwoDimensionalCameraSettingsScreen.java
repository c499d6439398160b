/*
 * Builds a settings screen for the side-view camera. It has a mode toggle, three minus/plus rows
 * that nudge zoom, height and angle through TwoDimensionalCamera, a reset button and a done
 * button. Every button that changes a setting then calls rebuildWidgets, so init runs again and
 * every label is re-read from the camera's current values. Rendering draws a framed panel behind
 * the widgets, and closing hands control back to the screen that opened this one.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.TwoDimensionalCamera;
import com.norvenor.skyblock.client.compat.ClientCompat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TwoDimensionalCameraSettingsScreen extends Screen {
    /**
     * Screen restored by onClose; stored exactly as the caller passed it.
     */
    private final Screen parent;

    public TwoDimensionalCameraSettingsScreen(Screen parent) {
        super(Component.translatable("screen.skyblock.two_d_camera.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Widgets sit in a 260-wide column centred horizontally. The top y is half the height
        // minus 96, but never less than 34: a height of 240 gives 120 - 96 = 24, which is raised
        // to 34.
        int panelWidth = 260;
        int left = (this.width - panelWidth) / 2;
        int y = Math.max(34, this.height / 2 - 96);

        this.addRenderableWidget(Button
                .builder(this.modeLabel(), button -> {
                    // Toggles by passing the negation of the current state. The rebuild then
                    // recreates every widget, so the value rows reflect whatever the mode switch
                    // changed too.
                    TwoDimensionalCamera.setSideView(this.minecraft, !TwoDimensionalCamera.sideViewEnabled());
                    button.setMessage(this.modeLabel());
                    this.rebuildWidgets();
                })
                .bounds(left, y, panelWidth, 20)
                .build());
        y += 30;

        // Each row's value text is formatted once, when the row is built; steps are 2 for zoom,
        // 0.5 for height and 2 for angle, and any limits are left to TwoDimensionalCamera.
        addAdjustRow(left, y, "screen.skyblock.two_d_camera.zoom", value(TwoDimensionalCamera.distance()),
                () -> TwoDimensionalCamera.adjustDistance(-2.0D),
                () -> TwoDimensionalCamera.adjustDistance(2.0D));
        y += 28;
        addAdjustRow(left, y, "screen.skyblock.two_d_camera.height", value(TwoDimensionalCamera.height()),
                () -> TwoDimensionalCamera.adjustHeight(-0.5D),
                () -> TwoDimensionalCamera.adjustHeight(0.5D));
        y += 28;
        addAdjustRow(left, y, "screen.skyblock.two_d_camera.angle", value(TwoDimensionalCamera.angle()),
                () -> TwoDimensionalCamera.adjustAngle(-2.0F),
                () -> TwoDimensionalCamera.adjustAngle(2.0F));
        // A larger gap of 36 instead of 28 separates the value rows from the reset and done pair.
        y += 36;

        this.addRenderableWidget(Button
                .builder(Component.translatable("screen.skyblock.two_d_camera.reset"), button -> {
                    TwoDimensionalCamera.resetSettings();
                    this.rebuildWidgets();
                })
                .bounds(left, y, 126, 20)
                .build());

        // Starts at left + 134, which is 126 plus an 8-pixel gap, so reset and done together span
        // the full 260 column.
        this.addRenderableWidget(Button
                .builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + 134, y, 126, 20)
                .build());
    }

    /**
     * Lays out one row as minus (34 wide), a 180-wide label button whose click does nothing, and
     * plus at left + 226, since 34 + 6 + 180 + 6 + 34 = 260. Both active buttons run their action
     * and then rebuild, which recomputes the value shown in the label.
     */
    private void addAdjustRow(int left, int y, String labelKey, String value, Runnable decrease, Runnable increase) {
        this.addRenderableWidget(Button
                .builder(Component.literal("-"), button -> {
                    decrease.run();
                    this.rebuildWidgets();
                })
                .bounds(left, y, 34, 20)
                .build());
        this.addRenderableWidget(Button
                .builder(Component.translatable(labelKey, value), button -> {
                })
                .bounds(left + 40, y, 180, 20)
                .build());
        this.addRenderableWidget(Button
                .builder(Component.literal("+"), button -> {
                    increase.run();
                    this.rebuildWidgets();
                })
                .bounds(left + 226, y, 34, 20)
                .build());
    }

    /**
     * The chosen mode name is itself a translated component nested as the argument of the mode
     * key, picked from sideViewEnabled at call time.
     */
    private Component modeLabel() {
        return Component.translatable(
                "screen.skyblock.two_d_camera.mode",
                Component.translatable(TwoDimensionalCamera.sideViewEnabled()
                        ? "screen.skyblock.two_d_camera.mode.terraria"
                        : "screen.skyblock.two_d_camera.mode.normal"));
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the user's locale, so 6.0 becomes
     * "6.0".
     */
    private static String value(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with one translucent fill over the whole screen.
        graphics.fill(0, 0, this.width, this.height, 0x66000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is 292 wide, 16 pixels wider on each side than the 260 widget column. Its top
        // is half the height minus 124 (at least 18), which is 28 above the widgets' starting y
        // when neither is clamped; that leaves room for the title.
        int panelWidth = 292;
        int left = (this.width - panelWidth) / 2;
        int top = Math.max(18, this.height / 2 - 124);
        // Layers, in order: outer fill, inset fill 4 pixels in, a 3-pixel top strip, then two
        // outlines. All of these are drawn before super so the widgets appear on top.
        graphics.fill(left, top, left + panelWidth, top + 226, 0xF0C6A06D);
        graphics.fill(left + 4, top + 4, left + panelWidth - 4, top + 222, 0xF0E0C391);
        graphics.fill(left, top, left + panelWidth, top + 3, 0xFF6B4A2B);
        graphics.outline(left, top, panelWidth, 226, 0xFF4B351F);
        graphics.outline(left + 4, top + 4, panelWidth - 8, 218, 0xFF8C6A3D);

        graphics.text(this.font, this.title, left + 14, top + 10, 0xFF2B1C10, true);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Goes through ClientCompat to show the stored parent rather than relying on the default
        // close behaviour.
        ClientCompat.setScreen(Minecraft.getInstance(), this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
