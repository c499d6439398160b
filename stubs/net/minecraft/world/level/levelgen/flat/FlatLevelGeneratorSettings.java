// Stand-in for Minecraft's FlatLevelGeneratorSettings (stand-in host, see README): the biome and the layers, bottom first.
package net.minecraft.world.level.levelgen.flat;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public final class FlatLevelGeneratorSettings {
	/**
	 * Reads only biome and layers; Minecraft's codec also has lakes, features and structure
	 * overrides.
	 */
	public static final Codec<FlatLevelGeneratorSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Biome.CODEC.fieldOf("biome").forGetter(FlatLevelGeneratorSettings::getBiome),
		FlatLayerInfo.CODEC.listOf().optionalFieldOf("layers", List.of()).forGetter(FlatLevelGeneratorSettings::getLayersInfo)
	).apply(instance, FlatLevelGeneratorSettings::new));

	private final Holder<Biome> biome;
	private final List<FlatLayerInfo> layers;

	public FlatLevelGeneratorSettings(Holder<Biome> biome, List<FlatLayerInfo> layers) {
		this.biome = biome;
		this.layers = List.copyOf(layers);
	}

	public Holder<Biome> getBiome() { return biome; }
	public List<FlatLayerInfo> getLayersInfo() { return layers; }
}
