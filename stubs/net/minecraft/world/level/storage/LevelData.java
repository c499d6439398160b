// Stand-in for Minecraft's LevelData (stand-in host, see README).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A world's settings; the stand-in only needs its respawn point type. */
public interface LevelData {
	/** Where players respawn: dimension, block position and facing. */
	record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
		public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
			return new RespawnData(dimension, pos, yaw, pitch);
		}
	}
}
