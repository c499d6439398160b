// Stand-in for DataFixerUpper's DataResult (stand-in host, see README).
package com.mojang.serialization;

import java.util.Optional;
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

	public R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
		if (success) return value;
		throw exception.apply(message.get());
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return success ? success(function.apply(value)) : new DataResult<>(null, false, message, partial == null ? null : function.apply(partial));
	}

	public DataResult<R> mapError(Function<String, String> function) {
		return success ? this : new DataResult<>(null, false, () -> function.apply(message.get()), partial);
	}

	@Override
	public String toString() {
		return success ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
	}

	/**
	 * Unlike DataFixerUpper's Error record, this class keeps the partial value but exposes only
	 * message(), with no accessor for the partial value or a lifecycle.
	 */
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
	}
}
