/*
 * Turns an element's stored settings into a screen position. resolve scales the element's size,
 * places the scaled box at one of nine anchor points and adds the stored offsets. It returns a
 * Placement that also carries the enabled flag, scale and opacity for the caller to apply.
 * withOpacity is a separate helper that scales the alpha byte of a packed ARGB color.
 */
package com.norvenor.skyblock.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class WorldlyHudPlacement {
    private WorldlyHudPlacement() {
    }

    public static Placement resolve(GuiGraphicsExtractor graphics, String elementId, int width, int height) {
        return resolve(graphics.guiWidth(), graphics.guiHeight(), elementId, width, height);
    }

    static Placement resolve(int screenWidth, int screenHeight, String elementId, int width, int height) {
        WorldlyHudSettings settings = WorldlyHudElementRegistry.settings(elementId);
        // The size is scaled before anchoring so that right and bottom anchors line up the scaled
        // edge; for example, a width of 100 at scale 1.5 gives 150.
        int scaledWidth = (int) Math.round(width * settings.scale());
        int scaledHeight = (int) Math.round(height * settings.scale());

        // Offsets are added after anchoring and are not limited to the screen. For example,
        // TOP_RIGHT on a 320-wide screen with a scaled width of 150 gives x 170, and an xOffset of
        // 200 then puts x at 370.
        int x = anchorX(screenWidth, scaledWidth, settings.anchor()) + settings.xOffset();
        int y = anchorY(screenHeight, scaledHeight, settings.anchor()) + settings.yOffset();
        return new Placement(settings.enabled(), x, y, settings.scale(), settings.opacity());
    }

    public static int withOpacity(int color, double opacity) {
        int alpha = (color >>> 24) & 0xFF;
        // Opacity is clamped to [0, 1] before multiplying; alpha 0xFF at opacity 0.5 gives
        // round(127.5) = 128.
        int adjusted = (int) Math.round(alpha * Math.max(0.0D, Math.min(1.0D, opacity)));
        // Only the alpha byte is replaced and the RGB bits are kept.
        return (adjusted << 24) | (color & 0x00FFFFFF);
    }

    private static int anchorX(int screenWidth, int width, WorldlyHudSettings.Anchor anchor) {
        return switch (anchor) {
            // Integer division truncates, so a screen width of 320 and a width of 151 give (169) /
            // 2 = 84.
            case TOP_CENTER, CENTER, BOTTOM_CENTER -> (screenWidth - width) / 2;
            case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT -> screenWidth - width;
            case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> 0;
        };
    }

    private static int anchorY(int screenHeight, int height, WorldlyHudSettings.Anchor anchor) {
        return switch (anchor) {
            case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> 0;
            case MIDDLE_LEFT, CENTER, MIDDLE_RIGHT -> (screenHeight - height) / 2;
            case BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT -> screenHeight - height;
        };
    }

    public record Placement(boolean enabled, int x, int y, double scale, double opacity) {
    }
}
