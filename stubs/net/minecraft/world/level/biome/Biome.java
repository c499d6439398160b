// Stand-in for Minecraft's Biome (stand-in host, see README): biomes are known by their registry key only.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryCodecs;
import net.minecraft.resources.RegistryFixedCodec;

public final class Biome {
	/** One biome by id, resolved in the biome registry the RegistryOps carry. */
	public static final Codec<Holder<Biome>> CODEC = RegistryFixedCodec.create(Registries.BIOME);
	/** A list of biome ids. */
	public static final Codec<HolderSet<Biome>> LIST_CODEC = RegistryCodecs.homogeneousList(Registries.BIOME);

	private final String name;

	public Biome(String name) {
		this.name = name;
	}

	@Override
	public String toString() { return "Biome[" + name + "]"; }
}
