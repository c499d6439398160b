/*
 * Resets the ultra hardcore choice for the next world to off whenever the create-world game tab is
 * built. It then finds the tab's game mode cycle button and hands it to the ultra hardcore button
 * state. A listener added to the screen's UI state asks that state to refresh the button after
 * each UI state change.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.uhc.UltraHardcoreGameModeButtonState;
import com.norvenor.skyblock.uhc.UltraHardcoreSelectionStore;

import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.worldselection.CreateWorldScreen$GameTab")
public final class CreateWorldScreenGameTabMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void worldly$registerUltraHardcoreGameMode(CreateWorldScreen createWorldScreen, CallbackInfo ci) {
        UltraHardcoreSelectionStore.setSelectedForNextWorld(false);
        GridLayout gameTabLayout = ((GridLayoutTabAccessor) (Object) this).skyblock$layout();
        // This is a one-element array because the lambda can only capture effectively final
        // locals. It stops any later 210-wide cycle button from being registered a second time.
        boolean[] registered = {false};
        // The first 210-wide cycle button in the game tab is the game mode selector
        gameTabLayout.visitChildren(child -> {
            if (!registered[0] && child instanceof CycleButton<?> cycleButton && cycleButton.getWidth() == 210) {
                registered[0] = true;
                UltraHardcoreGameModeButtonState.register(cycleButton, createWorldScreen);
                createWorldScreen.getUiState().addListener(uiState -> UltraHardcoreGameModeButtonState.refresh(cycleButton));
            }
        });
    }
}
