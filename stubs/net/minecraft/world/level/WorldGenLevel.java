// Stand-in for Minecraft's WorldGenLevel (stand-in host, see README): the level view world generation writes through.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
	long getSeed();
}
