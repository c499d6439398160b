// Stand-in for Minecraft's CompoundTag (stand-in host, see README).
package net.minecraft.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/** Named tags; toString gives SNBT that TagParser reads back. */
public class CompoundTag implements Tag {
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public Tag put(String key, Tag tag) {
		return tags.put(key, tag);
	}

	public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
	public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }
	public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
	public void putLong(String key, long value) { put(key, LongTag.valueOf(value)); }
	public void putFloat(String key, float value) { put(key, FloatTag.valueOf(value)); }
	public void putDouble(String key, double value) { put(key, DoubleTag.valueOf(value)); }
	public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

	public Tag get(String key) {
		return tags.get(key);
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
	}

	public void remove(String key) {
		tags.remove(key);
	}

	public Set<String> keySet() {
		return Collections.unmodifiableSet(tags.keySet());
	}

	public int size() {
		return tags.size();
	}

	public boolean isEmpty() {
		return tags.isEmpty();
	}

	private Optional<Number> number(String key) {
		return switch (tags.get(key)) {
			case ByteTag t -> Optional.of(t.value());
			case IntTag t -> Optional.of(t.value());
			case LongTag t -> Optional.of(t.value());
			case FloatTag t -> Optional.of(t.value());
			case DoubleTag t -> Optional.of(t.value());
			case null, default -> Optional.empty();
		};
	}

	public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }
	public Optional<Byte> getByte(String key) { return number(key).map(Number::byteValue); }
	public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
	public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
	public Optional<Float> getFloat(String key) { return number(key).map(Number::floatValue); }
	public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }

	public Optional<String> getString(String key) {
		return tags.get(key) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
	}

	public Optional<CompoundTag> getCompound(String key) {
		return tags.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
	}

	public Optional<ListTag> getList(String key) {
		return tags.get(key) instanceof ListTag tag ? Optional.of(tag) : Optional.empty();
	}

	public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
	public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
	public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
	public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }
	public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
	public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
	public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
	public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

	@Override
	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((key, tag) -> copy.put(key, tag.copy()));
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag other && other.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	private static String key(String key) {
		return key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key);
	}

	@Override
	public String toString() {
		return tags.entrySet().stream().map(e -> key(e.getKey()) + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
	}
}
