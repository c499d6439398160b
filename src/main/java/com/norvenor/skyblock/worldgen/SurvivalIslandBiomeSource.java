/*
 * Assigns biomes by horizontal position around one survival island, using SurvivalIslandTerrain to
 * classify each column as ocean, beach or land. Ocean columns take the template's first weighted
 * biome when it is among the island biomes, and otherwise a per-region pick from the ocean list.
 * Beach columns take the beach biome, and land columns take one biome chosen from the
 * survival_island template's starter biome. The template is read from TemplateSelectionStore on
 * every lookup. selectBiomeId applies the same role split to plain identifiers, with regions drawn
 * across the whole island list.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class SurvivalIslandBiomeSource extends BiomeSource {
    public static final int DEFAULT_ISLAND_RADIUS = 50;

    public static final MapCodec<SurvivalIslandBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Biome.LIST_CODEC.fieldOf("island_biomes").forGetter(source -> source.islandBiomes),
                    Biome.CODEC.fieldOf("beach_biome").forGetter(source -> source.beachBiome),
                    Biome.CODEC.fieldOf("ocean_biome").forGetter(source -> source.oceanBiome),
                    Biome.LIST_CODEC.optionalFieldOf("ocean_biomes").forGetter(source -> Optional.of(source.oceanBiomes)),
                    Codec.INT.optionalFieldOf("island_radius", DEFAULT_ISLAND_RADIUS).forGetter(source -> source.islandRadius),
                    Codec.INT.optionalFieldOf("chunk_size", 32).forGetter(source -> source.chunkSize),
                    Codec.LONG.optionalFieldOf("salt", 0L).forGetter(source -> source.salt)
            ).apply(instance, SurvivalIslandBiomeSource::new)
    );

    private final HolderSet<Biome> islandBiomes;
    private final Holder<Biome> beachBiome;
    private final Holder<Biome> oceanBiome;
    private final HolderSet<Biome> oceanBiomes;
    private final int islandRadius;
    private final int chunkSize;
    private final long salt;

    public SurvivalIslandBiomeSource(
            HolderSet<Biome> islandBiomes,
            Holder<Biome> beachBiome,
            Holder<Biome> oceanBiome,
            Optional<HolderSet<Biome>> oceanBiomes,
            int islandRadius,
            int chunkSize,
            long salt
    ) {
        this.islandBiomes = islandBiomes;
        this.beachBiome = beachBiome;
        this.oceanBiome = oceanBiome;
        this.oceanBiomes = oceanBiomes.orElseGet(() -> HolderSet.direct(oceanBiome));
        // Radius is raised to at least 32 and chunk size to at least 1, so a configured radius of
        // 10 still gives 32, and the ocean cell size chunkSize*2 is never zero.
        this.islandRadius = Math.max(32, islandRadius);
        this.chunkSize = Math.max(1, chunkSize);
        this.salt = salt;
    }

    public static Identifier id() {
        return Identifier.fromNamespaceAndPath("worldly", "survival_island_biomes");
    }

    public static Identifier selectBiomeId(
            List<Identifier> islandBiomes,
            Identifier beachBiome,
            Identifier oceanBiome,
            int blockX,
            int blockZ,
            int radius
    ) {
        SurvivalIslandTerrain.SurfaceRole role = SurvivalIslandTerrain.surfaceRole(blockX, blockZ, radius);
        if (role == SurvivalIslandTerrain.SurfaceRole.OCEAN) {
            return oceanBiome;
        }
        // An empty island list falls back to the beach id instead of indexing into it.
        if (role == SurvivalIslandTerrain.SurfaceRole.BEACH || islandBiomes.isEmpty()) {
            return beachBiome;
        }
        return islandBiomes.get(SurvivalIslandTerrain.regionIndex(blockX, blockZ, islandBiomes.size(), radius));
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        // Lists every biome any branch can return, once each; the template and desert picks come
        // from islandBiomes, so they are already covered.
        return Stream.concat(islandBiomes.stream(), Stream.concat(Stream.of(beachBiome, oceanBiome), oceanBiomes.stream())).distinct();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // Noise coordinates are at quarter resolution and toBlock multiplies by 4, so quart x=10
        // is block 40. The y coordinate is ignored, so a column has one biome at every height.
        int blockX = QuartPos.toBlock(x);
        int blockZ = QuartPos.toBlock(z);
        SurvivalIslandTerrain.SurfaceRole role = SurvivalIslandTerrain.surfaceRole(blockX, blockZ, islandRadius);
        if (role == SurvivalIslandTerrain.SurfaceRole.OCEAN) {
            return selectedOceanBiome(blockX, blockZ);
        }
        if (role == SurvivalIslandTerrain.SurfaceRole.BEACH) {
            return beachBiome;
        }
        List<Holder<Biome>> selected = selectedTemplateBiomes();
        return selected.get(SurvivalIslandTerrain.regionIndex(blockX, blockZ, selected.size(), islandRadius));
    }

    /**
     * Always yields exactly one holder: the template's starter biome if it is in islandBiomes,
     * else desert if present there, else the first island biome.
     */
    private List<Holder<Biome>> selectedTemplateBiomes() {
        ArrayList<Holder<Biome>> selected = new ArrayList<>();
        findBiome(TemplateSelectionStore.template("survival_island").starterBiome()).ifPresent(selected::add);
        if (selected.isEmpty()) {
            findBiome(Identifier.parse("minecraft:desert")).ifPresent(selected::add);
        }
        if (selected.isEmpty()) {
            selected.add(islandBiomes.get(0));
        }
        return List.copyOf(selected);
    }

    // Prefers the template's first weighted biome; otherwise picks an ocean biome per region.
    private Holder<Biome> selectedOceanBiome(int blockX, int blockZ) {
        // Takes the first key in the weighted map's iteration order; an empty map gives null.
        Identifier selected = TemplateSelectionStore.template("survival_island").biomeSelection().weightedBiomes().keySet().stream()
                .findFirst()
                .orElse(null);
        if (selected != null) {
            // The key is looked up among island biomes only, not ocean biomes; if it isn't found,
            // the per-region pick below is used.
            Optional<Holder<Biome>> selectedHolder = findBiome(selected);
            if (selectedHolder.isPresent()) {
                return selectedHolder.get();
            }
        }
        // Passes twice chunkSize (64 at the default 32) and the salt to pick an index into
        // oceanBiomes.
        return oceanBiomes.get(SurvivalIslandOceanBase.selectedOceanIndex(blockX, blockZ, oceanBiomes.size(), chunkSize * 2, salt));
    }

    private Optional<Holder<Biome>> findBiome(Identifier id) {
        // Holders without a registry key never match.
        return islandBiomes.stream()
                .filter(holder -> holder.unwrapKey().map(key -> key.identifier().equals(id)).orElse(false))
                .findFirst();
    }
}
