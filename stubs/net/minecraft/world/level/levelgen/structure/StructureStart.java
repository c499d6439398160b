// Stand-in for Minecraft's StructureStart (stand-in host, see README).
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart();

	private StructureStart() {
	}

	public boolean isValid() { return this != INVALID_START; }
}
