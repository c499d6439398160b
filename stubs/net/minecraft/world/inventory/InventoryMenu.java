// Stand-in for Minecraft's InventoryMenu (stand-in host, see README): the player's own menu with its 2x2 crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
	public static final int RESULT_SLOT = 0;
	public final SimpleContainer craftSlots = new SimpleContainer(4);
	public final SimpleContainer resultSlots = new SimpleContainer(1);

	public InventoryMenu(Inventory inventory, Player owner) {
		addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
		for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + (i % 2) * 18, 18 + (i / 2) * 18));
		for (int i = 0; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
	}
}
