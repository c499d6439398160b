/*
 * Turns off totem death protection while UltraHardcoreController reports the entity's level as
 * active. The check is per level, not per player.
 */
package com.norvenor.skyblock.mixin;

import com.norvenor.skyblock.uhc.UltraHardcoreController;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class UltraHardcoreNoTotemMixin {
	@Inject(method = "checkTotemDeathProtection", at = @At("HEAD"), cancellable = true)
	private void worldly$disableTotemsInUltraHardcore(DamageSource damageSource, CallbackInfoReturnable<Boolean> cir) {
		LivingEntity entity = (LivingEntity) (Object) this;
		// This applies to every living entity in that level, mobs included. Returning false at
		// HEAD skips the original method, so no totem is used and the death goes ahead.
		if (UltraHardcoreController.active(entity.level())) {
			cir.setReturnValue(false);
		}
	}
}
