// Stand-in for Minecraft's IntTag (stand-in host, see README).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
	public static IntTag valueOf(int value) {
		return new IntTag(value);
	}

	@Override
	public IntTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return value + "";
	}
}
