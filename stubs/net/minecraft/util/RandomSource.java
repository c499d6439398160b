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

	int nextInt(int bound);

	float nextFloat();

	double nextDouble();

	final class Simple implements RandomSource {
		private final Random random;

		Simple(long seed) {
			this.random = new Random(seed);
		}

		public int nextInt(int bound) { return random.nextInt(bound); }
		public float nextFloat() { return random.nextFloat(); }
		public double nextDouble() { return random.nextDouble(); }
	}
}
