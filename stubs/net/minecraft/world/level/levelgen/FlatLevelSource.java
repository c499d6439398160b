// Stand-in for Minecraft's FlatLevelSource ("minecraft:flat", stand-in host, see README): layers from the level's min Y up.
package net.minecraft.world.level.levelgen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class FlatLevelSource extends ChunkGenerator {
	public static final MapCodec<FlatLevelSource> CODEC = FlatLevelGeneratorSettings.CODEC.fieldOf("settings").xmap(FlatLevelSource::new, FlatLevelSource::settings);

	private final FlatLevelGeneratorSettings settings;

	public FlatLevelSource(FlatLevelGeneratorSettings settings) {
		super(new FixedBiomeSource(settings.getBiome()));
		this.settings = settings;
	}

	public FlatLevelGeneratorSettings settings() { return settings; }

	@Override
	protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

	/** The layer states, bottom first, one entry per block of height. */
	private List<BlockState> layers() {
		List<BlockState> out = new ArrayList<>();
		for (FlatLayerInfo layer : settings.getLayersInfo())
			for (int i = 0; i < layer.height(); i++) out.add(layer.block().defaultBlockState());
		return out;
	}

	/**
	 * Places the layer blocks but updates no heightmap itself, where Minecraft's flat generator
	 * also updates the chunk's OCEAN_FLOOR_WG and WORLD_SURFACE_WG heightmaps as it fills each
	 * layer.
	 */
	@Override
	public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
		List<BlockState> layers = layers();
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		for (int i = 0; i < layers.size() && i < chunk.getHeight(); i++) {
			BlockState state = layers.get(i);
			if (state.isAir()) continue;
			for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++)
				for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++)
					chunk.setBlockState(pos.set(x, chunk.getMinY() + i, z), state, 0);
		}
		return CompletableFuture.completedFuture(chunk);
	}

	@Override
	public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
	}

	@Override
	public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
	}

	@Override
	public void spawnOriginalMobs(WorldGenRegion region) {
	}

	@Override
	public int getSeaLevel() { return -63; }

	@Override
	public int getMinY() { return -64; }

	@Override
	public int getGenDepth() { return 384; }

	@Override
	public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
		List<BlockState> layers = layers();
		for (int i = Math.min(layers.size(), level.getHeight()) - 1; i >= 0; i--)
			if (type.isOpaque().test(layers.get(i))) return level.getMinY() + i + 1;
		return level.getMinY();
	}

	@Override
	public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
		List<BlockState> layers = layers();
		BlockState[] states = new BlockState[height.getHeight()];
		for (int i = 0; i < states.length; i++) states[i] = i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
		return new NoiseColumn(height.getMinY(), states);
	}

	@Override
	public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
	}
}
