// Stand-in for Minecraft's FormattedCharSequence (stand-in host, see README).
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

/** Styled text that can be walked code point by code point. */
@FunctionalInterface
public interface FormattedCharSequence {
	boolean accept(FormattedCharSink sink);

	static FormattedCharSequence forward(String text, Style style) {
		return sink -> {
			for (int i = 0; i < text.length(); ) {
				int codePoint = text.codePointAt(i);
				if (!sink.accept(i, style, codePoint)) return false;
				i += Character.charCount(codePoint);
			}
			return true;
		};
	}

	static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
		List<FormattedCharSequence> copy = List.copyOf(parts);
		return sink -> {
			for (FormattedCharSequence part : copy) {
				if (!part.accept(sink)) return false;
			}
			return true;
		};
	}
}
