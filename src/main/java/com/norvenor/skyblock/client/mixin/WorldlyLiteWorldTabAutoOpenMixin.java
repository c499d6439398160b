/*
 * After the tab navigation widget switches tabs through method_48987, opens the Worldly picker
 * when a create-world screen is showing and the chosen tab's class name ends in "$WorldTab".
 * Choosing any other tab clears that screen's mark, so going back to the world tab opens the
 * picker again. The mark is shared with the init mixin, so the two do not both open it.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.gui.WorldlyLiteWorldTypeAutoOpen;
import com.norvenor.skyblock.client.gui.WorldlyLiteWorldTypeScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_8087;
import net.minecraft.class_8089;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_8089.class)
public abstract class WorldlyLiteWorldTabAutoOpenMixin {
	@Inject(method = "method_48987", at = @At("RETURN"))
	private void worldly$openLiteWorldTypeGui(int index, boolean playClickSound, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		class_437 screen = client.field_1755;
		// The mark is keyed on the create-world screen, so nothing happens under any other screen.
		if (!(screen instanceof class_525 createWorldScreen)) {
			return;
		}

		class_8089 navigationWidget = (class_8089)(Object)this;
		// An index outside the tab list ends quietly instead of failing in get.
		if (index < 0 || index >= navigationWidget.method_71284().size()) {
			return;
		}

		class_8087 tab = navigationWidget.method_71284().get(index);
		// Only the world tab triggers the picker; switching elsewhere allows it to open again later.
		if (!tab.getClass().getName().endsWith("$WorldTab")) {
			WorldlyLiteWorldTypeAutoOpen.reset(createWorldScreen);
			return;
		}

		if (WorldlyLiteWorldTypeAutoOpen.markOpened(createWorldScreen)) {
			client.method_1507(new WorldlyLiteWorldTypeScreen(createWorldScreen));
		}
	}
}
