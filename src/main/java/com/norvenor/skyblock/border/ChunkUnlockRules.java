/*
 * Static rules for a chunk-unlock border, working on a set of packed chunk keys that the caller
 * owns and passes in; the set is only read, never changed. Chunks are packed into longs by key and
 * unpacked by chunkFromKey. Most queries work from the frontier, meaning the locked chunks that
 * share an edge with an unlocked one. From that frontier the code chooses which locked chunk a
 * dropped item counts toward and which sides of locked chunks are shown. It also works out where a
 * position must be pushed back so it stays 0.35 blocks inside unlocked ground.
 */
package com.norvenor.skyblock.border;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public final class ChunkUnlockRules {
    public static final int CHUNK_SIZE = 16;
    /**
     * A drop counts toward a locked chunk only if its horizontal distance to the shared edge is at
     * most this many blocks.
     */
    private static final double MAX_BORDER_DROP_DISTANCE = 2.5D;

    private ChunkUnlockRules() {
    }

    /**
     * Puts chunkX in the high 32 bits and chunkZ in the low 32; the mask stops a negative z from
     * filling the high bits, so the XOR acts as an OR. Example: (-1, 2) packs to
     * 0xFFFFFFFF00000002, and chunkFromKey recovers both signs.
     */
    public static long key(final int chunkX, final int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
    }

    public static long key(final BlockPos pos) {
        // The arithmetic shift by 4 floors toward negative infinity, so block -1 lands in chunk
        // -1, not 0.
        return key(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public static long key(final ChunkPos chunk) {
        return key(chunk.x(), chunk.z());
    }

    public static ChunkPos chunkFromKey(final long key) {
        // The signed right shift restores x with its sign, and the int cast keeps the low 32 bits
        // as z.
        return new ChunkPos((int) (key >> 32), (int) key);
    }

    public static ChunkPos spawnChunk() {
        return new ChunkPos(0, 0);
    }

    public static boolean isUnlocked(final Set<Long> unlockedChunks, final BlockPos pos) {
        return unlockedChunks.contains(key(pos));
    }

    /**
     * True only for a locked chunk with an unlocked chunk directly north, south, east or west;
     * diagonal contact does not count, and an already unlocked chunk gives false.
     */
    public static boolean isAdjacentToUnlocked(final Set<Long> unlockedChunks, final ChunkPos candidate) {
        if (unlockedChunks.contains(key(candidate))) {
            return false;
        }
        return neighbors(candidate).stream().anyMatch(neighbor -> unlockedChunks.contains(key(neighbor)));
    }

    /**
     * Picks the frontier chunk whose center is nearest the drop block by squared distance,
     * breaking ties by lower z, then lower x; an empty set has no frontier and gives empty.
     */
    public static Optional<ChunkPos> nearestLockedAdjacent(final Set<Long> unlockedChunks, final BlockPos droppedPos) {
        final ChunkPos dropChunk = new ChunkPos(droppedPos.getX() >> 4, droppedPos.getZ() >> 4);
        return lockedAdjacentChunks(unlockedChunks)
                .min(Comparator.comparingDouble((ChunkPos candidate) -> distanceSquaredToChunkCenter(candidate, droppedPos))
                        .thenComparingInt(ChunkPos::z)
                        .thenComparingInt(ChunkPos::x)
                        .thenComparingInt(candidate -> candidate.equals(dropChunk) ? 0 : 1));
    }

    /**
     * Orders the frontier by the Manhattan distance of chunk coordinates from the origin, then z,
     * then x, so the result does not depend on set iteration order.
     */
    public static List<ChunkPos> lockedAdjacentChunksList(final Set<Long> unlockedChunks) {
        return lockedAdjacentChunks(unlockedChunks)
                .sorted(Comparator.comparingInt((ChunkPos chunk) -> Math.abs(chunk.x()) + Math.abs(chunk.z()))
                        .thenComparingInt(ChunkPos::z)
                        .thenComparingInt(ChunkPos::x))
                .toList();
    }

    public static Optional<ChunkPos> lockedAdjacentForBorderDrop(final Set<Long> unlockedChunks, final BlockPos droppedPos) {
        // Measures from the block's horizontal center by adding 0.5 to x and z.
        return lockedAdjacentForBorderDrop(unlockedChunks, droppedPos.getX() + 0.5D, droppedPos.getY(), droppedPos.getZ() + 0.5D);
    }

    /**
     * Returns the locked chunk that a drop at (x, z) counts toward, or empty; y plays no part in
     * the result.
     */
    public static Optional<ChunkPos> lockedAdjacentForBorderDrop(
            final Set<Long> unlockedChunks,
            final double x,
            final double y,
            final double z) {
        final int blockX = (int) Math.floor(x);
        final int blockZ = (int) Math.floor(z);
        final ChunkPos dropChunk = new ChunkPos(blockX >> 4, blockZ >> 4);
        // First case: the drop lies inside a frontier chunk, which counts only if the point is
        // within 2.5 blocks of an edge it shares with an unlocked chunk. Example: with (1,0)
        // locked and (0,0) unlocked, x = 17.5 gives |17.5 - 16| = 1.5, so (1,0) is returned.
        if (isAdjacentToUnlocked(unlockedChunks, dropChunk)) {
            return distanceToNearestUnlockedBorder(unlockedChunks, dropChunk, x, z) <= MAX_BORDER_DROP_DISTANCE
                    ? Optional.of(dropChunk)
                    : Optional.empty();
        }

        // Second case: a locked chunk with no unlocked edge neighbor never receives drops.
        if (!unlockedChunks.contains(key(dropChunk))) {
            return Optional.empty();
        }

        // Third case: the drop is inside an unlocked chunk, so each edge neighbor is tried with
        // the point's distance to that edge; because dropChunk is unlocked, the adjacency filter
        // keeps exactly the locked neighbors. At x = 1.0, z = 14.0 in chunk (0,0), west scores 1.0
        // and south 2.0. At x = 1, z = 1, north and west tie, and NORTH wins by its lower ordinal.
        final int minX = dropChunk.getMinBlockX();
        final int minZ = dropChunk.getMinBlockZ();
        return List.of(
                        new EdgeCandidate(new ChunkPos(dropChunk.x(), dropChunk.z() - 1), BorderSide.NORTH, Math.abs(z - minZ)),
                        new EdgeCandidate(new ChunkPos(dropChunk.x() - 1, dropChunk.z()), BorderSide.WEST, Math.abs(x - minX)),
                        new EdgeCandidate(new ChunkPos(dropChunk.x() + 1, dropChunk.z()), BorderSide.EAST, Math.abs(x - (minX + CHUNK_SIZE))),
                        new EdgeCandidate(new ChunkPos(dropChunk.x(), dropChunk.z() + 1), BorderSide.SOUTH, Math.abs(z - (minZ + CHUNK_SIZE)))
                ).stream()
                .filter(candidate -> isAdjacentToUnlocked(unlockedChunks, candidate.chunk()))
                .filter(candidate -> candidate.distance() <= MAX_BORDER_DROP_DISTANCE)
                .min(Comparator.comparingDouble(EdgeCandidate::distance)
                        .thenComparingInt(candidate -> candidate.side().ordinal())
                        .thenComparingInt(candidate -> candidate.chunk().z())
                        .thenComparingInt(candidate -> candidate.chunk().x()))
                .map(EdgeCandidate::chunk);
    }

    /**
     * Pushes a position back onto unlocked ground and reports whether it moved by more than 0.001
     * on either axis.
     */
    public static ClampResult clampToUnlockedArea(final Set<Long> unlockedChunks, final double x, final double z) {
        final int blockX = (int) Math.floor(x);
        final int blockZ = (int) Math.floor(z);
        final ChunkPos currentChunk = new ChunkPos(blockX >> 4, blockZ >> 4);
        double clampedX = x;
        double clampedZ = z;

        // Inside an unlocked chunk, only edges that face a locked neighbor pull the position in to
        // 0.35 blocks from that edge; edges toward unlocked neighbors stay open.
        if (unlockedChunks.contains(key(currentChunk))) {
            clampedX = clampInsideLockedNeighborsX(unlockedChunks, currentChunk, clampedX);
            clampedZ = clampInsideLockedNeighborsZ(unlockedChunks, currentChunk, clampedZ);
        } else {
            // Outside unlocked ground, the target is the nearest unlocked edge neighbor by center
            // distance, else the nearest unlocked chunk anywhere, else the spawn chunk when the
            // set is empty.
            final ChunkPos unlocked = nearestUnlockedNeighbor(unlockedChunks, currentChunk, blockX, blockZ)
                    .orElseGet(() -> nearestUnlockedChunk(unlockedChunks, blockX, blockZ).orElse(spawnChunk()));
            // Clamping into the chosen chunk with a 0.35 inset first, then applying the
            // locked-edge rule, keeps the result inside that chunk. Example: x = -0.2 in locked
            // chunk (-1,0) beside unlocked (0,0) becomes 0.35, and clamped is true.
            clampedX = clamp(clampedX, unlocked.getMinBlockX() + 0.35D, unlocked.getMinBlockX() + 15.65D);
            clampedZ = clamp(clampedZ, unlocked.getMinBlockZ() + 0.35D, unlocked.getMinBlockZ() + 15.65D);
            clampedX = clampInsideLockedNeighborsX(unlockedChunks, unlocked, clampedX);
            clampedZ = clampInsideLockedNeighborsZ(unlockedChunks, unlocked, clampedZ);
        }

        return new ClampResult(clampedX, clampedZ, Math.abs(clampedX - x) > 0.001D || Math.abs(clampedZ - z) > 0.001D);
    }

    /**
     * Returns up to limit locked boundary faces, ordered by squared distance from the player to
     * the chunk center, then z, x and side ordinal; a limit of zero or less gives an empty list.
     */
    public static List<LockedChunkDisplay> nearbyLockedDisplays(final Set<Long> unlockedChunks, final BlockPos playerPos, final int limit) {
        if (limit <= 0) {
            return List.of();
        }
        return lockedBoundaryDisplays(unlockedChunks)
                .sorted(Comparator.comparingDouble((LockedChunkDisplay display) -> distanceSquaredToChunkCenter(display.chunk(), playerPos))
                        .thenComparingInt(display -> display.chunk().z())
                        .thenComparingInt(display -> display.chunk().x())
                        .thenComparing(display -> display.side().ordinal()))
                .limit(limit)
                .toList();
    }

    /**
     * For each unlocked chunk, emits its four neighbors, each tagged with the side that faces back
     * toward it, so the chunk at z - 1 gets SOUTH. Unlocked neighbors are dropped, and distinct
     * removes repeats of the same chunk and side, so a locked chunk touching two unlocked chunks
     * yields two faces.
     */
    private static Stream<LockedChunkDisplay> lockedBoundaryDisplays(final Set<Long> unlockedChunks) {
        return unlockedChunks.stream()
                .map(ChunkUnlockRules::chunkFromKey)
                .flatMap(chunk -> Stream.of(
                        new LockedChunkDisplay(new ChunkPos(chunk.x(), chunk.z() - 1), BorderSide.SOUTH),
                        new LockedChunkDisplay(new ChunkPos(chunk.x() - 1, chunk.z()), BorderSide.EAST),
                        new LockedChunkDisplay(new ChunkPos(chunk.x() + 1, chunk.z()), BorderSide.WEST),
                        new LockedChunkDisplay(new ChunkPos(chunk.x(), chunk.z() + 1), BorderSide.NORTH)
                ))
                .filter(display -> !unlockedChunks.contains(key(display.chunk())))
                .distinct();
    }

    /**
     * Of the sides of a locked chunk that touch an unlocked chunk, returns the one first in the
     * enum order NORTH, SOUTH, EAST, WEST; empty when the chunk is unlocked or touches none.
     */
    public static Optional<BorderSide> visibleSideForLockedChunk(final Set<Long> unlockedChunks, final ChunkPos lockedChunk) {
        if (unlockedChunks.contains(key(lockedChunk))) {
            return Optional.empty();
        }

        return sideCandidates(lockedChunk)
                .filter(candidate -> unlockedChunks.contains(key(candidate.unlockedNeighbor())))
                .min(Comparator.comparingInt(candidate -> candidate.side().ordinal()))
                .map(SideCandidate::side);
    }

    /**
     * One plus half the Manhattan distance from the origin chunk, rounded down and never below 1.
     * Example: (3, -2) has distance 5, so the cost is 1 + 2 = 3.
     */
    public static int distanceCost(final ChunkPos chunk) {
        final int distance = Math.abs(chunk.x()) + Math.abs(chunk.z());
        return Math.max(1, 1 + distance / 2);
    }

    /**
     * Order is north, west, east, south, that is z - 1, x - 1, x + 1, z + 1.
     */
    private static List<ChunkPos> neighbors(final ChunkPos chunk) {
        return List.of(
                new ChunkPos(chunk.x(), chunk.z() - 1),
                new ChunkPos(chunk.x() - 1, chunk.z()),
                new ChunkPos(chunk.x() + 1, chunk.z()),
                new ChunkPos(chunk.x(), chunk.z() + 1)
        );
    }

    /**
     * Every edge neighbor of an unlocked chunk that is itself locked; distinct matters because a
     * locked chunk can border several unlocked ones.
     */
    private static Stream<ChunkPos> lockedAdjacentChunks(final Set<Long> unlockedChunks) {
        return unlockedChunks.stream()
                .map(ChunkUnlockRules::chunkFromKey)
                .flatMap(chunk -> neighbors(chunk).stream())
                .filter(candidate -> isAdjacentToUnlocked(unlockedChunks, candidate))
                .distinct();
    }

    /**
     * Each side is paired with the chunk lying beyond it, so NORTH looks at z - 1.
     */
    private static Stream<SideCandidate> sideCandidates(final ChunkPos lockedChunk) {
        return Stream.of(
                new SideCandidate(BorderSide.NORTH, new ChunkPos(lockedChunk.x(), lockedChunk.z() - 1)),
                new SideCandidate(BorderSide.WEST, new ChunkPos(lockedChunk.x() - 1, lockedChunk.z())),
                new SideCandidate(BorderSide.EAST, new ChunkPos(lockedChunk.x() + 1, lockedChunk.z())),
                new SideCandidate(BorderSide.SOUTH, new ChunkPos(lockedChunk.x(), lockedChunk.z() + 1))
        );
    }

    private static Optional<ChunkPos> nearestUnlockedNeighbor(
            final Set<Long> unlockedChunks,
            final ChunkPos lockedChunk,
            final int blockX,
            final int blockZ) {
        final BlockPos pos = new BlockPos(blockX, 0, blockZ);
        return neighbors(lockedChunk).stream()
                .filter(chunk -> unlockedChunks.contains(key(chunk)))
                .min(Comparator.comparingDouble(chunk -> distanceSquaredToChunkCenter(chunk, pos)));
    }

    private static Optional<ChunkPos> nearestUnlockedChunk(
            final Set<Long> unlockedChunks,
            final int blockX,
            final int blockZ) {
        final BlockPos pos = new BlockPos(blockX, 0, blockZ);
        return unlockedChunks.stream()
                .map(ChunkUnlockRules::chunkFromKey)
                .min(Comparator.comparingDouble(chunk -> distanceSquaredToChunkCenter(chunk, pos)));
    }

    /**
     * Measures the point's distance to the edge shared with each unlocked edge neighbor and keeps
     * the smallest; with no such neighbor the result is infinity, which fails the 2.5 check.
     */
    private static double distanceToNearestUnlockedBorder(
            final Set<Long> unlockedChunks,
            final ChunkPos lockedChunk,
            final double x,
            final double z) {
        return neighbors(lockedChunk).stream()
                .filter(chunk -> unlockedChunks.contains(key(chunk)))
                .mapToDouble(unlocked -> {
                    // Edge neighbors differ on exactly one axis, so x is tested first and the
                    // final branch is the neighbor at z + 1.
                    if (unlocked.x() < lockedChunk.x()) {
                        return Math.abs(x - lockedChunk.getMinBlockX());
                    }
                    if (unlocked.x() > lockedChunk.x()) {
                        return Math.abs(x - (lockedChunk.getMinBlockX() + CHUNK_SIZE));
                    }
                    if (unlocked.z() < lockedChunk.z()) {
                        return Math.abs(z - lockedChunk.getMinBlockZ());
                    }
                    return Math.abs(z - (lockedChunk.getMinBlockZ() + CHUNK_SIZE));
                })
                .min()
                .orElse(Double.POSITIVE_INFINITY);
    }

    /**
     * A side is limited only when the chunk beyond it is locked, holding x between min + 0.35 and
     * min + 15.65; the Z version applies the same rule to north and south.
     */
    private static double clampInsideLockedNeighborsX(
            final Set<Long> unlockedChunks,
            final ChunkPos chunk,
            double x) {
        if (!unlockedChunks.contains(key(chunk.x() - 1, chunk.z()))) {
            x = Math.max(x, chunk.getMinBlockX() + 0.35D);
        }
        if (!unlockedChunks.contains(key(chunk.x() + 1, chunk.z()))) {
            x = Math.min(x, chunk.getMinBlockX() + 15.65D);
        }
        return x;
    }

    private static double clampInsideLockedNeighborsZ(
            final Set<Long> unlockedChunks,
            final ChunkPos chunk,
            double z) {
        if (!unlockedChunks.contains(key(chunk.x(), chunk.z() - 1))) {
            z = Math.max(z, chunk.getMinBlockZ() + 0.35D);
        }
        if (!unlockedChunks.contains(key(chunk.x(), chunk.z() + 1))) {
            z = Math.min(z, chunk.getMinBlockZ() + 15.65D);
        }
        return z;
    }

    private static double clamp(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The chunk center is min + 7.5 on each axis and is compared with the block's integer
     * coordinates, not the block's center.
     */
    private static double distanceSquaredToChunkCenter(final ChunkPos chunk, final BlockPos pos) {
        final double centerX = chunk.getMinBlockX() + 7.5D;
        final double centerZ = chunk.getMinBlockZ() + 7.5D;
        final double dx = centerX - pos.getX();
        final double dz = centerZ - pos.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * Side of a locked chunk that faces unlocked ground; declaration order is the tie-breaker
     * wherever ordinal() is compared.
     */
    public enum BorderSide {
        NORTH,
        SOUTH,
        EAST,
        WEST
    }

    public record ClampResult(double x, double z, boolean clamped) {
    }

    public record LockedChunkDisplay(ChunkPos chunk, BorderSide side) {
    }

    private record SideCandidate(BorderSide side, ChunkPos unlockedNeighbor) {
    }

    /**
     * A neighbor chunk, the edge it lies across, and the drop point's distance to that edge.
     */
    private record EdgeCandidate(ChunkPos chunk, BorderSide side, double distance) {
    }
}
