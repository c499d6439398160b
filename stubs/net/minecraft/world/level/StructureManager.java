// Stand-in for Minecraft's StructureManager (stand-in host, see README): where the structures stand (see Structure).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
	private final WorldGenLevel level;

	public StructureManager(WorldGenLevel level) {
		this.level = level;
	}

	/** The start of this structure whose box holds the position, else INVALID_START. */
	public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
		for (ChunkPos start : structure.startsAround(level.getSeed(), new ChunkPos(pos), Structure.HALF_SIZE >> 4)) {
			if (Math.abs(pos.getX() - start.getMiddleBlockX()) <= Structure.HALF_SIZE && Math.abs(pos.getZ() - start.getMiddleBlockZ()) <= Structure.HALF_SIZE) {
				return new StructureStart(structure);
			}
		}
		return StructureStart.INVALID_START;
	}
}
