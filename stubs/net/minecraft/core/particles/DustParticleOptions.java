// Stand-in for Minecraft's DustParticleOptions (stand-in host, see README).
package net.minecraft.core.particles;

/** Coloured dust: an RGB colour and a scale. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
	@Override
	public ParticleType<DustParticleOptions> getType() {
		return ParticleTypes.DUST;
	}
}
