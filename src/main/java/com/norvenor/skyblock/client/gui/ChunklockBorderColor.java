/*
 * Lists the selectable chunklock border colours as labelled RGB triples and keeps one static
 * current choice, which starts at SHADOW and which cycle advances.
 */
package com.norvenor.skyblock.client.gui;

import net.minecraft.network.chat.Component;

public enum ChunklockBorderColor {
    SHADOW("Shadow", 28, 28, 32),
    GOLD("Gold", 255, 196, 54),
    EMERALD("Emerald", 66, 214, 117),
    AQUA("Aqua", 75, 198, 255),
    REDSTONE("Redstone", 224, 56, 56),
    AMETHYST("Amethyst", 178, 104, 255),
    WHITE("White", 235, 235, 235);

    /**
     * Static, so every caller in the client shares this one selection.
     */
    private static ChunklockBorderColor selected = SHADOW;

    /**
     * Shown after "Border Color: " on the button; the three channels are 0 to 255 values.
     */
    private final String label;
    private final int red;
    private final int green;
    private final int blue;

    ChunklockBorderColor(String label, int red, int green, int blue) {
        this.label = label;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static ChunklockBorderColor selected() {
        return selected;
    }

    public static ChunklockBorderColor cycle() {
        ChunklockBorderColor[] values = values();
        // Moves to the next constant in declaration order, wrapping from WHITE back to SHADOW, and
        // returns the new choice.
        selected = values[Math.floorMod(selected.ordinal() + 1, values.length)];
        return selected;
    }

    public Component buttonLabel() {
        return Component.literal("Border Color: " + label);
    }

    public int red() {
        return red;
    }

    public int green() {
        return green;
    }

    public int blue() {
        return blue;
    }
}
