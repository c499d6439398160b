/*
 * Applies chunk-unlock rules to a ChunkUnlockState through static methods. A position is usable
 * only inside an unlocked chunk. Dropped tokens go to the locked neighbour that ChunkUnlockRules
 * picks for the drop position, and that chunk unlocks once its accumulated progress reaches its
 * cost from ChunkUnlockCostService. All progress lives in the state object, since this class has
 * no fields.
 */
package com.norvenor.skyblock.border;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class ChunkUnlockController {
    private ChunkUnlockController() {
    }

    public static ChunkUnlockState initialState() {
        return ChunkUnlockState.oneChunkStart();
    }

    public static boolean canUsePosition(ChunkUnlockState state, BlockPos pos) {
        return ChunkUnlockRules.isUnlocked(state.unlockedChunks(), pos);
    }

    public static Optional<ChunkPos> targetForDrop(ChunkUnlockState state, BlockPos droppedPos) {
        return ChunkUnlockRules.nearestLockedAdjacent(state.unlockedChunks(), droppedPos);
    }

    public static int baseCost(ChunkPos chunk) {
        return ChunkUnlockRules.distanceCost(chunk);
    }

    /**
     * The cost comes from the origin-free overload, so it depends only on the chunk's own
     * coordinates. Zero or negative tokens return noTarget even when a target exists. Tokens are
     * added before the check: with cost 4 and 1 stored, dropping 3 gives 4, unlocks the chunk and
     * reports progress 0, while dropping 2 gives 3 and reports 3 of 4.
     */
    public static UnlockResult applyDroppedTokens(ChunkUnlockState state, BlockPos droppedPos, int tokens) {
        Optional<ChunkPos> target = targetForDrop(state, droppedPos);
        if (target.isEmpty() || tokens <= 0) {
            return UnlockResult.noTarget();
        }

        ChunkPos chunk = target.get();
        int cost = ChunkUnlockCostService.cost(chunk);
        state.addProgress(chunk, tokens);
        int progress = state.progress(chunk);
        if (progress >= cost) {
            state.unlock(chunk);
            return new UnlockResult(true, true, chunk, 0, cost);
        }
        return new UnlockResult(true, false, chunk, progress, cost);
    }

    /**
     * When targetFound is false, unlocked is false, progress and cost are 0 and chunk is (0,0), so
     * read chunk only after checking targetFound.
     */
    public record UnlockResult(boolean targetFound, boolean unlocked, ChunkPos chunk, int progress, int cost) {
        static UnlockResult noTarget() {
            return new UnlockResult(false, false, new ChunkPos(0, 0), 0, 0);
        }
    }
}
