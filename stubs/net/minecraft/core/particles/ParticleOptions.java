// Stand-in for Minecraft's ParticleOptions (stand-in host, see README).
package net.minecraft.core.particles;

public interface ParticleOptions {
	ParticleType<?> getType();
}
