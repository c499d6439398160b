// Stand-in for Minecraft's MultiNoiseBiomeSource ("minecraft:multi_noise", stand-in host, see README):
// a plain deterministic patchwork of the preset's biomes, in cells of 64 blocks.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSource extends BiomeSource {
	public static final MapCodec<MultiNoiseBiomeSource> CODEC = Identifier.CODEC.fieldOf("preset").xmap(MultiNoiseBiomeSource::new, source -> source.preset);

	private static final List<ResourceKey<Biome>> OVERWORLD = List.of(Biomes.PLAINS, Biomes.FOREST, Biomes.DESERT, Biomes.TAIGA, Biomes.SAVANNA,
			Biomes.BIRCH_FOREST, Biomes.SWAMP, Biomes.JUNGLE, Biomes.SNOWY_PLAINS, Biomes.DARK_FOREST, Biomes.MEADOW, Biomes.CHERRY_GROVE, Biomes.BADLANDS);
	private static final List<ResourceKey<Biome>> NETHER = List.of(Biomes.NETHER_WASTES, Biomes.CRIMSON_FOREST, Biomes.WARPED_FOREST, Biomes.SOUL_SAND_VALLEY, Biomes.BASALT_DELTAS);

	private final Identifier preset;
	private final List<Holder<Biome>> biomes;

	public MultiNoiseBiomeSource(Identifier preset) {
		this.preset = preset;
		List<ResourceKey<Biome>> keys = preset.getPath().equals("nether") ? NETHER : OVERWORLD;
		this.biomes = keys.stream().<Holder<Biome>>map(key -> Biomes.registry().getOrThrow(key)).toList();
	}

	@Override
	protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

	@Override
	protected Stream<Holder<Biome>> collectPossibleBiomes() { return biomes.stream(); }

	@Override
	public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
		// Minecraft picks the biome nearest the sampled climate in three dimensions; here y is
		// ignored and each 64-block square cell gets one seed-hashed biome, e.g. quart x 0 to 15
		// all fall in cell 0.
		long cellX = Math.floorDiv(QuartPos.toBlock(x), 64);
		long cellZ = Math.floorDiv(QuartPos.toBlock(z), 64);
		long h = sampler.seed() ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 31;
		h *= 0xBF58476D1CE4E5B9L;
		h ^= h >>> 29;
		return biomes.get((int) Math.floorMod(h, (long) biomes.size()));
	}
}
