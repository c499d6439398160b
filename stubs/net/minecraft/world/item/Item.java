// Stand-in for Minecraft's Item (stand-in host, see README).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
	/** Block items by their block, filled as BlockItems are made. */
	static final Map<Block, Item> BY_BLOCK = new HashMap<>();
	private final ResourceKey<Item> key;
	private final int maxStackSize;
	private final int maxDamage;
	private final String descriptionId;

	public Item(Properties properties) {
		this.key = properties.id;
		this.maxDamage = properties.maxDamage;
		this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
		this.descriptionId = properties.descriptionId != null ? properties.descriptionId
				: key == null ? "item.unregistered" : "item." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
	}

	@Override public Item asItem() { return this; }
	public ItemStack getDefaultInstance() { return new ItemStack(this); }
	public int getDefaultMaxStackSize() { return maxStackSize; }
	public int getMaxDamage() { return maxDamage; }
	public Component getName(ItemStack stack) { return Component.translatable(descriptionId); }
	public Component getName() { return Component.translatable(descriptionId); }

	@SuppressWarnings("deprecation")
	public Holder.Reference<Item> builtInRegistryHolder() {
		// Minecraft's Item gets its intrusive registry holder when it is constructed. This stub
		// instead looks the holder up by the item's registry key, and it throws
		// IllegalStateException for an item that has not been registered.
		return BuiltInRegistries.ITEM.getResourceKey(this).flatMap(BuiltInRegistries.ITEM::get).orElseThrow(() -> new IllegalStateException("Unregistered item " + this));
	}

	/** Using the item in the air: plain items do nothing. */
	public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

	@Override
	public String toString() { return key == null ? "unregistered item" : key.identifier().toString(); }

	/** How an item is built: its id, stack size and durability. */
	public static class Properties {
		ResourceKey<Item> id;
		int maxStackSize = 64;
		int maxDamage;
		String descriptionId;

		public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
		public Properties stacksTo(int size) { this.maxStackSize = size; return this; }
		public Properties durability(int damage) { this.maxDamage = damage; return this; }
		Properties useBlockDescriptionPrefix() {
			if (id != null) descriptionId = "block." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
			return this;
		}
	}
}
