// Stand-in for Minecraft's StructureManager (stand-in host, see README): the stand-in generates no structures.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
	private final LevelAccessor level;

	public StructureManager(LevelAccessor level) {
		this.level = level;
	}

	/** The structure piece covering this position; no structures are placed, so never a valid start. */
	public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
		return StructureStart.INVALID_START;
	}
}
