// Stand-in for Minecraft's MutableComponent (stand-in host, see README).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** Literal text or a translation key with arguments, a style, and appended siblings. */
public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args.clone();
	}

	/** This part's own text, without siblings. */
	public String ownText() {
		return key == null ? text : TranslatableContents.format(key, args);
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(ownText());
		siblings.forEach(sibling -> out.append(sibling.getString()));
		return out.toString();
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		// Callers get a read-only view here, while the game's MutableComponent hands out its live
		// sibling list, which callers may change.
		return Collections.unmodifiableList(siblings);
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text, key, args);
		copy.style = style;
		siblings.forEach(sibling -> copy.siblings.add(sibling.copy()));
		return copy;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting formatting) {
		this.style = style.applyFormat(formatting);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting... formattings) {
		this.style = style.applyFormats(formattings);
		return this;
	}

	@Override
	public FormattedCharSequence getVisualOrderText() {
		List<FormattedCharSequence> parts = new ArrayList<>();
		collect(this, Style.EMPTY, parts);
		return FormattedCharSequence.composite(parts);
	}

	private static void collect(Component component, Style parent, List<FormattedCharSequence> out) {
		Style style = component.getStyle().applyTo(parent);
		if (component instanceof MutableComponent mutable) {
			out.add(FormattedCharSequence.forward(mutable.ownText(), style));
		} else {
			out.add(FormattedCharSequence.forward(component.getString(), style));
			return;
		}
		component.getSiblings().forEach(sibling -> collect(sibling, style, out));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
				&& Arrays.deepEquals(args, other.args) && style.equals(other.style) && siblings.equals(other.siblings);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, key, Arrays.deepHashCode(args), style, siblings);
	}

	@Override
	public String toString() {
		return (key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}")
				+ (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]") + (style.isEmpty() ? "" : "[style=" + style + "]");
	}
}
