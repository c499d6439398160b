/*
 * Picks the next block for the one-block spot in a repeatable way. The phase comes from the
 * profile using the mined count and seed. An entry is then rolled by weight, with a random source
 * seeded from the same two values. Falling and fluid entries are swapped for a fixed block to
 * place, and the result carries the state advanced by one mine.
 */
package com.norvenor.skyblock.oneblock;

import java.util.SplittableRandom;

import net.minecraft.resources.Identifier;

public final class OneBlockRegenerator {
    private static final Identifier FALLING_SUPPORT = Identifier.parse("minecraft:stone");
    private static final Identifier FLUID_CONTAINER = Identifier.parse("minecraft:ice");

    private OneBlockRegenerator() {
    }

    /**
     * The rolled id is kept alongside the placeable one, so callers can tell which block was
     * substituted by stone or ice.
     */
    public static Result next(OneBlockPhaseProfile profile, OneBlockState state) {
        OneBlockPhase phase = profile.phaseFor(state.minedCount(), state.seed());
        OneBlockPhase.Entry entry = choose(phase, state);
        Identifier placeable = switch (entry.safety()) {
            case SAFE_BLOCK -> entry.blockId();
            case FALLING_BLOCK -> FALLING_SUPPORT;
            case FLUID -> FLUID_CONTAINER;
        };
        return new Result(phase.id(), entry.blockId(), placeable, entry.safety(), state.afterMine(), true, true, true);
    }

    private static OneBlockPhase.Entry choose(OneBlockPhase phase, OneBlockState state) {
        // Weights below 1 count as 1, so every entry can be chosen. For example, weights 3, 0 and
        // 2 become 3, 1 and 2, for a total of 6.
        int totalWeight = phase.entries().stream().mapToInt(entry -> Math.max(1, entry.weight())).sum();
        // Mixes the mined count into the seed, so each count gets its own roll while the same
        // count and seed always give the same roll.
        SplittableRandom random = new SplittableRandom(state.seed() ^ ((long) state.minedCount() * 0x9E3779B97F4A7C15L));
        int roll = random.nextInt(totalWeight);
        int cursor = 0;
        for (OneBlockPhase.Entry entry : phase.entries()) {
            cursor += Math.max(1, entry.weight());
            // With the weights 3, 1, 2, a roll of 3 passes the first cursor of 3 and stops at the
            // second cursor of 4, picking the second entry.
            if (roll < cursor) {
                return entry;
            }
        }
        return phase.entries().getLast();
    }

    public record Result(String phaseId, Identifier rolledBlock, Identifier placeableBlock, OneBlockPhase.Safety safety, OneBlockState nextState, boolean mobEvents, boolean chestEvents, boolean milestoneMessages) {
    }
}
