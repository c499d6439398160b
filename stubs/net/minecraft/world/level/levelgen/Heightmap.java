// Stand-in for Minecraft's Heightmap (stand-in host, see README): heights computed from a chunk's real blocks.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class Heightmap {
	private Heightmap() {
	}

	/** One above the highest block of the column (world x/z) that the type counts; the chunk's min Y when none. */
	public static int highest(ChunkAccess chunk, Types type, int x, int z) {
		for (int y = chunk.getMaxY(); y >= chunk.getMinY(); y--) {
			int section = chunk.getSectionIndex(y);
			if (chunk.getSections()[section].hasOnlyAir()) {
				y = chunk.getMinY() + section * 16;
				continue;
			}
			if (type.isOpaque().test(chunk.getBlockState(x, y, z))) return y + 1;
		}
		return chunk.getMinY();
	}

	public enum Types {
		WORLD_SURFACE_WG(state -> !state.isAir()),
		WORLD_SURFACE(state -> !state.isAir()),
		OCEAN_FLOOR_WG(BlockState::blocksMotion),
		OCEAN_FLOOR(BlockState::blocksMotion),
		MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
		MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.getFluidState().isEmpty()) && !state.getBlock().properties().isLeaves());

		private final Predicate<BlockState> opaque;

		Types(Predicate<BlockState> opaque) {
			this.opaque = opaque;
		}

		public Predicate<BlockState> isOpaque() { return opaque; }
	}
}
