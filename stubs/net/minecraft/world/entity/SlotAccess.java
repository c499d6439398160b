// Stand-in for Minecraft's SlotAccess (stand-in host, see README): a get/set view of one item slot.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
	SlotAccess NULL = new SlotAccess() {
		public ItemStack get() { return ItemStack.EMPTY; }
		public boolean set(ItemStack stack) { return false; }
	};

	ItemStack get();

	boolean set(ItemStack stack);
}
