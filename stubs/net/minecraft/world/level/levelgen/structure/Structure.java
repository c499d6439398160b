// Stand-in for Minecraft's Structure (stand-in host, see README): the stand-in registers no structures.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
