// Stand-in for Minecraft's FloatTag (stand-in host, see README).
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
	public static FloatTag valueOf(float value) {
		return new FloatTag(value);
	}

	@Override
	public FloatTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return value + "f";
	}
}
