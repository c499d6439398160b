// Stand-in for Minecraft's block state Property (stand-in host, see README).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
	private final String name;
	private final Class<T> valueClass;

	protected Property(String name, Class<T> valueClass) {
		this.name = name;
		this.valueClass = valueClass;
	}

	public String getName() { return name; }
	public abstract List<T> getPossibleValues();
	public abstract String getName(T value);

	/** The value whose name is the given text, if any. */
	public Optional<T> getValue(String text) {
		for (T value : getPossibleValues()) {
			if (getName(value).equals(text)) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}

	@Override
	public String toString() { return name; }
}
