package com.norvenor.skyblock.border;

import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

/**
 * Rod upgrades for the fish-in-border mode. Each upgrade line is the level of its enchantment on the
 * player's fishing rod, so the levels travel with the rod and the game's fishing uses them. A level
 * is bought with fish from the inventory.
 */
public final class RodUpgradeService {
    /**
     * Dropped rods are looked for this far from where the old player died.
     */
    private static final double DROPPED_ROD_SEARCH_RADIUS = 8.0D;
    /**
     * The book lists the lines in this order. The cost of the next level is its level times the
     * line's cost per level, e.g. lure level 3 costs 12 cod.
     */
    private static final List<Upgrade> UPGRADES = List.of(
            new Upgrade("lure", "Quick Lure", "Lure level of your rod, kept on the rod.", CompatItems.COD, 4, CompatItems.FISHING_ROD, 3, Enchantments.LURE),
            new Upgrade("luck", "Lucky Catch", "Luck level of your rod, kept on the rod.", CompatItems.SALMON, 4, CompatItems.TROPICAL_FISH, 3, Enchantments.LUCK_OF_THE_SEA),
            new Upgrade("reel", "Strong Reel", "Reel level of your rod, kept on the rod.", CompatItems.PUFFERFISH, 2, CompatItems.TRIDENT, 3, Enchantments.UNBREAKING)
    );

    private RodUpgradeService() {
    }

    /**
     * An unavailable book carries no entries. Without a rod every line shows level 0.
     */
    public static RodUpgradeBookPayload payload(ServerPlayer player) {
        if (!fishMode(player)) {
            return new RodUpgradeBookPayload(false, List.of());
        }
        ItemStack rod = rod(player);
        List<RodUpgradeBookPayload.Entry> entries = new ArrayList<>();
        for (Upgrade upgrade : UPGRADES) {
            int level = level(player.level(), rod, upgrade);
            boolean maxed = level >= upgrade.maxLevel();
            int nextLevel = maxed ? upgrade.maxLevel() : level + 1;
            int cost = maxed ? 0 : upgrade.cost(nextLevel);
            entries.add(new RodUpgradeBookPayload.Entry(
                    upgrade.key(),
                    upgrade.title(),
                    upgrade.description(),
                    itemId(upgrade.costItem()),
                    cost,
                    itemId(upgrade.iconItem()),
                    level,
                    nextLevel,
                    upgrade.maxLevel(),
                    !maxed && ChunklockChallengeService.countItem(player, upgrade.costItem()) >= cost,
                    maxed
            ));
        }
        return new RodUpgradeBookPayload(true, entries);
    }

    /**
     * Refuses, with an overlay message, outside fish mode, for an unknown key, without a rod, at
     * max level or when the fish are missing. Otherwise the cost is taken from the lowest slots
     * first and the rod's level for that line goes up by one.
     */
    public static void purchase(ServerPlayer player, String key) {
        if (!fishMode(player)) {
            player.sendOverlayMessage(Component.literal("Rod upgrades are only available in Fish in Border."));
            return;
        }
        Upgrade upgrade = UPGRADES.stream().filter(candidate -> candidate.key().equals(key)).findFirst().orElse(null);
        if (upgrade == null) {
            return;
        }
        ItemStack rod = rod(player);
        if (rod.isEmpty()) {
            player.sendOverlayMessage(Component.literal("You need a fishing rod to upgrade."));
            return;
        }
        int level = level(player.level(), rod, upgrade);
        if (level >= upgrade.maxLevel()) {
            player.sendOverlayMessage(Component.literal(upgrade.title() + " is already at max level."));
            return;
        }
        int cost = upgrade.cost(level + 1);
        if (ChunklockChallengeService.countItem(player, upgrade.costItem()) < cost) {
            player.sendOverlayMessage(Component.literal("You need " + cost + " " + BuiltInRegistries.ITEM.getKey(upgrade.costItem()).getPath() + " for " + upgrade.title() + "."));
            return;
        }

        int remaining = cost;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(upgrade.costItem())) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        rod.enchant(enchantment(player.level(), upgrade), level + 1);
        player.sendOverlayMessage(Component.literal(upgrade.title() + " upgraded to level " + (level + 1) + "."));
    }

    /**
     * Gives the new player a copy of the old player's upgraded rod. The rod is taken from the old
     * inventory if it is still there; otherwise the rod dropped on death is picked up from near
     * where the old player died. Nothing is given when the new player already holds an upgraded
     * rod, as with a kept inventory.
     */
    public static void copyRodOnRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        if (totalLevel(newPlayer.level(), rod(newPlayer)) > 0) {
            return;
        }
        ItemStack upgraded = rod(oldPlayer);
        if (totalLevel(oldPlayer.level(), upgraded) > 0) {
            newPlayer.addItem(upgraded.copy());
            return;
        }
        if (!(oldPlayer.level() instanceof ServerLevel level)) {
            return;
        }
        AABB nearby = new AABB(oldPlayer.blockPosition()).inflate(DROPPED_ROD_SEARCH_RADIUS);
        for (ItemEntity item : level.getEntities(EntityTypeTest.forClass(ItemEntity.class), nearby,
                entity -> entity.getItem().is(CompatItems.FISHING_ROD) && totalLevel(level, entity.getItem()) > 0)) {
            newPlayer.addItem(item.getItem().copy());
            item.discard();
            return;
        }
    }

    /**
     * Cod, salmon, pufferfish and tropical fish. A fish type missing from the registry resolves to
     * pig in CompatEntityTypes, and pig is never a fish.
     */
    public static boolean isHuntableFish(EntityType<?> type) {
        return type != null
                && type != CompatEntityTypes.PIG
                && (type == CompatEntityTypes.COD
                || type == CompatEntityTypes.SALMON
                || type == CompatEntityTypes.PUFFERFISH
                || type == CompatEntityTypes.TROPICAL_FISH);
    }

    /**
     * The mode is the overworld's, so the book also works from the Nether and the End.
     */
    private static boolean fishMode(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        ServerLevel overworld = level.getServer() == null ? null : level.getServer().getLevel(Level.OVERWORLD);
        BorderChallengeWorldState state = (overworld == null ? level : overworld).getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        return state.initialized() && state.mode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER;
    }

    /**
     * The fishing rod with the most upgrade levels, the lowest slot on a tie, or EMPTY when the
     * inventory has no rod.
     */
    private static ItemStack rod(ServerPlayer player) {
        ItemStack best = ItemStack.EMPTY;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(CompatItems.FISHING_ROD) && (best.isEmpty() || totalLevel(player.level(), stack) > totalLevel(player.level(), best))) {
                best = stack;
            }
        }
        return best;
    }

    private static int level(Level world, ItemStack rod, Upgrade upgrade) {
        if (rod.isEmpty()) {
            return 0;
        }
        int level = EnchantmentHelper.getItemEnchantmentLevel(enchantment(world, upgrade), rod);
        return Math.max(0, Math.min(upgrade.maxLevel(), level));
    }

    private static int totalLevel(Level world, ItemStack rod) {
        int total = 0;
        for (Upgrade upgrade : UPGRADES) {
            total += level(world, rod, upgrade);
        }
        return total;
    }

    private static Holder<Enchantment> enchantment(Level world, Upgrade upgrade) {
        return world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(upgrade.enchantment());
    }

    private static String itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    private record Upgrade(String key, String title, String description, Item costItem, int costPerLevel, Item iconItem, int maxLevel, ResourceKey<Enchantment> enchantment) {
        private int cost(int level) {
            return this.costPerLevel * level;
        }
    }
}
