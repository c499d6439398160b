/*
 * Describes a phase: its id, the break count where it starts, and weighted block entries tagged
 * with a safety kind. The compact constructor copies entries into an unmodifiable list. Weights
 * below 1 count as 1.
 */
package com.norvenor.skyblock.oneblock;

import java.util.List;

import net.minecraft.resources.Identifier;

public record OneBlockPhase(String id, int startsAtBreak, List<Entry> entries) {
    public OneBlockPhase {
        entries = List.copyOf(entries);
    }

    public int totalWeight() {
        // For example, weights 0, 3 and 5 sum to 1 + 3 + 5 = 9.
        return entries.stream().mapToInt(entry -> Math.max(1, entry.weight())).sum();
    }

    public OneBlockPhase withWeightMultiplier(int multiplier) {
        // A multiplier of 0 or less counts as 1. Each product is raised to at least 1, and the id
        // and start are kept.
        int safeMultiplier = Math.max(1, multiplier);
        return new OneBlockPhase(
                id,
                startsAtBreak,
                entries.stream()
                        .map(entry -> new Entry(entry.blockId(), Math.max(1, entry.weight() * safeMultiplier), entry.safety()))
                        .toList()
        );
    }

    public record Entry(Identifier blockId, int weight, Safety safety) {
        public static Entry safe(String blockId, int weight) {
            return new Entry(Identifier.parse(blockId), weight, Safety.SAFE_BLOCK);
        }

        public static Entry falling(String blockId, int weight) {
            return new Entry(Identifier.parse(blockId), weight, Safety.FALLING_BLOCK);
        }

        public static Entry fluid(String blockId, int weight) {
            return new Entry(Identifier.parse(blockId), weight, Safety.FLUID);
        }
    }

    public enum Safety {
        SAFE_BLOCK,
        FALLING_BLOCK,
        FLUID
    }
}
