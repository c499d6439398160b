// Stand-in for Minecraft's Climate (stand-in host, see README): the sampler biome sources are handed.
package net.minecraft.world.level.biome;

public final class Climate {
	private Climate() {
	}

	/** Carries the world seed; the stand-in biome sources derive their noise from it. */
	public record Sampler(long seed) {
	}
}
