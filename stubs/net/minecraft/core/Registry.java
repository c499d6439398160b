// Stand-in for Minecraft's Registry (stand-in host, see README).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Here register sits on this interface with no RegistrationInfo argument; in the game it belongs
 * to WritableRegistry, and tags, numeric ids and freezing are part of the registry API too.
 */
public interface Registry<T> extends Iterable<T> {
	Identifier ROOT_REGISTRY_NAME = Identifier.withDefaultNamespace("root");

	ResourceKey<? extends Registry<T>> key();

	/** Adds an entry; the id must not be taken yet. */
	Holder.Reference<T> register(ResourceKey<T> key, T value);

	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	Optional<Holder.Reference<T>> get(Identifier id);

	Optional<ResourceKey<T>> getResourceKey(T value);

	Set<Identifier> keySet();

	Stream<Holder.Reference<T>> listElements();

	int size();

	default T getValue(Identifier id) {
		return id == null ? null : get(id).map(Holder.Reference::value).orElse(null);
	}

	default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
		return get(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	default Identifier getKey(T value) {
		return getResourceKey(value).map(ResourceKey::identifier).orElse(null);
	}

	default boolean containsKey(Identifier id) {
		return get(id).isPresent();
	}

	default Stream<T> stream() {
		return listElements().map(Holder.Reference::value);
	}

	default Holder<T> wrapAsHolder(T value) {
		Optional<ResourceKey<T>> key = getResourceKey(value);
		return key.isPresent() ? getOrThrow(key.get()) : Holder.direct(value);
	}

	/** Entries by their id, e.g. "minecraft:stone". */
	default Codec<T> byNameCodec() {
		return Identifier.CODEC.flatXmap(
				id -> get(id).<DataResult<T>>map(holder -> DataResult.success(holder.value())).orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
				value -> {
					Identifier id = getKey(value);
					return id == null ? DataResult.error(() -> "Unknown registry element in " + key() + ": " + value) : DataResult.success(id);
				});
	}

	static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		return register(registry, ResourceKey.create(registry.key(), id), value);
	}

	static <V, T extends V> T register(Registry<V> registry, String id, T value) {
		return register(registry, Identifier.parse(id), value);
	}

	static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
		registry.register(key, value);
		return value;
	}

	static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
		return registry.register(key, value);
	}
}
