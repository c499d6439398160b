/*
 * Generates a flat world of 32-block grass plots divided by 5-block sandstone roads, repeating
 * every 37 blocks on both axes, with bedrock at y 0, dirt up to the surface at y 63 and oak slabs
 * along road edges at y 64. fillFromNoise writes every block itself, while getBaseHeight and
 * getBaseColumn repeat the same road and edge tests so height and column queries agree with what
 * was placed. Carvers, surface, decoration, natural mobs and structures are all no-ops.
 */
package com.norvenor.skyblock.worldgen;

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
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class PlotsChunkGenerator extends ChunkGenerator {
    public static final int PLOT_SIZE = 32;
    public static final int ROAD_SIZE = 5;
    /**
     * Along each axis, local offsets 0 to 31 are plot and 32 to 36 are road.
     */
    public static final int CELL_SIZE = PLOT_SIZE + ROAD_SIZE;
    private static final int SURFACE_Y = 63;
    private static final int SLAB_Y = 64;

    /**
     * Only the biome source is serialized; the plot layout is fixed by the constants.
     */
    public static final MapCodec<PlotsChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
    ).apply(instance, PlotsChunkGenerator::new));

    public PlotsChunkGenerator(net.minecraft.world.level.biome.BiomeSource biomeSource) {
        super(biomeSource);
    }

    public static Identifier id() {
        return Identifier.fromNamespaceAndPath("worldly", "plots");
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
        // No carvers.
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
        // No dynamic surface pass: grass, slab, and road blocks are written in fillFromNoise.
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // No decoration.
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // No natural mobs in the first chunk generation pass.
    }

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager, ResourceKey<Level> dimension) {
        // No structures.
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
            for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
                // x = 32, z = 10 is a road edge and gets a slab; x = 34, z = 32 has both axes on
                // road, so it is an intersection and gets none.
                boolean roadX = isRoad(x);
                boolean roadZ = isRoad(z);
                boolean road = roadX || roadZ;
                boolean intersection = roadX && roadZ;
                boolean oakEdge = road && !intersection && (isRoadEdge(x) || isRoadEdge(z));
                // Air results are skipped, so those positions keep whatever the chunk already
                // holds.
                for (int y = chunk.getMinY(); y < chunk.getMinY() + chunk.getHeight(); y++) {
                    BlockState state = blockAt(y, road, oakEdge);
                    if (!state.isAir()) {
                        chunk.setBlockState(mutable.set(x, y, z), state, 0);
                    }
                }
            }
        }
        // All work is done on the calling thread, so the future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    private static BlockState blockAt(int y, boolean road, boolean oakEdge) {
        // Only y 0 is bedrock; if a level's range goes below 0, those rows get dirt or sandstone
        // like the rest of the fill.
        if (y == 0) {
            return CompatBlocks.BEDROCK.defaultBlockState();
        }
        if (y < SURFACE_Y) {
            return road ? CompatBlocks.SMOOTH_SANDSTONE.defaultBlockState() : CompatBlocks.DIRT.defaultBlockState();
        }
        if (y == SURFACE_Y) {
            return road ? CompatBlocks.SMOOTH_SANDSTONE.defaultBlockState() : CompatBlocks.GRASS_BLOCK.defaultBlockState();
        }
        // Above the surface only oak-edge columns get a block, and only at y 64.
        if (y == SLAB_Y && oakEdge) {
            return CompatBlocks.OAK_SLAB.defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    private static boolean isRoad(int coordinate) {
        // floorMod keeps negatives in range: coordinate -1 gives local 36, a road row, and 37
        // gives 0, a plot row.
        return localCellCoordinate(coordinate) >= PLOT_SIZE;
    }

    private static boolean isRoadEdge(int coordinate) {
        int local = localCellCoordinate(coordinate);
        // Local 32 and 36 are the outer road rows that border the plots on either side.
        return local == PLOT_SIZE || local == CELL_SIZE - 1;
    }

    private static int localCellCoordinate(int coordinate) {
        return Math.floorMod(coordinate, CELL_SIZE);
    }

    @Override
    public int getSeaLevel() {
        // Matches the grass surface row at y 63.
        return 63;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getGenDepth() {
        // With a minimum of 0, this covers y 0 to 383.
        return 384;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Plot and plain road columns report 64, one above the surface at 63. Slab-edge road
        // columns report 65, one above the slab row.
        boolean road = isRoad(x) || isRoad(z);
        boolean intersection = isRoad(x) && isRoad(z);
        boolean oakEdge = road && !intersection && (isRoadEdge(x) || isRoadEdge(z));
        return oakEdge ? SLAB_Y + 1 : SURFACE_Y + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        boolean road = isRoad(x) || isRoad(z);
        boolean intersection = isRoad(x) && isRoad(z);
        boolean oakEdge = road && !intersection && (isRoadEdge(x) || isRoadEdge(z));
        // Index i holds y = height.getMinY() + i, following the accessor's range rather than this
        // generator's getMinY.
        BlockState[] states = new BlockState[height.getHeight()];
        for (int index = 0; index < states.length; index++) {
            states[index] = blockAt(height.getMinY() + index, road, oakEdge);
        }
        return new NoiseColumn(height.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        // The text is a fixed string and does not read PLOT_SIZE or ROAD_SIZE.
        info.add("Skyblock Plots: 32x32 cells with 5-wide roads");
    }
}
