// Stand-in for Minecraft's Display entities (stand-in host, see README).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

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

		public ItemStack getItemStack() { return item; }
		public void setItemStack(ItemStack stack) { item = stack; }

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
		private BlockState state;

		public BlockDisplay(EntityType<?> type, Level level) {
			super(type, level);
		}

		public BlockState getBlockState() { return state; }
		public void setBlockState(BlockState state) { this.state = state; }
	}

	/** Shows a line of text. */
	public static class TextDisplay extends Display {
		private net.minecraft.network.chat.Component text = net.minecraft.network.chat.Component.empty();

		public TextDisplay(EntityType<?> type, Level level) {
			super(type, level);
		}

		public net.minecraft.network.chat.Component getText() { return text; }
		public void setText(net.minecraft.network.chat.Component text) { this.text = text; }
	}
}
