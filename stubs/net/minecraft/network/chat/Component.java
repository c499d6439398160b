// Stand-in for Minecraft's Component (stand-in host, see README).
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
	/** The plain text, translations resolved. */
	String getString();

	Style getStyle();

	List<Component> getSiblings();

	MutableComponent copy();

	/** The text split into styled runs, for drawing. */
	FormattedCharSequence getVisualOrderText();

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(null, key, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	static MutableComponent empty() {
		return literal("");
	}
}
