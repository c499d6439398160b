// Stand-in for Minecraft's ChunkGenerators (stand-in host, see README): registers the vanilla generator codecs.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class ChunkGenerators {
	static {
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "minecraft:noise", NoiseBasedChunkGenerator.CODEC);
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, "minecraft:flat", FlatLevelSource.CODEC);
	}

	private ChunkGenerators() {
	}
}
