// Stand-in for DataFixerUpper's RecordCodecBuilder (stand-in host, see README).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One field of a record (its map codec and getter), or a whole record once built. */
public final class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;
	private final MapCodec<F> codec;

	private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
		this.getter = getter;
		this.codec = codec;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(getter, codec);
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		return mapCodec(builder).codec();
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
		return built.codec;
	}

	@SuppressWarnings("unchecked")
	public static <O> RecordCodecBuilder<O, O> build(RecordCodecBuilder<O, ?>[] fields, Function<Object[], O> constructor) {
		MapCodec<O> codec = new MapCodec<>() {
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				Object[] values = new Object[fields.length];
				List<String> errors = new ArrayList<>();
				for (int i = 0; i < fields.length; i++) {
					DataResult<?> result = fields[i].codec.decode(ops, input);
					if (result.isError()) {
						errors.add(result.error().get().message());
					} else {
						values[i] = result.getOrThrow();
					}
				}
				if (!errors.isEmpty()) return DataResult.error(() -> String.join("; ", errors));
				return DataResult.success(constructor.apply(values));
			}

			public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> out) {
				for (RecordCodecBuilder<O, ?> field : fields) {
					RecordCodecBuilder<O, Object> f = (RecordCodecBuilder<O, Object>) field;
					DataResult<Map<String, T>> result = f.codec.encode(f.getter.apply(input), ops, out);
					// Stops at the first failing field, while DataFixerUpper's record encoder goes
					// on with the remaining fields and reports all their messages together.
					if (result.isError()) return result;
				}
				return DataResult.success(out);
			}
		};
		return new RecordCodecBuilder<>(Function.identity(), codec);
	}

	/**
	 * Group sizes 10 and 12 to 15 are absent here, while DataFixerUpper's Instance has a group
	 * overload for every size from 1 to 16.
	 */
	public static final class Instance<O> {
		Instance() {
		}

		public <F1> Products.P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
			return new Products.P1<>(f1);
		}

		public <F1, F2> Products.P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
			return new Products.P2<>(f1, f2);
		}

		public <F1, F2, F3> Products.P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
			return new Products.P3<>(f1, f2, f3);
		}

		public <F1, F2, F3, F4> Products.P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
			return new Products.P4<>(f1, f2, f3, f4);
		}

		public <F1, F2, F3, F4, F5> Products.P5<O, F1, F2, F3, F4, F5> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
			return new Products.P5<>(f1, f2, f3, f4, f5);
		}

		public <F1, F2, F3, F4, F5, F6> Products.P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
			return new Products.P6<>(f1, f2, f3, f4, f5, f6);
		}

		public <F1, F2, F3, F4, F5, F6, F7> Products.P7<O, F1, F2, F3, F4, F5, F6, F7> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
			return new Products.P7<>(f1, f2, f3, f4, f5, f6, f7);
		}

		public <F1, F2, F3, F4, F5, F6, F7, F8> Products.P8<O, F1, F2, F3, F4, F5, F6, F7, F8> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
			return new Products.P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
		}

		public <F1, F2, F3, F4, F5, F6, F7, F8, F9> Products.P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
			return new Products.P9<>(f1, f2, f3, f4, f5, f6, f7, f8, f9);
		}

		public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11> Products.P11<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11) {
			return new Products.P11<>(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11);
		}

		public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, F16> Products.P16<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, F16> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11, RecordCodecBuilder<O, F12> f12, RecordCodecBuilder<O, F13> f13, RecordCodecBuilder<O, F14> f14, RecordCodecBuilder<O, F15> f15, RecordCodecBuilder<O, F16> f16) {
			return new Products.P16<>(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16);
		}
	}
}
