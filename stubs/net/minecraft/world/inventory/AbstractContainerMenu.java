// Stand-in for Minecraft's AbstractContainerMenu (stand-in host, see README): the slots a player has open.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final List<Slot> slots = new ArrayList<>();
	private int broadcasts;

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	public Slot getSlot(int index) { return slots.get(index); }

	/** Sends the slot contents to the client (the stand-in counts the syncs). */
	public void broadcastChanges() { broadcasts++; }

	/** A shift-click on a slot: its whole stack goes into the player's inventory, if the slot lets the player take it. */
	public ItemStack quickMoveFromSlot(int index, Player player) {
		Slot slot = slots.get(index);
		ItemStack taken = slot.safeTake(slot.getItem().getCount(), slot.getItem().getCount(), player);
		if (!taken.isEmpty()) player.getInventory().placeItemBackInInventory(taken);
		return taken;
	}
}
