// Stand-in for Minecraft's LevelChunk (stand-in host, see README): a chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
	private final Level level;

	public LevelChunk(Level level, ChunkPos pos) {
		super(pos, level.getMinY(), level.getHeight());
		this.level = level;
	}

	@Override
	protected Level level() { return level; }

	public void clearAllBlockEntities() {
		for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) blockEntity.setRemoved();
		blockEntities.clear();
	}
}
