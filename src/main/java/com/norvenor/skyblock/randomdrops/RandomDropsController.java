/*
 * Replaces each non-empty stack in a loot table's drops with an item from the item registry,
 * whenever the "random_drops" template is active or the runtime flag is on. register hooks
 * Fabric's MODIFY_DROPS event and rewrites the builder slot by slot through randomStack, which
 * asks replacementItem for the new item. In STABLE_PER_ITEM mode the source item's id and the
 * world seed fix the choice; in any other mode each drop draws from the loot context's random. The
 * candidate list is built lazily from the registry, minus air, and cached in a volatile field that
 * every event shares.
 */
package com.norvenor.skyblock.randomdrops;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;
import java.util.SplittableRandom;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RandomDropsController {
	private static volatile boolean runtimeEnabled;
	private static volatile WorldTemplate.RandomDropsMode runtimeMode = WorldTemplate.RandomDropsMode.STABLE_PER_ITEM;
	private static volatile List<Item> randomItems;

	private RandomDropsController() {
	}

	public static void register() {
		LootTableEvents.MODIFY_DROPS.register((dispatcher, lootContext, builder) -> {
			List<Item> availableItems = randomItems();
			// The template and the runtime flag are alternatives, so either one turns replacement
			// on. Empty drops or an empty candidate list leave the builder untouched, which also
			// keeps the later list lookups from indexing an empty list.
			if ((!TemplateSelectionStore.isActive("random_drops") && !runtimeEnabled) || builder.isEmpty() || availableItems.isEmpty()) {
				return;
			}

			RandomSource random = lootContext.getRandom();
			WorldTemplate.RandomDropsMode mode = activeMode();
			for (int index = 0; index < builder.size(); index++) {
				ItemStack original = builder.get(index);
				if (original.isEmpty()) {
					continue;
				}
				builder.set(index, randomStack(mode, availableItems, random, lootContext.getLevel().getSeed(), original));
			}
		});
	}

	/**
	 * Enabling always resets the mode to STABLE_PER_ITEM, while disabling keeps whatever mode was
	 * set. The method returns true in every case.
	 */
	public static boolean setRuntimeEnabled(boolean enabled) {
		runtimeEnabled = enabled;
		if (enabled) {
			runtimeMode = WorldTemplate.RandomDropsMode.STABLE_PER_ITEM;
		}
		return true;
	}

	public static boolean runtimeEnabled() {
		return runtimeEnabled;
	}

	/**
	 * An active template's own mode takes precedence over runtimeMode.
	 */
	private static WorldTemplate.RandomDropsMode activeMode() {
		return TemplateSelectionStore.isActive("random_drops")
			? TemplateSelectionStore.template("random_drops").randomDropsMode()
			: runtimeMode;
	}

	private static ItemStack randomStack(WorldTemplate.RandomDropsMode mode, List<Item> availableItems, RandomSource random, long levelSeed, ItemStack original) {
		Item item = replacementItem(mode, availableItems, random, levelSeed, original.getItem());
		ItemStack replacement = item.getDefaultInstance();
		// The original count carries over but is clamped to the replacement's stack limit. For
		// example, 64 drops that become an item stacking to 16 yield 16. The outer max keeps the
		// count at 1 or more.
		int count = Math.max(1, Math.min(replacement.getMaxStackSize(), original.getCount()));
		replacement.setCount(count);
		return replacement;
	}

	static Item replacementItem(WorldTemplate.RandomDropsMode mode, List<Item> availableItems, RandomSource random, long levelSeed, Item sourceItem) {
		return mode == WorldTemplate.RandomDropsMode.STABLE_PER_ITEM
			? stableMappedItem(availableItems, levelSeed, sourceItem)
			: availableItems.get(random.nextInt(availableItems.size()));
	}

	static Item stableMappedItem(List<Item> availableItems, long levelSeed, Item sourceItem) {
		Identifier sourceId = BuiltInRegistries.ITEM.getKey(sourceItem);
		// An item with no registry key falls back to its hash code as the mapping key.
		String sourceKey = sourceId == null ? Integer.toString(sourceItem.hashCode()) : sourceId.toString();
		return availableItems.get(stableMappedIndex(levelSeed, sourceKey, availableItems.size()));
	}

	// Same world seed and source id always yield the same index.
	static int stableMappedIndex(long levelSeed, String sourceItemId, int availableItemCount) {
		// A count of zero or less returns 0 without consulting the seed.
		if (availableItemCount <= 0) {
			return 0;
		}
		// The seed, the string's hash times a constant, and a second constant are combined with
		// XOR. The result seeds a SplittableRandom, so the index depends only on these three
		// inputs and stays below availableItemCount.
		long value = levelSeed ^ ((sourceItemId == null ? "" : sourceItemId).hashCode() * -7046029254386353131L) ^ 0xD1B54A32D192ED03L;
		return new SplittableRandom(value).nextInt(availableItemCount);
	}

	private static List<Item> randomItems() {
		List<Item> items = randomItems;
		// This is not synchronized, so concurrent first calls may each build the list. The last
		// write simply replaces the cached one.
		if (items == null) {
			items = BuiltInRegistries.ITEM.stream()
				.filter(item -> item != CompatItems.AIR)
				.toList();
			randomItems = items;
		}
		return items;
	}
}
