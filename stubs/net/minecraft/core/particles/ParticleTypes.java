// Stand-in for Minecraft's ParticleTypes (stand-in host, see README).
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
	public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType());
	public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType());
	public static final SimpleParticleType SNEEZE = register("sneeze", new SimpleParticleType());
	/**
	 * Carries no codec for colour and scale, unlike the real dust type.
	 */
	public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>());

	private ParticleTypes() {
	}

	private static <T extends ParticleType<?>> T register(String name, T type) {
		return Registry.register(BuiltInRegistries.PARTICLE_TYPE, "minecraft:" + name, type);
	}
}
