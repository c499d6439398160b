// Stand-in for Minecraft's TheEndBiomeSource ("minecraft:the_end", stand-in host, see README): the main island
// within 64 blocks of the origin, then rings of highlands, midlands and barrens.
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;

public class TheEndBiomeSource extends BiomeSource {
	public static final MapCodec<TheEndBiomeSource> CODEC = MapCodec.unit(TheEndBiomeSource::new);

	@Override
	protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

	@Override
	protected Stream<Holder<Biome>> collectPossibleBiomes() {
		return Stream.of(Biomes.THE_END, Biomes.END_HIGHLANDS, Biomes.END_MIDLANDS, Biomes.SMALL_END_ISLANDS, Biomes.END_BARRENS).map(key -> Biomes.registry().getOrThrow(key));
	}

	@Override
	public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
		long bx = QuartPos.toBlock(x), bz = QuartPos.toBlock(z);
		long distSq = bx * bx + bz * bz;
		// Minecraft picks outer end biomes from erosion noise; here only distance and 128-block
		// squares count, e.g. block (1000, 300): 7 + 2 = 9, mod 3 gives 0, highlands.
		var key = distSq <= 64L * 64L ? Biomes.THE_END
				: distSq <= 1000L * 1000L ? Biomes.SMALL_END_ISLANDS
				: Math.floorMod(Math.floorDiv(bx, 128) + Math.floorDiv(bz, 128), 3) == 0 ? Biomes.END_HIGHLANDS
				: Math.floorMod(Math.floorDiv(bx, 128) + Math.floorDiv(bz, 128), 3) == 1 ? Biomes.END_MIDLANDS : Biomes.END_BARRENS;
		return Biomes.registry().getOrThrow(key);
	}
}
