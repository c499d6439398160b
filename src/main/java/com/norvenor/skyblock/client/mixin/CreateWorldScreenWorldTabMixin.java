/*
 * Reworks the create-world world tab. After the tab is built, it removes the first two entries of
 * the tab's grid layout and places a world type book widget spanning two columns in row zero. When
 * the chosen preset maps to a customizable template, the preset editor button opens a template
 * builder screen instead of the vanilla editor. The screen captured at construction is stored so
 * the later editor hook can read the selected world type; if that field or the world type is null,
 * the vanilla editor handling proceeds.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.client.gui.TemplateBuilderScreen;
import com.norvenor.skyblock.client.gui.WorldTypeBookWidget;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.worldselection.CreateWorldScreen$WorldTab")
public final class CreateWorldScreenWorldTabMixin {
    @Unique
    private CreateWorldScreen skyblock$createWorldScreen;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void skyblock$replaceWorldTypeControls(CreateWorldScreen createWorldScreen, CallbackInfo ci) {
        this.skyblock$createWorldScreen = createWorldScreen;
        GridLayout worldTabLayout = ((GridLayoutTabAccessor) (Object) this).skyblock$layout();
        List<?> children = ((GridLayoutAccessor) worldTabLayout).skyblock$children();
        // Drop the first two layout children so the book widget can take their place
        if (children.size() >= 2) {
            // Index 1 is removed before index 0, so the second removal doesn't land on a child
            // that has shifted down.
            children.remove(1);
            children.remove(0);
        }

        worldTabLayout.addChild(new WorldTypeBookWidget(createWorldScreen, 310, 98), 0, 0, 1, 2);
    }

    @Inject(method = "openPresetEditor", at = @At("HEAD"), cancellable = true)
    private void skyblock$openTemplatePresetEditor(CallbackInfo ci) {
        if (this.skyblock$createWorldScreen == null) {
            return;
        }

        WorldCreationUiState.WorldTypeEntry worldType = this.skyblock$createWorldScreen.getUiState().getWorldType();
        if (worldType == null) {
            return;
        }

        worldType.preset().unwrapKey()
                .flatMap(WorldgenTemplatePresets::customizableTemplateFor)
                .ifPresent(template -> {
                    ClientCompat.setScreen(Minecraft.getInstance(), new TemplateBuilderScreen(this.skyblock$createWorldScreen, template));
                    // The call is cancelled only when a template screen was actually opened;
                    // otherwise the original method runs.
                    ci.cancel();
                });
    }
}
