// Stand-in for Minecraft's LevelChunkSection (stand-in host, see README): 16x16x16 block states and 4x4x4 biomes.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
	private final PalettedContainer<BlockState> states;
	private final PalettedContainer<Holder<Biome>> biomes;
	private int nonAirCount;

	public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<Holder<Biome>> biomes) {
		this.states = states;
		this.biomes = biomes;
		// Counts only non-air blocks, whereas Minecraft's section also counts ticking blocks and
		// fluids.
		if (states.maybeHas(state -> !state.isAir())) {
			for (int y = 0; y < 16; y++)
				for (int z = 0; z < 16; z++)
					for (int x = 0; x < 16; x++)
						if (!states.get(x, y, z).isAir()) nonAirCount++;
		}
	}

	public LevelChunkSection(Holder<Biome> biome) {
		this(new PalettedContainer<>(Blocks.AIR.defaultBlockState(), Strategy.createForBlockStates(Block.BLOCK_STATE_REGISTRY)), new PalettedContainer<>(biome, Strategy.createForBiomes()));
	}

	public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }

	/**
	 * Writes without locking the container, whereas Minecraft's section locks it for the write.
	 */
	public BlockState setBlockState(int x, int y, int z, BlockState state) {
		BlockState old = states.getAndSet(x, y, z, state);
		if (!old.isAir()) nonAirCount--;
		if (!state.isAir()) nonAirCount++;
		return old;
	}

	public boolean hasOnlyAir() { return nonAirCount == 0; }
	public PalettedContainer<Holder<Biome>> getBiomes() { return biomes; }
	/** Quart coordinates within the section (0..3). */
	public Holder<Biome> getNoiseBiome(int x, int y, int z) { return biomes.get(x, y, z); }
	public void setNoiseBiome(int x, int y, int z, Holder<Biome> biome) { biomes.set(x, y, z, biome); }
}
