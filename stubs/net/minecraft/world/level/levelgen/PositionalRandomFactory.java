// Stand-in for Minecraft's PositionalRandomFactory (stand-in host, see README): a random source per block position.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public final class PositionalRandomFactory {
	private final long seed;

	public PositionalRandomFactory(long seed) {
		this.seed = seed;
	}

	/** The same position always gives the same sequence. */
	public RandomSource at(int x, int y, int z) {
		long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xBF58476D1CE4E5B9L ^ z * 0x94D049BB133111EBL;
		h ^= h >>> 31;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		return RandomSource.create(h);
	}
}
