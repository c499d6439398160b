// Stand-in for Minecraft's ChunkGeneratorStructureState (stand-in host, see README): structure placement state (where structures stand: Structure).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;

public final class ChunkGeneratorStructureState {
	private final RandomState randomState;
	private final BiomeSource biomeSource;
	private final long seed;

	public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long seed) {
		this.randomState = randomState;
		this.biomeSource = biomeSource;
		this.seed = seed;
	}
}
