// Stand-in for Minecraft's ItemEnchantments (stand-in host, see README): the enchantments on an item and their levels.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
	private final Map<Holder<Enchantment>, Integer> levels;

	private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
		this.levels = Map.copyOf(levels);
	}

	public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }
	public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return levels.entrySet(); }

	/** A copy with the enchantment at least at this level. */
	public ItemEnchantments upgrade(Holder<Enchantment> enchantment, int level) {
		Map<Holder<Enchantment>, Integer> next = new HashMap<>(levels);
		next.merge(enchantment, level, Math::max);
		return new ItemEnchantments(next);
	}

	@Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
	@Override public int hashCode() { return levels.hashCode(); }
	@Override public String toString() { return levels.toString(); }
}
