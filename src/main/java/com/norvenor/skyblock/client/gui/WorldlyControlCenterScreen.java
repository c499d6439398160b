/*
 * A three-tab control panel for HUD, mode and speedrun-time settings. Clicking a tab stores it in
 * activeTab and calls rebuildWidgets, which reruns init so that only the controls of that tab
 * exist. Each frame recomputes the same panel origin as init, then draws the frame, the marker
 * under the active tab, a content box with that tab's text and, last, the widgets from the
 * superclass. The HUD tab reads layout and per-element state from WorldlyHudElementRegistry and
 * opens WorldlyHudEditorScreen with this screen as its parent. Done and onClose go back to the
 * screen that opened this one.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookRequestPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class WorldlyControlCenterScreen extends Screen {
    private static final int PANEL_WIDTH = 390;
    private static final int PANEL_HEIGHT = 276;
    private static final int TAB_WIDTH = 104;
    private static final int TAB_HEIGHT = 20;
    private static final int CONTENT_LEFT = 18;
    private static final int CONTENT_TOP = 72;
    private static final int CONTENT_BOTTOM_MARGIN = 44;

    private final Screen parent;
    /**
     * The tab lives on this instance, so it survives rebuildWidgets and stays the same when the
     * HUD editor returns to this same screen. A new instance starts on HUD.
     */
    private Tab activeTab = Tab.HUD;

    public WorldlyControlCenterScreen(Screen parent) {
        super(Component.translatable("screen.worldly.control_center.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is centred horizontally. The top is clamped to 18, so on a short window it
        // does not go off screen: a height of 240 gives (240 - 276) / 2 = -18, which becomes 18.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = Math.max(18, (this.height - PANEL_HEIGHT) / 2);

        // The tab x offsets 12, 122 and 232 give 104-wide tabs with 6 px gaps. drawActiveTab
        // repeats these numbers to place its underline, so both must change together.
        this.addRenderableWidget(tabButton(Tab.HUD, left + 12, top + 36));
        this.addRenderableWidget(tabButton(Tab.MODES, left + 122, top + 36));
        this.addRenderableWidget(tabButton(Tab.TIMES, left + 232, top + 36));

        // Only the active tab adds its controls. Any tab that is neither HUD nor MODES falls to
        // the TIMES branch.
        if (this.activeTab == Tab.HUD) {
            addHudElementButtons(left, top);
        } else if (this.activeTab == Tab.MODES) {
            WorldlyModeControlPanel.addControls(this, this::addRenderableWidget, left, top);
        } else {
            addTimesControls(left, top);
        }

        // The Done button sits in the bottom-right corner at (left + 306, top + 244).
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(left + PANEL_WIDTH - 84, top + PANEL_HEIGHT - 32, 72, 20)
                .build());
    }

    @Override
    public void onClose() {
        // minecraft is only set once the screen has been initialised, so closing before that does
        // nothing.
        if (this.minecraft != null) {
            ClientCompat.setScreen(this.minecraft, this.parent);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window with translucent black behind the panel.
        graphics.fill(0, 0, this.width, this.height, 0xA8000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // This must match the origin math in init, or the drawn panel would drift away from the
        // buttons placed there.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = Math.max(18, (this.height - PANEL_HEIGHT) / 2);
        Font font = Minecraft.getInstance().font;

        drawDeck(graphics, left, top);
        graphics.text(font, this.title, left + 16, top + 13, 0xFFEAF2E6, true);
        drawActiveTab(graphics, left, top);
        drawTabContent(graphics, font, left, top);
        // The superclass draws the widgets last, which puts the buttons on top of the panel and
        // content box.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private Button tabButton(Tab tab, int x, int y) {
        return Button.builder(tab.label(), button -> {
            this.activeTab = tab;
            // rebuildWidgets clears all widgets and runs init again, which swaps in the new tab's
            // controls.
            this.rebuildWidgets();
        }).bounds(x, y, TAB_WIDTH, TAB_HEIGHT).build();
    }

    private void drawDeck(GuiGraphicsExtractor graphics, int left, int top) {
        HudChrome.drawRoundedGradient(graphics, left - 4, top + 6, PANEL_WIDTH + 8, PANEL_HEIGHT, 8, 0x55000000, 0x14000000);
        HudChrome.drawRoundedGradient(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, 8, 0xF014181B, 0xF01A2024);
        HudChrome.drawRoundedOutline(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, 8, 0xFF5E8F73);
        // A 1 px divider line between the title and the tab row.
        graphics.fill(left + 16, top + 41, left + PANEL_WIDTH - 16, top + 42, 0x665E8F73);
    }

    private void drawActiveTab(GuiGraphicsExtractor graphics, int left, int top) {
        int tabX = switch (this.activeTab) {
            case HUD -> left + 12;
            case MODES -> left + 122;
            case TIMES -> left + 232;
        };
        // A 2 px bar at top + 57 to top + 59, just below the tab buttons, which span top + 36 to
        // top + 56.
        graphics.fill(tabX, top + 57, tabX + TAB_WIDTH, top + 59, 0xFF8AD99F);
    }

    private void drawTabContent(GuiGraphicsExtractor graphics, Font font, int left, int top) {
        Component heading = switch (this.activeTab) {
            case HUD -> Component.translatable("screen.worldly.control_center.hud.title");
            case MODES -> Component.translatable("screen.worldly.control_center.modes.title");
            case TIMES -> Component.translatable("screen.worldly.control_center.times.title");
        };
        Component body = switch (this.activeTab) {
            case HUD -> Component.translatable("screen.worldly.control_center.hud.choose");
            case MODES -> Component.translatable("screen.worldly.control_center.modes.placeholder");
            case TIMES -> Component.translatable("screen.worldly.control_center.times.body");
        };
        int contentLeft = left + CONTENT_LEFT;
        int contentTop = top + CONTENT_TOP;
        // The content box is the panel minus an 18 px margin on each side: 354 wide and 160 high,
        // covering top + 72 to top + 232.
        int contentWidth = PANEL_WIDTH - 36;
        int contentHeight = PANEL_HEIGHT - 116;
        HudChrome.drawRoundedGradient(graphics, contentLeft, contentTop, contentWidth, contentHeight, 6, 0xD00D1215, 0xC012171B);
        HudChrome.drawRoundedOutline(graphics, contentLeft, contentTop, contentWidth, contentHeight, 6, 0xFF34443A);
        graphics.text(font, heading, left + 28, top + 84, 0xFFEAF2E6, true);
        // The body text is trimmed to contentWidth - 20 = 334 px, so it stays inside the box.
        graphics.text(font, HudChrome.fitted(font, body, contentWidth - 20), left + 28, top + 104, 0xFFB9C5B3, false);
        if (this.activeTab == Tab.HUD) {
            drawHudElementStatuses(graphics, font, left, top);
            drawHudElementHints(graphics, font, left, top);
        }
        if (this.activeTab == Tab.MODES) {
            WorldlyModeControlPanel.render(graphics, font, left, top, PANEL_WIDTH);
        }
        if (this.activeTab == Tab.TIMES) {
            drawTimesHint(graphics, font, left, top);
        }
    }

    private void addHudElementButtons(int left, int top) {
        // The label reads the current layout when the button is built. The rebuild after cycling
        // makes a fresh button that shows the new layout name.
        this.addRenderableWidget(Button.builder(hudLayoutLabel(), button -> {
            WorldlyHudElementRegistry.cycleHudLayout();
            this.rebuildWidgets();
        }).bounds(left + 24, top + 124, 342, 20).build());

        // This is a two-column grid: x is left + 24 or left + 203, and rows are 36 px apart from
        // top + 158. For example, index 2 gives column 0, row 1, at (left + 24, top + 194).
        // drawHudElementStatuses uses the same spacing, 24 px lower, so each status line sits
        // under its button.
        int index = 0;
        int buttonWidth = 163;
        for (WorldlyHudElementRegistry.Element element : WorldlyHudElementRegistry.elements()) {
            int column = index % 2;
            int row = index / 2;
            int x = left + 24 + column * (buttonWidth + 16);
            int y = top + 158 + row * 36;
            // Passing this as the parent makes the editor's Done return here, and element.id()
            // preselects the element that was clicked.
            this.addRenderableWidget(Button.builder(Component.translatable(element.translationKey()), button ->
                            ClientCompat.setScreen(this.minecraft, new WorldlyHudEditorScreen(this, element.id())))
                    .bounds(x, y, buttonWidth, 20)
                    .build());
            index++;
        }
    }

    private void drawHudElementHints(GuiGraphicsExtractor graphics, Font font, int left, int top) {
        // With five or more elements, a third row of buttons starts at top + 230. It would overlap
        // the hints at top + 238, so the hints are left out.
        if (WorldlyHudElementRegistry.elements().size() > 4) {
            return;
        }
        int y = top + 238;
        graphics.text(font, Component.translatable("screen.worldly.control_center.hud.preview_hint"), left + 28, y, 0xFF8FA38D, false);
        graphics.text(font, Component.translatable("screen.worldly.control_center.hud.edit_hint"), left + 28, y + 12, 0xFF8FA38D, false);
    }

    private void addTimesControls(int left, int top) {
        this.addRenderableWidget(Button.builder(Component.translatable("screen.worldly.control_center.times.open"), button -> {
            // The request is sent only when the server can receive this payload type. Otherwise
            // the click does nothing.
            if (ClientPlayNetworking.canSend(SpeedrunTimesBookRequestPayload.TYPE)) {
                ClientPlayNetworking.send(SpeedrunTimesBookRequestPayload.INSTANCE);
            }
        }).bounds(left + 24, top + 128, 342, 20).build());
    }

    private void drawTimesHint(GuiGraphicsExtractor graphics, Font font, int left, int top) {
        graphics.text(font, Component.translatable("screen.worldly.control_center.times.local"), left + 28, top + 158, 0xFF8FA38D, false);
        graphics.text(font, Component.translatable("screen.worldly.control_center.times.refresh"), left + 28, top + 170, 0xFF8FA38D, false);
    }

    /**
     * Each status line gets a 5 px chip, green when the element is enabled and grey when it is
     * hidden. Next to it go the status text and the anchor name, trimmed to 68 px and set against
     * the card's right edge.
     */
    private void drawHudElementStatuses(GuiGraphicsExtractor graphics, Font font, int left, int top) {
        int index = 0;
        int cardWidth = 163;
        for (WorldlyHudElementRegistry.Element element : WorldlyHudElementRegistry.elements()) {
            int column = index % 2;
            int row = index / 2;
            int x = left + 24 + column * (cardWidth + 16);
            int y = top + 182 + row * 36;
            WorldlyHudSettings settings = WorldlyHudElementRegistry.settings(element.id());
            int chipColor = settings.enabled() ? 0xFF9BEA9A : 0xFF89918C;
            graphics.fill(x, y, x + 5, y + 5, chipColor);
            graphics.text(font, hudStatus(settings), x + 10, y - 1, settings.enabled() ? 0xFFCFEAD4 : 0xFF8F9A8F, false);
            graphics.text(font, HudChrome.fitted(font, anchorLabel(settings), 68), x + cardWidth - 70, y - 1, 0xFF8FA38D, false);
            index++;
        }
        // The layout status line is drawn at top + 148, between the layout button (top + 124 to
        // 144) and the first grid row.
        graphics.text(font, hudLayoutStatus(), left + 28, top + 148, 0xFF8FA38D, false);
    }

    private static Component hudStatus(WorldlyHudSettings settings) {
        return settings.enabled()
                ? Component.translatable("screen.worldly.control_center.hud.status.visible")
                : Component.translatable("screen.worldly.control_center.hud.status.hidden");
    }

    private static Component anchorLabel(WorldlyHudSettings settings) {
        // The key is built from the enum constant's name, so TOP_CENTER becomes
        // "...anchor.top_center". Locale.ROOT keeps the lowercasing the same in every system
        // locale.
        return Component.translatable("screen.worldly.hud_editor.anchor." + settings.anchor().name().toLowerCase(Locale.ROOT));
    }

    private static Component hudLayoutLabel() {
        // The layout name is passed as an argument to the format string of this translation key.
        return Component.translatable("screen.worldly.control_center.hud.layout",
                hudLayoutName(WorldlyHudElementRegistry.hudLayout()));
    }

    private static Component hudLayoutStatus() {
        return Component.translatable("screen.worldly.control_center.hud.layout_status",
                hudLayoutName(WorldlyHudElementRegistry.hudLayout()));
    }

    private static Component hudLayoutName(WorldlyHudSettingsStore.HudLayout hudLayout) {
        return Component.translatable("screen.worldly.control_center.hud.layout."
                + hudLayout.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The switch expressions over Tab in this class must cover every constant. Adding a tab
     * therefore means adding cases there, plus a branch in init, where the else branch would
     * otherwise treat it as TIMES.
     */
    private enum Tab {
        HUD("screen.worldly.control_center.tab.hud"),
        MODES("screen.worldly.control_center.tab.modes"),
        TIMES("screen.worldly.control_center.tab.times");

        private final String translationKey;

        Tab(String translationKey) {
            this.translationKey = translationKey;
        }

        private Component label() {
            return Component.translatable(this.translationKey);
        }
    }
}
