/*
 * Serves a configured list of ocean biomes, choosing one per column with SurvivalIslandOceanBase's
 * jittered-cell selection. The codec reads ocean_biomes, an optional region_size (default 96) and
 * an optional salt. The constructor raises the region size to at least 16. getNoiseBiome turns
 * quart coordinates into block coordinates and passes the list size as the biome count, so the
 * index stays within the list. collectPossibleBiomes reports the whole list.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class SurvivalIslandOceanBiomeSource extends BiomeSource {
	public static final int DEFAULT_REGION_SIZE = 96;
	public static final long DEFAULT_SALT = 89780671745258L;

	// Voronoi ocean regions for the survival preset. Each region (96 blocks by default) gets a jittered cell point,
	// then the nearest cell chooses an ocean biome with a deterministic hash.
	public static final MapCodec<SurvivalIslandOceanBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Biome.LIST_CODEC.fieldOf("ocean_biomes").forGetter(source -> source.oceanBiomes),
			Codec.INT.optionalFieldOf("region_size", DEFAULT_REGION_SIZE).forGetter(source -> source.regionSize),
			Codec.LONG.optionalFieldOf("salt", DEFAULT_SALT).forGetter(source -> source.salt)
	).apply(instance, SurvivalIslandOceanBiomeSource::new));

	private final HolderSet<Biome> oceanBiomes;
	private final int regionSize;
	private final long salt;

	public SurvivalIslandOceanBiomeSource(HolderSet<Biome> oceanBiomes, int regionSize, long salt) {
		this.oceanBiomes = oceanBiomes;
		// The codec getter reads this clamped field, so a region_size of 8 is written back as 16
		// when re-encoded.
		this.regionSize = Math.max(16, regionSize);
		this.salt = salt;
	}

	public static Identifier id() {
		return Identifier.fromNamespaceAndPath("worldly", "survival_island_ocean_biomes");
	}

	/**
	 * Static entry to the shared selection, so other code can predict the biome at a column
	 * without an instance.
	 */
	public static int selectedOceanIndex(int blockX, int blockZ, int biomeCount, int regionSize, long salt) {
		return SurvivalIslandOceanBase.selectedOceanIndex(blockX, blockZ, biomeCount, regionSize, salt);
	}

	@Override
	protected MapCodec<? extends BiomeSource> codec() {
		return CODEC;
	}

	@Override
	protected Stream<Holder<Biome>> collectPossibleBiomes() {
		// Every entry in the list is reported as possible, including entries that no cell happens
		// to pick.
		return oceanBiomes.stream();
	}

	@Override
	public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
		// QuartPos.toBlock scales a quart coordinate by 4, so quart x=3 becomes block 12. The y
		// argument is never used.
		int blockX = QuartPos.toBlock(x);
		int blockZ = QuartPos.toBlock(z);
		// The biome depends only on x/z, so every height in a column shares the same region.
		return oceanBiomes.get(selectedOceanIndex(blockX, blockZ, oceanBiomes.size(), regionSize, salt));
	}
}
