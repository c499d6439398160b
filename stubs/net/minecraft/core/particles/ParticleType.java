// Stand-in for Minecraft's ParticleType (stand-in host, see README).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
	@Override
	public String toString() {
		return "ParticleType[" + net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.getKey(this) + "]";
	}
}
