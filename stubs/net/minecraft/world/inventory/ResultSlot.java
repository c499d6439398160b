// Stand-in for Minecraft's ResultSlot (stand-in host, see README): the crafting output slot; taking from it uses up one of each ingredient.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
	private final Container craftSlots;
	private final Player player;

	public ResultSlot(Player player, Container craftSlots, Container container, int slot, int x, int y) {
		super(container, slot, x, y);
		this.player = player;
		this.craftSlots = craftSlots;
	}

	@Override
	public void onTake(Player player, ItemStack stack) {
		for (int i = 0; i < craftSlots.getContainerSize(); i++) {
			if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
		}
		super.onTake(player, stack);
	}
}
