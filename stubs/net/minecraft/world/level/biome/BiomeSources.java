// Stand-in for Minecraft's BiomeSources (stand-in host, see README): registers the vanilla biome source codecs.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class BiomeSources {
	static {
		Registry.register(BuiltInRegistries.BIOME_SOURCE, "minecraft:fixed", FixedBiomeSource.CODEC);
		Registry.register(BuiltInRegistries.BIOME_SOURCE, "minecraft:multi_noise", MultiNoiseBiomeSource.CODEC);
		Registry.register(BuiltInRegistries.BIOME_SOURCE, "minecraft:the_end", TheEndBiomeSource.CODEC);
	}

	private BiomeSources() {
	}
}
