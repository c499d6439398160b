// Stand-in for Minecraft's LevelHeightAccessor (stand-in host, see README): a vertical range of blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
	int getMinY();

	int getHeight();

	default int getMaxY() { return getMinY() + getHeight() - 1; }
	default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }
	default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
	default int getSectionIndex(int y) { return (y - getMinY()) >> 4; }
}
