/*
 * Picks a speedrun target from a fixed list of vanilla surface overworld structures, then tests
 * whether a player stands in it. roll seeds a Random from the seed and match number, shuffles the
 * list and draws a 101-entry candidate strip. It then asks the chunk generator for each structure
 * in shuffled order and keeps the first one within MAX_DISTANCE_BLOCKS, or else the nearest. The
 * Roll it returns carries the target id and coordinates, which isInsideTargetStructure takes back
 * to confirm a position. Everything is static and shares no mutable state.
 */
package com.norvenor.skyblock.speedrun;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class SpeedrunStructurePool {
    public static final int MAX_DISTANCE_BLOCKS = 8_000;
    /**
     * The count is odd so the target can sit on one exact middle slot, index 50.
     */
    private static final int ROLL_CANDIDATE_COUNT = 101;
    /**
     * 500 chunks times 16 gives the same 8,000 blocks as MAX_DISTANCE_BLOCKS, yet roll still
     * measures the returned position itself.
     */
    private static final int SEARCH_RADIUS_CHUNKS = 500;
    private static final List<Identifier> SURFACE_OVERWORLD_STRUCTURES = List.of(
            id("village_plains"),
            id("village_desert"),
            id("village_savanna"),
            id("village_snowy"),
            id("village_taiga"),
            id("desert_pyramid"),
            id("jungle_pyramid"),
            id("swamp_hut"),
            id("pillager_outpost"),
            id("ruined_portal"),
            id("shipwreck"),
            id("shipwreck_beached"),
            id("woodland_mansion"),
            id("igloo")
    );

    private SpeedrunStructurePool() {
    }

    public static Roll roll(ServerLevel level, long seed, int matchNumber, BlockPos origin) {
        // The int match number is widened to long before the multiply, so its value is mixed into
        // the seed.
        Random random = new Random(seed ^ (matchNumber * -4_417_276_706_812_531_889L));
        List<Identifier> shuffled = new ArrayList<>(SURFACE_OVERWORLD_STRUCTURES);
        Collections.shuffle(shuffled, random);

        // Candidates are drawn before any locating, so the strip depends only on seed and match
        // number and not on which structures the world holds.
        List<String> candidates = candidates(shuffled, random);
        LocatedCandidate nearest = null;
        // Shuffled order sets priority: the first structure found within range wins even if a
        // later one is closer.
        for (Identifier structureId : shuffled) {
            LocatedStructure located = locate(level, structureId, origin);
            if (located == null) {
                continue;
            }
            double distanceSqr = distanceSqr(origin, located.pos());
            if (withinRange(distanceSqr)) {
                return new Roll(structureId.toString(), candidatesWithTargetCentered(candidates, structureId.toString()), located.pos().getX(), located.pos().getZ());
            }
            if (nearest == null || distanceSqr < nearest.distanceSqr()) {
                nearest = new LocatedCandidate(structureId, located.pos(), distanceSqr);
            }
        }
        if (nearest != null) {
            return new Roll(nearest.id().toString(), candidatesWithTargetCentered(candidates, nearest.id().toString()), nearest.pos().getX(), nearest.pos().getZ());
        }

        // This is reached only when nothing was located; the list has 14 entries, so the first
        // shuffled id is used, with the origin as its coordinates.
        Identifier fallback = shuffled.isEmpty() ? id("village_plains") : shuffled.get(0);
        return new Roll(fallback.toString(), candidatesWithTargetCentered(candidates, fallback.toString()), origin.getX(), origin.getZ());
    }

    public static boolean isInsideTargetStructure(ServerLevel level, BlockPos pos, String targetStructureId, int targetX, int targetZ) {
        Identifier id = Identifier.tryParse(targetStructureId);
        if (id == null) {
            return false;
        }
        Holder.Reference<Structure> structure = structureHolder(level, id);
        if (structure == null) {
            return false;
        }
        if (!nearRolledTarget(pos, targetX, targetZ)) {
            return false;
        }
        StructureStart start = level.structureManager().getStructureWithPieceAt(pos, structure.value());
        return start.isValid();
    }

    /**
     * Formats an id for display: minecraft:shipwreck_beached becomes Shipwreck Beached. An
     * unparseable string is split as a whole, and null or blank gives Unknown Structure.
     */
    public static String readableName(String targetStructureId) {
        Identifier id = targetStructureId == null ? null : Identifier.tryParse(targetStructureId);
        String path = id == null ? targetStructureId : id.getPath();
        if (path == null || path.isBlank()) {
            return "Unknown Structure";
        }
        String[] words = path.split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        // If every word was blank, as with a path of only underscores, the raw path is returned.
        return builder.isEmpty() ? path : builder.toString();
    }

    private static LocatedStructure locate(ServerLevel level, Identifier structureId, BlockPos origin) {
        Holder.Reference<Structure> structure = structureHolder(level, structureId);
        if (structure == null) {
            return null;
        }
        var generator = level.getChunkSource().getGenerator();
        // The final false lets already-known structures be returned too; a null result means none
        // was found within the radius.
        Pair<BlockPos, Holder<Structure>> result = generator.findNearestMapStructure(level, HolderSet.direct(structure), origin, SEARCH_RADIUS_CHUNKS, false);
        return result == null ? null : new LocatedStructure(result.getFirst());
    }

    /**
     * Returns null when the id is not a registered structure; lookupOrThrow fails only if the
     * structure registry itself is absent.
     */
    private static Holder.Reference<Structure> structureHolder(ServerLevel level, Identifier structureId) {
        return level.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .get(ResourceKey.create(Registries.STRUCTURE, structureId))
                .orElse(null);
    }

    private static boolean withinRange(double distanceSqr) {
        // Squared values are compared to avoid a square root: 8,000 squared is 64,000,000.
        return distanceSqr <= (double) MAX_DISTANCE_BLOCKS * MAX_DISTANCE_BLOCKS;
    }

    static boolean nearRolledTarget(BlockPos pos, int targetX, int targetZ) {
        // A target at exactly 0, 0 skips the radius check and accepts any position.
        if (targetX == 0 && targetZ == 0) {
            return true;
        }
        double dx = pos.getX() - targetX;
        double dz = pos.getZ() - targetZ;
        // Only horizontal distance counts, with a radius of 192 blocks: dx 100 and dz 150 give
        // 32,500, which is under 36,864, so the check passes.
        return dx * dx + dz * dz <= 192.0 * 192.0;
    }

    static double distanceSqr(BlockPos origin, BlockPos target) {
        double dx = origin.getX() - target.getX();
        double dz = origin.getZ() - target.getZ();
        return dx * dx + dz * dz;
    }

    private static List<String> candidates(List<Identifier> shuffled, Random random) {
        List<String> candidates = new ArrayList<>();
        for (int i = 0; i < ROLL_CANDIDATE_COUNT; i++) {
            // Each slot takes the shuffled id at i plus a random offset, wrapped by floorMod, so
            // entries are random picks that may repeat.
            Identifier id = shuffled.get(Math.floorMod(i + random.nextInt(Math.max(1, shuffled.size())), shuffled.size()));
            candidates.add(id.toString());
        }
        return candidates;
    }

    /**
     * Puts the target at index size / 2 and replaces every other copy of it, so it appears once,
     * centered, in the returned immutable list.
     */
    private static List<String> candidatesWithTargetCentered(List<String> candidates, String targetStructureId) {
        List<String> result = new ArrayList<>(candidates);
        if (result.isEmpty()) {
            result.add(targetStructureId);
        }
        int center = result.size() / 2;
        result.set(center, targetStructureId);
        for (int i = 0; i < result.size(); i++) {
            if (i == center) {
                continue;
            }
            if (targetStructureId.equals(result.get(i))) {
                result.set(i, replacementStructure(i, targetStructureId));
            }
        }
        return List.copyOf(result);
    }

    /**
     * Walks the structure list forward from index + 1, wrapping, to the first id that differs from
     * the target: with target village_taiga and index 3 it skips village_taiga and returns
     * desert_pyramid.
     */
    private static String replacementStructure(int index, String targetStructureId) {
        for (int offset = 1; offset <= SURFACE_OVERWORLD_STRUCTURES.size(); offset++) {
            String candidate = SURFACE_OVERWORLD_STRUCTURES.get(Math.floorMod(index + offset, SURFACE_OVERWORLD_STRUCTURES.size())).toString();
            if (!candidate.equals(targetStructureId)) {
                return candidate;
            }
        }
        return targetStructureId;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }

    private record LocatedStructure(BlockPos pos) {
    }

    private record LocatedCandidate(Identifier id, BlockPos pos, double distanceSqr) {
    }

    public record Roll(String targetStructure, List<String> candidates, int targetX, int targetZ) {
        public Roll {
            candidates = List.copyOf(candidates);
        }
    }
}
