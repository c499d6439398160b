// Stand-in for Minecraft's Font (stand-in host, see README).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Plain metrics: every character is CHAR_WIDTH wide, lines are lineHeight tall. */
public class Font {
	public static final int CHAR_WIDTH = 6;
	public final int lineHeight = 9;

	public int width(String text) {
		return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
	}

	public int width(Component text) {
		return text == null ? 0 : width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(plain(text));
	}

	/** The longest start of text no wider than maxWidth. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int chars = Math.max(0, maxWidth / CHAR_WIDTH);
		int count = text.codePointCount(0, text.length());
		return count <= chars ? text : text.substring(0, text.offsetByCodePoints(0, chars));
	}

	/** Word-wraps text into lines no wider than maxWidth (a word longer than a line is cut). */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		Style style = text.getStyle() == null ? Style.EMPTY : text.getStyle();
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String line : wrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, style));
		return lines;
	}

	/** Stand-in host: plain word wrapping used by split and the multi-line widgets. */
	public List<String> wrap(String text, int maxWidth) {
		int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
		List<String> lines = new ArrayList<>();
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ", -1)) {
				while (word.length() > perLine) {
					if (!line.isEmpty()) {
						lines.add(line.toString());
						line.setLength(0);
					}
					lines.add(word.substring(0, perLine));
					word = word.substring(perLine);
				}
				if (line.isEmpty()) {
					line.append(word);
				} else if (line.length() + 1 + word.length() <= perLine) {
					line.append(' ').append(word);
				} else {
					lines.add(line.toString());
					line.setLength(0);
					line.append(word);
				}
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/** Stand-in host: the plain text of a formatted sequence. */
	public static String plain(FormattedCharSequence text) {
		StringBuilder builder = new StringBuilder();
		if (text != null) text.accept((index, style, codePoint) -> {
			builder.appendCodePoint(codePoint);
			return true;
		});
		return builder.toString();
	}
}
