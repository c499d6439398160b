/*
 * Blocks taking items out of crafting result slots while ChallengeRuleController.noCraftingActive
 * holds for the player, and shows a red overlay message instead.
 */
package com.norvenor.skyblock.mixin;

import com.norvenor.skyblock.challenge.ChallengeRuleController;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
abstract class NoCraftingResultSlotMixin {
	@Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
	private void worldly$blockNoCraftingPickup(final Player player, final CallbackInfoReturnable<Boolean> cir) {
		// The mixin targets Slot, so the instanceof check confines the block to ResultSlot and
		// leaves every other slot untouched.
		if ((Object) this instanceof ResultSlot && ChallengeRuleController.noCraftingActive(player)) {
			player.sendOverlayMessage(
					Component.translatable("hud.worldly.no_crafting.blocked").withStyle(ChatFormatting.RED)
			);
			// Setting the return value at HEAD skips the original mayPickup.
			cir.setReturnValue(false);
		}
	}
}
