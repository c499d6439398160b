/*
 * Exposes the grid layout held by a grid-based tab, so mixins can read and change that tab's
 * widgets.
 */
package com.norvenor.skyblock.client.mixin;

import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.layouts.GridLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GridLayoutTab.class)
public interface GridLayoutTabAccessor {
    @Accessor("layout")
    GridLayout skyblock$layout();
}
