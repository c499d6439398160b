// Stand-in for Minecraft's ChunkGenerator (stand-in host, see README): fills chunks; the level calls the steps in order.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
	/** {"type": id in BuiltInRegistries.CHUNK_GENERATOR, ...that generator's fields}. */
	public static final Codec<ChunkGenerator> CODEC = BuiltInRegistries.CHUNK_GENERATOR.byNameCodec().dispatchStable(ChunkGenerator::codec, Function.identity());

	protected final BiomeSource biomeSource;

	public ChunkGenerator(BiomeSource biomeSource) {
		this.biomeSource = biomeSource;
	}

	protected abstract MapCodec<? extends ChunkGenerator> codec();

	public BiomeSource getBiomeSource() { return biomeSource; }

	/** Structure starts for the chunk; the stand-in keeps none in chunks (where structures stand: Structure). */
	public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager, ResourceKey<Level> dimension) {
	}

	/** Fills the chunk's biomes from the biome source. */
	public CompletableFuture<ChunkAccess> createBiomes(RandomState randomState, Blender blender, StructureManager structureManager, ChunkAccess chunk) {
		chunk.fillBiomesFromNoise(biomeSource, randomState.sampler());
		return CompletableFuture.completedFuture(chunk);
	}

	public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk);

	public abstract void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk);

	public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk);

	/** Features for the chunk; the stand-in has no vanilla features. */
	public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
	}

	public abstract void spawnOriginalMobs(WorldGenRegion region);

	public abstract int getSeaLevel();

	public abstract int getMinY();

	public abstract int getGenDepth();

	public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

	public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState);

	public abstract void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos);

	/**
	 * The nearest start (by x and z) of a structure of the set within searchRadius chunks of origin, as its chunk's
	 * middle at y 0; null when there is none. No start is ever marked known, so skipKnownStructures changes nothing.
	 */
	public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos origin, int searchRadius, boolean skipKnownStructures) {
		ChunkPos center = new ChunkPos(origin);
		Pair<BlockPos, Holder<Structure>> nearest = null;
		long nearestDistance = Long.MAX_VALUE;
		for (Holder<Structure> structure : structures) {
			for (ChunkPos start : structure.value().startsAround(level.getSeed(), center, searchRadius)) {
				if (Math.abs(start.x() - center.x()) > searchRadius || Math.abs(start.z() - center.z()) > searchRadius) continue;
				long dx = start.getMiddleBlockX() - origin.getX(), dz = start.getMiddleBlockZ() - origin.getZ();
				if (dx * dx + dz * dz < nearestDistance) {
					nearestDistance = dx * dx + dz * dz;
					nearest = Pair.of(new BlockPos(start.getMiddleBlockX(), 0, start.getMiddleBlockZ()), structure);
				}
			}
		}
		return nearest;
	}
}
