// Stand-in for Minecraft's RegistryAccess (stand-in host, see README).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

/**
 * The real interface also serves as a HolderLookup.Provider; here it only finds registries by key.
 */
public interface RegistryAccess {
	<E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

	Stream<Registry<?>> registries();

	default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
		return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
	}

	interface Frozen extends RegistryAccess {
	}

	/** A fixed set of registries, looked up by their keys. */
	class ImmutableRegistryAccess implements Frozen {
		private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

		public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
			registries.forEach(registry -> this.registries.put(registry.key(), registry));
		}

		@Override
		@SuppressWarnings("unchecked")
		public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
			return Optional.ofNullable((Registry<E>) registries.get(key));
		}

		@Override
		public Stream<Registry<?>> registries() {
			return registries.values().stream();
		}
	}
}
