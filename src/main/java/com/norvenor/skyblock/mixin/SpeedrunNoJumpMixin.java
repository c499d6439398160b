/*
 * Intercepts every living entity's jump. For players it first reports the jump to
 * SimonSaysController, then cancels the jump when SpeedrunToObjectController.handleSpeedrunJump
 * returns true.
 */
package com.norvenor.skyblock.mixin;

import com.norvenor.skyblock.simon.SimonSaysController;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class SpeedrunNoJumpMixin {
	@Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
	private void worldly$blockSpeedrunNoJumpModifier(CallbackInfo ci) {
		LivingEntity entity = (LivingEntity) (Object) this;
		if (entity instanceof Player player) {
			// This call comes before the cancel check, so jump attempts are reported even when the
			// jump is then blocked.
			SimonSaysController.onJump(player);
			if (SpeedrunToObjectController.handleSpeedrunJump(player.level(), player)) {
				ci.cancel();
			}
		}
	}
}
