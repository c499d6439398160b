// Stand-in for Minecraft's ChestBlockEntity (stand-in host, see README): 27 item slots.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity {
	public static final int SIZE = 27;

	private final List<ItemStack> items = new ArrayList<>();

	public ChestBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
		for (int i = 0; i < SIZE; i++) items.add(ItemStack.EMPTY);
	}

	/**
	 * Out-of-range slots read as empty and writes to them are dropped, where Minecraft's item list
	 * would throw.
	 */
	public ItemStack getItem(int slot) { return slot >= 0 && slot < SIZE ? items.get(slot) : ItemStack.EMPTY; }

	public void setItem(int slot, ItemStack stack) {
		if (slot >= 0 && slot < SIZE) {
			items.set(slot, stack);
			setChanged();
		}
	}

	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	public void clearContent() {
		for (int i = 0; i < SIZE; i++) items.set(i, ItemStack.EMPTY);
	}

	/** "Items": [{Slot, id, count}] for the filled slots. */
	@Override
	protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
		ListTag list = new ListTag();
		for (int i = 0; i < SIZE; i++) {
			ItemStack stack = items.get(i);
			if (stack.isEmpty()) continue;
			CompoundTag entry = new CompoundTag();
			entry.putByte("Slot", (byte) i);
			entry.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
			// Only id and count are kept, so item components do not round-trip; Minecraft saves
			// each stack through the item stack codec.
			entry.putInt("count", stack.getCount());
			list.add(entry);
		}
		tag.put("Items", list);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
		clearContent();
		for (Tag element : tag.getListOrEmpty("Items")) {
			if (!(element instanceof CompoundTag entry)) continue;
			int slot = entry.getByte("Slot").orElse((byte) -1) & 255;
			Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.getStringOr("id", "minecraft:air")));
			if (item != null && slot < SIZE) items.set(slot, new ItemStack(item, entry.getIntOr("count", 1)));
		}
	}
}
