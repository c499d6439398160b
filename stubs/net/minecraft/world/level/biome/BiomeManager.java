// Stand-in for Minecraft's BiomeManager (stand-in host, see README): biome lookup by block position.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;

public class BiomeManager {
	private final BiomeSource source;
	private final Climate.Sampler sampler;

	public BiomeManager(BiomeSource source, Climate.Sampler sampler) {
		this.source = source;
		this.sampler = sampler;
	}

	public Holder<Biome> getBiome(BlockPos pos) {
		return source.getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()), sampler);
	}
}
