// Stand-in for Minecraft's Tag (an NBT value; stand-in host, see README).
package net.minecraft.nbt;

public interface Tag {
	Tag copy();
}
