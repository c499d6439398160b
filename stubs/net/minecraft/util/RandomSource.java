// Stand-in for Minecraft's RandomSource (stand-in host, see README).
package net.minecraft.util;

import java.util.Random;

/** A random number source; the same seed gives the same sequence. */
public interface RandomSource {
	static RandomSource create() {
		return new Simple(new Random().nextLong());
	}

	static RandomSource create(long seed) {
		return new Simple(seed);
	}

	void setSeed(long seed);

	int nextInt();

	int nextInt(int bound);

	long nextLong();

	boolean nextBoolean();

	float nextFloat();

	double nextDouble();

	double nextGaussian();

	/** A new source seeded from this one. */
	default RandomSource fork() {
		return create(nextLong());
	}

	/** Uniform in [min, max). */
	default int nextInt(int min, int max) {
		if (min >= max) throw new IllegalArgumentException("bound - origin is non positive");
		return min + nextInt(max - min);
	}

	/** Uniform in [min, max]. */
	default int nextIntBetweenInclusive(int min, int max) {
		return min + nextInt(max - min + 1);
	}

	final class Simple implements RandomSource {
		private final Random random;

		Simple(long seed) {
			this.random = new Random(seed);
		}

		public void setSeed(long seed) { random.setSeed(seed); }
		public int nextInt() { return random.nextInt(); }
		public int nextInt(int bound) { return random.nextInt(bound); }
		public long nextLong() { return random.nextLong(); }
		public boolean nextBoolean() { return random.nextBoolean(); }
		public float nextFloat() { return random.nextFloat(); }
		public double nextDouble() { return random.nextDouble(); }
		public double nextGaussian() { return random.nextGaussian(); }
	}
}
