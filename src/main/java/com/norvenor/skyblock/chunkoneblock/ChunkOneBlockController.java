/*
 * Rebuilds chunks as single-block chunks while the mode is active, either through the runtime flag
 * or when the "chunk_one_block" template is selected. On each server tick, the chunk of every
 * non-spectator player is checked. The first time a level sees that chunk, every non-air block
 * from the bottom to the top of the world is replaced with one block type chosen from the level
 * seed and chunk coordinates, and the player gets an overlay message. Visited chunks are kept per
 * level as packed longs and are forgotten when the mode is disabled or the server stops. Revisited
 * chunks are then converted again, to the same block, because the choice is seeded.
 */
package com.norvenor.skyblock.chunkoneblock;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class ChunkOneBlockController {
    /**
     * The concurrent sets are keyed by level, and a level's set is dropped on any tick where the
     * mode is inactive.
     */
    private static final Map<ServerLevel, Set<Long>> CONVERTED_CHUNKS = new ConcurrentHashMap<>();
    private static volatile boolean runtimeEnabled;
    private static volatile List<Block> replacementBlocks;

    private ChunkOneBlockController() {
    }

    /**
     * Returns true in every case. Disabling clears the visited chunks of all levels.
     */
    public static boolean setRuntimeEnabled(boolean enabled) {
        runtimeEnabled = enabled;
        if (!enabled) {
            CONVERTED_CHUNKS.clear();
        }
        return true;
    }

    public static void serverTick(ServerLevel level) {
        if (!active()) {
            CONVERTED_CHUNKS.remove(level);
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                convertIfNeeded(level, player);
            }
        }
    }

    public static void onServerStopped() {
        runtimeEnabled = false;
        CONVERTED_CHUNKS.clear();
    }

    private static boolean active() {
        return runtimeEnabled || TemplateSelectionStore.isActive("chunk_one_block");
    }

    private static void convertIfNeeded(ServerLevel level, ServerPlayer player) {
        // Shifting right by 4 is floor division by 16, so block x = -1 falls in chunk -1, not
        // chunk 0.
        ChunkPos chunk = new ChunkPos(player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4);
        Set<Long> converted = CONVERTED_CHUNKS.computeIfAbsent(level, ignored -> ConcurrentHashMap.newKeySet());
        long key = chunkKey(chunk.x(), chunk.z());
        // add returns false for a chunk already recorded, so each chunk is converted once per
        // level until the sets are cleared.
        if (!converted.add(key)) {
            return;
        }
        Block replacement = replacementBlock(level.getSeed(), chunk);
        convertChunk(level, chunk, replacement.defaultBlockState());
        player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                        "hud.worldly.chunk_one_block.converted",
                        chunk.x(),
                        chunk.z(),
                        replacement.getName()
                )
                .withStyle(net.minecraft.ChatFormatting.GREEN));
    }

    private static void convertChunk(ServerLevel level, ChunkPos chunk, BlockState replacement) {
        int minY = level.getMinY();
        // maxY is inclusive, which is why one is taken off the height.
        int maxY = level.getMinY() + level.getHeight() - 1;
        var pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    BlockState current = level.getBlockState(pos);
                    if (current.isAir()) {
                        continue;
                    }
                    // Flag 2 sends the change to clients but skips neighbour updates, so the
                    // replaced blocks do not set off block updates all through the chunk.
                    level.setBlock(pos, replacement, 2);
                }
            }
        }
    }

    private static Block replacementBlock(long seed, ChunkPos chunk) {
        List<Block> blocks = replacementBlocks();
        // The same seed and chunk always produce the same mixed seed, so a chunk keeps its block
        // type across conversions and restarts.
        long mixedSeed = seed
                ^ ((long) chunk.x() * 0x9E3779B97F4A7C15L)
                ^ ((long) chunk.z() * 0xD1B54A32D192ED03L);
        SplittableRandom random = new SplittableRandom(mixedSeed);
        return blocks.get(random.nextInt(blocks.size()));
    }

    /**
     * Built lazily and cached in a volatile field. Two threads may both build it, but they get the
     * same list.
     */
    private static List<Block> replacementBlocks() {
        List<Block> blocks = replacementBlocks;
        if (blocks == null) {
            blocks = java.util.List.of(
                            block("stone"),
                            block("dirt"),
                            block("grass_block"),
                            block("oak_planks"),
                            block("cobblestone"),
                            block("sand"),
                            block("gravel"),
                            block("deepslate"),
                            block("tuff"),
                            block("calcite"),
                            block("terracotta"),
                            block("glass"),
                            block("moss_block"),
                            block("snow_block"),
                            block("netherrack"),
                            block("basalt"),
                            block("end_stone"),
                            block("copper_block"),
                            block("iron_block"),
                            block("gold_block")
                    )
                    .stream()
                    .filter(block -> block != CompatBlocks.AIR)
                    .toList();
            // Ids that do not resolve become AIR and are filtered out. The STONE fallback keeps
            // the list non-empty so that nextInt always gets a positive bound.
            if (blocks.isEmpty()) {
                blocks = java.util.List.of(CompatBlocks.STONE);
            }
            replacementBlocks = blocks;
        }
        return blocks;
    }

    private static Block block(String path) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        return block == null ? CompatBlocks.AIR : block;
    }

    private static long chunkKey(int x, int z) {
        // x fills the low 32 bits and z the high 32. The masks stop a negative x from
        // sign-extending into z's bits, so x = -1, z = 2 gives 0x00000002FFFFFFFF.
        return (x & 0xffffffffL) | ((z & 0xffffffffL) << 32);
    }
}
