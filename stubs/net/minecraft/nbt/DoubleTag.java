// Stand-in for Minecraft's DoubleTag (stand-in host, see README).
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
	public static DoubleTag valueOf(double value) {
		return new DoubleTag(value);
	}

	@Override
	public DoubleTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return value + "d";
	}
}
