/*
 * Saves per-chunk lists of block snapshots with the world, keyed by the long chunk key that
 * ChunkUnlockRules.key gives for a ChunkPos. Each block snapshot records local x, y, local z, a
 * block state string and an optional block entity string. Callers store a snapshot with
 * putSnapshot, then check for it with hasSnapshot or take it back with removeSnapshot. retainOnly
 * prunes the stored set. A change that alters the map calls setDirty.
 */
package com.norvenor.skyblock.border;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ManualChunkSnapshotWorldState extends SavedData {
    /**
     * The block entity field may be left out of saved data and then loads with a default.
     */
    private static final Codec<BlockSnapshot> BLOCK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("x").forGetter(BlockSnapshot::localX),
            Codec.INT.fieldOf("y").forGetter(BlockSnapshot::y),
            Codec.INT.fieldOf("z").forGetter(BlockSnapshot::localZ),
            Codec.STRING.fieldOf("state").forGetter(BlockSnapshot::state),
            Codec.STRING.optionalFieldOf("blockEntity", "").forGetter(BlockSnapshot::blockEntity)
    ).apply(instance, BlockSnapshot::new));

    private static final Codec<ChunkSnapshot> CHUNK_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("chunk").forGetter(ChunkSnapshot::chunkKey),
            BLOCK_CODEC.listOf().fieldOf("blocks").forGetter(ChunkSnapshot::blocks)
    ).apply(instance, ChunkSnapshot::new));

    /**
     * Chunk keys are written as decimal strings and parsed back with Long.parseLong.
     */
    public static final Codec<ManualChunkSnapshotWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING.xmap(Long::parseLong, String::valueOf), CHUNK_CODEC).optionalFieldOf("snapshots", Map.of()).forGetter(ManualChunkSnapshotWorldState::snapshots)
    ).apply(instance, ManualChunkSnapshotWorldState::new));

    /**
     * Registers the save under worldly:manual_chunk_snapshots, created empty when nothing is saved
     * yet.
     */
    public static final SavedDataType<ManualChunkSnapshotWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "manual_chunk_snapshots"),
            ManualChunkSnapshotWorldState::new,
            CODEC,
            null
    );

    private final Map<Long, ChunkSnapshot> snapshots;

    public ManualChunkSnapshotWorldState() {
        this(Map.of());
    }

    public ManualChunkSnapshotWorldState(Map<Long, ChunkSnapshot> snapshots) {
        this.snapshots = new HashMap<>(snapshots);
    }

    public Map<Long, ChunkSnapshot> snapshots() {
        return Map.copyOf(this.snapshots);
    }

    public boolean hasSnapshot(ChunkPos pos) {
        return this.snapshots.containsKey(ChunkUnlockRules.key(pos));
    }

    public void putSnapshot(ChunkPos pos, List<BlockSnapshot> blocks) {
        // Replaces any earlier snapshot for the same chunk. The key is stored both as the map key
        // and inside the record.
        this.snapshots.put(ChunkUnlockRules.key(pos), new ChunkSnapshot(ChunkUnlockRules.key(pos), List.copyOf(blocks)));
        this.setDirty();
    }

    /**
     * Returns null when the chunk has no snapshot, and only then skips setDirty.
     */
    public ChunkSnapshot removeSnapshot(ChunkPos pos) {
        ChunkSnapshot removed = this.snapshots.remove(ChunkUnlockRules.key(pos));
        if (removed != null) {
            this.setDirty();
        }
        return removed;
    }

    /**
     * Drops every snapshot whose key is not in allowedChunkKeys. It works on a copy, so the
     * caller's set is left untouched.
     */
    public void retainOnly(Set<Long> allowedChunkKeys) {
        Set<Long> allowed = new HashSet<>(allowedChunkKeys);
        boolean changed = this.snapshots.keySet().removeIf(key -> !allowed.contains(key));
        if (changed) {
            this.setDirty();
        }
    }

    public record ChunkSnapshot(long chunkKey, List<BlockSnapshot> blocks) {
        public ChunkSnapshot {
            // The copy makes the block list immutable, whether the record is built by code or by
            // the codec.
            blocks = List.copyOf(blocks);
        }
    }

    public record BlockSnapshot(int localX, int y, int localZ, String state, String blockEntity) {
    }
}
