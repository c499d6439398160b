// Stand-in for Minecraft's StructureStart (stand-in host, see README).
package net.minecraft.world.level.levelgen.structure;

public final class StructureStart {
	public static final StructureStart INVALID_START = new StructureStart(null);

	private final Structure structure;

	public StructureStart(Structure structure) {
		this.structure = structure;
	}

	public boolean isValid() { return structure != null; }
}
