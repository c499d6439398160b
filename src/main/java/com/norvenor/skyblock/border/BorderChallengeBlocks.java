/*
 * Builds one block and its block item under a single identifier when the class loads, giving each
 * the registry key for that identifier through its properties. register() then adds the block to
 * the built-in block registry and then the item to the item registry. A static flag makes any
 * later calls return early, so repeated calls do not register the same objects twice.
 */
package com.norvenor.skyblock.border;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class BorderChallengeBlocks {
	public static final Identifier SACRIFICE_ALTAR_ID = Identifier.fromNamespaceAndPath("worldly", "sacrifice_altar");
	private static final ResourceKey<Block> ALTAR_BLOCK_KEY = ResourceKey.create(Registries.BLOCK, SACRIFICE_ALTAR_ID);
	private static final ResourceKey<Item> ALTAR_ITEM_KEY = ResourceKey.create(Registries.ITEM, SACRIFICE_ALTAR_ID);

	/**
	 * Both the setId key here and the name used in register() come from SACRIFICE_ALTAR_ID, so the
	 * block's key and its registry name agree.
	 */
	public static final SacrificeAltarBlock SACRIFICE_ALTAR = new SacrificeAltarBlock(BlockBehaviour.Properties.of()
			.mapColor(MapColor.COLOR_PURPLE)
			.strength(3.5F)
			.requiresCorrectToolForDrops()
			.setId(ALTAR_BLOCK_KEY)
	);
	public static final BlockItem SACRIFICE_ALTAR_ITEM = new BlockItem(
			SACRIFICE_ALTAR,
			new Item.Properties().setId(ALTAR_ITEM_KEY)
	);

	/**
	 * Set only after both registrations finish; if either one throws, the flag stays false.
	 */
	private static boolean registered;

	private BorderChallengeBlocks() {
	}

	public static void register() {
		if (registered) {
			return;
		}
		Registry.register(BuiltInRegistries.BLOCK, SACRIFICE_ALTAR_ID, SACRIFICE_ALTAR);
		Registry.register(BuiltInRegistries.ITEM, SACRIFICE_ALTAR_ID, SACRIFICE_ALTAR_ITEM);
		registered = true;
	}
}
