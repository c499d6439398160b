// Stand-in for Minecraft's ResourceKey (stand-in host, see README).
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

/** A registry name plus an entry id; interned, so equal keys are the same object. */
public final class ResourceKey<T> {
	private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
	private final Identifier registryName;
	private final Identifier identifier;

	private ResourceKey(Identifier registryName, Identifier identifier) {
		this.registryName = registryName;
		this.identifier = identifier;
	}

	@SuppressWarnings("unchecked")
	private static <T> ResourceKey<T> intern(Identifier registryName, Identifier identifier) {
		return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " / " + identifier, k -> new ResourceKey<>(registryName, identifier));
	}

	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
		return intern(registry.identifier, identifier);
	}

	public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
		return intern(Registry.ROOT_REGISTRY_NAME, identifier);
	}

	public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
		return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
	}

	public Identifier identifier() {
		return identifier;
	}

	public Identifier registry() {
		return registryName;
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registryName + " / " + identifier + "]";
	}
}
