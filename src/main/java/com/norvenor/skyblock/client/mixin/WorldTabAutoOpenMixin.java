/*
 * Hooks the end of TabNavigationBar.selectTab so that, while a CreateWorldScreen is showing,
 * picking its world tab calls WorldTypeGridAutoOpen.request for that screen and picking any other
 * tab calls WorldTypeGridAutoOpen.reset. Tab bars on other screens are left alone.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.client.gui.WorldTypeGridAutoOpen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TabNavigationBar.class)
public abstract class WorldTabAutoOpenMixin {
    /**
     * Injected at RETURN, so this runs only after the original selectTab body has finished.
     */
    @Inject(method = "selectTab", at = @At("RETURN"))
    private void skyblock$openWorldTypeGridOnWorldTab(int index, boolean playClickSound, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = ClientCompat.currentScreen(minecraft);
        if (!(screen instanceof CreateWorldScreen createWorldScreen)) {
            return;
        }

        TabNavigationBar navigationBar = (TabNavigationBar) (Object) this;
        // An index outside the tab list, such as -1, makes neither call, so no request or reset
        // happens.
        if (index < 0 || index >= navigationBar.getTabs().size()) {
            return;
        }

        // The world tab is an inner class of CreateWorldScreen, so it is recognised by its class name.
        Tab tab = navigationBar.getTabs().get(index);
        if (!tab.getClass().getName().endsWith("$WorldTab")) {
            // Any other tab on the create-world screen calls reset for that screen instead of
            // request.
            WorldTypeGridAutoOpen.reset(createWorldScreen);
            return;
        }

        WorldTypeGridAutoOpen.request(createWorldScreen);
    }
}
