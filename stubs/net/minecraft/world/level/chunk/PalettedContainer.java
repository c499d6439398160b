// Stand-in for Minecraft's PalettedContainer (stand-in host, see README): a cube of values, kept as one value until
// the first differing entry is set.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

public class PalettedContainer<T> {
	private final Strategy<T> strategy;
	private Object single;
	private Object[] values;

	public PalettedContainer(T initial, Strategy<T> strategy) {
		this.strategy = strategy;
		this.single = initial;
	}

	@SuppressWarnings("unchecked")
	public T get(int x, int y, int z) { return (T) (values == null ? single : values[strategy.index(x, y, z)]); }

	public T getAndSet(int x, int y, int z, T value) {
		T old = get(x, y, z);
		set(x, y, z, value);
		return old;
	}

	public void set(int x, int y, int z, T value) {
		if (values == null) {
			if (value == single) return;
			values = new Object[strategy.size()];
			Arrays.fill(values, single);
		}
		values[strategy.index(x, y, z)] = value;
	}

	@SuppressWarnings("unchecked")
	public boolean maybeHas(Predicate<T> predicate) {
		if (values == null) return predicate.test((T) single);
		for (Object value : values) if (predicate.test((T) value)) return true;
		return false;
	}
}
