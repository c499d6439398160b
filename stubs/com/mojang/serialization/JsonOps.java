// Stand-in for DataFixerUpper's JsonOps (stand-in host, see README).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createNumeric(Number value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createList(Stream<JsonElement> values) {
		JsonArray array = new JsonArray();
		values.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
		JsonObject object = new JsonObject();
		for (Pair<JsonElement, JsonElement> entry : (Iterable<Pair<JsonElement, JsonElement>>) entries::iterator) {
			// Non-string keys throw here, while DataFixerUpper's JsonOps reads each key with
			// getAsString, so number or boolean keys become their text.
			if (!(entry.getFirst() instanceof JsonPrimitive key) || !key.isString()) {
				throw new IllegalArgumentException("Map key is not a string: " + entry.getFirst());
			}
			object.add(key.getAsString(), entry.getSecond());
		}
		return object;
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
		return DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		// Booleans fail here, while DataFixerUpper's JsonOps reads them as 1 or 0.
		if (input instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber());
		return DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		// Numbers fail here, though DataFixerUpper's JsonOps accepts them as booleans.
		if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
		return DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
		if (input instanceof JsonArray array) {
			List<JsonElement> list = new ArrayList<>();
			array.forEach(list::add);
			return DataResult.success(list.stream());
		}
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
		if (input instanceof JsonObject object) {
			List<Pair<JsonElement, JsonElement>> list = new ArrayList<>();
			object.entrySet().forEach(e -> list.add(Pair.of(new JsonPrimitive(e.getKey()), e.getValue())));
			return DataResult.success(list.stream());
		}
		return DataResult.error(() -> "Not a map: " + input);
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
