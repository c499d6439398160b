// Stand-in for Minecraft's SimpleParticleType (stand-in host, see README).
package net.minecraft.core.particles;

/** A particle type without options; it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
	@Override
	public SimpleParticleType getType() {
		return this;
	}
}
