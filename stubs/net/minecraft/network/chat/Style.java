// Stand-in for Minecraft's Style (stand-in host, see README).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour and format flags of a text part; null means "inherit from the parent". */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
	/**
	 * Only colour and five flags are kept here. The game's Style also carries click and hover
	 * events, insertion text and a font, which this stub cannot hold.
	 */
	public static final Style EMPTY = new Style(null, null, null, null, null, null);

	public TextColor getColor() {
		return color;
	}

	public Style withColor(TextColor newColor) {
		return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated);
	}

	public Style withColor(ChatFormatting formatting) {
		return withColor(TextColor.fromLegacyFormat(formatting));
	}

	public Style withBold(Boolean value) {
		return new Style(color, value, italic, underlined, strikethrough, obfuscated);
	}

	public Style withItalic(Boolean value) {
		return new Style(color, bold, value, underlined, strikethrough, obfuscated);
	}

	public Style applyFormat(ChatFormatting formatting) {
		return switch (formatting) {
			case BOLD -> withBold(true);
			case ITALIC -> withItalic(true);
			case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
			case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
			case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
			case RESET -> EMPTY;
			default -> withColor(formatting);
		};
	}

	public Style applyFormats(ChatFormatting... formattings) {
		Style style = this;
		for (ChatFormatting formatting : formattings) style = style.applyFormat(formatting);
		return style;
	}

	/** This style with every unset value taken from parent. */
	public Style applyTo(Style parent) {
		return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
				underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
				obfuscated != null ? obfuscated : parent.obfuscated);
	}

	public boolean isEmpty() {
		return this.equals(EMPTY);
	}
}
