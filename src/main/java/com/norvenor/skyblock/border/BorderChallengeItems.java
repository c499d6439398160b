/*
 * Creates the token item when the class loads, with its key built from TOKEN_ID, and registers it
 * into the built-in item registry. A static flag makes repeated register() calls do nothing.
 */
package com.norvenor.skyblock.border;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public final class BorderChallengeItems {
	public static final Identifier TOKEN_ID = Identifier.fromNamespaceAndPath("worldly", "token");
	public static final Item TOKEN = new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, TOKEN_ID)));

	/**
	 * Becomes true only after the registration call returns without throwing.
	 */
	private static boolean registered;

	private BorderChallengeItems() {
	}

	public static void register() {
		if (registered) {
			return;
		}
		Registry.register(BuiltInRegistries.ITEM, TOKEN_ID, TOKEN);
		registered = true;
	}
}
