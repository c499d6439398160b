// Stand-in for Minecraft's RegistryCodecs (stand-in host, see README).
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;

public final class RegistryCodecs {
	private RegistryCodecs() {
	}

	/** A set of entries written as a list of ids (a single id is read as a one-entry set). */
	public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
		Codec<Holder<E>> element = RegistryFixedCodec.create(registryKey);
		Codec<List<Holder<E>>> list = Codec.either(element, element.listOf()).xmap(either -> either.map(List::of, l -> l), com.mojang.datafixers.util.Either::right);
		return list.xmap(HolderSet::direct, set -> set.stream().toList());
	}
}
