// Stand-in for Minecraft's ServerChunkCache (stand-in host, see README): the level's chunks and generator.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Holds no chunks of its own; each call is answered by the ServerLevel.
 */
public class ServerChunkCache {
	private final ServerLevel level;

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
	}

	public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.getChunkNow(chunkX, chunkZ); }
	public boolean hasChunk(int chunkX, int chunkZ) { return level.hasChunk(chunkX, chunkZ); }
	public ChunkGenerator getGenerator() { return level.getGenerator(); }
	public RandomState randomState() { return level.randomState(); }
}
