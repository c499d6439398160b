// Stand-in for Minecraft's LevelStem (stand-in host, see README): a dimension's type (by id) and its generator.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(Identifier type, ChunkGenerator generator) {
	public static final Codec<LevelStem> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Identifier.CODEC.fieldOf("type").forGetter(LevelStem::type),
		ChunkGenerator.CODEC.fieldOf("generator").forGetter(LevelStem::generator)
	).apply(instance, LevelStem::new));
}
