// Stand-in for Minecraft's FormattedCharSink (stand-in host, see README).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
	/** One code point at index with its style; false stops the walk. */
	boolean accept(int index, Style style, int codePoint);
}
