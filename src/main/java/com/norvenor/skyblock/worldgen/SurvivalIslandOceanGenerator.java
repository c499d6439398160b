/*
 * Fills every chunk with the same flat ocean profile from SurvivalIslandOceanBase: bedrock at y 0,
 * stone to 44, sand to 49 and water to 63, with no land. fillFromNoise writes those blocks
 * directly column by column. getBaseColumn and getBaseHeight report the same profile without a
 * chunk, so column and heightmap queries match the placed blocks. Carvers, surface building,
 * initial mob spawning and structure creation do nothing. The codec carries the biome source and
 * an optional sea level, which affects only getSeaLevel.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.compat.CompatBlocks;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class SurvivalIslandOceanGenerator extends ChunkGenerator {
	/**
	 * These values equal the ones in SurvivalIslandOceanBase, but block placement reads the base's
	 * own constants, so editing these alone does not move any placed layer.
	 */
	public static final int DEFAULT_SEA_LEVEL = 63;
	public static final int BEDROCK_Y = 0;
	public static final int STONE_TOP_Y = 44;
	public static final int SAND_TOP_Y = 49;

	// Flat survival ocean cross-section; this generator places no land above sea level.
	public static final MapCodec<SurvivalIslandOceanGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
			Codec.INT.optionalFieldOf("sea_level", DEFAULT_SEA_LEVEL).forGetter(source -> source.seaLevel)
	).apply(instance, SurvivalIslandOceanGenerator::new));

	private final int seaLevel;

	public SurvivalIslandOceanGenerator(BiomeSource biomeSource, int seaLevel) {
		super(biomeSource);
		// The sea level is clamped to at least 50, one above the sand top. A configured sea_level
		// changes only getSeaLevel; placed water always stops at
		// SurvivalIslandOceanBase.SEA_LEVEL.
		this.seaLevel = Math.max(SAND_TOP_Y + 1, seaLevel);
	}

	public static Identifier id() {
		return Identifier.fromNamespaceAndPath("worldly", "survival_island_ocean");
	}

	// Layer order is bedrock, stone, sand, then water. Land is never placed by this base generator.
	public static Block baseBlockAtY(int y) {
		// The switch covers all five layers, so every height maps to a block; for example y=64
		// gives air.
		return switch (SurvivalIslandOceanBase.layerAtY(y)) {
			case BEDROCK -> CompatBlocks.BEDROCK;
			case STONE -> CompatBlocks.STONE;
			case SAND -> CompatBlocks.SAND;
			case WATER -> CompatBlocks.WATER;
			case AIR -> CompatBlocks.AIR;
		};
	}

	public static boolean isLandBlockAboveSeaLevel(Block block, int y) {
		// Compares against the fixed 63, not the configured seaLevel.
		return y > DEFAULT_SEA_LEVEL && block != CompatBlocks.AIR && block != CompatBlocks.WATER;
	}

	@Override
	protected MapCodec<? extends ChunkGenerator> codec() {
		return CODEC;
	}

	@Override
	public void applyCarvers(
			WorldGenRegion level,
			long seed,
			RandomState randomState,
			BiomeManager biomeManager,
			StructureManager structureManager,
			ChunkAccess chunk
	) {
		// No carvers run on the flat ocean base.
	}

	/**
	 * Surface rules are skipped, so the sand top at y 49 stays exactly as fillFromNoise placed it.
	 */
	@Override
	public void buildSurface(
			WorldGenRegion level,
			StructureManager structureManager,
			RandomState randomState,
			ChunkAccess chunk
	) {
	}

	/**
	 * No initial mobs are spawned when a chunk is generated.
	 */
	@Override
	public void spawnOriginalMobs(WorldGenRegion level) {
	}

	/**
	 * No structure starts are created, so no structures appear in these chunks.
	 */
	@Override
	public void createStructures(
			RegistryAccess registryAccess,
			ChunkGeneratorStructureState structureState,
			StructureManager structureManager,
			ChunkAccess chunk,
			StructureTemplateManager templateManager,
			ResourceKey<Level> dimension
	) {
	}

	@Override
	public CompletableFuture<ChunkAccess> fillFromNoise(
			Blender blender,
			RandomState randomState,
			StructureManager structureManager,
			ChunkAccess chunk
	) {
		ChunkPos pos = chunk.getPos();
		// One mutable position is reused for every block instead of allocating a new one each
		// time.
		BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

		for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
			for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
				// Covers the chunk's full height from its minimum y. Because layerAtY treats every
				// y at or below 0 as bedrock, a dimension that reaches below 0 gets bedrock all
				// the way down.
				for (int y = chunk.getMinY(); y < chunk.getMinY() + chunk.getHeight(); y++) {
					Block block = baseBlockAtY(y);
					// Air cells are skipped, so only the bedrock, stone, sand and water bands are
					// written.
					if (block != CompatBlocks.AIR) {
						chunk.setBlockState(mutable.set(x, y, z), block.defaultBlockState(), 0);
					}
				}
			}
		}

		// All writes finish before returning, so the future is already complete.
		return CompletableFuture.completedFuture(chunk);
	}

	@Override
	public int getSeaLevel() {
		return seaLevel;
	}

	@Override
	public int getMinY() {
		// Together with the depth of 384, this places the generator's range at y 0 to 383.
		return BEDROCK_Y;
	}

	@Override
	public int getGenDepth() {
		return 384;
	}

	@Override
	public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
		// The result does not depend on x or z; every column reports the same two heights.
		if (type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.OCEAN_FLOOR_WG) {
			// Ocean-floor heightmaps report 50, one above the top sand block. Every other
			// heightmap reports one above the placed water top.
			return SAND_TOP_Y + 1;
		}
		return DEFAULT_SEA_LEVEL + 1;
	}

	@Override
	public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
		// Index 0 corresponds to the level's minimum y. With a minimum of -64, for example, index
		// 64 is y 0 and holds bedrock.
		BlockState[] states = new BlockState[level.getHeight()];
		for (int index = 0; index < states.length; index++) {
			states[index] = baseBlockAtY(level.getMinY() + index).defaultBlockState();
		}
		return new NoiseColumn(level.getMinY(), states);
	}

	@Override
	public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
		info.add("Skyblock Survival Island ocean base");
	}
}
