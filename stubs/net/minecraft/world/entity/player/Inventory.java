// Stand-in for Minecraft's Inventory (stand-in host, see README): 36 main slots (0-8 the hotbar), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public static final int INVENTORY_SIZE = 36;
	public static final int SLOT_OFFHAND = 40;
	private final ItemStack[] items = new ItemStack[41];
	public final Player player;
	private int selected;
	private int changes;

	public Inventory(Player player) {
		this.player = player;
		Arrays.fill(items, ItemStack.EMPTY);
	}

	public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
	public int getSelectedSlot() { return selected; }
	public void setSelectedSlot(int slot) { if (isHotbarSlot(slot)) selected = slot; }
	public ItemStack getSelectedItem() { return items[selected]; }
	public ItemStack getOffhand() { return items[SLOT_OFFHAND]; }

	@Override public int getContainerSize() { return items.length; }
	@Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
	@Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < items.length) { items[slot] = stack; setChanged(); } }
	@Override public void setChanged() { changes++; }

	public int getFreeSlot() {
		for (int i = 0; i < INVENTORY_SIZE; i++) if (items[i].isEmpty()) return i;
		return -1;
	}

	/** Puts the stack into the inventory, merging into matching stacks first; the stack keeps what did not fit. */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) return false;
		int before = stack.getCount();
		int[] order = new int[INVENTORY_SIZE + 2];
		order[0] = selected;
		order[1] = SLOT_OFFHAND;
		for (int i = 0; i < INVENTORY_SIZE; i++) order[i + 2] = i;
		for (int slot : order) {
			ItemStack present = items[slot];
			if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < present.getMaxStackSize()) {
				int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
				present.grow(moved);
				stack.shrink(moved);
				if (stack.isEmpty()) break;
			}
		}
		while (!stack.isEmpty()) {
			int free = getFreeSlot();
			if (free < 0) break;
			items[free] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
		}
		if (stack.getCount() != before) setChanged();
		// Leftovers stay in the stack for any player here; Minecraft empties the stack and reports
		// success for a player with infinite materials.
		return stack.getCount() < before;
	}

	/** Adds the stack, dropping at the player's feet whatever does not fit. */
	public void placeItemBackInInventory(ItemStack stack) {
		add(stack);
		if (!stack.isEmpty()) player.drop(stack, false);
	}

	public boolean contains(ItemStack stack) {
		for (ItemStack present : items) if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) return true;
		return false;
	}

	public void dropAll() {
		for (int i = 0; i < items.length; i++) {
			if (!items[i].isEmpty()) {
				player.drop(items[i], true);
				items[i] = ItemStack.EMPTY;
			}
		}
		setChanged();
	}

	public void replaceWith(Inventory other) {
		for (int i = 0; i < items.length; i++) items[i] = other.items[i].copy();
		selected = other.selected;
	}
}
