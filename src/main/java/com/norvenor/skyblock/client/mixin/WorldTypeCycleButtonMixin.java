/*
 * Intercepts mouse clicks on every AbstractWidget. When the click lands on the create-world
 * screen's world type cycle button, it opens a WorldTypeMenuScreen for that screen instead of
 * cycling. It injects at the head of mouseClicked and cancels with true, so the button's own click
 * handling never runs.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.client.gui.WorldTypeMenuScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractWidget.class)
public abstract class WorldTypeCycleButtonMixin {
    /**
     * cancellable = true is required for the setReturnValue call below, which Mixin would
     * otherwise reject.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void skyblock$openWorldTypeMenu(
            MouseButtonEvent event,
            boolean doubleClick,
            CallbackInfoReturnable<Boolean> cir) {
        AbstractWidget widget = (AbstractWidget) (Object) this;
        Screen screen = ClientCompat.currentScreen(Minecraft.getInstance());
        // The button is recognised by its current value being a WorldTypeEntry rather than by its
        // label. Inactive, hidden or missed buttons, and clicks on any other screen, fall through
        // to normal handling.
        if (!(screen instanceof CreateWorldScreen createWorldScreen)
                || !(widget instanceof CycleButton<?> cycleButton)
                || !(cycleButton.getValue() instanceof WorldCreationUiState.WorldTypeEntry)
                || !widget.active
                || !widget.visible
                || !widget.isMouseOver(event.x(), event.y())) {
            return;
        }

        ClientCompat.setScreen(Minecraft.getInstance(), new WorldTypeMenuScreen(createWorldScreen));
        // Setting true reports the click as consumed and skips the rest of the original
        // mouseClicked.
        cir.setReturnValue(true);
    }
}
