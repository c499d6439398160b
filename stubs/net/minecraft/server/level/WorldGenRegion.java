// Stand-in for Minecraft's WorldGenRegion (stand-in host, see README): the level a chunk is generated in.
package net.minecraft.server.level;

public class WorldGenRegion {
	private final ServerLevel level;

	public WorldGenRegion(ServerLevel level) {
		this.level = level;
	}
}
