/*
 * Schedules a chunk to be wiped when a player takes damage in it while the mode is active, then
 * counts down and clears it. afterDamage records the player's chunk in a per-level pending map
 * with a deadline, and serverTick, run for each level, deletes chunks whose deadline has passed.
 * After that, serverTick drives a boss bar for the soonest deadline, sends warning payloads to
 * clients, and draws dust outlines. The mode is active when the runtime flag is set or the
 * template store reports it active. Turning the mode off drops each level's state and boss bar and
 * sends an empty warning list.
 */
package com.norvenor.skyblock.damage;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;

public final class DamageChunkDeleteController {
    /**
     * Countdown length and full scale for boss bar progress: 80 ticks is 4 seconds, given the
     * code's own 20-ticks-per-second division.
     */
    private static final int COUNTDOWN_TICKS = 80;
    private static final int PARTICLE_INTERVAL_TICKS = 5;
    private static final DustParticleOptions GREEN_DUST = new DustParticleOptions(0x19FF19, 1.25F);
    private static final DustParticleOptions YELLOW_DUST = new DustParticleOptions(0xFFE600, 1.35F);
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(0xFF2020, 1.45F);
    /**
     * One state per level, created on the first qualifying damage and removed when the mode is
     * inactive.
     */
    private static final Map<ServerLevel, LevelState> STATES = new ConcurrentHashMap<>();
    private static volatile boolean runtimeEnabled;

    private DamageChunkDeleteController() {
    }

    /**
     * Enabling only sets the flag, since state is created lazily. Disabling also tears down every
     * level's state. Always returns true.
     */
    public static boolean setRuntimeEnabled(boolean desired) {
        runtimeEnabled = desired;
        if (!desired) {
            clearRuntime();
        }
        return true;
    }

    public static void afterDamage(ServerLevel level, ServerPlayer player, float damageTaken) {
        if (!active() || damageTaken <= 0) {
            return;
        }
        if (player.isSpectator()) {
            return;
        }

        BlockPos playerPos = player.blockPosition();
        // An arithmetic shift floors toward negative infinity, so block x = -1 maps to chunk -1,
        // not 0.
        ChunkPos chunk = new ChunkPos(playerPos.getX() >> 4, playerPos.getZ() >> 4);
        LevelState state = STATES.computeIfAbsent(level, ignored -> new LevelState());
        long key = chunkKey(chunk.x(), chunk.z());
        // putIfAbsent keeps the first deadline, so repeated hits in a marked chunk do not extend
        // or reset its countdown.
        state.pending.putIfAbsent(key, new PendingChunk(chunk, level.getGameTime() + COUNTDOWN_TICKS));
        player.sendOverlayMessage(
                Component.translatable("hud.worldly.damage_chunk_delete.marked", chunk.x(), chunk.z())
                        .withStyle(ChatFormatting.RED));
    }

    /**
     * Must run once per level per tick. While inactive, removeState clears clients only once,
     * because later calls find no state.
     */
    public static void serverTick(ServerLevel level) {
        if (!active()) {
            removeState(level);
            return;
        }

        LevelState state = STATES.get(level);
        if (state == null || state.pending.isEmpty()) {
            removeBossbar(level, state);
            return;
        }

        long now = level.getGameTime();
        // Deletion happens inside removeIf, so each due chunk is wiped once and dropped from the
        // map in the same pass.
        state.pending.values().removeIf(pending -> {
            if (pending.deleteTick <= now) {
                deleteChunk(level, pending.chunk);
                return true;
            }
            return false;
        });

        // After the last deletion, the empty warning list tells clients to drop their overlays.
        if (state.pending.isEmpty()) {
            removeBossbar(level, state);
            syncWarnings(level, state, now);
            return;
        }

        updateBossbar(level, state, now);
        syncWarnings(level, state, now);
        // Uses absolute game time, so outlines appear on ticks divisible by 5, whatever tick the
        // chunk was marked on.
        if (now % PARTICLE_INTERVAL_TICKS == 0L) {
            state.pending.values().forEach(pending -> highlightChunk(level, pending, now));
        }
    }

    public static void onServerStopped() {
        runtimeEnabled = false;
        clearRuntime();
    }

    private static boolean active() {
        return runtimeEnabled || TemplateSelectionStore.isActive("damage_chunk_delete");
    }

    private static void clearRuntime() {
        // ConcurrentHashMap's weakly consistent key iterator tolerates removeState removing
        // entries during this loop.
        STATES.keySet().forEach(DamageChunkDeleteController::removeState);
    }

    private static void removeState(ServerLevel level) {
        LevelState removed = STATES.remove(level);
        removeBossbar(level, removed);
        if (removed != null) {
            // Only a level that actually had state gets the empty warning, which avoids resending
            // it every tick while inactive.
            syncWarnings(level, null, level.getGameTime());
        }
    }

    private static void updateBossbar(ServerLevel level, LevelState state, long now) {
        // The bar shows only the chunk with the earliest deadline, even when several are pending.
        PendingChunk next = state.pending.values().stream()
                .min(Comparator.comparingLong(PendingChunk::deleteTick))
                .orElse(null);
        if (next == null) {
            removeBossbar(level, state);
            return;
        }

        int remainingTicks = remainingTicks(next, now);
        // Rounds up, so 41 remaining ticks shows as 3 seconds and only reaches 0 at the deadline.
        int remainingSeconds = Math.max(0, (int) Math.ceil(remainingTicks / 20.0));
        ServerBossEvent bar = bossbar(level, state);
        // Rebuilding viewers every tick adds players who joined and drops spectators and players
        // who left.
        bar.removeAllPlayers();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                bar.addPlayer(player);
            }
        }
        bar.setName(Component.translatable("bossbar.worldly.damage_chunk_delete",
                next.chunk.x(), next.chunk.z(), remainingSeconds));
        bar.setColor(colorFor(remainingSeconds));
        // Fraction of the countdown left, clamped to 0..1. For example, 40 of 80 ticks gives 0.5.
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, remainingTicks / (float) COUNTDOWN_TICKS)));
    }

    private static void highlightChunk(ServerLevel level, PendingChunk pending, long now) {
        int remainingSeconds = Math.max(0, (int) Math.ceil(remainingTicks(pending, now) / 20.0));
        DustParticleOptions particle = particleFor(remainingSeconds);
        int minX = pending.chunk.getMinBlockX();
        int maxX = pending.chunk.getMaxBlockX();
        int minZ = pending.chunk.getMinBlockZ();
        int maxZ = pending.chunk.getMaxBlockZ();
        int y = outlineY(level, pending);

        // Offsets 0 to 14 in steps of 2 put eight particles along each of the four chunk edges at
        // the outline height.
        for (int offset = 0; offset < 16; offset += 2) {
            level.sendParticles(particle, minX + offset + 0.5, y, minZ + 0.5, 1, 0.0, 0.15, 0.0, 0.0);
            level.sendParticles(particle, minX + offset + 0.5, y, maxZ + 0.5, 1, 0.0, 0.15, 0.0, 0.0);
            level.sendParticles(particle, minX + 0.5, y, minZ + offset + 0.5, 1, 0.0, 0.15, 0.0, 0.0);
            level.sendParticles(particle, maxX + 0.5, y, minZ + offset + 0.5, 1, 0.0, 0.15, 0.0, 0.0);
        }
    }

    private static void syncWarnings(ServerLevel level, LevelState state, long now) {
        int minY = level.getMinY();
        // Inclusive top block row: minY plus height minus one.
        int maxY = level.getMinY() + level.getHeight() - 1;
        List<DamageChunkWarningPayload.Entry> entries = new ArrayList<>();
        if (state != null) {
            state.pending.values().forEach(pending -> entries.add(new DamageChunkWarningPayload.Entry(
                    pending.chunk.x(),
                    pending.chunk.z(),
                    remainingTicks(pending, now),
                    minY,
                    maxY
            )));
        }

        DamageChunkWarningPayload payload = new DamageChunkWarningPayload(entries);
        for (ServerPlayer player : level.players()) {
            if (ServerPlayNetworking.canSend(player, DamageChunkWarningPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * Visits every column in the 16 by 16 chunk across the full build height. Air is skipped to
     * avoid redundant setBlock calls. Only UPDATE_CLIENTS is passed, so the change is sent to
     * clients but the neighbour-notify flag is not set.
     */
    private static void deleteChunk(ServerLevel level, ChunkPos chunk) {
        int minY = level.getMinY();
        int maxY = level.getMinY() + level.getHeight() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    if (level.getBlockState(pos).isAir()) {
                        continue;
                    }
                    level.setBlock(pos, CompatBlocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // Every player on the server is told of the deletion, not only players in this level.
        level.getServer().getPlayerList().broadcastSystemMessage(Component.translatable(
                "hud.worldly.damage_chunk_delete.deleted",
                chunk.x(),
                chunk.z()).withStyle(ChatFormatting.RED), false);
    }

    private static int remainingTicks(PendingChunk pending, long now) {
        // Clamped at zero, so overdue chunks report 0 rather than a negative count.
        return Math.max(0, (int) (pending.deleteTick() - now));
    }

    /**
     * Puts x in the low 32 bits and z in the high 32 bits. Masking stops a negative x from
     * sign-extending over z: x = -1, z = 0 gives 0x00000000FFFFFFFF.
     */
    private static long chunkKey(int x, int z) {
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    /**
     * Three or more seconds is green, two is yellow, and one or zero is red. colorFor uses the
     * same thresholds for the bar.
     */
    private static DustParticleOptions particleFor(int seconds) {
        if (seconds <= 1) {
            return RED_DUST;
        }
        if (seconds <= 2) {
            return YELLOW_DUST;
        }
        return GREEN_DUST;
    }

    private static BossEvent.BossBarColor colorFor(int seconds) {
        if (seconds <= 1) {
            return BossEvent.BossBarColor.RED;
        }
        if (seconds <= 2) {
            return BossEvent.BossBarColor.YELLOW;
        }
        return BossEvent.BossBarColor.GREEN;
    }

    private static int outlineY(ServerLevel level, PendingChunk pending) {
        // Sea level clamped to stay at least one block inside the level's minimum and maximum Y.
        return Math.max(level.getMinY() + 1, Math.min(level.getMaxY() - 1, level.getSeaLevel()));
    }

    private static ServerBossEvent bossbar(ServerLevel level, LevelState state) {
        if (state.bossbar == null) {
            // A name-based UUID from the dimension identifier gives a recreated bar the same id
            // for that dimension.
            state.bossbar = new ServerBossEvent(
                    UUID.nameUUIDFromBytes(("worldly:damage_chunk_delete:" + level.dimension().identifier())
                            .getBytes(StandardCharsets.UTF_8)),
                    Component.translatable("bossbar.worldly.damage_chunk_delete", 0, 0, 0),
                    BossEvent.BossBarColor.GREEN,
                    BossEvent.BossBarOverlay.PROGRESS);
        }
        return state.bossbar;
    }

    private static void removeBossbar(ServerLevel level, LevelState state) {
        if (state != null && state.bossbar != null) {
            // Players are removed before the reference is dropped so clients stop showing the bar.
            // The next update builds a fresh one.
            state.bossbar.removeAllPlayers();
            state.bossbar = null;
        }
    }

    private static final class LevelState {
        /**
         * Keyed by chunkKey, so each chunk has at most one pending deadline.
         */
        private final Map<Long, PendingChunk> pending = new ConcurrentHashMap<>();
        private ServerBossEvent bossbar;
    }

    private static final class PendingChunk {
        private final ChunkPos chunk;
        private final long deleteTick;

        private PendingChunk(ChunkPos chunk, long deleteTick) {
            this.chunk = chunk;
            this.deleteTick = deleteTick;
        }

        private long deleteTick() {
            return deleteTick;
        }
    }
}
