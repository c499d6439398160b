// Stand-in for Minecraft's LevelAccessor (stand-in host, see README): read and write access to a level's blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelAccessor extends BlockGetter {
	boolean setBlock(BlockPos pos, BlockState state, int flags);

	ChunkAccess getChunk(int chunkX, int chunkZ);

	boolean hasChunkAt(BlockPos pos);

	int getHeight(Heightmap.Types type, int x, int z);

	Holder<Biome> getBiome(BlockPos pos);

	WorldBorder getWorldBorder();

	int getSeaLevel();

	long getGameTime();
}
