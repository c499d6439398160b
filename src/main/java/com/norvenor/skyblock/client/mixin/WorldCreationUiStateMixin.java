/*
 * Keeps the active template in the selection store in step with the world type chosen on the
 * create-world screen. Each world type change either activates the template tied to the preset's
 * key or clears the active template when nothing is activated. The preset editor hook only fills
 * in when vanilla returned no editor and a world type is set, so existing editors keep priority.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.client.gui.TemplateBuilderScreen;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldCreationUiState.class)
public abstract class WorldCreationUiStateMixin {
    @Shadow
    public abstract WorldCreationUiState.WorldTypeEntry getWorldType();

    @Inject(method = "setWorldType", at = @At("TAIL"))
    private void worldly$activateTemplateWhenPresetChanges(WorldCreationUiState.WorldTypeEntry worldType, CallbackInfo ci) {
        if (worldType == null) {
            TemplateSelectionStore.clearActive();
            return;
        }

        // A preset without a key, or a key whose activation returns false, ends as false and falls
        // through to clearing.
        boolean activated = worldType.preset().unwrapKey()
                .map(WorldgenTemplatePresets::activateTemplateFor)
                .orElse(false);
        if (!activated) {
            TemplateSelectionStore.clearActive();
        }
    }

    @Inject(method = "getPresetEditor", at = @At("RETURN"), cancellable = true)
    private void skyblock$getTemplatePresetEditor(CallbackInfoReturnable<PresetEditor> cir) {
        if (cir.getReturnValue() != null || this.getWorldType() == null) {
            return;
        }

        this.getWorldType().preset().unwrapKey()
                .flatMap(WorldgenTemplatePresets::customizableTemplateFor)
                .<PresetEditor>map(template -> new PresetEditor() {
                    @Override
                    public Screen createEditScreen(CreateWorldScreen screen, WorldCreationContext context) {
                        // Each call builds a fresh builder screen over the given create screen for
                        // the template found when the editor was supplied.
                        return new TemplateBuilderScreen(screen, template);
                    }
                })
                .ifPresent(cir::setReturnValue);
    }
}
