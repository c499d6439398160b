// Stand-in for Minecraft's Enchantments (stand-in host, see README): keys of the vanilla enchantments the mod puts on items, and their registry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
	public static final ResourceKey<Enchantment> LURE = key("lure");
	public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = key("luck_of_the_sea");
	public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");

	private Enchantments() {
	}

	private static ResourceKey<Enchantment> key(String name) {
		return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
	}

	/** A registry holding these enchantments, for a server's registry access. */
	public static Registry<Enchantment> createRegistry() {
		MappedRegistry<Enchantment> registry = new MappedRegistry<>(Registries.ENCHANTMENT);
		for (ResourceKey<Enchantment> key : new ResourceKey[] {LURE, LUCK_OF_THE_SEA, UNBREAKING}) registry.register(key, new Enchantment());
		return registry;
	}
}
