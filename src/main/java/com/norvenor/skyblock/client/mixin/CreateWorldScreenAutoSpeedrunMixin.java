/*
 * Hooks the world creation screen so that a pending speedrun replay can fill in the screen and
 * then create the world on its own. Every call to the screen's create step first records in the
 * template selection store that world creation was confirmed. The invoker exposes that create step
 * so the init hook can trigger it.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.gui.SpeedrunAutoCreateWorld;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreateWorldScreen.class)
public abstract class CreateWorldScreenAutoSpeedrunMixin {
    @Inject(method = "init", at = @At("TAIL"))
    private void worldly$autoCreateSpeedrunReplay(CallbackInfo ci) {
        CreateWorldScreen screen = (CreateWorldScreen) (Object) this;
        if (SpeedrunAutoCreateWorld.applyIfPending(screen)) {
            // Going through the invoker runs the real create method, so the head hook below still
            // marks the creation as confirmed.
            Minecraft.getInstance().execute(this::worldly$onCreate);
        }
    }

    @Inject(method = "onCreate", at = @At("HEAD"))
    private void worldly$markConfirmedWorldCreation(CallbackInfo ci) {
        TemplateSelectionStore.markWorldCreationConfirmed();
    }

    @Invoker("onCreate")
    protected abstract void worldly$onCreate();
}
