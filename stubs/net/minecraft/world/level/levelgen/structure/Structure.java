// Stand-in for Minecraft's Structure (stand-in host, see README): no blocks are placed; a structure stands once in each
// cell of a fixed grid, at a chunk drawn from the world seed, the cell and the structure's salt.
package net.minecraft.world.level.levelgen.structure;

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

	/** The chunk where this structure starts in grid cell (cellX, cellZ) of the world with this seed. */
	public ChunkPos startChunk(long seed, int cellX, int cellZ) {
		Random random = new Random(seed + 31L * (salt + 31L * ChunkPos.asLong(cellX, cellZ)));
		return new ChunkPos(cellX * SPACING + random.nextInt(SPREAD), cellZ * SPACING + random.nextInt(SPREAD));
	}
}
