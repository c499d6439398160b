/*
 * Provides drawing helpers for HUD panels. It picks a colour theme, taken from the world-type
 * selector when that was customised and otherwise from the player's current biome path. It paints
 * rounded, vertically graded rectangles one pixel row at a time, plus stepped outlines. Colours
 * are packed ARGB ints blended per channel. Theme derives chip and title colours from its six
 * stored colours by blending pairs of them. panel and chip stack these primitives into layered
 * shapes.
 */
package com.norvenor.skyblock.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

final class HudChrome {
    private HudChrome() {
    }

    static Theme biomeTheme(Minecraft minecraft) {
        if (WorldTypeSelectorTheme.customized()) {
            return WorldTypeSelectorTheme.hudTheme();
        }

        // Without a level or player, or when the biome has no registry key, "plains" is used. That
        // string matches none of the checks below, so it falls through to the default theme.
        String biomePath = minecraft.level == null || minecraft.player == null
                ? "plains"
                : minecraft.level.getBiome(minecraft.player.blockPosition())
                .unwrapKey()
                .map(key -> key.identifier().getPath())
                .orElse("plains");

        // Matching is by substring, and the first hit wins. For example, "frozen_ocean" takes the
        // snow theme before ocean, and "crimson_forest" takes the nether theme before forest.
        if (biomePath.contains("desert") || biomePath.contains("badlands")) {
            return Theme.of(0xddf7c96a, 0xddd97836, 0xc0141008, 0xc02a1808, 0x88ffe7a3, 0x33ffd36e);
        }
        if (biomePath.contains("snow") || biomePath.contains("frozen") || biomePath.contains("ice")) {
            return Theme.of(0xddaeebff, 0xdd6fa8ff, 0xc0071320, 0xc0112036, 0x88cff7ff, 0x337eb9ff);
        }
        if (biomePath.contains("ocean") || biomePath.contains("river") || biomePath.contains("beach")) {
            return Theme.of(0xdd47d7c6, 0xdd3c8dff, 0xc0051217, 0xc0082030, 0x8847d7c6, 0x333c8dff);
        }
        if (biomePath.contains("swamp") || biomePath.contains("mangrove")) {
            return Theme.of(0xdd8fcb55, 0xdd3f9b74, 0xc0071209, 0xc00d2117, 0x888fcb55, 0x333f9b74);
        }
        if (biomePath.contains("nether") || biomePath.contains("basalt") || biomePath.contains("crimson")) {
            return Theme.of(0xddf05b43, 0xddb83b87, 0xc0180608, 0xc02a0712, 0x88ff7a55, 0x33d24a9f);
        }
        if (biomePath.contains("warped")) {
            return Theme.of(0xdd37e6be, 0xdd3675d9, 0xc0041411, 0xc0081830, 0x8837e6be, 0x333675d9);
        }
        if (biomePath.contains("end")) {
            return Theme.of(0xddd8c7ff, 0xdd78d69d, 0xc00e0a18, 0xc0111d14, 0x88d8c7ff, 0x3378d69d);
        }
        if (biomePath.contains("cherry")) {
            return Theme.of(0xddff9bc8, 0xdd8fe3b0, 0xc0170910, 0xc00e1c12, 0x88ffb1d2, 0x338fe3b0);
        }
        if (biomePath.contains("jungle")) {
            return Theme.of(0xdd56d364, 0xddf3c64e, 0xc0051308, 0xc0171b08, 0x8856d364, 0x33f3c64e);
        }
        if (biomePath.contains("taiga") || biomePath.contains("forest") || biomePath.contains("grove")) {
            return Theme.of(0xdd65c879, 0xdd42afaf, 0xc006120a, 0xc0071e1e, 0x8865c879, 0x3342afaf);
        }
        return Theme.of(0xdd8af0b1, 0xdd55d6ff, 0xc005100a, 0xc0061620, 0x888af0b1, 0x3355d6ff);
    }

    /**
     * Draws three layers: the outline gradient at full size, the body inset by 1 px, and a glow
     * band inset by 4 px and at most 10 px tall. Radii shrink with each inset, with floors of 1
     * and 3.
     */
    static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, Theme theme) {
        drawRoundedGradient(graphics, x, y, width, height, radius, theme.outlineStart(), theme.outlineEnd());
        drawRoundedGradient(graphics, x + 1, y + 1, width - 2, height - 2, Math.max(1, radius - 1), theme.panelStart(), theme.panelEnd());
        drawRoundedGradient(graphics, x + 4, y + 4, width - 8, Math.min(10, height - 8), Math.max(3, radius - 4), theme.glowStart(), theme.glowEnd());
    }

    /**
     * A gradient fill in the theme's derived timer colours, edged with a stepped outline.
     */
    static void chip(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, Theme theme) {
        drawRoundedGradient(graphics, x, y, width, height, radius, theme.timerStart(), theme.timerEnd());
        drawRoundedOutline(graphics, x, y, width, height, radius, theme.timerOutline());
    }

    /**
     * Text that is too wide is cut to a plain string plus "...", and the cut is measured so the
     * suffix still fits. Truncated text loses its styling because it is rebuilt from getString.
     */
    static Component fitted(Font font, Component text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        return Component.literal(font.plainSubstrByWidth(text.getString(), Math.max(0, maxWidth - font.width(suffix))) + suffix);
    }

    /**
     * Each row is a single 1 px fill, narrowed by roundedInset and coloured by a linear blend from
     * top to bottom. With height 11, row 5 blends at 0.5. A one-row shape uses the top colour.
     */
    static void drawRoundedGradient(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int topColor, int bottomColor) {
        for (int row = 0; row < height; row++) {
            int inset = roundedInset(row, height, radius);
            int color = blend(topColor, bottomColor, height <= 1 ? 0.0D : (double) row / (height - 1));
            graphics.fill(x + inset, y + row, x + width - inset, y + row + 1, color);
        }
    }

    /**
     * Draws the straight edges between the corner radii. Then, for each corner row, it draws a 2
     * px segment stepping one pixel inward per row, which gives diagonal corners rather than the
     * circular ones from roundedInset.
     */
    static void drawRoundedOutline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int radius, int color) {
        graphics.fill(x + radius, y, x + width - radius, y + 1, color);
        graphics.fill(x + radius, y + height - 1, x + width - radius, y + height, color);
        graphics.fill(x, y + radius, x + 1, y + height - radius, color);
        graphics.fill(x + width - 1, y + radius, x + width, y + height - radius, color);
        for (int i = 1; i < radius; i++) {
            int inset = radius - i;
            graphics.fill(x + inset, y + i, x + inset + 2, y + i + 1, color);
            graphics.fill(x + width - inset - 2, y + i, x + width - inset, y + i + 1, color);
            graphics.fill(x + inset, y + height - i - 1, x + inset + 2, y + height - i, color);
            graphics.fill(x + width - inset - 2, y + height - i - 1, x + width - inset, y + height - i, color);
        }
    }

    /**
     * Interpolates each 8-bit channel separately, alpha included. Amount 0 yields start and 1
     * yields end. Blending channel values 0x00 and 0xff at 0.5 rounds 127.5 to 128.
     */
    static int blend(int start, int end, double amount) {
        int a = channel(start, end, amount, 24);
        int r = channel(start, end, amount, 16);
        int g = channel(start, end, amount, 8);
        int b = channel(start, end, amount, 0);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The distance to the nearer top or bottom edge selects the corner row. The inset is how far a
     * circle of the given radius lies from the side at that row's centre, rounded up. For example,
     * radius 4 at row 0 gives dy = 3.5 and 4 - sqrt(3.75) ≈ 2.06, so the inset is 3.
     */
    private static int roundedInset(int row, int height, int radius) {
        int edge = Math.min(row, height - 1 - row);
        if (edge >= radius) {
            return 0;
        }

        double dy = radius - edge - 0.5D;
        return Math.max(0, (int) Math.ceil(radius - Math.sqrt(Math.max(0.0D, radius * radius - dy * dy))));
    }

    private static int channel(int start, int end, double amount, int shift) {
        // The arithmetic shift sign-extends the alpha byte, and the 0xff mask strips that
        // extension so each channel reads as 0..255.
        int from = (start >> shift) & 0xff;
        int to = (end >> shift) & 0xff;
        return (int) Math.round(from + (to - from) * amount);
    }

    record Theme(
            int outlineStart,
            int outlineEnd,
            int panelStart,
            int panelEnd,
            int glowStart,
            int glowEnd
    ) {
        static Theme of(int outlineStart, int outlineEnd, int panelStart, int panelEnd, int glowStart, int glowEnd) {
            return new Theme(outlineStart, outlineEnd, panelStart, panelEnd, glowStart, glowEnd);
        }

        /**
         * The chip fill blends each outline colour toward the panel colour, by 30% at the top and
         * 38% at the bottom.
         */
        int timerStart() {
            return blend(outlineStart, panelStart, 0.30D);
        }

        int timerEnd() {
            return blend(outlineEnd, panelEnd, 0.38D);
        }

        int timerOutline() {
            return blend(outlineStart, outlineEnd, 0.45D);
        }

        int titleText() {
            // Keeps the RGB of a 35% blend between the outline colours and forces full alpha, so
            // the title is opaque even though the outline colours are translucent.
            return 0xff000000 | (blend(outlineStart, outlineEnd, 0.35D) & 0x00ffffff);
        }

        int timerText() {
            return 0xfffff2b8;
        }
    }
}
