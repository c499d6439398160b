/*
 * Runs after a fishing hook is reeled in. When the retrieve call returns a positive value, the
 * hook's player owner is passed to BorderChallengeController.afterFishing.
 */
package com.norvenor.skyblock.mixin;

import com.norvenor.skyblock.border.BorderChallengeController;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FishingHook.class)
public abstract class FishingHookRetrieveMixin {
	@Inject(method = "retrieve", at = @At("RETURN"))
	private void skyblock$expandFishBorderOnSuccessfulCatch(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
		// A return of zero or less means nothing counted as caught, so the border is left alone.
		if (cir.getReturnValue() <= 0) {
			return;
		}

		FishingHook hook = (FishingHook) (Object) this;
		Player owner = hook.getPlayerOwner();
		// Only a server player in a server level is handled, so client-side hooks and hooks
		// without an owner do nothing.
		if (owner instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
			BorderChallengeController.afterFishing(level, player);
		}
	}
}
