/*
 * Shows a centred information panel with a title, a short description and two buttons. One button
 * opens a fixed external web page in the system browser. The other returns to the screen that
 * opened this one. init lays out a decorative backdrop widget, then the text and buttons relative
 * to the computed panel rectangle. The back button and onClose both hand control back to the
 * stored parent screen.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;

import java.awt.Desktop;
import java.net.URI;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class InspirationScreen extends Screen {
    private static final String TIKTOK_URL = "https://www.tiktok.com/@creator-example";

    private final Screen parent;

    public InspirationScreen(Screen parent) {
        super(Component.translatable("screen.skyblock.inspiration.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is at most 360 wide but shrinks to keep a 16-pixel margin on each side, e.g. a
        // window width of 300 gives 268. top is clamped to at least 24 so the panel stays clear of
        // the top edge on short windows.
        int panelWidth = Math.min(360, this.width - 32);
        int panelHeight = 150;
        int left = (this.width - panelWidth) / 2;
        int top = Math.max(24, (this.height - panelHeight) / 2);

        // The backdrop is added with addRenderableOnly, so it is drawn but is not an interactive
        // child. It is added first so that it lies beneath the text and buttons.
        this.addRenderableOnly(new Panel(left, top, panelWidth, panelHeight));
        this.addRenderableWidget(new StringWidget(left + 16, top + 16, panelWidth - 32, 20, this.title, this.font));
        this.addRenderableWidget(new MultiLineTextWidget(
                left + 16,
                top + 44,
                Component.translatable("screen.skyblock.inspiration.description"),
                this.font
        ).setMaxWidth(panelWidth - 32).setMaxRows(3));

        // Both buttons sit 34 pixels above the panel bottom. The link button is inset 18 from the
        // left edge, and the back button ends 18 from the right edge (panelWidth - 90 + 72 =
        // panelWidth - 18).
        int buttonY = top + panelHeight - 34;
        this.addRenderableWidget(Button.builder(
                Component.translatable("screen.skyblock.inspiration.tiktok"),
                button -> openTikTok()
        ).bounds(left + 18, buttonY, 132, 20).build());
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.back"),
                button -> ClientCompat.setScreen(minecraft, this.parent)
        ).bounds(left + panelWidth - 90, buttonY, 72, 20).build());
    }

    /**
     * Browses to the constant URL only when java.awt.Desktop reports support, so on unsupported
     * systems the click does nothing. Any exception from browsing is swallowed, and the screen
     * stays open either way.
     */
    private static void openTikTok() {
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(URI.create(TIKTOK_URL));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Escape returns to the parent screen instead of closing to no screen.
     */
    @Override
    public void onClose() {
        ClientCompat.setScreen(minecraft, this.parent);
    }

    /**
     * A purely visual backdrop whose message is the screen title, used only for narration.
     */
    private final class Panel extends net.minecraft.client.gui.components.AbstractWidget {
        private Panel(int x, int y, int width, int height) {
            super(x, y, width, height, InspirationScreen.this.title);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Draws a translucent body, a one-pixel outline and a 3-pixel accent strip just inside
            // the top edge.
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xE60B0D10);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, 0xFFA8DADC);
            graphics.fill(this.getX() + 1, this.getY() + 1, this.getX() + this.width - 1, this.getY() + 4, 0x66E1F2CF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }

        /**
         * Reports every click as unhandled, so the backdrop never captures input.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }
}
