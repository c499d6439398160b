/*
 * Edits the settings of one HUD element at a time, picked by elementId. The element can be
 * switched by cycling through the registry's ids. Each button builds a new WorldlyHudSettings that
 * copies every field except the one that changed. It hands this to
 * WorldlyHudElementRegistry.updateSettings, which stores and saves it, then rebuilds the widgets
 * so every label is read again from stored values. The scale and opacity sliders write through the
 * registry on their own and do not rebuild. The reset buttons call the registry's reset methods,
 * and Done returns to the parent screen.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WorldlyHudEditorScreen extends Screen {
    private static final int PANEL_WIDTH = 430;
    private static final int PANEL_HEIGHT = 306;
    private static final int ROW_HEIGHT = 20;
    /**
     * Each click on a - or + button moves the offset by this many units.
     */
    private static final int OFFSET_STEP = 5;

    private final Screen parent;
    /**
     * This can change while the screen is open through the element button. nextElementId and
     * normalizeElementId only return ids taken from the registry.
     */
    private String elementId;

    public WorldlyHudEditorScreen(Screen parent, String elementId) {
        super(Component.translatable("screen.worldly.hud_editor.title"));
        this.parent = parent;
        // A null or unregistered id falls back to the first registered element.
        this.elementId = normalizeElementId(elementId);
    }

    @Override
    protected void init() {
        int left = (this.width - PANEL_WIDTH) / 2;
        // As in the control center, the top is clamped so a short window never pushes the panel
        // above y = 12.
        int top = Math.max(12, (this.height - PANEL_HEIGHT) / 2);
        WorldlyHudSettings settings = settings();

        this.addRenderableWidget(Button.builder(elementLabel(), button -> {
            this.elementId = nextElementId();
            this.rebuildWidgets();
        }).bounds(left + 22, top + 54, 386, ROW_HEIGHT).build());

        // Toggles visibility. update saves the change and rebuilds, so the label flips between on
        // and off.
        this.addRenderableWidget(Button.builder(enabledLabel(settings), button -> update(existing ->
                new WorldlyHudSettings(!existing.enabled(), existing.anchor(), existing.xOffset(), existing.yOffset(), existing.scale(), existing.opacity())))
                .bounds(left + 22, top + 92, 128, ROW_HEIGHT)
                .build());

        // Steps to the next anchor in enum order, wrapping from the last back to the first.
        this.addRenderableWidget(Button.builder(anchorLabel(settings), button -> update(existing ->
                new WorldlyHudSettings(existing.enabled(), nextAnchor(existing.anchor()), existing.xOffset(), existing.yOffset(), existing.scale(), existing.opacity())))
                .bounds(left + 160, top + 92, 248, ROW_HEIGHT)
                .build());

        // The sliders start at the stored values. Every rebuild constructs new ones, so a reset
        // moves them back to the saved numbers.
        this.addRenderableWidget(new ScaleSlider(left + 22, top + 132, 386, ROW_HEIGHT, settings.scale()));
        this.addRenderableWidget(new OpacitySlider(left + 22, top + 164, 386, ROW_HEIGHT, settings.opacity()));

        // The X group starts at left + 22 and the Y group at left + 224. Each group is 196 px wide
        // (28 + 6 + 128 + 6 + 28).
        addOffsetControls(left + 22, top + 210, true, settings.xOffset());
        addOffsetControls(left + 224, top + 210, false, settings.yOffset());

        // Resets only the current element, then rebuilds so every control shows the restored
        // defaults.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.worldly.hud_editor.reset_element"), button -> {
            WorldlyHudElementRegistry.resetElement(this.elementId);
            this.rebuildWidgets();
        }).bounds(left + 22, top + PANEL_HEIGHT - 42, 132, ROW_HEIGHT).build());

        this.addRenderableWidget(Button.builder(Component.translatable("screen.worldly.hud_editor.reset_all"), button -> {
            WorldlyHudElementRegistry.resetAll();
            this.rebuildWidgets();
        }).bounds(left + 162, top + PANEL_HEIGHT - 42, 112, ROW_HEIGHT).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(left + PANEL_WIDTH - 92, top + PANEL_HEIGHT - 42, 70, ROW_HEIGHT)
                .build());
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            ClientCompat.setScreen(this.minecraft, this.parent);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = Math.max(12, (this.height - PANEL_HEIGHT) / 2);
        Font font = Minecraft.getInstance().font;

        // The same layered panel as the control center, a shadow, a fill and an outline, sized 430
        // by 306.
        HudChrome.drawRoundedGradient(graphics, left - 4, top + 6, PANEL_WIDTH + 8, PANEL_HEIGHT, 8, 0x55000000, 0x14000000);
        HudChrome.drawRoundedGradient(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, 8, 0xF014181B, 0xF01A2024);
        HudChrome.drawRoundedOutline(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, 8, 0xFF5E8F73);
        graphics.fill(left + 18, top + 38, left + PANEL_WIDTH - 18, top + 39, 0x665E8F73);

        graphics.text(font, this.title, left + 18, top + 14, 0xFFEAF2E6, true);
        graphics.text(font, Component.translatable("screen.worldly.hud_editor.element"), left + 22, top + 38, 0xFFB9C5B3, false);
        graphics.text(font, Component.translatable("screen.worldly.hud_editor.visibility"), left + 22, top + 80, 0xFFB9C5B3, false);
        graphics.text(font, Component.translatable("screen.worldly.hud_editor.appearance"), left + 22, top + 120, 0xFFB9C5B3, false);
        graphics.text(font, Component.translatable("screen.worldly.hud_editor.offsets"), left + 22, top + 198, 0xFFB9C5B3, false);

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The value is baked into the middle label. It only changes because adjustOffset rebuilds
     * every widget.
     */
    private void addOffsetControls(int x, int y, boolean xAxis, int value) {
        Component label = Component.translatable(xAxis
                ? "screen.worldly.hud_editor.x_offset"
                : "screen.worldly.hud_editor.y_offset", value);
        this.addRenderableWidget(Button.builder(Component.literal("-"), button -> adjustOffset(xAxis, -OFFSET_STEP))
                .bounds(x, y, 28, ROW_HEIGHT)
                .build());
        // This button has an empty action. It only displays the current offset between - and +.
        this.addRenderableWidget(Button.builder(label, button -> {
        })
                .bounds(x + 34, y, 128, ROW_HEIGHT)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("+"), button -> adjustOffset(xAxis, OFFSET_STEP))
                .bounds(x + 168, y, 28, ROW_HEIGHT)
                .build());
    }

    private void adjustOffset(boolean xAxis, int amount) {
        // Only one axis changes: with xAxis true and amount -5, an x offset of 10 becomes 5 and y
        // stays the same. This method sets no bounds on the result.
        update(existing -> new WorldlyHudSettings(
                existing.enabled(),
                existing.anchor(),
                existing.xOffset() + (xAxis ? amount : 0),
                existing.yOffset() + (xAxis ? 0 : amount),
                existing.scale(),
                existing.opacity()
        ));
    }

    /**
     * The registry stores and saves the new settings before the rebuild. That order matters
     * because init reads the settings back to build its labels.
     */
    private void update(UnaryOperator<WorldlyHudSettings> updater) {
        WorldlyHudElementRegistry.updateSettings(this.elementId, updater);
        this.rebuildWidgets();
    }

    private WorldlyHudSettings settings() {
        return WorldlyHudElementRegistry.settings(this.elementId);
    }

    private Component elementLabel() {
        WorldlyHudElementRegistry.Element element = element();
        // If no registered element has this id, the button shows a generic unknown label.
        return element == null
                ? Component.translatable("screen.worldly.hud_editor.unknown")
                : Component.translatable(element.translationKey());
    }

    private Component enabledLabel(WorldlyHudSettings settings) {
        return Component.translatable(settings.enabled()
                ? "screen.worldly.hud_editor.enabled.on"
                : "screen.worldly.hud_editor.enabled.off");
    }

    private Component anchorLabel(WorldlyHudSettings settings) {
        return Component.translatable(
                "screen.worldly.hud_editor.anchor",
                Component.translatable("screen.worldly.hud_editor.anchor." + settings.anchor().name().toLowerCase(Locale.ROOT))
        );
    }

    /**
     * A linear scan of the registered elements. It returns null when the id is not among them.
     */
    private WorldlyHudElementRegistry.Element element() {
        for (WorldlyHudElementRegistry.Element element : WorldlyHudElementRegistry.elements()) {
            if (element.id().equals(this.elementId)) {
                return element;
            }
        }
        return null;
    }

    private String nextElementId() {
        // The ids are copied to a list for indexed access. They keep the registry's insertion
        // order.
        List<String> ids = new ArrayList<>(WorldlyHudElementRegistry.elementIds());
        // indexOf gives -1 for an unknown id, and the clamp turns it into 0. With three ids and
        // the current one at index 2, (2 + 1) % 3 = 0 wraps back to the first.
        int index = Math.max(0, ids.indexOf(this.elementId));
        return ids.get((index + 1) % ids.size());
    }

    private static String normalizeElementId(String elementId) {
        if (elementId != null && WorldlyHudElementRegistry.elementIds().contains(elementId)) {
            return elementId;
        }
        // Falls back to the first id in registration order. This needs at least one registered
        // element, because iterator().next() throws on an empty set.
        return WorldlyHudElementRegistry.elementIds().iterator().next();
    }

    private static WorldlyHudSettings.Anchor nextAnchor(WorldlyHudSettings.Anchor anchor) {
        WorldlyHudSettings.Anchor[] anchors = WorldlyHudSettings.Anchor.values();
        // Wraps by ordinal, so the last anchor is followed by the first.
        return anchors[(anchor.ordinal() + 1) % anchors.length];
    }

    /**
     * Maps the slider's 0 to 1 position onto a scale of 0.50 to 3.00. A stored scale of 1.00
     * starts the slider at (1.00 - 0.50) / 2.50 = 0.2, and the label shows it as a percentage,
     * 100.
     */
    private final class ScaleSlider extends AbstractSliderButton {
        private ScaleSlider(int x, int y, int width, int height, double scale) {
            super(x, y, width, height, Component.empty(), toSliderValue(scale, 0.50, 3.00));
            // The superclass gets an empty message, so the label is filled in here to show the
            // starting value.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            double scale = fromSliderValue(this.value, 0.50, 3.00);
            this.setMessage(Component.translatable(
                    "screen.worldly.hud_editor.scale",
                    Math.round(scale * 100.0)
            ));
        }

        @Override
        protected void applyValue() {
            double scale = fromSliderValue(this.value, 0.50, 3.00);
            WorldlyHudElementRegistry.updateSettings(WorldlyHudEditorScreen.this.elementId, existing ->
                    new WorldlyHudSettings(existing.enabled(), existing.anchor(), existing.xOffset(), existing.yOffset(), scale, existing.opacity()));
        }
    }

    /**
     * Maps the slider onto an opacity of 0.15 to 1.00. A stored 1.00 gives slider value 1.0, and
     * 0.15 gives 0.0.
     */
    private final class OpacitySlider extends AbstractSliderButton {
        private OpacitySlider(int x, int y, int width, int height, double opacity) {
            super(x, y, width, height, Component.empty(), toSliderValue(opacity, 0.15, 1.00));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            double opacity = fromSliderValue(this.value, 0.15, 1.00);
            this.setMessage(Component.translatable(
                    "screen.worldly.hud_editor.opacity",
                    Math.round(opacity * 100.0)
            ));
        }

        @Override
        protected void applyValue() {
            double opacity = fromSliderValue(this.value, 0.15, 1.00);
            WorldlyHudElementRegistry.updateSettings(WorldlyHudEditorScreen.this.elementId, existing ->
                    new WorldlyHudSettings(existing.enabled(), existing.anchor(), existing.xOffset(), existing.yOffset(), existing.scale(), opacity));
        }
    }

    /**
     * The inverse of fromSliderValue. With scale limits 0.50 and 3.00, a value of 1.75 gives 0.5,
     * and fromSliderValue turns 0.5 back into 1.75.
     */
    private static double toSliderValue(double value, double min, double max) {
        return (value - min) / (max - min);
    }

    private static double fromSliderValue(double value, double min, double max) {
        return min + (max - min) * value;
    }
}
