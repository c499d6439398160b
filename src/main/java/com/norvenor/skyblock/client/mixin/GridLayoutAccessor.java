/*
 * Exposes a grid layout's live children list, so callers can remove entries from it directly.
 */
package com.norvenor.skyblock.client.mixin;

import java.util.List;

import net.minecraft.client.gui.layouts.GridLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GridLayout.class)
public interface GridLayoutAccessor {
    @Accessor("children")
    List<?> skyblock$children();
}
