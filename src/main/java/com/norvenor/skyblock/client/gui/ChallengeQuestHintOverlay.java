/*
 * Draws a small badge with a writable book and the letter "R" after the vanilla boss bar. It draws
 * only while the GUI is visible, a player and level exist, no screen is open, and the client can
 * send ChallengeQuestRequestPayload. WorldlyHudPlacement supplies the position, scale, visibility
 * and an opacity under the "challenge_hint" key. The badge fills and the letter are drawn with
 * that opacity, while the book item is drawn without it.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.quest.ChallengeQuestRequestPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class ChallengeQuestHintOverlay {
    /**
     * Key under which the badge is attached to Fabric's HUD registry.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("worldly", "challenge_quest_hint");

    private ChallengeQuestHintOverlay() {
    }

    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, ID, (graphics, deltaTracker) -> render(graphics));
    }

    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // canSend is false when the connected server has not declared it can receive the quest
        // request payload, which hides the badge.
        if (ClientCompat.hideGui(minecraft) || minecraft.player == null || minecraft.level == null || ClientCompat.currentScreen(minecraft) != null || !ClientPlayNetworking.canSend(ChallengeQuestRequestPayload.TYPE)) {
            return;
        }

        // Fixed 38 x 34 badge; the placement is resolved for this unscaled size.
        int width = 38;
        int height = 34;
        WorldlyHudPlacement.Placement placement = WorldlyHudPlacement.resolve(graphics, "challenge_hint", width, height);
        if (!placement.enabled()) {
            return;
        }
        // Coordinates are local because the pose translation below already holds the placement
        // offset.
        int x = 0;
        int y = 0;
        ItemStack book = new ItemStack(CompatItems.WRITABLE_BOOK);
        graphics.pose().pushMatrix();
        graphics.pose().translate(placement.x(), placement.y());
        graphics.pose().scale((float) placement.scale(), (float) placement.scale());
        drawBadge(graphics, x, y, width, height, placement.opacity());
        // Puts the 16-pixel book near the horizontal centre of the 38-wide badge, with the letter
        // below it at y 22.
        graphics.fakeItem(book, x + 12, y + 5);
        graphics.text(minecraft.font, Component.literal("R"), x + 18, y + 22, WorldlyHudPlacement.withOpacity(0xFFFFE36E, placement.opacity()), true);
        graphics.pose().popMatrix();
    }

    private static void drawBadge(GuiGraphicsExtractor graphics, int x, int y, int width, int height, double opacity) {
        // Uses the same layered slot look as the border HUD item slots, stretched to the badge
        // size, with every colour passed through withOpacity. Fill order matters because later
        // fills cover earlier ones.
        graphics.fill(x + 3, y + 4, x + width + 4, y + height + 5, WorldlyHudPlacement.withOpacity(0x66000000, opacity));
        graphics.fill(x, y, x + width, y + height, WorldlyHudPlacement.withOpacity(0xFFFFFFFF, opacity));
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, WorldlyHudPlacement.withOpacity(0xFFEAF7FF, opacity));
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, WorldlyHudPlacement.withOpacity(0xDD1D2328, opacity));
        graphics.fill(x + 3, y + 3, x + width - 3, y + 5, WorldlyHudPlacement.withOpacity(0x88FFFFFF, opacity));
        graphics.fill(x + 3, y + 3, x + 5, y + height - 3, WorldlyHudPlacement.withOpacity(0x88FFFFFF, opacity));
        graphics.fill(x + width - 5, y + 5, x + width - 3, y + height - 3, WorldlyHudPlacement.withOpacity(0xAA6D7A84, opacity));
        graphics.fill(x + 5, y + height - 5, x + width - 3, y + height - 3, WorldlyHudPlacement.withOpacity(0xAA6D7A84, opacity));
    }
}
