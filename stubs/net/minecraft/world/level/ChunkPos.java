// Stand-in for Minecraft's ChunkPos (stand-in host, see README).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
	public ChunkPos(BlockPos pos) {
		this(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public ChunkPos(long packed) {
		this((int) packed, (int) (packed >>> 32));
	}

	public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | (z & 0xFFFFFFFFL) << 32; }
	public long toLong() { return asLong(x, z); }
	public int getMinBlockX() { return x << 4; }
	public int getMinBlockZ() { return z << 4; }
	public int getMaxBlockX() { return (x << 4) + 15; }
	public int getMaxBlockZ() { return (z << 4) + 15; }
	public int getMiddleBlockX() { return (x << 4) + 8; }
	public int getMiddleBlockZ() { return (z << 4) + 8; }

	@Override
	public String toString() { return "[" + x + ", " + z + "]"; }
}
