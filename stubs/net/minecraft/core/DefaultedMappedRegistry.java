// Stand-in for Minecraft's DefaultedMappedRegistry (stand-in host, see README).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A registry that answers a lookup of an id it doesn't hold with its default entry (air for blocks and items). */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> {
	private final Identifier defaultKey;

	public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
		super(key);
		this.defaultKey = Identifier.withDefaultNamespace(defaultKey);
	}

	@Override
	public T getValue(Identifier id) {
		T value = super.getValue(id);
		return value != null ? value : super.getValue(defaultKey);
	}
}
