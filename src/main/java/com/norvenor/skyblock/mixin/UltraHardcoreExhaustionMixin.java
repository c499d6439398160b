package com.norvenor.skyblock.mixin;

import com.norvenor.skyblock.uhc.UltraHardcoreController;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Scales every food exhaustion amount a player receives by
 * UltraHardcoreController.exhaustionMultiplier.
 */
@Mixin(Player.class)
public abstract class UltraHardcoreExhaustionMixin {
	@ModifyVariable(method = "causeFoodExhaustion", at = @At("HEAD"), argsOnly = true)
	private float worldly$tripleExhaustionInUltraHardcore(float exhaustion) {
		Player player = (Player) (Object) this;
		// With a multiplier of 3, an exhaustion of 0.1 becomes 0.3. A multiplier of 1 leaves it
		// unchanged.
		return exhaustion * UltraHardcoreController.exhaustionMultiplier(player);
	}
}
