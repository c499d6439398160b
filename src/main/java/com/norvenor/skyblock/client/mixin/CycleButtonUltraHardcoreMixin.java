/*
 * Lets the ultra hardcore button state intercept presses on any cycle button. When its handler
 * reports that it handled the press, the vanilla cycling is cancelled; otherwise the button cycles
 * normally.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.uhc.UltraHardcoreGameModeButtonState;

import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.input.InputWithModifiers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CycleButton.class)
public final class CycleButtonUltraHardcoreMixin {
    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void worldly$cycleUltraHardcoreGameMode(InputWithModifiers input, CallbackInfo ci) {
        if (UltraHardcoreGameModeButtonState.handlePress((CycleButton<?>) (Object) this, input)) {
            ci.cancel();
        }
    }
}
