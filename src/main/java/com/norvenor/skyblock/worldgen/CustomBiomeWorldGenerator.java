/*
 * Turns a WorldTemplate into a worldgen plan, or into a blocked result carrying a message for the
 * user. The outcome depends on the template id and on whether any weighted biomes are selected.
 * With no biomes selected, a chunk_biomes template still gets a plan with an empty biome map, and
 * so does a custom_biome_world template with its fallback enabled; every other template is
 * blocked. With biomes selected, the weights are passed through and the marker tags depend on the
 * id. All allowed plans copy the same template fields and pass false as the second argument.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class CustomBiomeWorldGenerator {
    private CustomBiomeWorldGenerator() {
    }

    public static TemplateWorldgenApplier.Result plan(WorldTemplate template) {
        // This branch always tags equal_chunks, even when chunkWeightingMode is WEIGHTED, because
        // there are no weights to apply.
        if ("chunk_biomes".equals(template.id()) && template.biomeSelection().weightedBiomes().isEmpty()) {
            // The tags are copied into an ArrayList because List.of is immutable and more tags are
            // appended below.
            List<String> markerTags = new ArrayList<>(List.of("spawn", "overworld_chunk_biomes", "nether_chunk_biomes"));
            markerTags.add(template.chunkEndOptIn() ? "end_chunk_biomes" : "vanilla_end");
            markerTags.add("equal_chunks");
            markerTags.add("salt:" + template.chunkSalt());
            return TemplateWorldgenApplier.Result.allowed(new TemplateWorldgenApplier.AppliedWorldgenPlan(
                    TemplateWorldgenApplier.GenerationMode.CHUNK_BIOMES,
                    false,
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
                    markerTags
            ));
        }

        if (template.biomeSelection().weightedBiomes().isEmpty()) {
            // The fallback biome becomes the only entry with weight 1, so it covers every
            // placement.
            if ("custom_biome_world".equals(template.id()) && template.customFallbackEnabled()) {
                return TemplateWorldgenApplier.Result.allowed(new TemplateWorldgenApplier.AppliedWorldgenPlan(
                        TemplateWorldgenApplier.GenerationMode.CUSTOM_BIOMES,
                        false,
                        template.voidNether(),
                        template.voidEnd(),
                        template.starterIslandRadius(),
                        template.multiplayerSpacing(),
                        template.chunkSize(),
                        template.starterBiome(),
                        template.treeType(),
                        template.starterChestProfile(),
                        template.oneBlockPhaseProfile(),
                        Map.of(template.customFallbackBiome(), 1),
                        List.of("spawn", "fallback_biome")
                ));
            }
            // Reached for any template with an empty selection except chunk_biomes, or
            // custom_biome_world with its fallback enabled.
            return TemplateWorldgenApplier.Result.blocked(List.of("Select at least one biome before creating this world."));
        }

        // Any id other than chunk_biomes, including unknown ids, gets CUSTOM_BIOMES.
        TemplateWorldgenApplier.GenerationMode mode = "chunk_biomes".equals(template.id())
                ? TemplateWorldgenApplier.GenerationMode.CHUNK_BIOMES
                : TemplateWorldgenApplier.GenerationMode.CUSTOM_BIOMES;
        List<String> markerTags = new ArrayList<>(List.of("spawn"));
        if ("chunk_biomes".equals(template.id())) {
            markerTags.add(template.chunkEndOptIn() ? "end_chunk_biomes" : "vanilla_end");
            // For example, with WEIGHTED and salt 7 the tags become spawn, the end tag,
            // weighted_chunks and salt:7.
            markerTags.add(template.chunkWeightingMode() == WorldTemplate.ChunkWeightingMode.WEIGHTED
                    ? "weighted_chunks"
                    : "equal_chunks");
            markerTags.add("salt:" + template.chunkSalt());
        } else {
            // The fallback tag is added even when customFallbackEnabled is false.
            markerTags.add("fallback:" + template.customFallbackBiome());
            markerTags.add(template.structuresFeatures() ? "structures_enabled" : "structures_disabled");
        }
        return TemplateWorldgenApplier.Result.allowed(new TemplateWorldgenApplier.AppliedWorldgenPlan(
                mode,
                false,
                template.voidNether(),
                template.voidEnd(),
                template.starterIslandRadius(),
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                template.biomeSelection().weightedBiomes(),
                markerTags
        ));
    }
}
