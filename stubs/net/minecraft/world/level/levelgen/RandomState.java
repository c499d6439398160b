// Stand-in for Minecraft's RandomState (stand-in host, see README): the per-world noise state, here just the seed.
package net.minecraft.world.level.levelgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Climate;

public final class RandomState {
	private final long seed;
	private final Climate.Sampler sampler;
	private final Map<Identifier, PositionalRandomFactory> factories = new HashMap<>();

	private RandomState(long seed) {
		this.seed = seed;
		this.sampler = new Climate.Sampler(seed);
	}

	public static RandomState create(long seed) { return new RandomState(seed); }

	public long seed() { return seed; }
	public Climate.Sampler sampler() { return sampler; }

	/** A positional random factory per id, derived from the seed and the id. */
	public synchronized PositionalRandomFactory getOrCreateRandomFactory(Identifier id) {
		return factories.computeIfAbsent(id, key -> new PositionalRandomFactory(seed * 31 + key.toString().hashCode() * 0x5DEECE66DL));
	}
}
