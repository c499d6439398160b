// Stand-in for Minecraft's ItemStack (stand-in host, see README): an item, a count and components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

	public ItemStack(ItemLike item) {
		this(item, 1);
	}

	public ItemStack(ItemLike item, int count) {
		this.item = item == null ? null : item.asItem();
		this.count = count;
	}

	public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
	public Item getItem() { return isEmpty() ? Items.AIR : item; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { if (this != EMPTY) this.count = count; }
	public void grow(int amount) { setCount(count + amount); }
	public void shrink(int amount) { grow(-amount); }
	public boolean is(Item other) { return getItem() == other; }
	public boolean is(ItemLike other) { return getItem() == other.asItem(); }

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() { return copyWithCount(getCount()); }

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) return EMPTY;
		ItemStack copy = new ItemStack(item, count);
		copy.components.putAll(components);
		return copy;
	}

	// Components.
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T value = get(type); return value == null ? fallback : value; }
	public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<T> type, T value) { return value == null ? remove(type) : (T) components.put(type, value); }
	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }

	public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, getItem().getDefaultMaxStackSize()); }
	public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, getItem().getMaxDamage()); }
	public int getDamageValue() { return getOrDefault(DataComponents.DAMAGE, 0); }
	/**
	 * Minecraft clamps the damage to between 0 and getMaxDamage(). This stub only raises negative
	 * values to 0, so setting 600 on an item whose max damage is 250 stores 600.
	 */
	public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }
	public void enchant(Holder<Enchantment> enchantment, int level) { set(DataComponents.ENCHANTMENTS, getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).upgrade(enchantment, level)); }

	public Component getHoverName() {
		Component custom = get(DataComponents.CUSTOM_NAME);
		return custom != null ? custom : getItem().getName(this);
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
	}

	@Override
	public String toString() { return getCount() + " " + getItem(); }

	/**
	 * Minecraft's ItemStack keeps Object's identity hashCode. This stub hashes the item and the
	 * count, while equals is still inherited identity.
	 */
	@Override
	public int hashCode() { return Objects.hash(item, count); }
}
