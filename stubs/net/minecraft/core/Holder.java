// Stand-in for Minecraft's Holder (stand-in host, see README).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
	T value();

	Optional<ResourceKey<T>> unwrapKey();

	default boolean is(ResourceKey<T> key) {
		return unwrapKey().map(key::equals).orElse(false);
	}

	default boolean is(Identifier id) {
		return unwrapKey().map(key -> key.identifier().equals(id)).orElse(false);
	}

	default String getRegisteredName() {
		return unwrapKey().map(key -> key.identifier().toString()).orElse("[unregistered]");
	}

	static <T> Holder<T> direct(T value) {
		return new Direct<>(value);
	}

	record Direct<T>(T value) implements Holder<T> {
		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.empty();
		}
	}

	/** A registered entry: its key and (once bound) its value. */
	final class Reference<T> implements Holder<T> {
		/**
		 * The real Reference also keeps its owner registry and its tags; this one keeps only key
		 * and value, so no tag test exists.
		 */
		private final ResourceKey<T> key;
		private T value;

		public Reference(ResourceKey<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() {
			return key;
		}

		@Override
		public T value() {
			if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
			return value;
		}

		@Override
		public Optional<ResourceKey<T>> unwrapKey() {
			return Optional.of(key);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Reference<?> r && r.key == key;
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}
}
