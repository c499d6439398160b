// Stand-in for Minecraft's CycleButton (stand-in host, see README).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/**
 * A button that steps through a list of values: a press moves to the next value (with Shift held,
 * the previous one), shows it as "name: value" and tells its OnValueChange.
 */
public class CycleButton<T> extends AbstractButton {
	private final Component name;
	private final List<T> values;
	private final Function<T, Component> valueStringifier;
	private final OnValueChange<T> onValueChange;
	private int index;
	private T value;

	private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T initial,
			Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
		super(x, y, width, height, name);
		this.name = name;
		this.values = values;
		this.valueStringifier = valueStringifier;
		this.onValueChange = onValueChange;
		this.index = Math.max(0, values.indexOf(initial));
		this.value = initial;
		updateMessage();
	}

	public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
		return new Builder<>(valueStringifier);
	}

	/** A Boolean cycle shown as On/Off. */
	public static Builder<Boolean> onOffBuilder(boolean initial) {
		return new Builder<Boolean>(on -> Component.translatable(on ? "options.on" : "options.off"))
				.withValues(List.of(true, false)).withInitialValue(initial);
	}

	public T getValue() {
		return value;
	}

	/** Shows the value without telling the listener. */
	public void setValue(T value) {
		int found = values.indexOf(value);
		if (found >= 0) index = found;
		this.value = value;
		updateMessage();
	}

	private void updateMessage() {
		Component shown = value == null ? Component.empty() : valueStringifier.apply(value);
		setMessage(Component.translatable("options.generic_value", name, shown));
	}

	@Override
	public void onPress(InputWithModifiers input) {
		if (values.isEmpty()) return;
		int step = input != null && input.hasShiftDown() ? -1 : 1;
		index = Math.floorMod(index + step, values.size());
		value = values.get(index);
		updateMessage();
		onValueChange.onValueChange(this, value);
	}

	@FunctionalInterface
	public interface OnValueChange<T> {
		void onValueChange(CycleButton<T> button, T value);
	}

	public static final class Builder<T> {
		private final Function<T, Component> valueStringifier;
		private List<T> values = List.of();
		private T initial;

		private Builder(Function<T, Component> valueStringifier) {
			this.valueStringifier = valueStringifier;
		}

		public Builder<T> withValues(List<T> values) {
			this.values = new ArrayList<>(values);
			return this;
		}

		@SafeVarargs
		public final Builder<T> withValues(T... values) {
			return withValues(Arrays.asList(values));
		}

		public Builder<T> withInitialValue(T initial) {
			this.initial = initial;
			return this;
		}

		public CycleButton<T> create(int x, int y, int width, int height, Component name) {
			return create(x, y, width, height, name, (button, value) -> {
			});
		}

		public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
			// With no values, this stub builds a button whose value is null and whose presses do
			// nothing, while Minecraft's builder throws an IllegalStateException.
			T start = initial != null ? initial : values.isEmpty() ? null : values.getFirst();
			return new CycleButton<>(x, y, width, height, name, values, start, valueStringifier, onValueChange);
		}
	}
}
