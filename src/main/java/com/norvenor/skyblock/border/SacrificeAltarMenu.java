/*
 * Values an item stack in border-challenge tokens and builds the matching token stack. Diamonds
 * give one token per item and netherite ingots four per item, while listed diamond and netherite
 * tools and armour give a flat 3 or 8 whatever the stack count. Any other item is worth zero, and
 * convert then returns ItemStack.EMPTY instead of a stack.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.compat.CompatItems;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SacrificeAltarMenu {
    private static final Set<Item> DIAMOND_TOOLS_AND_ARMOR = Set.of(
            CompatItems.DIAMOND_AXE, CompatItems.DIAMOND_BOOTS, CompatItems.DIAMOND_CHESTPLATE, CompatItems.DIAMOND_HELMET,
            CompatItems.DIAMOND_HOE, CompatItems.DIAMOND_LEGGINGS, CompatItems.DIAMOND_PICKAXE, CompatItems.DIAMOND_SHOVEL,
            CompatItems.DIAMOND_SWORD
    );
    private static final Set<Item> NETHERITE_TOOLS_AND_ARMOR = Set.of(
            CompatItems.NETHERITE_AXE, CompatItems.NETHERITE_BOOTS, CompatItems.NETHERITE_CHESTPLATE,
            CompatItems.NETHERITE_HELMET, CompatItems.NETHERITE_HOE, CompatItems.NETHERITE_LEGGINGS,
            CompatItems.NETHERITE_PICKAXE, CompatItems.NETHERITE_SHOVEL, CompatItems.NETHERITE_SWORD
    );

    private SacrificeAltarMenu() {
    }

    public static int tokenOutput(ItemStack input) {
        return tokenOutput(input.getItem(), input.getCount());
    }

    public static int tokenOutput(Item item) {
        return tokenOutput(item, 1);
    }

    /**
     * Only the two raw materials scale with count: five netherite ingots give 5 * 4 = 20 tokens,
     * but a stack holding two diamond swords still gives 3.
     */
    public static int tokenOutput(Item item, int count) {
        if (item == CompatItems.DIAMOND) {
            return count;
        }
        if (item == CompatItems.NETHERITE_INGOT) {
            return count * 4;
        }
        if (DIAMOND_TOOLS_AND_ARMOR.contains(item)) {
            return 3;
        }
        if (NETHERITE_TOOLS_AND_ARMOR.contains(item)) {
            return 8;
        }
        return 0;
    }

    public static ItemStack convert(ItemStack input) {
        int tokens = tokenOutput(input);
        // A non-positive value means the item is not accepted, so no token stack of size zero is
        // created.
        if (tokens <= 0) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BorderChallengeItems.TOKEN, tokens);
    }
}
