// Stand-in for Minecraft's Display entities (stand-in host, see README).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
	protected Display(EntityType<?> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	@Override
	public void tick() {
		tickCount++;
	}

	/** Shows one item stack. */
	public static class ItemDisplay extends Display {
		private ItemStack item = ItemStack.EMPTY;

		public ItemDisplay(EntityType<?> type, Level level) {
			super(type, level);
		}

		public SlotAccess getSlot(int slot) {
			if (slot != 0) return SlotAccess.NULL;
			return new SlotAccess() {
				public ItemStack get() { return item; }
				public boolean set(ItemStack stack) { item = stack; return true; }
			};
		}
	}

	/** Shows one block state. */
	public static class BlockDisplay extends Display {
		public BlockDisplay(EntityType<?> type, Level level) {
			super(type, level);
		}
	}

	/** Shows a line of text. */
	public static class TextDisplay extends Display {
		public TextDisplay(EntityType<?> type, Level level) {
			super(type, level);
		}
	}
}
