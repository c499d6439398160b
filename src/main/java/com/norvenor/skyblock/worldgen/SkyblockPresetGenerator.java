/*
 * Builds a void-skyblock worldgen plan from a template: mode SKYBLOCK_VOID, a constant true flag,
 * the template's void-dimension, island, spacing, chunk, biome, tree, chest and phase settings, an
 * empty map, and the names spawn and starter_island.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;
import java.util.Map;

public final class SkyblockPresetGenerator {
    private SkyblockPresetGenerator() {
    }

    public static TemplateWorldgenApplier.AppliedWorldgenPlan plan(WorldTemplate template) {
        return new TemplateWorldgenApplier.AppliedWorldgenPlan(
                TemplateWorldgenApplier.GenerationMode.SKYBLOCK_VOID,
                true,
                template.voidNether(),
                template.voidEnd(),
                template.starterIslandRadius(),
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("spawn", "starter_island")
        );
    }
}
