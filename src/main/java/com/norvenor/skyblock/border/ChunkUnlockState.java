/*
 * Mutable unlock state: a set of unlocked chunk keys plus a progress count for chunks not yet
 * unlocked, both keyed by ChunkUnlockRules.key. Unlocking a chunk clears its progress, and
 * unlockedChunks() hands out an immutable snapshot rather than the live set.
 */
package com.norvenor.skyblock.border;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public final class ChunkUnlockState {
    private final Set<Long> unlockedChunks;
    private final Map<Long, Integer> partialProgress;

    /**
     * Copies both inputs, so later changes to the caller's collections do not reach this state.
     */
    public ChunkUnlockState(final Set<Long> unlockedChunks, final Map<Long, Integer> partialProgress) {
        this.unlockedChunks = new HashSet<>(unlockedChunks);
        this.partialProgress = new HashMap<>(partialProgress);
    }

    public static ChunkUnlockState oneChunkStart() {
        return new ChunkUnlockState(Set.of(ChunkUnlockRules.key(ChunkUnlockRules.spawnChunk())), Map.of());
    }

    public Set<Long> unlockedChunks() {
        return Set.copyOf(unlockedChunks);
    }

    public int progress(final ChunkPos chunk) {
        return partialProgress.getOrDefault(ChunkUnlockRules.key(chunk), 0);
    }

    public void addProgress(final ChunkPos chunk, final int amount) {
        // Progress never drops below zero; adding -5 to 3 stores 0, and an entry is stored even
        // when the result is 0.
        partialProgress.put(ChunkUnlockRules.key(chunk), Math.max(0, progress(chunk) + amount));
    }

    public void unlock(final ChunkPos chunk) {
        unlockedChunks.add(ChunkUnlockRules.key(chunk));
        partialProgress.remove(ChunkUnlockRules.key(chunk));
    }

    public boolean isUnlocked(final ChunkPos chunk) {
        return unlockedChunks.contains(ChunkUnlockRules.key(chunk));
    }
}
