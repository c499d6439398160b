/*
 * Static helpers that build translatable HUD lines for the border challenge. Each passes its
 * numbers, or a nested translated mode name, as format arguments to a fixed translation key,
 * leaving wording and layout to the language files.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.network.chat.Component;

public final class BorderChallengeHud {
    private BorderChallengeHud() {
    }

    public static Component classicInfo(int sizePerAxis) {
        // The same value fills both format arguments, so a size of 16 gives 16 for each axis.
        return Component.translatable("hud.skyblock.border.classic", sizePerAxis, sizePerAxis);
    }

    public static Component modeInfo(WorldTemplate.BorderChallengeMode mode) {
        // The mode name is itself translated through the mode's own key before being inserted.
        return Component.translatable("hud.skyblock.border.mode", Component.translatable(mode.translationKey()));
    }

    public static Component goalProgress(int progress, int goal) {
        return Component.translatable("hud.skyblock.border.goal_progress", progress, goal);
    }

    public static Component tokenProgress(int progress, int threshold) {
        return Component.translatable("hud.skyblock.border.token_progress", progress, threshold);
    }

    public static Component tokenInfo() {
        return Component.translatable("hud.skyblock.border.token_info");
    }
}
