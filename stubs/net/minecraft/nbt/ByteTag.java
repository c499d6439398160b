// Stand-in for Minecraft's ByteTag (stand-in host, see README).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
	public static ByteTag valueOf(byte value) {
		return new ByteTag(value);
	}

	@Override
	public ByteTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return value + "b";
	}
}
