// Stand-in for Minecraft's QuartPos (stand-in host, see README): biome coordinates, one per 4 blocks.
package net.minecraft.core;

public final class QuartPos {
	private QuartPos() {
	}

	public static int fromBlock(int block) { return block >> 2; }
	public static int toBlock(int quart) { return quart << 2; }
}
