// Stand-in for Minecraft's FlatLayerInfo (stand-in host, see README): one layer of a flat world.
package net.minecraft.world.level.levelgen.flat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public record FlatLayerInfo(int height, Block block) {
	public static final Codec<FlatLayerInfo> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.fieldOf("height").forGetter(FlatLayerInfo::height),
		BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(FlatLayerInfo::block)
	).apply(instance, FlatLayerInfo::new));
}
