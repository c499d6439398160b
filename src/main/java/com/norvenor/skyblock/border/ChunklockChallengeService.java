/*
 * Runs the Chunklock quest board: it builds a catalog of kill and inventory quests whose targets
 * and rewards scale with the number of unlocked chunks, keeps four active quest slots in per-level
 * world state, tracks progress and pays rewards when a completed quest is redeemed. The three
 * public entry points, payload for the book view, onMobKilled for kills and redeem for the book's
 * redeem action, each check the border mode first, rebuild the catalog from the current plot count
 * and pass it through activeDefinitions, which may reroll slots and write them to state.
 * ChunklockChallengeWorldState is the shared store for slot keys, slot ready times, progress,
 * completed flags and redeemed flags, all keyed by quest key.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only service; the catalog is rebuilt on every call, so only keys, progress and flags
 * persist, and targets or rewards of a stored quest follow the current plot count.
 */
public final class ChunklockChallengeService {
    /**
     * Number of quest slots shown at once; it also divides the sorted eligible list into
     * difficulty bands in rollQuestForSlot.
     */
    private static final int ACTIVE_SLOT_COUNT = 4;
    /**
     * 48000 ticks, two Minecraft days at 24000 ticks each, between redeeming a slot's quest and
     * that slot rolling a new one.
     */
    private static final long SLOT_COOLDOWN_TICKS = 24000L * 2L;

    /**
     * Not instantiable; all members are static.
     */
    private ChunklockChallengeService() {
    }

    /**
     * Builds the book contents and, as side effects, may reroll slots and mark inventory quests
     * complete, so opening the book is what advances HAVE_ITEM quests.
     */
    public static ChunklockChallengeBookPayload payload(ServerLevel level, ServerPlayer player) {
        BorderChallengeWorldState borderState = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        // Outside the classic chunk-unlock mode the book gets a disabled payload with zero plots
        // and no entries.
        if (!isChunklock(borderState)) {
            return new ChunklockChallengeBookPayload(false, 0, List.of());
        }

        // computeIfAbsent creates the quest state on first use, so a fresh world starts with empty
        // slots that activeDefinitions fills.
        ChunklockChallengeWorldState state = level.getDataStorage().computeIfAbsent(ChunklockChallengeWorldState.TYPE);
        // The plot count is the number of unlocked chunk keys and drives tiers, targets, unlocks
        // and band widening throughout.
        int plotCount = borderState.unlockedChunkKeys().size();
        List<Definition> all = definitions(plotCount);
        List<Definition> active = activeDefinitions(level, state, all, plotCount);
        // Inventory progress is refreshed before entries are built so the entries below already
        // show newly completed quests.
        refreshInventoryProgress(player, state, active);

        return new ChunklockChallengeBookPayload(true, plotCount, active.stream()
                .map(definition -> entry(definition, state, level.getGameTime()))
                .toList());
    }

    /**
     * Advances at most one active KILL quest per kill: the first slot, in slot order, whose
     * unlocked, uncompleted quest lists the killed entity type.
     */
    public static void onMobKilled(ServerLevel level, ServerPlayer player, EntityType<?> killedType) {
        BorderChallengeWorldState borderState = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!isChunklock(borderState)) {
            return;
        }

        ChunklockChallengeWorldState state = level.getDataStorage().computeIfAbsent(ChunklockChallengeWorldState.TYPE);
        // Running activeDefinitions here means a kill can also trigger a slot reroll if a cooldown
        // has just ended.
        List<Definition> active = activeDefinitions(level, state, definitions(borderState.unlockedChunkKeys().size()), borderState.unlockedChunkKeys().size());
        for (Definition definition : active) {
            // Completed quests are skipped so a kill does not count toward a quest that only
            // awaits redemption.
            if (definition.kind() != Kind.KILL || !definition.unlocked() || !definition.matches(killedType) || state.completed(definition.key())) {
                continue;
            }

            // The returned progress decides the outcome; reaching the target marks the quest
            // complete, otherwise the player sees a count such as "Zombie Sweep: 4/10".
            int progress = state.addProgress(definition.key(), 1, definition.target());
            if (progress >= definition.target()) {
                complete(player, state, definition);
            } else {
                player.sendOverlayMessage(Component.literal(definition.title() + ": " + progress + "/" + definition.target()));
            }
            // Returning after the first match stops one kill from counting toward two slots that
            // target the same entity type.
            return;
        }
    }

    /**
     * Resolves the four slots in order, keeping each stored quest while it is valid and rolling a
     * replacement only once the slot's ready time has passed; assignments are written to state.
     */
    private static List<Definition> activeDefinitions(ServerLevel level, ChunklockChallengeWorldState state, List<Definition> all, int plotCount) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so every definition key
        // must be unique across the mob, gather and have lists.
        Map<String, Definition> byKey = all.stream().collect(Collectors.toMap(Definition::key, definition -> definition));
        Set<String> usedKeys = new HashSet<>();
        List<Definition> active = new ArrayList<>(ACTIVE_SLOT_COUNT);
        long now = level.getGameTime();

        for (int slot = 0; slot < ACTIVE_SLOT_COUNT; slot++) {
            // A stored key that no longer matches any definition yields null here, which makes the
            // slot eligible for a reroll.
            Definition current = byKey.get(state.activeQuestKey(slot));

            // A stored quest is kept while it exists, is unlocked, is not already shown by an
            // earlier slot, and is either unredeemed (so completed quests stay until redeemed) or
            // still inside its post-redeem cooldown.
            boolean keepCurrent = current != null
                    && current.unlocked()
                    && !usedKeys.contains(current.key())
                    && (!state.redeemed(current.key()) || now < state.slotReadyTime(slot));
            // Rolling waits for the slot's ready time; if the quest is dropped earlier, current
            // stays as looked up and is still shown.
            if (!keepCurrent && now >= state.slotReadyTime(slot)) {
                current = rollQuestForSlot(level, all, state, usedKeys, slot, plotCount, now);
                if (current != null) {
                    state.assignSlot(slot, current.key());
                }
            }

            // A null result, when nothing is eligible, leaves the slot out of the returned list,
            // so fewer than four entries are possible.
            if (current != null) {
                usedKeys.add(current.key());
                active.add(current);
            }
        }

        return active;
    }

    /**
     * Picks one quest for a slot from the eligible quests, sorted by difficulty, with later slots
     * drawing from harder bands.
     */
    private static Definition rollQuestForSlot(
            ServerLevel level,
            List<Definition> all,
            ChunklockChallengeWorldState state,
            Set<String> usedKeys,
            int slot,
            int plotCount,
            long now
    ) {
        // Completed quests are excluded, which also keeps redeemed quests from ever returning, and
        // usedKeys stops a slot from duplicating an earlier slot's pick.
        List<Definition> eligible = all.stream()
                .filter(Definition::unlocked)
                .filter(definition -> !state.completed(definition.key()))
                .filter(definition -> !usedKeys.contains(definition.key()))
                .sorted(Comparator.comparingInt(Definition::difficulty))
                .toList();
        // No eligible quest leaves the slot unassigned; activeDefinitions then skips it.
        if (eligible.isEmpty()) {
            return null;
        }

        // Each slot picks from its own difficulty band, widened as more plots are unlocked.
        int bandSize = Math.max(1, (int) Math.ceil(eligible.size() / (double) ACTIVE_SLOT_COUNT));
        // Capping start at the last index keeps high slots valid when the list is short; with 3
        // eligible quests bandSize is 1 and slot 3 starts at index 2.
        int start = Math.min(eligible.size() - 1, slot * bandSize);
        // Every 8 plots add one extra quest to the band's upper end; with 10 eligible and 16
        // plots, bandSize is 3, slot 2 starts at 6 and ends at min(10, 6+3+2) = 10.
        int end = Math.min(eligible.size(), start + bandSize + Math.max(0, plotCount / 8));
        // Taking at least start+1 guarantees a non-empty pool, so nextInt never receives zero.
        List<Definition> pool = eligible.subList(start, Math.max(start + 1, end));
        // The seed mixes the world seed, game time, slot and plot count, so the roll is repeatable
        // within one tick but differs between slots and later ticks.
        long seed = level.getSeed() ^ now ^ ((long) slot * -7046029254386353131L) ^ ((long) plotCount * 31L);
        Random random = new Random(seed);
        return pool.get(random.nextInt(pool.size()));
    }

    /**
     * Redeems the active quest with the given key, rerolling slots first, so a quest that has just
     * been replaced reports "no longer active".
     */
    public static void redeem(ServerLevel level, ServerPlayer player, String key) {
        BorderChallengeWorldState borderState = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!isChunklock(borderState)) {
            return;
        }

        ChunklockChallengeWorldState state = level.getDataStorage().computeIfAbsent(ChunklockChallengeWorldState.TYPE);
        List<Definition> active = activeDefinitions(level, state, definitions(borderState.unlockedChunkKeys().size()), borderState.unlockedChunkKeys().size());
        active.stream()
                .filter(definition -> definition.key().equals(key))
                .findFirst()
                .ifPresentOrElse(definition -> {
                    // Only a completed, unredeemed quest pays out; other cases send the player a
                    // status message instead.
                    if (state.completed(definition.key()) && !state.redeemed(definition.key())) {
                        // Inventory quests must still hold the items at redeem time, since the
                        // items are taken; a shortfall aborts before any state change.
                        if (definition.kind() == Kind.HAVE_ITEM && !consumeRequiredItems(player, state, definition)) {
                            return;
                        }
                        // Redeeming stores the slot's ready time as now plus two days, which is
                        // when activeDefinitions may replace this slot's quest.
                        state.redeem(definition.key(), level.getGameTime() + SLOT_COOLDOWN_TICKS);
                        reward(player, definition);
                    } else if (state.redeemed(definition.key())) {
                        player.sendOverlayMessage(Component.literal("Quest already redeemed."));
                    } else {
                        player.sendOverlayMessage(Component.literal("Quest is not complete yet."));
                    }
                }, () -> player.sendOverlayMessage(Component.literal("Quest is no longer active.")));
    }

    /**
     * Takes the target amount of the quest item from the inventory, or returns false without
     * removing anything when the player holds too few.
     */
    private static boolean consumeRequiredItems(ServerPlayer player, ChunklockChallengeWorldState state, Definition definition) {
        int owned = countItem(player, definition.targetItem());
        if (owned < definition.target()) {
            // On a shortfall the stored progress is lowered to the current count, but the quest
            // keeps its completed flag, so redemption can be retried later.
            state.setProgress(definition.key(), owned, definition.target());
            player.sendOverlayMessage(Component.literal("You need " + definition.target() + " " + itemName(definition.targetItem()) + " to redeem."));
            return false;
        }

        // Removes from inventory slots in ascending order until the target is met; with target 10
        // and stacks of 6 and 8, the first drops to 0 and the second to 4.
        int remaining = definition.target();
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(definition.targetItem())) {
                int removed = Math.min(remaining, stack.getCount());
                stack.shrink(removed);
                remaining -= removed;
            }
        }
        return true;
    }

    /**
     * Sets each uncompleted inventory quest's progress to the current item count, so progress can
     * fall as items are used, and completes it once the count reaches the target.
     */
    private static void refreshInventoryProgress(ServerPlayer player, ChunklockChallengeWorldState state, List<Definition> active) {
        for (Definition definition : active) {
            if (definition.kind() != Kind.HAVE_ITEM || !definition.unlocked() || state.completed(definition.key())) {
                continue;
            }
            int owned = countItem(player, definition.targetItem());
            int progress = state.setProgress(definition.key(), owned, definition.target());
            if (progress >= definition.target()) {
                complete(player, state, definition);
            }
        }
    }

    /**
     * Sums the stack sizes of the given item over every slot of the player's inventory container.
     */
    static int countItem(ServerPlayer player, Item item) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Builds one book entry; a completed quest reports full progress, and a redeemed quest inside
     * its cooldown swaps its description for the wait time.
     */
    private static ChunklockChallengeBookPayload.Entry entry(Definition definition, ChunklockChallengeWorldState state, long now) {
        boolean completed = state.completed(definition.key());
        boolean redeemed = state.redeemed(definition.key());
        // Using the target for completed quests keeps the bar full even when the stored progress,
        // such as a lowered inventory count, is below it.
        int progress = completed ? definition.target() : state.progress(definition.key());
        long readyTime = state.readyTimeForQuest(definition.key());
        // Remaining cooldown is only reported for redeemed quests and never goes below zero.
        long cooldownRemaining = redeemed ? Math.max(0L, readyTime - now) : 0L;
        String description = redeemed && readyTime > now
                ? "Complete. New quest in " + cooldownText(readyTime - now) + "."
                : definition.description();
        // The target is passed twice, once floored at 1, so a value derived from it never sees a
        // zero target.
        return new ChunklockChallengeBookPayload.Entry(
                definition.key(),
                definition.title(),
                description,
                itemId(definition.icon()),
                Math.max(1, definition.target()),
                progress,
                definition.target(),
                definition.rewardText(),
                definition.xpReward(),
                definition.unlocked(),
                completed,
                redeemed,
                cooldownRemaining
        );
    }

    /**
     * Rounds ticks up to whole Minecraft days with a minimum of one; 30000 ticks gives ceil(1.25)
     * = 2 days.
     */
    private static String cooldownText(long ticks) {
        long days = Math.max(1L, (long) Math.ceil(ticks / 24000.0));
        return days == 1L ? "1 Minecraft day" : days + " Minecraft days";
    }

    /**
     * Marks the quest complete without paying; payment waits for redeem.
     */
    private static void complete(ServerPlayer player, ChunklockChallengeWorldState state, Definition definition) {
        state.complete(definition.key());
        player.sendOverlayMessage(Component.literal("Quest complete! Open the book to redeem."));
    }

    /**
     * Pays tokens, the reward item stack and XP; placeItemBackInInventory is used for both stacks
     * so they are not silently lost when the inventory is full.
     */
    private static void reward(ServerPlayer player, Definition definition) {
        player.getInventory().placeItemBackInInventory(new ItemStack(BorderChallengeItems.TOKEN, definition.rewardTokens()));
        player.getInventory().placeItemBackInInventory(new ItemStack(definition.rewardItem(), definition.rewardItemCount()));
        player.giveExperiencePoints(definition.xpReward());
        player.sendSystemMessage(Component.literal("Challenge complete: " + definition.title() + " -> " + definition.rewardText()));
        player.sendOverlayMessage(Component.literal("Challenge complete! " + definition.rewardText()));
    }

    /**
     * Rebuilds the catalog in a fixed order of mobs, gather quests and item quests, with every
     * value scaled by the current plot count.
     */
    private static List<Definition> definitions(int plotCount) {
        // Tiers step every five plots: plots 1 to 5 give tier 0, plots 6 to 10 give tier 1, and 0
        // plots also gives tier 0 since (-1)/5 truncates to 0.
        int tier = Math.max(0, (plotCount - 1) / 5);
        List<Definition> definitions = new ArrayList<>();
        addMobDefinitions(definitions, plotCount, tier);
        addResourceDefinitions(definitions, plotCount, tier);
        addCraftAndRareDefinitions(definitions, plotCount, tier);
        return definitions;
    }

    /**
     * Each call adds one KILL quest naming its entity type, spawn-egg icon, reward item, the plot
     * count that unlocks it, and its base difficulty.
     */
    private static void addMobDefinitions(List<Definition> definitions, int plotCount, int tier) {
        mob(definitions, plotCount, tier, "zombie", "Zombie Sweep", CompatEntityTypes.ZOMBIE, CompatItems.ZOMBIE_SPAWN_EGG, CompatItems.IRON_INGOT, 1, 5);
        mob(definitions, plotCount, tier, "husk", "Desert Cleanup", CompatEntityTypes.HUSK, CompatItems.HUSK_SPAWN_EGG, CompatItems.SAND, 3, 12);
        mob(definitions, plotCount, tier, "drowned", "River Patrol", CompatEntityTypes.DROWNED, CompatItems.DROWNED_SPAWN_EGG, CompatItems.COPPER_INGOT, 2, 10);
        mob(definitions, plotCount, tier, "skeleton", "Bone Collector", CompatEntityTypes.SKELETON, CompatItems.SKELETON_SPAWN_EGG, CompatItems.BONE_BLOCK, 1, 7);
        mob(definitions, plotCount, tier, "stray", "Frozen Bones", CompatEntityTypes.STRAY, CompatItems.STRAY_SPAWN_EGG, CompatItems.PACKED_ICE, 4, 16);
        mob(definitions, plotCount, tier, "bogged", "Bog Breaker", CompatEntityTypes.BOGGED, CompatItems.BOGGED_SPAWN_EGG, CompatItems.MOSS_BLOCK, 4, 17);
        mob(definitions, plotCount, tier, "spider", "String Theory", CompatEntityTypes.SPIDER, CompatItems.SPIDER_SPAWN_EGG, CompatItems.STRING, 1, 6);
        mob(definitions, plotCount, tier, "cave_spider", "Tiny Menace", CompatEntityTypes.CAVE_SPIDER, CompatItems.CAVE_SPIDER_SPAWN_EGG, CompatItems.COBWEB, 6, 24);
        mob(definitions, plotCount, tier, "creeper", "Powder Run", CompatEntityTypes.CREEPER, CompatItems.CREEPER_SPAWN_EGG, CompatItems.GUNPOWDER, 4, 19);
        mob(definitions, plotCount, tier, "slime", "Bounce Control", CompatEntityTypes.SLIME, CompatItems.SLIME_SPAWN_EGG, CompatItems.SLIME_BALL, 3, 14);
        mob(definitions, plotCount, tier, "witch", "Witch Trial", CompatEntityTypes.WITCH, CompatItems.WITCH_SPAWN_EGG, CompatItems.REDSTONE, 8, 32);
        mob(definitions, plotCount, tier, "enderman", "Ender Hunt", CompatEntityTypes.ENDERMAN, CompatItems.ENDERMAN_SPAWN_EGG, CompatItems.ENDER_PEARL, 8, 34);
        mob(definitions, plotCount, tier, "phantom", "Night Watch", CompatEntityTypes.PHANTOM, CompatItems.PHANTOM_SPAWN_EGG, CompatItems.PHANTOM_MEMBRANE, 10, 40);
        mob(definitions, plotCount, tier, "pillager", "Raider Repel", CompatEntityTypes.PILLAGER, CompatItems.PILLAGER_SPAWN_EGG, CompatItems.EMERALD, 10, 42);
        mob(definitions, plotCount, tier, "vindicator", "Axe Dodger", CompatEntityTypes.VINDICATOR, CompatItems.VINDICATOR_SPAWN_EGG, CompatItems.IRON_AXE, 14, 52);
        mob(definitions, plotCount, tier, "evoker", "Totem Trouble", CompatEntityTypes.EVOKER, CompatItems.EVOKER_SPAWN_EGG, CompatItems.TOTEM_OF_UNDYING, 18, 64);
        mob(definitions, plotCount, tier, "blaze", "Blaze Breaker", CompatEntityTypes.BLAZE, CompatItems.BLAZE_SPAWN_EGG, CompatItems.BLAZE_ROD, 12, 48);
        mob(definitions, plotCount, tier, "magma_cube", "Magma Splitter", CompatEntityTypes.MAGMA_CUBE, CompatItems.MAGMA_CUBE_SPAWN_EGG, CompatItems.MAGMA_CREAM, 12, 50);
        mob(definitions, plotCount, tier, "wither_skeleton", "Coal Bones", CompatEntityTypes.WITHER_SKELETON, CompatItems.WITHER_SKELETON_SPAWN_EGG, CompatItems.WITHER_SKELETON_SKULL, 20, 72);
        mob(definitions, plotCount, tier, "shulker", "Box Hunter", CompatEntityTypes.SHULKER, CompatItems.SHULKER_SPAWN_EGG, CompatItems.SHULKER_SHELL, 22, 82);
    }

    /**
     * Adds one HAVE_ITEM gather quest per listed item; its position in the array drives unlock
     * plot, target, rewards and difficulty.
     */
    private static void addResourceDefinitions(List<Definition> definitions, int plotCount, int tier) {
        Item[] resources = {
                CompatItems.OAK_LOG, CompatItems.BIRCH_LOG, CompatItems.SPRUCE_LOG, CompatItems.JUNGLE_LOG,
                CompatItems.ACACIA_LOG, CompatItems.DARK_OAK_LOG, CompatItems.CHERRY_LOG, CompatItems.MANGROVE_LOG,
                CompatItems.BAMBOO_BLOCK, CompatItems.COBBLESTONE, CompatItems.STONE, CompatItems.GRANITE,
                CompatItems.DIORITE, CompatItems.ANDESITE, CompatItems.TUFF, CompatItems.CALCITE,
                CompatItems.DEEPSLATE, CompatItems.COAL, CompatItems.RAW_IRON, CompatItems.RAW_COPPER,
                CompatItems.RAW_GOLD, CompatItems.REDSTONE, CompatItems.LAPIS_LAZULI, CompatItems.DIAMOND,
                CompatItems.EMERALD, CompatItems.QUARTZ, CompatItems.AMETHYST_SHARD, CompatItems.CLAY_BALL,
                CompatItems.BRICK, CompatItems.SAND, CompatItems.RED_SAND, CompatItems.GRAVEL,
                CompatItems.DIRT, CompatItems.COARSE_DIRT, CompatItems.MUD, CompatItems.MOSS_BLOCK,
                CompatItems.VINE, CompatItems.CACTUS, CompatItems.SUGAR_CANE, CompatItems.WHEAT,
                CompatItems.CARROT, CompatItems.POTATO, CompatItems.BEETROOT, CompatItems.PUMPKIN,
                CompatItems.MELON_SLICE, CompatItems.COCOA_BEANS, CompatItems.STRING, CompatItems.FEATHER,
                CompatItems.LEATHER, CompatItems.RABBIT_HIDE, CompatItems.INK_SAC, CompatItems.GLOW_INK_SAC,
                CompatItems.PRISMARINE_SHARD, CompatItems.PRISMARINE_CRYSTALS, CompatItems.KELP, CompatItems.SEAGRASS,
                CompatItems.SNOWBALL, CompatItems.ICE, CompatItems.PACKED_ICE, CompatItems.BLUE_ICE,
                CompatItems.NETHERRACK, CompatItems.BASALT, CompatItems.BLACKSTONE, CompatItems.SOUL_SAND,
                CompatItems.GLOWSTONE_DUST, CompatItems.BLAZE_ROD, CompatItems.ENDER_PEARL, CompatItems.CHORUS_FRUIT
        };

        // Difficulty is the array index, so gather quests sort from first listed to last.
        for (int i = 0; i < resources.length; i++) {
            Item item = resources[i];
            // Six items unlock per plot: indices 0 to 5 at plot 1, 6 to 11 at plot 2, and so on.
            int unlockPlot = Math.max(1, 1 + (i / 6));
            // Base targets cycle 8, 12, 16, 20, 24, 28 within each group of six; index 13 gives
            // 12, plus 3 per tier and half the plot count.
            int baseTarget = 8 + ((i % 6) * 4);
            int tokenReward = 1 + tier + (i / 24);
            int xpReward = 20 + (tier * 8) + i;
            definitions.add(new Definition(
                    "gather_" + itemId(item),
                    itemName(item) + " Gatherer",
                    "Have " + itemName(item) + " in your inventory.",
                    Kind.HAVE_ITEM,
                    baseTarget + (tier * 3) + (plotCount / 2),
                    tokenReward,
                    rewardFor(i),
                    1 + (tier / 2),
                    xpReward,
                    plotCount >= unlockPlot,
                    i,
                    item,
                    item,
                    List.of()
            ));
        }
    }

    /**
     * Adds one HAVE_ITEM quest per crafted or rare item, with keys prefixed "have_" so they never
     * collide with the "gather_" keys of the same item.
     */
    private static void addCraftAndRareDefinitions(List<Definition> definitions, int plotCount, int tier) {
        Item[] rareItems = {
                CompatItems.TORCH, CompatItems.LADDER, CompatItems.CHEST, CompatItems.FURNACE, CompatItems.CRAFTING_TABLE,
                CompatItems.COMPOSTER, CompatItems.BARREL, CompatItems.SMOKER, CompatItems.BLAST_FURNACE, CompatItems.CAMPFIRE,
                CompatItems.LANTERN, CompatItems.SOUL_LANTERN, CompatItems.SHIELD, CompatItems.BOW, CompatItems.CROSSBOW,
                CompatItems.FISHING_ROD, CompatItems.SHEARS, CompatItems.BUCKET, CompatItems.WATER_BUCKET, CompatItems.LAVA_BUCKET,
                CompatItems.MILK_BUCKET, CompatItems.IRON_PICKAXE, CompatItems.DIAMOND_PICKAXE, CompatItems.DIAMOND_AXE,
                CompatItems.DIAMOND_SHOVEL, CompatItems.ENCHANTING_TABLE, CompatItems.BREWING_STAND, CompatItems.CAULDRON,
                CompatItems.GLASS_BOTTLE, CompatItems.POTION, CompatItems.SPLASH_POTION, CompatItems.LINGERING_POTION,
                CompatItems.GOLDEN_APPLE, CompatItems.ENDER_EYE, CompatItems.MAP, CompatItems.COMPASS,
                CompatItems.CLOCK, CompatItems.WHITE_BED, CompatItems.RAIL, CompatItems.POWERED_RAIL,
                CompatItems.OBSERVER, CompatItems.PISTON, CompatItems.HOPPER, CompatItems.DROPPER,
                CompatItems.DISPENSER, CompatItems.NOTE_BLOCK, CompatItems.JUKEBOX, CompatItems.BOOKSHELF,
                CompatItems.ANVIL, CompatItems.LODESTONE, CompatItems.RESPAWN_ANCHOR, CompatItems.BEACON
        };

        // Difficulty starts at 25 plus the index, placing these quests among the harder gather
        // quests.
        for (int i = 0; i < rareItems.length; i++) {
            Item item = rareItems[i];
            // Four items unlock per plot starting at plot 2: indices 0 to 3 need 2 plots, 4 to 7
            // need 3.
            int unlockPlot = Math.max(1, 2 + (i / 4));
            // Potion quests need 1 plus half the tier; other items need 1, 2 or 3 by index modulo
            // 3, plus a third of the tier.
            int target = item == CompatItems.POTION || item == CompatItems.SPLASH_POTION || item == CompatItems.LINGERING_POTION
                    ? 1 + (tier / 2)
                    : 1 + (i % 3) + (tier / 3);
            definitions.add(new Definition(
                    "have_" + itemId(item),
                    titleForItemQuest(item),
                    "Have " + itemName(item) + " in your inventory.",
                    Kind.HAVE_ITEM,
                    target,
                    2 + tier + (i / 18),
                    rareRewardFor(i),
                    1,
                    35 + (tier * 12) + i,
                    plotCount >= unlockPlot,
                    25 + i,
                    item,
                    item,
                    List.of()
            ));
        }
    }

    /**
     * Builds a KILL quest; its target item is AIR because progress comes from kills, and scaling
     * uses both tier and raw plot count.
     */
    private static void mob(List<Definition> definitions, int plotCount, int tier, String key, String name, EntityType<?> type, Item icon, Item reward, int plotRequirement, int difficulty) {
        definitions.add(new Definition(
                "kill_" + key,
                name,
                "Kill " + name.toLowerCase(Locale.ROOT) + " targets.",
                Kind.KILL,
                3 + (tier * 2) + (plotCount / 3),
                1 + tier,
                reward,
                1 + (tier / 2),
                25 + (tier * 10) + plotRequirement,
                plotCount >= plotRequirement,
                difficulty + (tier * 6),
                icon,
                CompatItems.AIR,
                List.of(type)
        ));
    }

    /**
     * Cycles through six reward items by index, so index 7 gives the second entry, iron ingots.
     */
    private static Item rewardFor(int index) {
        Item[] rewards = {
                CompatItems.EXPERIENCE_BOTTLE,
                CompatItems.IRON_INGOT,
                CompatItems.GOLD_INGOT,
                CompatItems.EMERALD,
                CompatItems.DIAMOND,
                CompatItems.AMETHYST_SHARD
        };
        // The modulo keeps any non-negative index in range.
        return rewards[index % rewards.length];
    }

    /**
     * Same cycling as rewardFor over a separate reward list for item quests.
     */
    private static Item rareRewardFor(int index) {
        Item[] rewards = {
                CompatItems.EXPERIENCE_BOTTLE,
                CompatItems.GOLDEN_CARROT,
                CompatItems.EMERALD,
                CompatItems.DIAMOND,
                CompatItems.BLAZE_ROD,
                CompatItems.ENDER_PEARL
        };
        return rewards[index % rewards.length];
    }

    /**
     * Potion quests are titled "Brewer", every other item quest "Crafter".
     */
    private static String titleForItemQuest(Item item) {
        if (item == CompatItems.POTION || item == CompatItems.SPLASH_POTION || item == CompatItems.LINGERING_POTION) {
            return itemName(item) + " Brewer";
        }
        return itemName(item) + " Crafter";
    }

    /**
     * Quests only run once the border state is initialized and set to the classic chunk-unlock
     * mode.
     */
    private static boolean isChunklock(BorderChallengeWorldState state) {
        return state.initialized() && state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC;
    }

    /**
     * Returns the full registry id (namespace and path) used in quest keys and book icons.
     */
    private static String itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    /**
     * Turns the registry path into a display name, such as "raw_iron" into "Raw Iron".
     */
    private static String itemName(Item item) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        // Splitting on underscores can yield empty parts for leading or doubled underscores; those
        // are skipped below.
        String[] parts = path.split("_");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1));
            }
        }
        return out.toString();
    }

    /**
     * KILL quests advance from onMobKilled; HAVE_ITEM quests advance from inventory counts when
     * the book is built and consume their items on redeem.
     */
    private enum Kind {
        KILL,
        HAVE_ITEM
    }

    /**
     * One quest definition; only the key ties it to stored progress, so every other field may
     * change between calls as the plot count grows.
     */
    private record Definition(
            String key,
            String title,
            String description,
            Kind kind,
            int target,
            int rewardTokens,
            Item rewardItem,
            int rewardItemCount,
            int xpReward,
            boolean unlocked,
            int difficulty,
            Item icon,
            Item targetItem,
            List<EntityType<?>> targets
    ) {
        /**
         * True when the killed type is listed in targets; gather and item quests list none, so
         * they never match a kill.
         */
        boolean matches(EntityType<?> type) {
            return targets.contains(type);
        }

        /**
         * Formats the reward summary, such as "2 Token(s) + 1 Iron Ingot + 45 XP", for the book
         * and chat messages.
         */
        String rewardText() {
            return rewardTokens + " Token(s) + " + rewardItemCount + " " + itemName(rewardItem) + " + " + xpReward + " XP";
        }
    }
}
