/*
 * Exposes the world selection list's currently displayed level summaries, which the select-all
 * logic reads to find deletable world ids.
 */
package com.norvenor.skyblock.client.mixin;

import java.util.List;

import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WorldSelectionList.class)
public interface WorldSelectionListAccessor {
    @Accessor("currentlyDisplayedLevels")
    List<LevelSummary> skyblock$currentDisplayedLevels();
}
