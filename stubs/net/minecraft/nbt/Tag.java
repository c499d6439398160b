// Stand-in for Minecraft's Tag (an NBT value; stand-in host, see README).
package net.minecraft.nbt;

public interface Tag {
	Tag copy();

	/** The value as text (strings without quotes). */
	default String asStringValue() {
		return toString();
	}
}
