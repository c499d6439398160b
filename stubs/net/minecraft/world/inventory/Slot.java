// Stand-in for Minecraft's Slot (stand-in host, see README): one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
	public final Container container;
	private final int slot;
	public int index;
	public final int x;
	public final int y;

	public Slot(Container container, int slot, int x, int y) {
		this.container = container;
		this.slot = slot;
		this.x = x;
		this.y = y;
	}

	public ItemStack getItem() { return container.getItem(slot); }
	public boolean hasItem() { return !getItem().isEmpty(); }
	public void set(ItemStack stack) { container.setItem(slot, stack); setChanged(); }
	public void setChanged() { container.setChanged(); }
	public ItemStack remove(int amount) { return container.removeItem(slot, amount); }

	/** Whether the player may take the item out of this slot. */
	public boolean mayPickup(Player player) { return true; }

	/** Called once the player has taken the stack out. */
	public void onTake(Player player, ItemStack stack) { setChanged(); }

	/** Takes up to count items if the player may pick them up; runs onTake. Empty when refused. */
	public ItemStack safeTake(int count, int decrement, Player player) {
		if (!mayPickup(player) || !hasItem()) return ItemStack.EMPTY;
		ItemStack taken = remove(Math.min(count, decrement));
		if (taken.isEmpty()) return ItemStack.EMPTY;
		onTake(player, taken);
		return taken;
	}
}
