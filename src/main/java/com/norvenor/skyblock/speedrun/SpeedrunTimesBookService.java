/*
 * Builds the speedrun times book payload from the world's saved best-time records, one entry per
 * target item in the order the state ranks them by best time. Each entry pairs the stored
 * statistics with a readable item name, an icon item id and readable labels for its recent runs.
 * When an id does not resolve to a real item, the icon falls back to the barrier item and the name
 * to a title-cased form of the raw id.
 */
package com.norvenor.skyblock.speedrun;

import com.norvenor.skyblock.compat.CompatItems;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

public final class SpeedrunTimesBookService {
    private SpeedrunTimesBookService() {
    }

    /**
     * Reads the saved state through computeIfAbsent, so a world with no record gets a fresh state
     * instead of null.
     */
    public static SpeedrunTimesBookPayload payload(ServerLevel level) {
        SpeedrunBestTimesWorldState state = level.getDataStorage().computeIfAbsent(SpeedrunBestTimesWorldState.TYPE);
        List<SpeedrunTimesBookPayload.Entry> entries = state.targetsByBestTime().stream()
                .map(target -> entry(state.stats(target)))
                .toList();
        return new SpeedrunTimesBookPayload(entries);
    }

    /**
     * The winner and time shown for the entry come from the latest run, not from the best one.
     */
    private static SpeedrunTimesBookPayload.Entry entry(SpeedrunBestTimesWorldState.ItemStats stats) {
        SpeedrunBestTimesWorldState.RunEntry latest = stats.latest();
        return new SpeedrunTimesBookPayload.Entry(
                stats.target(),
                displayName(stats.target()),
                iconItemId(stats.target()),
                stats.bestTicks(),
                stats.averageTicks(),
                stats.completions(),
                latest.winner(),
                latest.completedAt(),
                stats.recentRuns().stream()
                        .map(run -> new SpeedrunTimesBookPayload.Run(run.ticks(), modeLabel(run.mode()), run.winner(), run.completedAt()))
                        .toList()
        );
    }

    /**
     * An id that cannot be parsed, or that maps to air, gets the barrier item so the book still
     * has an icon.
     */
    private static String iconItemId(String target) {
        Identifier id = Identifier.tryParse(target);
        if (id == null) {
            return BuiltInRegistries.ITEM.getKey(CompatItems.BARRIER).toString();
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == CompatItems.AIR) {
            return BuiltInRegistries.ITEM.getKey(CompatItems.BARRIER).toString();
        }
        return id.toString();
    }

    private static String displayName(String target) {
        Identifier id = Identifier.tryParse(target);
        if (id == null) {
            return fallbackName(target);
        }
        // An id that maps to air has no real item behind it, so the fallback name is used instead
        // of the item's name.
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item != CompatItems.AIR) {
            return item.getName(item.getDefaultInstance()).getString();
        }
        return fallbackName(target);
    }

    private static String fallbackName(String id) {
        if (id == null || id.isBlank()) {
            return "Unknown";
        }
        // Only the part after the first colon is kept, so "minecraft:oak_log" becomes "oak_log"
        // and then "Oak Log".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        StringBuilder result = new StringBuilder();
        for (String word : path.replace('_', ' ').split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                result.append(word.substring(1));
            }
        }
        // Input with no letters left, such as "minecraft:" or "__", is returned unchanged.
        return result.isEmpty() ? id : result.toString();
    }

    private static String modeLabel(String mode) {
        return switch (mode) {
            case "SOLO_TIMED" -> "Solo";
            case "MULTIPLAYER_RACE" -> "Race";
            case "MANHUNT" -> "Manhunt";
            // Other mode names go through the title-case fallback, where only first letters are
            // raised, so "TEAM_RACE" shows as "TEAM RACE".
            case null, default -> mode == null || mode.isBlank() ? "Run" : fallbackName(mode);
        };
    }
}
