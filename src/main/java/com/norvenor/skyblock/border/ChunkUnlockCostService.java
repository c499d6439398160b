/*
 * Computes chunk unlock costs from ChunkUnlockRules.distanceCost, either on a chunk's own
 * coordinates or on its offset from an origin chunk. Overloads with structureRich add a flat 3 on
 * top.
 */
package com.norvenor.skyblock.border;

import net.minecraft.world.level.ChunkPos;

public final class ChunkUnlockCostService {
    private ChunkUnlockCostService() {
    }

    public static int cost(ChunkPos chunk) {
        return ChunkUnlockRules.distanceCost(chunk);
    }

    public static int cost(ChunkPos chunk, ChunkPos origin) {
        return ChunkUnlockRules.distanceCost(relativeChunk(chunk, origin));
    }

    /**
     * A structure-rich chunk whose base cost is 4 costs 7.
     */
    public static int cost(ChunkPos chunk, boolean structureRich) {
        return cost(chunk) + (structureRich ? 3 : 0);
    }

    public static int cost(ChunkPos chunk, ChunkPos origin, boolean structureRich) {
        return cost(chunk, origin) + (structureRich ? 3 : 0);
    }

    /**
     * Subtracts the origin from the chunk on each axis; chunk (5,-2) with origin (3,1) gives
     * (2,-3).
     */
    public static ChunkPos relativeChunk(ChunkPos chunk, ChunkPos origin) {
        return new ChunkPos(chunk.x() - origin.x(), chunk.z() - origin.z());
    }
}
