/*
 * Once the create-world screen finishes method_25426, queues a client task that opens the Worldly
 * picker over it.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.gui.WorldlyLiteWorldTypeAutoOpen;
import com.norvenor.skyblock.client.gui.WorldlyLiteWorldTypeScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_525;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_525.class)
public abstract class WorldlyLiteCreateWorldScreenMixin {
	@Inject(method = "method_25426", at = @At("RETURN"))
	private void worldly$openLiteWorldTypeGuiOnInit(CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		class_525 screen = (class_525)(Object)this;
		// The check runs later, on the client's task queue. It opens the picker only if this
		// screen is still current and not yet marked, so a later init of the same screen does not
		// open it again.
		client.execute(() -> {
			if (client.field_1755 == screen && WorldlyLiteWorldTypeAutoOpen.markOpened(screen)) {
				client.method_1507(new WorldlyLiteWorldTypeScreen(screen));
			}
		});
	}
}
