/*
 * Turns on an ultra-hardcore mode when a one-shot selection flag is pending, then keeps enforcing
 * it on each server tick while the mode is on. initializeIfSelected stores the enabled flag in the
 * given level's saved data. active reads the flag from the overworld's storage, so every dimension
 * follows one setting. While active, serverTick reapplies the server rules, reverses healing, and
 * spawns extra hostile mobs. Player health and spawn timing are held in static maps that carry
 * over from tick to tick.
 */
package com.norvenor.skyblock.uhc;

import com.norvenor.skyblock.compat.CompatEntityTypes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;

public final class UltraHardcoreController {
    /**
     * Game ticks between extra-spawn rounds in one level; at 20 ticks per second this is five
     * seconds.
     */
    private static final int EXTRA_SPAWN_INTERVAL_TICKS = 100;
    /**
     * Extra mobs are placed 12 to 32 blocks from a player, with both ends included (see
     * spawnNear).
     */
    private static final int MIN_EXTRA_SPAWN_DISTANCE = 12;
    private static final int MAX_EXTRA_SPAWN_DISTANCE = 32;
    /**
     * Each extra spawn picks one of these types uniformly at random; every entry passes through
     * CompatEntityTypes.cast to fit the Mob-typed list.
     */
    private static final List<EntityType<? extends Mob>> EXTRA_MOBS = List.of(
        CompatEntityTypes.cast(CompatEntityTypes.ZOMBIE),
        CompatEntityTypes.cast(CompatEntityTypes.SKELETON),
        CompatEntityTypes.cast(CompatEntityTypes.CREEPER),
        CompatEntityTypes.cast(CompatEntityTypes.SPIDER),
        CompatEntityTypes.cast(CompatEntityTypes.ENDERMAN),
        CompatEntityTypes.cast(CompatEntityTypes.WITCH)
    );
    /**
     * Last accepted health per player UUID, used to spot and undo healing between ticks; an entry
     * is dropped when its player is seen dead.
     */
    private static final Map<UUID, Float> LAST_HEALTH = new ConcurrentHashMap<>();
    /**
     * Game time of the last extra-spawn round per level; the weak keys let an unloaded level's
     * entry be collected.
     */
    private static final Map<ServerLevel, Long> LAST_EXTRA_SPAWN_TICK = new WeakHashMap<>();

    private UltraHardcoreController() {
    }

    /**
     * Consuming the flag means only the first level initialized after the choice gets the mode,
     * and later calls return early. enable marks the data dirty so the flag is saved, and the
     * rules are applied at once instead of waiting for a tick.
     */
    public static void initializeIfSelected(ServerLevel level) {
        if (!UltraHardcoreSelectionStore.consumeSelectedForNextWorld()) {
            return;
        }
        UltraHardcoreWorldState state = level.getDataStorage().computeIfAbsent(UltraHardcoreWorldState.TYPE);
        state.enable();
        applyServerRules(level);
    }

    /**
     * Reapplying the rules on every tick turns natural regeneration back off if it was switched on
     * while the mode is active.
     */
    public static void serverTick(ServerLevel level) {
        if (!active(level)) {
            return;
        }
        applyServerRules(level);
        enforceHealingRules(level);
        spawnExtraMobs(level);
    }

    /**
     * The dimension passed in does not matter, because the flag always comes from the overworld. A
     * client-side level, or a level with no server, gives false. computeIfAbsent creates a
     * disabled state if none exists yet.
     */
    public static boolean active(Level level) {
        if (level instanceof ServerLevel serverLevel && serverLevel.getServer() != null) {
            ServerLevel overworld = serverLevel.getServer().overworld();
            return overworld.getDataStorage().computeIfAbsent(UltraHardcoreWorldState.TYPE).enabled();
        }
        return false;
    }

    /**
     * Gives 3 while the mode is on and 1 otherwise, so a caller multiplying 0.1 exhaustion by it
     * gets 0.3.
     */
    public static float exhaustionMultiplier(Player player) {
        return active(player.level()) ? 3.0F : 1.0F;
    }

    private static void applyServerRules(ServerLevel level) {
        // The rule is written only while it is still on, so there is no set call on every tick.
        if (level.getServer().getGlobalGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION)) {
            level.getServer().getGlobalGameRules().set(GameRules.NATURAL_HEALTH_REGENERATION, false, level.getServer());
        }
        // Hard difficulty is forced only while the monster-spawning rule is on.
        if (level.getServer().getGlobalGameRules().get(GameRules.SPAWN_MONSTERS)) {
            level.getServer().setDifficulty(Difficulty.HARD, true);
        }
        // The server's default game type is pinned to survival on every call.
        level.getServer().setDefaultGameType(GameType.SURVIVAL);
    }

    private static void enforceHealingRules(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            UUID id = player.getUUID();
            // Forget the health of dead players so a respawn starts from its fresh health
            if (player.isDeadOrDying()) {
                LAST_HEALTH.remove(id);
                continue;
            }
            // A player seen for the first time defaults to their current health, so nothing is
            // undone on that tick.
            float previous = LAST_HEALTH.getOrDefault(id, player.getHealth());
            float current = player.getHealth();
            // Undo any healing that does not come from a regeneration effect
            if (current > previous && !player.hasEffect(MobEffects.REGENERATION)) {
                // Example: previous 10 and current 12 without Regeneration puts health back to 10
                // and stores 10. With Regeneration, 12 is kept as the new baseline. Damage
                // (current below previous) is always accepted.
                player.setHealth(previous);
                current = previous;
            }
            LAST_HEALTH.put(id, current);
        }
    }

    private static void spawnExtraMobs(ServerLevel level) {
        // There are no extra spawns on peaceful or when this level has no players.
        if (level.getDifficulty() == Difficulty.PEACEFUL || level.players().isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        // Long.MIN_VALUE marks a level with no round yet, so its first tick spawns at once.
        // Checking for it first also keeps now - previous from overflowing.
        long previous = LAST_EXTRA_SPAWN_TICK.getOrDefault(level, Long.MIN_VALUE);
        if (previous != Long.MIN_VALUE && now - previous < EXTRA_SPAWN_INTERVAL_TICKS) {
            return;
        }
        // The timer is stamped before spawning, so a round whose placements all fail still waits
        // the full interval.
        LAST_EXTRA_SPAWN_TICK.put(level, now);
        for (ServerPlayer player : level.players()) {
            // Spectators and creative players get no extra mobs; every other player gets at most
            // one per round.
            if (player.isSpectator() || player.isCreative()) {
                continue;
            }
            spawnNear(level, player);
        }
    }

    private static void spawnNear(ServerLevel level, ServerPlayer player) {
        // Makes up to 8 random tries and returns after the first mob that spawns.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            // nextInt(21) gives 0 to 20, so distance runs from 12 to 32.
            int distance = MIN_EXTRA_SPAWN_DISTANCE + level.getRandom().nextInt(MAX_EXTRA_SPAWN_DISTANCE - MIN_EXTRA_SPAWN_DISTANCE + 1);
            int x = player.blockPosition().getX() + (int) Math.round(Math.cos(angle) * distance);
            int z = player.blockPosition().getZ() + (int) Math.round(Math.sin(angle) * distance);
            // Takes the surface height at that column, ignoring leaves; the mob is placed at this
            // height.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Rejects a column at or below the world's minimum height, a point outside the world
            // border, or fewer than two air blocks of headroom.
            if (y <= level.getMinY() || !level.getWorldBorder().isWithinBounds(pos) || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) {
                continue;
            }
            EntityType<? extends Mob> type = EXTRA_MOBS.get(level.getRandom().nextInt(EXTRA_MOBS.size()));
            // spawn may return null, and then the loop moves on to another try.
            Mob mob = type.spawn(level, pos, EntitySpawnReason.NATURAL);
            if (mob != null) {
                // The new mob is aimed at the player it was spawned for.
                mob.setTarget(player);
                return;
            }
        }
    }

    /**
     * Returns the translatable on or off label for the selection toggle.
     */
    public static Component label(boolean selected) {
        return Component.translatable(selected ? "screen.skyblock.ultra_hardcore.on" : "screen.skyblock.ultra_hardcore.off");
    }
}
