// Stand-in for Minecraft's DataComponentType (stand-in host, see README): the key of one item component.
package net.minecraft.core.component;

public final class DataComponentType<T> {
	private final String name;

	public DataComponentType(String name) {
		this.name = name;
	}

	@Override
	public String toString() { return "minecraft:" + name; }
}
