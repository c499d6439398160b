/*
 * Acts as a second guard on ResultSlot: if a take still reaches onTake while the no-crafting rule
 * is active, the taken stack is emptied and the method's own body is skipped.
 */
package com.norvenor.skyblock.mixin;

import com.norvenor.skyblock.challenge.ChallengeRuleController;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ResultSlot.class)
abstract class NoCraftingResultSlotTakeMixin {
	@Inject(method = "onTake", at = @At("HEAD"), cancellable = true)
	private void worldly$blockNoCraftingTake(final Player player, final ItemStack stack, final CallbackInfo ci) {
		if (ChallengeRuleController.noCraftingActive(player)) {
			// A count of zero makes the stack empty, so the player receives nothing.
			stack.setCount(0);
			ci.cancel();
		}
	}
}
