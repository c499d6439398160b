// Stand-in for DataFixerUpper's MapCodec (stand-in host, see README).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Works on the named fields of a map; keys are strings. */
public abstract class MapCodec<A> {
	/**
	 * Takes a plain map with string keys, where DataFixerUpper's MapCodec takes a MapLike whose
	 * keys may be any value.
	 */
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** Adds this codec's fields to out. */
	public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

	public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		MapCodec<A> self = this;
		return new MapCodec<>() {
			public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) {
				return self.decode(ops, input).map(to);
			}

			public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
				return self.encode(from.apply(input), ops, out);
			}
		};
	}

	public static <T> DataResult<Map<String, T>> readMap(DynamicOps<T> ops, T input) {
		DataResult<java.util.stream.Stream<Pair<T, T>>> entries = ops.getMapValues(input);
		if (entries.isError()) return DataResult.error(() -> entries.error().get().message());
		Map<String, T> map = new LinkedHashMap<>();
		for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries.getOrThrow()::iterator) {
			DataResult<String> key = ops.getStringValue(entry.getFirst());
			// Any non-string key fails the whole read here; DataFixerUpper's MapLike would keep
			// such a key.
			if (key.isError()) return DataResult.error(() -> "Map key is not a string: " + entry.getFirst());
			map.put(key.getOrThrow(), entry.getSecond());
		}
		return DataResult.success(map);
	}

	public static <T> T writeMap(DynamicOps<T> ops, Map<String, T> map) {
		List<Pair<T, T>> entries = new ArrayList<>();
		map.forEach((key, value) -> entries.add(Pair.of(ops.createString(key), value)));
		return ops.createMap(entries.stream());
	}

	public Codec<A> codec() {
		MapCodec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				Map<String, T> out = new LinkedHashMap<>();
				if (prefix != null && !prefix.equals(ops.empty())) {
					DataResult<Map<String, T>> existing = readMap(ops, prefix);
					if (existing.isError()) return DataResult.error(() -> existing.error().get().message());
					out.putAll(existing.getOrThrow());
				}
				DataResult<Map<String, T>> result = self.encode(input, ops, out);
				if (result.isError()) return DataResult.error(() -> result.error().get().message());
				return DataResult.success(writeMap(ops, out));
			}

			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				DataResult<Map<String, T>> map = readMap(ops, input);
				if (map.isError()) return DataResult.error(() -> map.error().get().message());
				return self.decode(ops, map.getOrThrow()).map(value -> Pair.of(value, input));
			}

			@Override
			public String toString() {
				return "MapCodec[" + self + "]";
			}
		};
	}

	public static <A> MapCodec<A> unit(Supplier<A> value) {
		return new MapCodec<>() {
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				return DataResult.success(value.get());
			}

			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
				return DataResult.success(out);
			}
		};
	}

	public static <A> MapCodec<A> field(String name, Codec<A> codec) {
		return new MapCodec<>() {
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				// Unlike DataFixerUpper, which only checks whether the key is absent, a key
				// holding the ops' empty value also counts as missing here; parse errors also get
				// the field name prefixed.
				if (value == null || value.equals(ops.empty())) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
				return codec.parse(ops, value).mapError(message -> name + ": " + message);
			}

			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
				DataResult<T> value = codec.encodeStart(ops, input);
				if (value.isError()) return DataResult.error(() -> name + ": " + value.error().get().message());
				out.put(name, value.getOrThrow());
				return DataResult.success(out);
			}

			@Override
			public String toString() {
				return "Field[" + name + "]";
			}
		};
	}

	public static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
		return new MapCodec<>() {
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
				T value = input.get(name);
				// An empty value also gives Optional.empty() here, while DataFixerUpper only
				// checks whether the key is absent.
				if (value == null || value.equals(ops.empty())) return DataResult.success(Optional.empty());
				return codec.parse(ops, value).mapError(message -> name + ": " + message).map(Optional::of);
			}

			public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
				if (input.isEmpty()) return DataResult.success(out);
				DataResult<T> value = codec.encodeStart(ops, input.get());
				if (value.isError()) return DataResult.error(() -> name + ": " + value.error().get().message());
				out.put(name, value.getOrThrow());
				return DataResult.success(out);
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static <K, E> MapCodec<E> dispatch(Codec<K> keyCodec, String typeKey, Function<? super E, ? extends K> type, Function<? super K, ? extends MapCodec<? extends E>> codec) {
		return new MapCodec<>() {
			public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
				T typeValue = input.get(typeKey);
				if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input.keySet());
				DataResult<K> key = keyCodec.parse(ops, typeValue);
				if (key.isError()) return DataResult.error(() -> key.error().get().message());
				MapCodec<? extends E> chosen = codec.apply(key.getOrThrow());
				if (chosen == null) return DataResult.error(() -> "No codec for type " + key.getOrThrow());
				// The chosen codec gets the map without the type key, whereas DataFixerUpper's key
				// dispatch passes the whole map to it.
				Map<String, T> rest = new LinkedHashMap<>(input);
				rest.remove(typeKey);
				return ((MapCodec<E>) chosen).decode(ops, rest);
			}

			public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> out) {
				K key = type.apply(input);
				DataResult<T> keyValue = keyCodec.encodeStart(ops, key);
				if (keyValue.isError()) return DataResult.error(() -> keyValue.error().get().message());
				MapCodec<E> chosen = (MapCodec<E>) codec.apply(key);
				if (chosen == null) return DataResult.error(() -> "No codec for type " + key);
				out.put(typeKey, keyValue.getOrThrow());
				return chosen.encode(input, ops, out);
			}
		};
	}
}
