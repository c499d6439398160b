// Stand-in for Minecraft's ChunkAccess (stand-in host, see README): a 16-wide column of sections, block entities and biomes.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
	protected final ChunkPos chunkPos;
	protected final int minY;
	protected final int height;
	protected final LevelChunkSection[] sections;
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	private boolean unsaved;

	protected ChunkAccess(ChunkPos chunkPos, int minY, int height) {
		this.chunkPos = chunkPos;
		this.minY = minY;
		this.height = height;
		this.sections = new LevelChunkSection[(height + 15) >> 4];
		for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection((Holder<Biome>) null);
	}

	/** The level the chunk belongs to (block entities get it); null while none. */
	protected abstract Level level();

	public ChunkPos getPos() { return chunkPos; }
	@Override
	public int getMinY() { return minY; }
	@Override
	public int getHeight() { return height; }
	public LevelChunkSection[] getSections() { return sections; }

	public BlockState getBlockState(int x, int y, int z) {
		if (y < minY || y >= minY + height) return Blocks.AIR.defaultBlockState();
		return sections[(y - minY) >> 4].getBlockState(x & 15, (y - minY) & 15, z & 15);
	}

	@Override
	public BlockState getBlockState(BlockPos pos) { return getBlockState(pos.getX(), pos.getY(), pos.getZ()); }

	/**
	 * Sets a block (world coordinates), returning the previous state, or null if nothing changed. A block entity the old
	 * block had goes away; a block that carries one gets a fresh one.
	 */
	public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
		int y = pos.getY();
		if (y < minY || y >= minY + height) return null;
		BlockState old = sections[(y - minY) >> 4].setBlockState(pos.getX() & 15, (y - minY) & 15, pos.getZ() & 15, state);
		if (old == state) return null;
		BlockPos key = pos.immutable();
		if (old.getBlock() != state.getBlock()) {
			BlockEntity removed = blockEntities.remove(key);
			if (removed != null) removed.setRemoved();
			if (state.getBlock() instanceof EntityBlock entityBlock) {
				BlockEntity created = entityBlock.newBlockEntity(key, state);
				if (created != null) setBlockEntity(created);
			}
		} else {
			BlockEntity be = blockEntities.get(key);
			if (be != null) be.setBlockState(state);
		}
		unsaved = true;
		return old;
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.immutable()); }

	public void setBlockEntity(BlockEntity blockEntity) {
		blockEntity.setLevel(level());
		BlockEntity old = blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
		if (old != null && old != blockEntity) old.setRemoved();
	}

	/** Heightmap value for a column of this chunk (world or local x/z). */
	public int getHeight(Heightmap.Types type, int x, int z) {
		return Heightmap.highest(this, type, (chunkPos.x() << 4) + (x & 15), (chunkPos.z() << 4) + (z & 15));
	}

	/** Biome at quart coordinates (world quarts), clamped into the chunk's height. */
	public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
		int minQuart = QuartPos.fromBlock(minY);
		int qy = Math.max(minQuart, Math.min(minQuart + (height >> 2) - 1, quartY)) - minQuart;
		return sections[qy >> 2].getNoiseBiome(quartX & 3, qy & 3, quartZ & 3);
	}

	/** Fills every section's biomes from the biome source. */
	public void fillBiomesFromNoise(BiomeSource source, Climate.Sampler sampler) {
		int baseQx = QuartPos.fromBlock(chunkPos.getMinBlockX());
		int baseQz = QuartPos.fromBlock(chunkPos.getMinBlockZ());
		for (int s = 0; s < sections.length; s++) {
			int baseQy = QuartPos.fromBlock(minY + s * 16);
			for (int qy = 0; qy < 4; qy++)
				for (int qz = 0; qz < 4; qz++)
					for (int qx = 0; qx < 4; qx++)
						sections[s].setNoiseBiome(qx, qy, qz, source.getNoiseBiome(baseQx + qx, baseQy + qy, baseQz + qz, sampler));
		}
	}

	public void markUnsaved() { unsaved = true; }
	public void tryMarkSaved() { unsaved = false; }
}
