/*
 * Runs a timed item giveaway for a one-block world. On setup it places a bedrock block with two
 * air blocks above it, sets the respawn point over it, and stores a seed, an interval and the
 * first drop time in per-level saved state. Each server tick restores that anchor and refreshes a
 * per-level boss bar that counts down to the next drop. When the drop time is reached, it gives
 * each player in the level one copy of a seeded random vanilla item, or drops the item at the
 * anchor if the level is empty, and then schedules the next drop.
 */
package com.norvenor.skyblock.oneblock;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.speedrun.SpeedrunObjectPool;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SplittableRandom;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public final class OneBlockRandomizerController {
    private static final BlockPos START_POS = new BlockPos(0, 64, 0);
    /**
     * The value 3 combines the neighbour-update and client-sync flags of Level.setBlock.
     */
    private static final int UPDATE_FLAGS = 3;
    /**
     * Holds one bar per level, created lazily and reused across ticks until the server stops or
     * the level loses its state.
     */
    private static final Map<Level, ServerBossEvent> BOSSBARS = new ConcurrentHashMap<>();
    /**
     * Built once when the class is first loaded, so it reflects the item registry at that moment;
     * indexes follow the registry's iteration order.
     */
    private static final List<Item> RANDOM_ITEMS = randomItems();

    private OneBlockRandomizerController() {
    }

    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        OneBlockRandomizerWorldState state = level.getDataStorage().computeIfAbsent(OneBlockRandomizerWorldState.TYPE);
        // An existing state is reused when the world loads again: only the interval is refreshed
        // and the anchor rebuilt at its stored position, while the seed and drop schedule are
        // kept.
        if (state.initialized()) {
            state.updateInterval(template.oneBlockRandomizerIntervalSeconds());
            ensureStart(level, state.position());
            return;
        }

        ensureStart(level, START_POS);
        // The respawn point is always set in the overworld, whichever level is passed in.
        level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, START_POS.above(), 0.0F, 0.0F));
        // Seconds convert at 20 ticks each, so an interval of 30 schedules the first drop 600
        // ticks ahead.
        long nextDropTime = level.getGameTime() + template.oneBlockRandomizerIntervalSeconds() * 20L;
        state.initialize(START_POS, template.seed(), template.oneBlockRandomizerIntervalSeconds(), nextDropTime);
    }

    /** Bars of the stopped server's levels are dropped, so they don't outlive it. */
    public static void onServerStopped() {
        BOSSBARS.clear();
    }

    public static void serverTick(ServerLevel level) {
        OneBlockRandomizerWorldState state = level.getDataStorage().computeIfAbsent(OneBlockRandomizerWorldState.TYPE);
        if (!state.initialized()) {
            // A level without active state drops any bar left over from before.
            removeBossbar(level);
            return;
        }

        // Restoring the anchor every tick replaces broken bedrock and clears whatever fills the
        // two blocks above it.
        ensureStart(level, state.position());
        updateBossbar(level, state);

        // At most one drop happens per tick. The next time is counted from now, so a late tick
        // pushes later drops back instead of catching up.
        if (level.getGameTime() >= state.nextDropTime()) {
            giveRandomItems(level, state);
            state.markDrop(level.getGameTime() + state.intervalSeconds() * 20L);
        }
    }

    public static void onPlayerJoin(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        OneBlockRandomizerWorldState state = level.getDataStorage().computeIfAbsent(OneBlockRandomizerWorldState.TYPE);
        if (state.initialized()) {
            // A joining player sees the bar at once, and the next tick re-syncs the bar's audience
            // anyway.
            bossbar(level).addPlayer(player);
        }
    }

    public static int clampIntervalSeconds(int seconds) {
        // For example, 90 becomes 60 and 2 becomes 5.
        return Math.max(5, Math.min(60, seconds));
    }

    public static boolean hasRandomItems() {
        return !RANDOM_ITEMS.isEmpty();
    }

    private static void ensureStart(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, CompatBlocks.BEDROCK.defaultBlockState(), UPDATE_FLAGS);
        level.setBlock(pos.above(), CompatBlocks.AIR.defaultBlockState(), UPDATE_FLAGS);
        level.setBlock(pos.above(2), CompatBlocks.AIR.defaultBlockState(), UPDATE_FLAGS);
    }

    private static void updateBossbar(ServerLevel level, OneBlockRandomizerWorldState state) {
        ServerBossEvent bar = bossbar(level);
        // Clearing and re-adding every tick keeps the audience equal to the players currently in
        // this level.
        bar.removeAllPlayers();
        for (ServerPlayer player : level.players()) {
            bar.addPlayer(player);
        }

        long remainingTicks = Math.max(0L, state.nextDropTime() - level.getGameTime());
        // Rounds up, so 21 ticks left shows 2 seconds and 20 ticks shows 1.
        int remainingSeconds = (int) Math.ceil(remainingTicks / 20.0D);
        // Keeping this at least 1 avoids dividing by zero when the interval is 0. With 600 total
        // ticks and 150 left, the progress is 0.25.
        int totalTicks = Math.max(1, state.intervalSeconds() * 20);
        bar.setName(Component.translatable("bossbar.worldly.oneblock_randomizer", remainingSeconds));
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) remainingTicks / totalTicks)));
    }

    private static ServerBossEvent bossbar(ServerLevel level) {
        // The id is a name-based UUID built from the dimension identifier, so the same dimension
        // always gets the same bar id.
        return BOSSBARS.computeIfAbsent(level, ignored -> new ServerBossEvent(
                UUID.nameUUIDFromBytes(("worldly:oneblock_randomizer:" + level.dimension().identifier()).getBytes(StandardCharsets.UTF_8)),
                Component.translatable("bossbar.worldly.oneblock_randomizer", 0),
                BossEvent.BossBarColor.GREEN,
                BossEvent.BossBarOverlay.PROGRESS
        ));
    }

    private static void removeBossbar(ServerLevel level) {
        ServerBossEvent bar = BOSSBARS.remove(level);
        if (bar != null) {
            bar.removeAllPlayers();
        }
    }

    private static void giveRandomItems(ServerLevel level, OneBlockRandomizerWorldState state) {
        // With an empty pool nothing is given, but serverTick still moves the schedule on.
        if (RANDOM_ITEMS.isEmpty()) {
            return;
        }

        Item item = RANDOM_ITEMS.get(new SplittableRandom(rollSeed(level, state)).nextInt(RANDOM_ITEMS.size()));
        ItemStack stack = item.getDefaultInstance();
        stack.setCount(1);

        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            dropAtAnchor(level, state.position(), stack);
            return;
        }

        for (ServerPlayer player : players) {
            // Each player gets a separate copy because Inventory.add can shrink the stack it
            // inserts. If the inventory is full, the copy is dropped from the player instead.
            ItemStack reward = stack.copy();
            if (!player.getInventory().add(reward)) {
                player.drop(reward, false);
            }
            level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.65F, 1.25F);
        }
    }

    private static void dropAtAnchor(ServerLevel level, BlockPos pos, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 1.25D, pos.getZ() + 0.5D, stack);
        // The item spawns centred on the anchor, a quarter block above its top face, and cannot be
        // picked up for 8 ticks.
        entity.setPickUpDelay(8);
        level.addFreshEntity(entity);
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.65F, 1.25F);
    }

    private static long rollSeed(ServerLevel level, OneBlockRandomizerWorldState state) {
        // The seed depends on the stored seed, the drop counter and the world seed, and the same
        // three values always pick the same item from the same pool.
        return state.seed() ^ (state.dropsGiven() * 0x9E3779B97F4A7C15L) ^ (level.getSeed() * 0xBF58476D1CE4E5B9L);
    }

    private static List<Item> randomItems() {
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            // Keeps only registered vanilla items that are not air and that SpeedrunObjectPool
            // allows.
            if (id == null
                    || !"minecraft".equals(id.getNamespace())
                    || item == CompatItems.AIR
                    || !SpeedrunObjectPool.isAllowed(item, id)) {
                continue;
            }
            items.add(item);
        }
        return List.copyOf(items);
    }
}
