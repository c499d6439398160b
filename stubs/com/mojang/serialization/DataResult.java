// Stand-in for DataFixerUpper's DataResult (stand-in host, see README).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
	private final R value;
	private final boolean success;
	private final Supplier<String> message;
	private final R partial;

	private DataResult(R value, boolean success, Supplier<String> message, R partial) {
		this.value = value;
		this.success = success;
		this.message = message;
		this.partial = partial;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, true, null, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, false, message, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message, R partial) {
		return new DataResult<>(null, false, message, partial);
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isError() {
		return !success;
	}

	public Optional<R> result() {
		return success ? Optional.ofNullable(value) : Optional.empty();
	}

	public Optional<Error<R>> error() {
		return success ? Optional.empty() : Optional.of(new Error<>(message, Optional.ofNullable(partial)));
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (success) return Optional.ofNullable(value);
		onError.accept(message.get());
		return Optional.ofNullable(partial);
	}

	public Optional<R> resultOrPartial() {
		return success ? Optional.ofNullable(value) : Optional.ofNullable(partial);
	}

	public R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
		if (success) return value;
		throw exception.apply(message.get());
	}

	public R getPartialOrThrow() {
		if (success) return value;
		if (partial != null) return partial;
		throw new IllegalStateException(message.get());
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return success ? success(function.apply(value)) : new DataResult<>(null, false, message, partial == null ? null : function.apply(partial));
	}

	@SuppressWarnings("unchecked")
	public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
		return success ? (DataResult<T>) function.apply(value) : new DataResult<>(null, false, message, null);
	}

	public DataResult<R> mapError(Function<String, String> function) {
		return success ? this : new DataResult<>(null, false, () -> function.apply(message.get()), partial);
	}

	public DataResult<R> ifSuccess(Consumer<? super R> consumer) {
		if (success) consumer.accept(value);
		return this;
	}

	public DataResult<R> ifError(Consumer<Error<R>> consumer) {
		if (!success) consumer.accept(new Error<>(message, Optional.ofNullable(partial)));
		return this;
	}

	@Override
	public String toString() {
		return success ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
	}

	public static final class Error<R> {
		private final Supplier<String> message;
		private final Optional<R> partial;

		Error(Supplier<String> message, Optional<R> partial) {
			this.message = message;
			this.partial = partial;
		}

		public String message() {
			return message.get();
		}

		public Optional<R> partialValue() {
			return partial;
		}
	}
}
