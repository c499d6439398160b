/*
 * Holds only the translatable title for the sacrifice altar screen; its private constructor
 * prevents instances.
 */
package com.norvenor.skyblock.client.gui;

import net.minecraft.network.chat.Component;

public final class SacrificeAltarScreen {
    private SacrificeAltarScreen() {
    }

    public static Component title() {
        return Component.translatable("screen.skyblock.sacrifice_altar");
    }
}
