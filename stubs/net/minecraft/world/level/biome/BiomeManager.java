// Stand-in for Minecraft's BiomeManager (stand-in host, see README): biome lookup by block position.
package net.minecraft.world.level.biome;

public class BiomeManager {
	private final BiomeSource source;
	private final Climate.Sampler sampler;

	public BiomeManager(BiomeSource source, Climate.Sampler sampler) {
		this.source = source;
		this.sampler = sampler;
	}
}
