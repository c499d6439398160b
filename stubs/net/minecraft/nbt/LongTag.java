// Stand-in for Minecraft's LongTag (stand-in host, see README).
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
	public static LongTag valueOf(long value) {
		return new LongTag(value);
	}

	@Override
	public LongTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return value + "L";
	}
}
