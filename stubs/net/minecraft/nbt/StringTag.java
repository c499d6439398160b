// Stand-in for Minecraft's StringTag (stand-in host, see README).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
	public static StringTag valueOf(String value) {
		return new StringTag(value);
	}

	@Override
	public StringTag copy() {
		return this;
	}

	/**
	 * Always uses double quotes; the real one may pick single quotes.
	 */
	public static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	@Override
	public String toString() {
		return quote(value);
	}
}
