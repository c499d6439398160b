/*
 * Builds the fixed worldgen plan for the one-block preset: one-block mode with classic vanilla
 * phases, an empty map and four marker strings, while void dimensions, spacing, chunk size,
 * starter biome, tree and chest profile come from the template.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;
import java.util.Map;

public final class OneBlockPresetGenerator {
    private OneBlockPresetGenerator() {
    }

    public static TemplateWorldgenApplier.AppliedWorldgenPlan plan(WorldTemplate template) {
        List<String> markers = List.of(
                "spawn",
                "one_block",
                "starter_island",
                "classic_vanilla_phases"
        );
        // Arguments are positional and must follow AppliedWorldgenPlan's component order; true and
        // 0 are the same for every template.
        return new TemplateWorldgenApplier.AppliedWorldgenPlan(
                TemplateWorldgenApplier.GenerationMode.ONE_BLOCK,
                true,
                template.voidNether(),
                template.voidEnd(),
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                WorldTemplate.OneBlockPhaseProfile.CLASSIC_VANILLA,
                Map.of(),
                markers
        );
    }
}
