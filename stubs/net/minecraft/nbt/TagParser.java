// Stand-in for Minecraft's TagParser (reads SNBT; stand-in host, see README).
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads the SNBT that CompoundTag.toString writes: {k:v,...}, [a,b], "text", 1b, 2, 3L, 4.0f, 5.0d. */
public final class TagParser {
	private final String text;
	private int pos;

	private TagParser(String text) {
		this.text = text;
	}

	public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
		TagParser parser = new TagParser(text);
		parser.skip();
		CompoundTag tag = parser.compound();
		parser.skip();
		if (parser.pos != text.length()) throw parser.error("Trailing data");
		return tag;
	}

	private CommandSyntaxException error(String message) {
		return new CommandSyntaxException(message + " at position " + pos + ": " + text);
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
	}

	private void expect(char c) throws CommandSyntaxException {
		skip();
		if (pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
		pos++;
	}

	private boolean peek(char c) {
		skip();
		return pos < text.length() && text.charAt(pos) == c;
	}

	private CompoundTag compound() throws CommandSyntaxException {
		expect('{');
		CompoundTag tag = new CompoundTag();
		if (peek('}')) {
			pos++;
			return tag;
		}
		do {
			skip();
			String key = peek('"') || peek('\'') ? quoted() : bare();
			if (key.isEmpty()) throw error("Expected key");
			expect(':');
			tag.put(key, value());
		} while (consume(','));
		expect('}');
		return tag;
	}

	private boolean consume(char c) {
		if (peek(c)) {
			pos++;
			return true;
		}
		return false;
	}

	private Tag value() throws CommandSyntaxException {
		skip();
		if (peek('{')) return compound();
		// Typed arrays such as [I;1,2] fail here, because the ';' ends no value; the real parser
		// reads them as int, byte and long arrays.
		if (peek('[')) {
			pos++;
			ListTag list = new ListTag();
			if (!peek(']')) {
				do {
					list.add(value());
				} while (consume(','));
			}
			expect(']');
			return list;
		}
		if (peek('"') || peek('\'')) return StringTag.valueOf(quoted());
		String word = bare();
		if (word.isEmpty()) throw error("Expected value");
		return primitive(word);
	}

	/**
	 * The suffix s is not read, so 5s fails Integer.parseInt and becomes the string "5s", where
	 * the real parser gives a short tag.
	 */
	private static Tag primitive(String word) {
		try {
			char last = Character.toLowerCase(word.charAt(word.length() - 1));
			String body = word.substring(0, word.length() - 1);
			switch (last) {
				case 'b': return ByteTag.valueOf(Byte.parseByte(body));
				case 'l': return LongTag.valueOf(Long.parseLong(body));
				case 'f': return FloatTag.valueOf(Float.parseFloat(body));
				case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
				default:
			}
			if (word.equals("true")) return ByteTag.valueOf((byte) 1);
			if (word.equals("false")) return ByteTag.valueOf((byte) 0);
			if (word.contains(".")) return DoubleTag.valueOf(Double.parseDouble(word));
			return IntTag.valueOf(Integer.parseInt(word));
		} catch (NumberFormatException e) {
			return StringTag.valueOf(word);
		}
	}

	private String bare() {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+')) break;
			pos++;
		}
		return text.substring(start, pos);
	}

	private String quoted() throws CommandSyntaxException {
		char quote = text.charAt(pos++);
		StringBuilder out = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '\\' && pos < text.length()) {
				out.append(text.charAt(pos++));
			} else if (c == quote) {
				return out.toString();
			} else {
				out.append(c);
			}
		}
		throw error("Unterminated string");
	}
}
