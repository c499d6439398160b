// Stand-in for Minecraft's PalettedContainer Strategy (stand-in host, see README): how many entries a container holds.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IdMapper;

public final class Strategy<T> {
	private final int sizeBits;

	private Strategy(int sizeBits) {
		this.sizeBits = sizeBits;
	}

	/** 16x16x16 block states. */
	public static <T> Strategy<T> createForBlockStates(IdMapper<T> registry) { return new Strategy<>(4); }

	/** 4x4x4 biomes. */
	public static <T> Strategy<T> createForBiomes() { return new Strategy<>(2); }

	public int size() { return 1 << (sizeBits * 3); }
	public int index(int x, int y, int z) { return (y << sizeBits | z) << sizeBits | x; }
}
