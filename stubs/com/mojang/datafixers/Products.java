// Stand-in for DataFixerUpper's Products (stand-in host, see README).
package com.mojang.datafixers;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The field groups RecordCodecBuilder.Instance.group returns; apply builds the record codec. */
public final class Products {
	private Products() {
	}

	/**
	 * Unlike DataFixerUpper's P1, this stub keeps plain RecordCodecBuilder fields and has no and
	 * method to add a field, nor a t1 accessor.
	 */
	public static final class P1<O, F1> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P1(RecordCodecBuilder<O, F1> f1) {
			this.fields = new RecordCodecBuilder[] {f1};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.Function<F1, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0]));
		}
	}

	public static final class P2<O, F1, F2> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
			this.fields = new RecordCodecBuilder[] {f1, f2};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.BiFunction<F1, F2, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1]));
		}
	}

	public static final class P3<O, F1, F2, F3> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function3<F1, F2, F3, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2]));
		}
	}

	public static final class P4<O, F1, F2, F3, F4> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P4(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function4<F1, F2, F3, F4, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
		}
	}

	public static final class P5<O, F1, F2, F3, F4, F5> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P5(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function5<F1, F2, F3, F4, F5, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4]));
		}
	}

	public static final class P6<O, F1, F2, F3, F4, F5, F6> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P6(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function6<F1, F2, F3, F4, F5, F6, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5]));
		}
	}

	public static final class P7<O, F1, F2, F3, F4, F5, F6, F7> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P7(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function7<F1, F2, F3, F4, F5, F6, F7, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6]));
		}
	}

	public static final class P8<O, F1, F2, F3, F4, F5, F6, F7, F8> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P8(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function8<F1, F2, F3, F4, F5, F6, F7, F8, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7]));
		}
	}

	public static final class P9<O, F1, F2, F3, F4, F5, F6, F7, F8, F9> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P9(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8, f9};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function9<F1, F2, F3, F4, F5, F6, F7, F8, F9, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8]));
		}
	}

	/**
	 * This stub has no P10, which DataFixerUpper has, so a group of ten fields has no product
	 * class here.
	 */
	public static final class P11<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P11(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function11<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8], (F10) v[9], (F11) v[10]));
		}
	}

	/**
	 * P12 to P15 are likewise absent here, though DataFixerUpper defines every arity from 1 to 16.
	 */
	public static final class P16<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, F16> {
		private final RecordCodecBuilder<O, ?>[] fields;

		public P16(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8, RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11, RecordCodecBuilder<O, F12> f12, RecordCodecBuilder<O, F13> f13, RecordCodecBuilder<O, F14> f14, RecordCodecBuilder<O, F15> f15, RecordCodecBuilder<O, F16> f16) {
			this.fields = new RecordCodecBuilder[] {f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15, f16};
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function16<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, F15, F16, O> function) {
			return RecordCodecBuilder.build(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8], (F10) v[9], (F11) v[10], (F12) v[11], (F13) v[12], (F14) v[13], (F15) v[14], (F16) v[15]));
		}
	}
}
