// Stand-in for DataFixerUpper's Codec (stand-in host, see README).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.PrimitiveCodec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}

	PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
		public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
		public <T> T write(DynamicOps<T> ops, String value) { return ops.createString(value); }
	};
	PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
		public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
		public <T> T write(DynamicOps<T> ops, Integer value) { return ops.createInt(value); }
	};
	PrimitiveCodec<Long> LONG = new PrimitiveCodec<>() {
		public <T> DataResult<Long> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::longValue); }
		public <T> T write(DynamicOps<T> ops, Long value) { return ops.createLong(value); }
	};
	PrimitiveCodec<Boolean> BOOL = new PrimitiveCodec<>() {
		public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
		public <T> T write(DynamicOps<T> ops, Boolean value) { return ops.createBoolean(value); }
	};
	PrimitiveCodec<Double> DOUBLE = new PrimitiveCodec<>() {
		public <T> DataResult<Double> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::doubleValue); }
		public <T> T write(DynamicOps<T> ops, Double value) { return ops.createDouble(value); }
	};

	default Codec<List<A>> listOf() {
		Codec<A> element = this;
		return new Codec<>() {
			// The prefix is ignored and a fresh list is returned, whereas DataFixerUpper's list
			// codec builds onto the given prefix.
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
				List<T> out = new ArrayList<>();
				for (A value : input) {
					DataResult<T> result = element.encodeStart(ops, value);
					if (result.isError()) return DataResult.error(() -> result.error().get().message());
					out.add(result.getOrThrow());
				}
				return DataResult.success(ops.createList(out.stream()));
			}

			// Decoding stops at the first element that fails and gives only the error;
			// DataFixerUpper's list codec goes on through the rest and can return a partial
			// result.
			public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
				DataResult<java.util.stream.Stream<T>> stream = ops.getStream(input);
				if (stream.isError()) return DataResult.error(() -> stream.error().get().message());
				List<A> out = new ArrayList<>();
				for (T item : (Iterable<T>) stream.getOrThrow()::iterator) {
					DataResult<A> result = element.parse(ops, item);
					if (result.isError()) return DataResult.error(() -> result.error().get().message());
					out.add(result.getOrThrow());
				}
				return DataResult.success(Pair.of(Collections.unmodifiableList(out), input));
			}
		};
	}

	static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
		return new Codec<>() {
			// As with lists, the prefix is ignored here, while DataFixerUpper merges the entries
			// into it.
			public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
				List<Pair<T, T>> entries = new ArrayList<>();
				for (Map.Entry<K, V> entry : input.entrySet()) {
					DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
					if (key.isError()) return DataResult.error(() -> key.error().get().message());
					DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
					if (value.isError()) return DataResult.error(() -> value.error().get().message());
					entries.add(Pair.of(key.getOrThrow(), value.getOrThrow()));
				}
				return DataResult.success(ops.createMap(entries.stream()));
			}

			// The first bad key or value ends decoding with an error, whereas DataFixerUpper's map
			// codec collects failed entries and can return a partial map.
			public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
				DataResult<java.util.stream.Stream<Pair<T, T>>> entries = ops.getMapValues(input);
				if (entries.isError()) return DataResult.error(() -> entries.error().get().message());
				Map<K, V> out = new LinkedHashMap<>();
				for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries.getOrThrow()::iterator) {
					DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
					if (key.isError()) return DataResult.error(() -> key.error().get().message());
					DataResult<V> value = valueCodec.parse(ops, entry.getSecond());
					if (value.isError()) return DataResult.error(() -> "Entry " + entry.getFirst() + ": " + value.error().get().message());
					out.put(key.getOrThrow(), value.getOrThrow());
				}
				return DataResult.success(Pair.of(Collections.unmodifiableMap(out), input));
			}
		};
	}

	static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
		return new Codec<>() {
			public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
				return input.map(left -> first.encode(left, ops, prefix), right -> second.encode(right, ops, prefix));
			}

			public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
				DataResult<F> left = first.parse(ops, input);
				if (left.isSuccess()) return DataResult.success(Pair.of(Either.left(left.getOrThrow()), input));
				DataResult<S> right = second.parse(ops, input);
				if (right.isSuccess()) return DataResult.success(Pair.of(Either.right(right.getOrThrow()), input));
				return DataResult.error(() -> "Failed to parse either. First: " + left.error().get().message() + "; Second: " + right.error().get().message());
			}
		};
	}

	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
		Codec<A> self = this;
		return new Codec<>() {
			public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
				DataResult<? extends A> mapped = from.apply(input);
				if (mapped.isError()) return DataResult.error(() -> mapped.error().get().message());
				return self.encode(mapped.getOrThrow(), ops, prefix);
			}

			public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
				DataResult<Pair<A, T>> decoded = self.decode(ops, input);
				if (decoded.isError()) return DataResult.error(() -> decoded.error().get().message());
				DataResult<? extends S> mapped = to.apply(decoded.getOrThrow().getFirst());
				if (mapped.isError()) return DataResult.error(() -> mapped.error().get().message());
				return DataResult.success(Pair.of(mapped.getOrThrow(), decoded.getOrThrow().getSecond()));
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		return flatXmap(to, s -> DataResult.success(from.apply(s)));
	}

	default MapCodec<A> fieldOf(String name) {
		return MapCodec.field(name, this);
	}

	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		return MapCodec.optionalField(name, this);
	}

	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return MapCodec.optionalField(name, this).xmap(value -> value.orElse(defaultValue), value -> java.util.Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
	}

	default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
		return MapCodec.dispatch(this, typeKey, type, codec).codec();
	}

	default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
		return dispatch("type", type, codec);
	}
}
