// Stand-in for Minecraft's RegistryFixedCodec (stand-in host, see README).
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

/** A holder written as its id and read back from the registry the RegistryOps carry. */
public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
	private final ResourceKey<? extends Registry<E>> registryKey;

	private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
		this.registryKey = registryKey;
	}

	public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
		return new RegistryFixedCodec<>(registryKey);
	}

	@Override
	public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
		// Encoding works with any DynamicOps here. The game's codec fails unless the ops are
		// RegistryOps and the holder belongs to their registries.
		Optional<ResourceKey<E>> key = input.unwrapKey();
		if (key.isEmpty()) return DataResult.error(() -> "Can't serialize unregistered holder " + input);
		return Identifier.CODEC.encode(key.get().identifier(), ops, prefix);
	}

	@Override
	public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
		if (!(ops instanceof RegistryOps<T> registryOps)) return DataResult.error(() -> "Can't decode " + registryKey + " entries without registries");
		Optional<Registry<E>> registry = registryOps.lookup(registryKey);
		if (registry.isEmpty()) return DataResult.error(() -> "Registry does not exist: " + registryKey);
		DataResult<Identifier> id = Identifier.CODEC.parse(ops, input);
		if (id.isError()) return DataResult.error(() -> id.error().get().message());
		return registry.get().get(id.getOrThrow())
				.<DataResult<Pair<Holder<E>, T>>>map(holder -> DataResult.success(Pair.of(holder, input)))
				.orElseGet(() -> DataResult.error(() -> "Failed to get element " + id.getOrThrow() + " from " + registryKey));
	}
}
