// Stand-in for Minecraft's ChatFormatting (stand-in host, see README).
package net.minecraft;

/**
 * Keeps only colours, isColor and the section-sign code from toString; Minecraft's ChatFormatting
 * also offers lookups such as getByName and getChar, which this stub lacks.
 */
public enum ChatFormatting {
	BLACK("black", '0', 0x000000),
	DARK_BLUE("dark_blue", '1', 0x0000AA),
	DARK_GREEN("dark_green", '2', 0x00AA00),
	DARK_AQUA("dark_aqua", '3', 0x00AAAA),
	DARK_RED("dark_red", '4', 0xAA0000),
	DARK_PURPLE("dark_purple", '5', 0xAA00AA),
	GOLD("gold", '6', 0xFFAA00),
	GRAY("gray", '7', 0xAAAAAA),
	DARK_GRAY("dark_gray", '8', 0x555555),
	BLUE("blue", '9', 0x5555FF),
	GREEN("green", 'a', 0x55FF55),
	AQUA("aqua", 'b', 0x55FFFF),
	RED("red", 'c', 0xFF5555),
	LIGHT_PURPLE("light_purple", 'd', 0xFF55FF),
	YELLOW("yellow", 'e', 0xFFFF55),
	WHITE("white", 'f', 0xFFFFFF),
	OBFUSCATED("obfuscated", 'k', null),
	BOLD("bold", 'l', null),
	STRIKETHROUGH("strikethrough", 'm', null),
	UNDERLINE("underline", 'n', null),
	ITALIC("italic", 'o', null),
	RESET("reset", 'r', null);

	private final String name;
	private final char code;
	private final Integer color;

	ChatFormatting(String name, char code, Integer color) {
		this.name = name;
		this.code = code;
		this.color = color;
	}

	/** The RGB colour, or null for the format codes. */
	public Integer getColor() {
		return color;
	}

	public boolean isColor() {
		return color != null;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
