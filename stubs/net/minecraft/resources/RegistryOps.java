// Stand-in for Minecraft's RegistryOps (stand-in host, see README).
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

/** DynamicOps that also carry the registries, so codecs can resolve ids to registry entries. */
public class RegistryOps<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;
	private final RegistryAccess registries;

	private RegistryOps(DynamicOps<T> delegate, RegistryAccess registries) {
		this.delegate = delegate;
		this.registries = registries;
	}

	public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess registries) {
		return new RegistryOps<>(delegate, registries);
	}

	public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
		return registries.lookup(key);
	}

	public T empty() { return delegate.empty(); }
	public T createString(String value) { return delegate.createString(value); }
	public T createNumeric(Number value) { return delegate.createNumeric(value); }
	public T createBoolean(boolean value) { return delegate.createBoolean(value); }
	public T createList(Stream<T> values) { return delegate.createList(values); }
	public T createMap(Stream<Pair<T, T>> entries) { return delegate.createMap(entries); }
	public T createInt(int value) { return delegate.createInt(value); }
	public T createLong(long value) { return delegate.createLong(value); }
	public T createFloat(float value) { return delegate.createFloat(value); }
	public T createDouble(double value) { return delegate.createDouble(value); }
	public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
	public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
	public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
	public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
	public DataResult<Stream<Pair<T, T>>> getMapValues(T input) { return delegate.getMapValues(input); }
}
