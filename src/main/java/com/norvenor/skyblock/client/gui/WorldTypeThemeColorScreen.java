/*
 * Edits the world-type selector theme color live: a hue/saturation wheel and two sliders write
 * straight into WorldTypeSelectorTheme, and every frame reads the theme back, so the panel, wheel
 * and preview show each change at once. The first init stores the theme's hue, saturation,
 * brightness and customized flag. Back and Escape go through onClose, which puts that stored state
 * back, while Select returns to the parent and keeps the edits. A wheel click or drag sets hue and
 * saturation and then resyncs the sliders. A slider change sets only its own component and reads
 * the other two from the theme.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class WorldTypeThemeColorScreen extends Screen {
    private static final int WHEEL_RADIUS = 48;
    private static final int PANEL_WIDTH = 320;
    private static final int PANEL_HEIGHT = 236;

    private final Screen parent;
    private double originalHue;
    private double originalSaturation;
    private double originalBrightness;
    private boolean originalCustomized;
    /**
     * init can run more than once on the same screen, for example after a window resize, so this
     * flag keeps the first snapshot from being replaced by colors already edited here.
     */
    private boolean snapshotTaken;
    /**
     * Wheel center in screen pixels, set in init and shared by hit-testing, wheel drawing and the
     * selection marker.
     */
    private int wheelCenterX;
    private int wheelCenterY;
    /**
     * Set only when a press lands inside the wheel, and cleared on any release, so drags that
     * start on a slider or outside the wheel never move the wheel color.
     */
    private boolean draggingWheel;
    private SaturationSlider saturationSlider;
    private BrightnessSlider brightnessSlider;

    public WorldTypeThemeColorScreen(Screen parent) {
        super(Component.translatable("screen.skyblock.world_type_theme.color_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        if (!this.snapshotTaken) {
            this.originalHue = WorldTypeSelectorTheme.hue();
            this.originalSaturation = WorldTypeSelectorTheme.saturation();
            this.originalBrightness = WorldTypeSelectorTheme.brightness();
            this.originalCustomized = WorldTypeSelectorTheme.customized();
            this.snapshotTaken = true;
        }

        // Centers the panel but keeps its top at least 14 px down. For example, a window 200 px
        // high gives (200 - 236) / 2 = -18, so top becomes 14. extractRenderState repeats this
        // formula, and the two must match or the drawing and the widgets drift apart.
        int left = (width - PANEL_WIDTH) / 2;
        int top = Math.max(14, (height - PANEL_HEIGHT) / 2);
        // With a radius of 48 the wheel spans left+24 to left+120, which keeps it clear of the
        // sliders and preview starting at left+158.
        this.wheelCenterX = left + 72;
        this.wheelCenterY = top + 104;

        this.saturationSlider = new SaturationSlider(left + 158, top + 62, 138, 20);
        this.brightnessSlider = new BrightnessSlider(left + 158, top + 90, 138, 20);

        addRenderableWidget(this.saturationSlider);
        addRenderableWidget(this.brightnessSlider);

        // Select leaves the live-applied color in place and skips onClose, so the snapshot is not
        // restored.
        addRenderableWidget(Button.builder(
                        Component.translatable("screen.skyblock.world_type_theme.select"),
                        button -> ClientCompat.setScreen(minecraft, parent))
                .bounds(left + PANEL_WIDTH - 156, top + PANEL_HEIGHT - 30, 70, 20)
                .build());
        addRenderableWidget(Button.builder(
                        Component.translatable("screen.skyblock.world_type_theme.back"),
                        button -> onClose())
                .bounds(left + PANEL_WIDTH - 82, top + PANEL_HEIGHT - 30, 70, 20)
                .build());
    }

    /** Escape does what Back does: the theme goes back to how it was and the parent returns. */
    @Override
    public void onClose() {
        // Writes back the values captured on the first init, including the customized flag,
        // undoing every wheel and slider change made on this screen.
        WorldTypeSelectorTheme.restoreColor(originalHue, originalSaturation, originalBrightness, originalCustomized);
        ClientCompat.setScreen(minecraft, parent);
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen with translucent black (alpha 0x99) behind the panel.
        graphics.fill(0, 0, width, height, 0x99000000);
    }
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (width - PANEL_WIDTH) / 2;
        int top = Math.max(14, (height - PANEL_HEIGHT) / 2);
        // Read fresh on each frame, so the panel's own colors follow the edits as they are made.
        WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
        Font font = Minecraft.getInstance().font;

        // Three nested fills, each inset by 1 px, form an outer edge, a border ring and the panel
        // body, and then a dark outline is drawn over the outermost pixels.
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, theme.outer());
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, theme.border());
        graphics.fill(left + 2, top + 2, left + PANEL_WIDTH - 2, top + PANEL_HEIGHT - 2, theme.panel());
        graphics.outline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF101510);

        graphics.text(font, this.title, left + 12, top + 12, 0xFFEAF2E6, true);
        graphics.text(font, Component.translatable("screen.skyblock.world_type_theme.color_hint"),
                left + 12, top + 27, 0xFFB9C5B3, false);
        graphics.text(font, Component.translatable("screen.skyblock.world_type_theme.wheel"),
                left + 32, top + 48, 0xFFEAF2E6, false);

        drawWheel(graphics);
        drawSelection(graphics);

        // Built from the current hue, saturation and brightness on each frame, so the swatch
        // matches what the wheel and sliders last wrote.
        int previewColor = WorldTypeSelectorTheme.colorFor(
                WorldTypeSelectorTheme.hue(),
                WorldTypeSelectorTheme.saturation(),
                WorldTypeSelectorTheme.brightness());
        int previewX = left + 158;
        int previewY = top + 138;
        graphics.text(font, Component.translatable("screen.skyblock.world_type_theme.preview"),
                previewX, previewY - 16, 0xFFEAF2E6, false);
        graphics.fill(previewX, previewY, previewX + 138, previewY + 42, 0xFF0D100D);
        graphics.fill(previewX + 2, previewY + 2, previewX + 136, previewY + 40, previewColor);
        // A translucent white strip across the top 6 px of the swatch, laid over the color as a
        // highlight.
        graphics.fill(previewX + 2, previewY + 2, previewX + 136, previewY + 8, 0x44FFFFFF);

        // Calling super last draws the sliders and buttons above the panel fills.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        // Widgets get the press first, so a click on a slider or button never starts a wheel drag.
        if (super.mouseClicked(mouseButtonEvent, doubleClick)) {
            return true;
        }
        // A press outside the wheel radius returns false and leaves the color unchanged.
        if (selectWheelColor(mouseButtonEvent.x(), mouseButtonEvent.y())) {
            this.draggingWheel = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dragX, double dragY) {
        if (draggingWheel) {
            // Once a drag has started inside the wheel, the pointer may leave it. The clamping
            // overload keeps updating the hue from the direction and caps saturation at 1.
            selectWheelColor(mouseButtonEvent.x(), mouseButtonEvent.y(), true);
            return true;
        }
        return super.mouseDragged(mouseButtonEvent, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        boolean wasDragging = draggingWheel;
        draggingWheel = false;
        // A release always ends the wheel drag. When a wheel drag was active, the release is
        // consumed here and does not reach super.
        return wasDragging || super.mouseReleased(mouseButtonEvent);
    }

    private boolean selectWheelColor(double mouseX, double mouseY) {
        return selectWheelColor(mouseX, mouseY, false);
    }

    private boolean selectWheelColor(double mouseX, double mouseY, boolean clampToWheel) {
        double dx = mouseX - wheelCenterX;
        double dy = mouseY - wheelCenterY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        // Only the distance is clamped, while dx and dy keep the pointer's direction, so the hue
        // still follows the pointer outside the rim.
        if (distance > WHEEL_RADIUS) {
            if (!clampToWheel) {
                return false;
            }
            distance = WHEEL_RADIUS;
        }
        // Angle around the wheel maps to hue, distance from the center to saturation.
        double hue = Math.atan2(dy, dx) / (Math.PI * 2.0);
        // Saturation is the distance as a fraction of 48, so 24 px out gives 0.5. The hue from the
        // line above lies between -0.5 and 0.5, because atan2 spans -π to π. A point straight
        // above the center has a negative dy and gives -0.25.
        double saturation = distance / WHEEL_RADIUS;
        // The wheel changes only hue and saturation and keeps the brightness already in the theme.
        WorldTypeSelectorTheme.setColor(hue, saturation, WorldTypeSelectorTheme.brightness());
        // Without this call, the saturation slider would keep showing its old value after a wheel
        // pick.
        syncSliders();
        return true;
    }

    private void drawWheel(GuiGraphicsExtractor graphics) {
        // Circular outline just outside the wheel, traced along both axes to avoid gaps.
        for (int y = -WHEEL_RADIUS - 1; y <= WHEEL_RADIUS + 1; y++) {
            // Half-width of a circle of radius 49 at row y. Row 0 gives 49, and rows ±49 give 0,
            // so the outline sits 1 px outside the colored disc.
            int half = (int) Math.round(Math.sqrt(Math.max(0, (WHEEL_RADIUS + 1) * (WHEEL_RADIUS + 1) - y * y)));
            graphics.fill(wheelCenterX - half, wheelCenterY + y, wheelCenterX - half + 1, wheelCenterY + y + 1, 0xFF0D100D);
            graphics.fill(wheelCenterX + half, wheelCenterY + y, wheelCenterX + half + 1, wheelCenterY + y + 1, 0xFF0D100D);
        }
        for (int x = -WHEEL_RADIUS - 1; x <= WHEEL_RADIUS + 1; x++) {
            int half = (int) Math.round(Math.sqrt(Math.max(0, (WHEEL_RADIUS + 1) * (WHEEL_RADIUS + 1) - x * x)));
            graphics.fill(wheelCenterX + x, wheelCenterY - half, wheelCenterX + x + 1, wheelCenterY - half + 1, 0xFF0D100D);
            graphics.fill(wheelCenterX + x, wheelCenterY + half, wheelCenterX + x + 1, wheelCenterY + half + 1, 0xFF0D100D);
        }

        // Samples every second pixel and fills a 2x2 block at each sample. The angle-to-hue and
        // distance-to-saturation mapping is the same as in selectWheelColor, so a click lands on
        // the color drawn under it. Brightness comes from the theme, so the whole wheel darkens as
        // the brightness slider goes down.
        for (int y = -WHEEL_RADIUS; y <= WHEEL_RADIUS; y += 2) {
            for (int x = -WHEEL_RADIUS; x <= WHEEL_RADIUS; x += 2) {
                double distance = Math.sqrt(x * x + y * y);
                // Skips the square's corners that lie outside the radius, leaving a disc.
                if (distance > WHEEL_RADIUS) {
                    continue;
                }
                double hue = Math.atan2(y, x) / (Math.PI * 2.0);
                double saturation = distance / WHEEL_RADIUS;
                int color = WorldTypeSelectorTheme.colorFor(hue, saturation, WorldTypeSelectorTheme.brightness());
                graphics.fill(wheelCenterX + x, wheelCenterY + y, wheelCenterX + x + 2, wheelCenterY + y + 2, color);
            }
        }
    }

    private void drawSelection(GuiGraphicsExtractor graphics) {
        // Reverses the wheel mapping, turning hue back into an angle and saturation back into a
        // distance. Hue 0 with saturation 0.5 puts the marker 24 px right of the center.
        double angle = WorldTypeSelectorTheme.hue() * Math.PI * 2.0;
        double distance = WorldTypeSelectorTheme.saturation() * WHEEL_RADIUS;
        int x = wheelCenterX + (int) Math.round(Math.cos(angle) * distance);
        int y = wheelCenterY + (int) Math.round(Math.sin(angle) * distance);
        // A black 9 px plus is drawn first, with a white 7 px plus on top, so the crosshair stands
        // out on both light and dark colors.
        graphics.fill(x - 4, y - 1, x + 5, y + 2, 0xFF000000);
        graphics.fill(x - 1, y - 4, x + 2, y + 5, 0xFF000000);
        graphics.fill(x - 3, y, x + 4, y + 1, 0xFFFFFFFF);
        graphics.fill(x, y - 3, x + 1, y + 4, 0xFFFFFFFF);
    }

    private void syncSliders() {
        // Both sliders are checked for null, so the call does nothing for a slider that init has
        // not created yet.
        if (saturationSlider != null) {
            saturationSlider.syncFromTheme();
        }
        if (brightnessSlider != null) {
            brightnessSlider.syncFromTheme();
        }
    }

    /**
     * The slider value runs from 0 to 1 and is seeded from the theme's saturation when the slider
     * is built, which happens on every init.
     */
    private final class SaturationSlider extends AbstractSliderButton {
        private SaturationSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), WorldTypeSelectorTheme.saturation());
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The label shows a whole percent, so a value of 0.374 reads as 37.
            setMessage(Component.translatable("screen.skyblock.world_type_theme.saturation", Math.round(value * 100.0)));
        }

        @Override
        protected void applyValue() {
            // Writes the new saturation and takes hue and brightness from the theme, so a wheel
            // pick made earlier is kept.
            WorldTypeSelectorTheme.setColor(WorldTypeSelectorTheme.hue(), value, WorldTypeSelectorTheme.brightness());
            updateMessage();
        }

        private void syncFromTheme() {
            // Assigning the field directly does not run applyValue, so a sync from the wheel never
            // writes back to the theme.
            value = WorldTypeSelectorTheme.saturation();
            updateMessage();
        }
    }

    private final class BrightnessSlider extends AbstractSliderButton {
        private BrightnessSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), WorldTypeSelectorTheme.brightness());
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.world_type_theme.brightness", Math.round(value * 100.0)));
        }

        @Override
        protected void applyValue() {
            // Only brightness changes here. The wheel and the preview redraw with it on the next
            // frame because both read brightness from the theme.
            WorldTypeSelectorTheme.setColor(WorldTypeSelectorTheme.hue(), WorldTypeSelectorTheme.saturation(), value);
            updateMessage();
        }

        private void syncFromTheme() {
            // Keeps the brightness slider in step with the theme after a wheel pick, without
            // writing the value back.
            value = WorldTypeSelectorTheme.brightness();
            updateMessage();
        }
    }
}
