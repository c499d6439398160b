// Stand-in for DataFixerUpper's DynamicOps (stand-in host, see README).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

/**
 * Declares far fewer operations than DataFixerUpper's DynamicOps; for example, there is no
 * convertTo or mergeToMap.
 */
public interface DynamicOps<T> {
	T empty();

	T createString(String value);

	T createNumeric(Number value);

	T createBoolean(boolean value);

	T createList(Stream<T> values);

	T createMap(Stream<Pair<T, T>> entries);

	DataResult<String> getStringValue(T input);

	DataResult<Number> getNumberValue(T input);

	DataResult<Boolean> getBooleanValue(T input);

	DataResult<Stream<T>> getStream(T input);

	DataResult<Stream<Pair<T, T>>> getMapValues(T input);

	default T createInt(int value) {
		return createNumeric(value);
	}

	default T createLong(long value) {
		return createNumeric(value);
	}

	default T createFloat(float value) {
		return createNumeric(value);
	}

	default T createDouble(double value) {
		return createNumeric(value);
	}
}
