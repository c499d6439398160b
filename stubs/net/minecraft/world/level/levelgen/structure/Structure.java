// Stand-in for Minecraft's Structure (stand-in host, see README): no blocks are placed; a structure stands once in each
// cell of a fixed grid, at a chunk drawn from the world seed, the cell and the structure's salt.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.world.level.ChunkPos;

public class Structure {
	/** Side of a grid cell in chunks; a start lies in the first SPREAD chunks of its cell on each axis. */
	public static final int SPACING = 32;
	private static final int SPREAD = 24;
	/** A start's box reaches this many blocks each way (x and z, every height) from its chunk's middle. */
	public static final int HALF_SIZE = 32;

	private final int salt;

	public Structure(int salt) {
		this.salt = salt;
	}

	/** The chunks where this structure starts in the grid cells that hold any chunk within chunkRadius of center. */
	public List<ChunkPos> startsAround(long seed, ChunkPos center, int chunkRadius) {
		List<ChunkPos> starts = new ArrayList<>();
		for (int cellX = Math.floorDiv(center.x() - chunkRadius, SPACING); cellX <= Math.floorDiv(center.x() + chunkRadius, SPACING); cellX++) {
			for (int cellZ = Math.floorDiv(center.z() - chunkRadius, SPACING); cellZ <= Math.floorDiv(center.z() + chunkRadius, SPACING); cellZ++) starts.add(startChunk(seed, cellX, cellZ));
		}
		return starts;
	}

	/** The chunk where this structure starts in grid cell (cellX, cellZ) of the world with this seed. */
	private ChunkPos startChunk(long seed, int cellX, int cellZ) {
		Random random = new Random(seed + 31L * (salt + 31L * ChunkPos.asLong(cellX, cellZ)));
		return new ChunkPos(cellX * SPACING + random.nextInt(SPREAD), cellZ * SPACING + random.nextInt(SPREAD));
	}
}
