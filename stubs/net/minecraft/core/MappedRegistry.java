// Stand-in for Minecraft's MappedRegistry (stand-in host, see README).
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry kept in insertion order, keyed by id, with a reverse lookup by value identity. */
public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	/**
	 * Unlike Minecraft's MappedRegistry, which refuses new entries once the registry is frozen,
	 * this stub never freezes, so an entry registered late is still accepted here.
	 */
	@Override
	public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
		if (value == null) throw new IllegalArgumentException("Null value for " + entryKey);
		if (byId.containsKey(entryKey.identifier())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key);
		Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
		byId.put(entryKey.identifier(), holder);
		byValue.put(value, holder);
		return holder;
	}

	@Override
	public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
		return Optional.ofNullable(byId.get(entryKey.identifier()));
	}

	@Override
	public Optional<Holder.Reference<T>> get(Identifier id) {
		return Optional.ofNullable(byId.get(id));
	}

	@Override
	public Optional<ResourceKey<T>> getResourceKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? Optional.empty() : Optional.of(holder.key());
	}

	@Override
	public Set<Identifier> keySet() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
	}

	@Override
	public Stream<Holder.Reference<T>> listElements() {
		return java.util.List.copyOf(byId.values()).stream();
	}

	@Override
	public int size() {
		return byId.size();
	}

	@Override
	public Iterator<T> iterator() {
		return stream().iterator();
	}

	@Override
	public String toString() {
		return "Registry[" + key + " (" + byId.size() + ")]";
	}
}
