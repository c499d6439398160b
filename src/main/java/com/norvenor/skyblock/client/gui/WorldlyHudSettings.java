/*
 * Holds one element's HUD settings as an immutable record whose compact constructor normalizes
 * every argument. A null anchor becomes TOP_LEFT, and offsets, scale and opacity are clamped to
 * the bounds declared here, so any instance holds in-range values.
 */
package com.norvenor.skyblock.client.gui;

public record WorldlyHudSettings(
        boolean enabled,
        Anchor anchor,
        int xOffset,
        int yOffset,
        double scale,
        double opacity
) {
    public static final int MIN_OFFSET = -4000;
    public static final int MAX_OFFSET = 4000;
    public static final double MIN_SCALE = 0.5D;
    public static final double MAX_SCALE = 3.0D;
    /**
     * With this lower bound, opacity passed through this record never drops below 0.15.
     */
    public static final double MIN_OPACITY = 0.15D;
    public static final double MAX_OPACITY = 1.0D;

    public WorldlyHudSettings {
        // Null is replaced so that the placement code can switch on the anchor without a null
        // case.
        anchor = anchor == null ? Anchor.TOP_LEFT : anchor;
        xOffset = clamp(xOffset, MIN_OFFSET, MAX_OFFSET);
        yOffset = clamp(yOffset, MIN_OFFSET, MAX_OFFSET);
        scale = clamp(scale, MIN_SCALE, MAX_SCALE);
        opacity = clamp(opacity, MIN_OPACITY, MAX_OPACITY);
    }

    public static WorldlyHudSettings defaults() {
        // These values already lie inside every bound, so the constructor leaves them unchanged.
        return new WorldlyHudSettings(true, Anchor.TOP_LEFT, 0, 0, 1.0D, 1.0D);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        // NaN and infinities map to the minimum, not the maximum. A NaN scale becomes 0.5, and
        // positive infinity also becomes 0.5.
        if (!Double.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    public enum Anchor {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        MIDDLE_LEFT,
        CENTER,
        MIDDLE_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }
}
