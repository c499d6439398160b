// Stand-in for Minecraft's Enchantment (stand-in host, see README): an entry of the enchantment registry, told apart by its key.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
