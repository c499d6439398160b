// Stand-in for Minecraft's CompoundTag (stand-in host, see README).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/** Named tags; toString gives SNBT that TagParser reads back. */
public class CompoundTag implements Tag {
	/**
	 * Entries keep insertion order here; the real tag is backed by a hash map, so its order is not
	 * insertion order.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public Tag put(String key, Tag tag) {
		return tags.put(key, tag);
	}

	public void putBoolean(String key, boolean value) { put(key, ByteTag.valueOf((byte) (value ? 1 : 0))); }
	public void putByte(String key, byte value) { put(key, ByteTag.valueOf(value)); }
	public void putInt(String key, int value) { put(key, IntTag.valueOf(value)); }
	public void putString(String key, String value) { put(key, StringTag.valueOf(value)); }

	public Tag get(String key) {
		return tags.get(key);
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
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
	/**
	 * A float or double tag is truncated toward zero here, so -1.5 gives -1, while the real tags
	 * floor it to -2.
	 */
	public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }

	public Optional<String> getString(String key) {
		return tags.get(key) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
	}

	public Optional<ListTag> getList(String key) {
		return tags.get(key) instanceof ListTag tag ? Optional.of(tag) : Optional.empty();
	}

	public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
	public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
	public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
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
