/*
 * Adds a delete-selection checkbox to each deletable world entry in the world list. It draws a
 * 12-pixel box 2 pixels in from the entry's content corner, and a left click inside that box
 * toggles the entry's level id in the shared selection state. Drawing reads that state each time
 * the entry is drawn, so a toggle shows on the next render. Entries that can't be deleted get
 * neither the box nor the click handling.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.gui.WorldSelectionDeleteState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldSelectionList.WorldListEntry.class)
public abstract class WorldListEntrySelectionMixin extends WorldSelectionList.Entry {
    @Unique
    private static final int SKYBLOCK_CHECKBOX_SIZE = 12;

    @Unique
    private static final int SKYBLOCK_CHECKBOX_MARGIN = 2;

    @Inject(method = "extractContent", at = @At("TAIL"))
    private void skyblock$drawSelectionCheckbox(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            boolean hovered,
            float partialTick,
            CallbackInfo ci
    ) {
        LevelSummary summary = getLevelSummary();
        if (!summary.canDelete()) {
            return;
        }

        int x = getContentX() + SKYBLOCK_CHECKBOX_MARGIN;
        int y = getContentY() + SKYBLOCK_CHECKBOX_MARGIN;
        // Both colours and the x mark below depend only on this flag.
        boolean selected = WorldSelectionDeleteState.isSelected(summary.getLevelId());
        int fill = selected ? 0xDD2CC36B : 0xCC000000;
        int outline = selected ? 0xFFFFFFFF : 0xDDFFFFFF;

        graphics.fill(x, y, x + SKYBLOCK_CHECKBOX_SIZE, y + SKYBLOCK_CHECKBOX_SIZE, fill);
        graphics.outline(x, y, SKYBLOCK_CHECKBOX_SIZE, SKYBLOCK_CHECKBOX_SIZE, outline);

        if (selected) {
            // The x glyph is drawn 3 pixels right and 1 pixel down from the box corner, inside the
            // 12-pixel box.
            graphics.text(
                    Minecraft.getInstance().font,
                    Component.literal("x"),
                    x + 3,
                    y + 1,
                    0xFFFFFFFF,
                    true
            );
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void skyblock$toggleSelectionCheckbox(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        LevelSummary summary = getLevelSummary();
        // Only left clicks (button 0) on deletable entries are handled here; all other clicks fall
        // through to the entry's own handling.
        if (!summary.canDelete() || event.button() != 0) {
            return;
        }

        int x = (int) event.x() - getContentX();
        int y = (int) event.y() - getContentY();
        // The hit test uses entry-local coordinates truncated to int and is inclusive at both
        // ends, so 2 to 14 counts on each axis. A click at content x + 14 is inside, while x + 15
        // is not.
        if (x < SKYBLOCK_CHECKBOX_MARGIN
                || x > SKYBLOCK_CHECKBOX_MARGIN + SKYBLOCK_CHECKBOX_SIZE
                || y < SKYBLOCK_CHECKBOX_MARGIN
                || y > SKYBLOCK_CHECKBOX_MARGIN + SKYBLOCK_CHECKBOX_SIZE) {
            return;
        }

        WorldSelectionDeleteState.toggle(summary.getLevelId());
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F)
        );
        // Setting the return value cancels the method, so the rest of the entry's own click
        // handling is skipped.
        cir.setReturnValue(true);
    }
}
