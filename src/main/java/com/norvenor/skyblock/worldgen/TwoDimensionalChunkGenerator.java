/*
 * Builds a thin, side-on world: the terrain shape of each column depends only on z, while x feeds
 * the void cut-off, per-block random rolls and features drawn at or near x = 0. fillFromNoise,
 * getBaseHeight and getBaseColumn all go through columnAt, which computes one SliceColumn per z
 * for the configured dimension style. They then go through blockAt, which decides each block from
 * that column. Every random draw comes from position-keyed random factories of the world's
 * RandomState, chosen by a numeric salt, so a given position yields the same block whichever chunk
 * or call asks, and no mutable state is shared between calls. The vanilla carving, surface,
 * decoration, structure and mob steps are left empty, so terrain, caves, ores and plants all come
 * from this single pass. The static biomeAttributes, plannedAtlasBiomeIds and ForTest helpers
 * expose descriptive tables and standalone formulas that need no RandomState.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.compat.CompatBlocks;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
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

public final class TwoDimensionalChunkGenerator extends ChunkGenerator {
    public static final int STRIP_HALF_WIDTH = 2;
    /**
     * Every column with x at or below this value is forced to air by blockAt and reported at the
     * level's minimum height by getBaseHeight, so the solid slice begins at x = -2.
     */
    public static final int CAMERA_VOID_MAX_X = -3;
    /**
     * Reference height. SAFE_SPAWN sits one block above it, and wooded badlands turn grassy only
     * above it plus 24 (y 89 and up). Cave biomes exist only at y 50 and below, and end island
     * tops are centred 8 above it.
     */
    public static final int SURFACE_Y = 64;
    /**
     * A constant at (0, 65, 0); it is not derived from the terrain generated at z = 0.
     */
    public static final BlockPos SAFE_SPAWN = new BlockPos(0, SURFACE_Y + 1, 0);

    /**
     * Only the starting guess in biomeBandIndex. Real bands are 100 to 200 blocks long (see
     * biomeBandLength), so the index is corrected by walking from this guess.
     */
    private static final int BIOME_BAND_SPACING = 150;
    /**
     * Within this many blocks of a band's edge the neighbouring band's height is blended in; from
     * this distance inward the weight is zero.
     */
    private static final int BIOME_BLEND_BLOCKS = 28;
    /**
     * Weight given to the neighbouring band exactly at an edge, so the primary biome always keeps
     * at least half the say. Both sides of a boundary reach 0.5 there, so the two blends meet: at
     * the last block of band A and the first block of band B, the height is the average of both
     * biomes' heights at that z.
     */
    private static final double BIOME_BLEND_EDGE_WEIGHT = 0.5;
    /**
     * Candidate biomes for overworld bands. biomeForBand picks an index into this array and, on a
     * repeat, steps seven places forward with wrap-around. Inserting, removing or reordering
     * entries therefore changes which biome every band receives for an existing world seed.
     */
    private static final String[] OVERWORLD_2D_BIOMES = new String[] {
        "plains", "sunflower_plains", "forest", "flower_forest", "birch_forest",
        "old_growth_birch_forest", "dark_forest", "taiga", "old_growth_pine_taiga",
        "old_growth_spruce_taiga", "snowy_taiga",
        "swamp", "mangrove_swamp", "jungle", "sparse_jungle", "bamboo_jungle",
        "desert", "badlands", "wooded_badlands", "eroded_badlands", "savanna",
        "savanna_plateau", "windswept_savanna", "meadow", "cherry_grove",
        "grove", "snowy_slopes", "snowy_plains", "ice_spikes",
        "jagged_peaks", "frozen_peaks", "stony_peaks", "windswept_hills",
        "windswept_forest", "windswept_gravelly_hills",
        "river", "beach", "snowy_beach", "stony_shore",
        "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "ocean",
        "deep_ocean", "cold_ocean", "deep_cold_ocean", "frozen_ocean",
        "deep_frozen_ocean", "mushroom_fields", "pale_garden"
    };
    /**
     * Ids handed out by plannedAtlasBiomeIds. Unlike the band list, it also holds cave, nether and
     * end ids, which biomeAttributes sorts into their own categories.
     */
    private static final String[] ATLAS_BIOME_IDS = new String[] {
        "plains", "sunflower_plains",
        "savanna", "savanna_plateau", "windswept_savanna",
        "meadow", "forest", "flower_forest",
        "birch_forest", "old_growth_birch_forest",
        "dark_forest",
        "taiga", "old_growth_pine_taiga", "old_growth_spruce_taiga", "cherry_grove", "pale_garden",
        "swamp", "mangrove_swamp",
        "jungle", "sparse_jungle", "bamboo_jungle",
        "desert", "badlands", "wooded_badlands", "eroded_badlands",
        "snowy_plains", "ice_spikes",
        "snowy_slopes", "grove", "snowy_taiga", "jagged_peaks",
        "frozen_peaks", "stony_peaks", "windswept_hills", "windswept_gravelly_hills",
        "windswept_forest",
        "river", "beach", "snowy_beach", "stony_shore", "mushroom_fields",
        "warm_ocean", "lukewarm_ocean", "deep_lukewarm_ocean", "ocean",
        "deep_ocean", "cold_ocean", "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean",
        "dripstone_caves", "lush_caves", "deep_dark",
        "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas",
        "the_end", "end_highlands", "end_midlands", "end_barrens", "small_end_islands"
    };

    /**
     * Serialized form: biome_source is required, and dimension is optional with a default of
     * overworld. The dimension string is matched exactly against nether and end in columnAt,
     * blockAt and the height getters, and any other value behaves as the overworld.
     */
    public static final MapCodec<TwoDimensionalChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
        Codec.STRING.optionalFieldOf("dimension", "overworld").forGetter(TwoDimensionalChunkGenerator::dimensionStyle)
    ).apply(instance, TwoDimensionalChunkGenerator::new));

    /**
     * Fixed per instance. It selects the generation branch for every column, as well as the sea
     * level, minimum Y and depth reported to the game.
     */
    private final String dimensionStyle;

    /**
     * Convenience constructor for the overworld style.
     */
    public TwoDimensionalChunkGenerator(BiomeSource biomeSource) {
        this(biomeSource, "overworld");
    }

    public TwoDimensionalChunkGenerator(BiomeSource biomeSource, String dimensionStyle) {
        super(biomeSource);
        this.dimensionStyle = dimensionStyle;
    }

    public static Identifier id() {
        return Identifier.fromNamespaceAndPath("worldly", "two_dimensional");
    }

    /**
     * List.of copies the array into an unmodifiable list, so callers cannot alter ATLAS_BIOME_IDS
     * through the result.
     */
    public static List<String> plannedAtlasBiomeIds() {
        return List.of(ATLAS_BIOME_IDS);
    }

    /**
     * Describes a biome for outside callers without a RandomState; the block-placing path in this
     * class never reads the result. The stony_shores spelling is accepted as stony_shore.
     * Categories are tried in order: caves, nether, end, then any id containing ocean or river.
     * Everything else takes its heights and palettes from staticOverworldRules, so an id that
     * matches an earlier category never reaches a later one.
     */
    public static BiomeAttributes biomeAttributes(String biome) {
        String id = biome.equals("stony_shores") ? "stony_shore" : biome;
        if (containsAny(id, "dripstone_caves", "lush_caves", "deep_dark")) {
            // Cave ids span -64 to 50 with an average of 8, except deep_dark, which averages -32.
            // They are the only entries flagged underground-only.
            return attr(id, "minecraft:overworld", -64, id.equals("deep_dark") ? -32 : 8, 50, "noise cave overlay", "none", caveFoliage(id), false, false, true, false, caveSurface(id), List.of(CompatBlocks.STONE, CompatBlocks.DEEPSLATE));
        }
        if (containsAny(id, "nether_wastes", "crimson_forest", "warped_forest", "soul_sand_valley", "basalt_deltas")) {
            // Nether ids report a 0 to 128 range with an average of 64, regardless of the floor
            // and ceiling that netherColumnAt actually draws.
            return attr(id, "minecraft:the_nether", 0, 64, 128, netherTerrain(id), netherTree(id), netherFoliage(id), false, false, false, false, netherSurface(id), List.of(CompatBlocks.NETHERRACK, CompatBlocks.BLACKSTONE));
        }
        if (containsAny(id, "the_end", "end_highlands", "end_midlands", "end_barrens", "small_end_islands")) {
            return attr(id, "minecraft:the_end", 0, 72, 256, endTerrain(id), id.equals("end_highlands") ? "chorus plant" : "none", "chorus sparse", false, false, false, false, List.of(CompatBlocks.END_STONE), List.of(CompatBlocks.END_STONE));
        }
        // Substring match, so every ocean variant lands here. Ids containing deep average 36 and
        // the rest 48, both topped at 63.
        if (id.contains("ocean")) {
            return attr(id, "minecraft:overworld", -64, id.contains("deep") ? 36 : 48, 63, oceanTerrain(id), "none", oceanFoliage(id), false, false, false, true, oceanSurface(id), List.of(CompatBlocks.STONE, CompatBlocks.GRAVEL));
        }
        if (id.contains("river")) {
            return attr(id, "minecraft:overworld", 45, 58, 63, "carved valley", "none", "bank grass and reeds later", false, true, false, true, List.of(CompatBlocks.WATER, CompatBlocks.GRAVEL, CompatBlocks.SAND), List.of(CompatBlocks.STONE, CompatBlocks.GRAVEL));
        }
        // The remaining ids take min, average and max height from the static rule table. The
        // surface palette is the rule's single surface block, and the subsurface palette lists the
        // rule's subsurface block followed by stone and deepslate.
        BiomeRules rules = staticOverworldRules(id);
        return attr(
            id,
            "minecraft:overworld",
            rules.minHeight(),
            rules.baseHeight(),
            rules.maxHeight(),
            overworldTerrainProfile(id),
            overworldTreeProfile(id),
            overworldFoliageProfile(id),
            canStartVillage(id),
            canVillageSpillInto(id),
            false,
            false,
            List.of(rules.surface()),
            List.of(rules.subsurface(), CompatBlocks.STONE, CompatBlocks.DEEPSLATE)
        );
    }

    /**
     * Argument order differs from the record: palettes come last here but sit before the village
     * and water flags in BiomeAttributes. This helper is therefore the one place that maps between
     * the two orders.
     */
    private static BiomeAttributes attr(
        String id,
        String dimension,
        int minY,
        int averageY,
        int maxY,
        String terrainProfile,
        String treeProfile,
        String foliageProfile,
        boolean canStartVillage,
        boolean canVillageSpillInto,
        boolean undergroundOnly,
        boolean waterFilled,
        List<Block> surfacePalette,
        List<Block> subsurfacePalette
    ) {
        return new BiomeAttributes(
            id,
            dimension,
            minY,
            averageY,
            maxY,
            terrainProfile,
            treeProfile,
            foliageProfile,
            surfacePalette,
            subsurfacePalette,
            canStartVillage,
            canVillageSpillInto,
            undergroundOnly,
            waterFilled
        );
    }

    /**
     * Package-private hooks that expose the band arithmetic without a RandomState; they call the
     * same private methods that generation uses.
     */
    static int biomeBandStartForTest(int band) {
        return biomeBandStart(band);
    }

    static int biomeBandEndForTest(int band) {
        return biomeBandEnd(band);
    }

    /**
     * Blend weight for z, measured against the band that contains z: for example 0.5 at a band
     * edge and 0.0 from 28 blocks inside.
     */
    static double biomeBlendWeightForTest(int z) {
        int band = biomeBandIndex(z);
        return biomeBlendWeight(z, band);
    }

    /**
     * Despite the name, this is the live void check: blockAt and getBaseHeight both call it.
     */
    static boolean isCameraVoidForTest(int x) {
        return x <= CAMERA_VOID_MAX_X;
    }

    /**
     * A standalone height formula keyed only on biome id and z. fillFromNoise uses
     * overworldSurfaceHeight instead, so changing one does not change the other. Branch order
     * matters because matching is by substring: deep_ocean is tested before ocean, and
     * windswept_savanna falls into the windswept branch. Examples: savanna_plateau at z = 40 gives
     * 104 + floorMod(1, 2) = 105, and badlands at z = 30 gives 70 + 2 * 6 = 82.
     */
    static int terrainHeightForTest(String biome, int z) {
        if (biome.contains("river")) {
            return 56 + smoothWave(z, 29, 2);
        }
        if (biome.contains("deep_ocean")) {
            return 34 + smoothWave(z, 41, 4);
        }
        if (biome.contains("ocean")) {
            return 46 + smoothWave(z, 37, 5);
        }
        if (biome.contains("savanna_plateau")) {
            return 104 + Math.floorMod(Math.floorDiv(z, 32), 2);
        }
        if (biome.contains("jagged_peaks")) {
            return 178 + jaggedWave(z, 29);
        }
        if (biome.contains("frozen_peaks")) {
            return 166 + smoothWave(z, 14, 28);
        }
        if (biome.contains("stony_peaks")) {
            return 150 + smoothWave(z, 16, 24);
        }
        if (biome.contains("windswept")) {
            return 88 + jaggedWave(z, 18);
        }
        if (containsAny(biome, "meadow", "cherry_grove", "grove", "snowy_slopes")) {
            return 92 + smoothWave(z, 20, 12);
        }
        if (biome.contains("ice_spikes")) {
            // A spike of 18 every 23 blocks, otherwise 8 every 11 blocks. z = 0 is a multiple of
            // both and takes the 18. The wave adds at most 2 either way.
            int spike = Math.floorMod(z, 23) == 0 ? 18 : Math.floorMod(z, 11) == 0 ? 8 : 0;
            return 68 + smoothWave(z, 27, 2) + spike;
        }
        if (biome.contains("badlands")) {
            // Steps of 6 blocks that change every 12 blocks of z and cycle through seven levels,
            // giving heights 70 to 106.
            return 70 + Math.floorMod(Math.floorDiv(z, 12), 7) * 6;
        }
        if (containsAny(biome, "swamp", "mangrove")) {
            return 60 + smoothWave(z, 33, 1);
        }
        return 64 + smoothWave(z, 25, 2);
    }

    /**
     * Zero for anything but ocean and river ids. Otherwise it is 8 plus a seed-independent hash of
     * z modulo 29, so 8 to 36 inclusive.
     */
    static int ravineDepthForTest(String biome, int z) {
        if (!biome.contains("ocean") && !biome.contains("river")) {
            return 0;
        }
        return 8 + positiveHash(z, 0x17FL) % 29;
    }

    /**
     * Descriptive tree data per biome id, matched by substring in order. wooded_badlands is caught
     * before the general badlands exclusion, and cherry_grove before the taiga/grove spruce rule.
     * Old-growth birch gets heights 10 to 16 instead of 6 to 9. Any id not matched falls back to
     * the oak shape.
     */
    static TreeShape treeShapeForTest(String biome) {
        if (biome.contains("wooded_badlands")) {
            return new TreeShape("oak", 1, 4, 7, false, true, false, "sparse plateau canopy", 2);
        }
        if (containsAny(biome, "desert", "badlands", "ocean", "river", "beach", "peaks", "slopes", "mushroom")) {
            return TreeShape.noneShape();
        }
        if (containsAny(biome, "dark_forest")) {
            return new TreeShape("dark_oak", 2, 6, 9, false, false, false, "dense square canopy", 3);
        }
        if (containsAny(biome, "pale_garden")) {
            return new TreeShape("pale_oak", 2, 7, 11, false, true, false, "dense pale canopy", 3);
        }
        if (containsAny(biome, "old_growth_spruce")) {
            return new TreeShape("mega_spruce", 2, 20, 30, false, false, false, "tall conical canopy", 4);
        }
        if (containsAny(biome, "old_growth_pine")) {
            return new TreeShape("mega_pine", 2, 18, 28, false, false, false, "sparse high canopy", 3);
        }
        if (containsAny(biome, "mangrove")) {
            return new TreeShape("mangrove", 1, 5, 9, false, false, true, "low rooted canopy", 2);
        }
        if (containsAny(biome, "savanna")) {
            return new TreeShape("acacia", 1, 5, 8, true, false, false, "flat umbrella canopy", 2);
        }
        if (containsAny(biome, "jungle")) {
            return new TreeShape("jungle", 1, 12, 24, false, false, false, "large top canopy", 3);
        }
        if (containsAny(biome, "cherry_grove")) {
            return new TreeShape("cherry", 1, 5, 8, false, true, false, "rounded pink canopy", 3);
        }
        if (containsAny(biome, "birch")) {
            return new TreeShape("birch", 1, biome.contains("old_growth") ? 10 : 6, biome.contains("old_growth") ? 16 : 9, false, false, false, "round birch canopy", 2);
        }
        if (containsAny(biome, "taiga", "grove")) {
            return new TreeShape("spruce", 1, 7, 12, false, false, false, "cone canopy", 2);
        }
        return new TreeShape("oak", 1, 4, 7, false, true, false, "round oak canopy", 2);
    }

    /**
     * Rounded sine of z / period scaled to amplitude, so the result stays within plus or minus
     * amplitude. For example, z = 25, period 25 and amplitude 2 give round(0.84 * 2) = 2.
     */
    private static int smoothWave(int z, int period, int amplitude) {
        return (int) Math.round(Math.sin(z / (double) period) * amplitude);
    }

    /**
     * Sum of two sines at unrelated frequencies whose magnitude is at most 1.55 times amplitude;
     * with amplitude 29 the result lies within about ±45.
     */
    private static int jaggedWave(int z, int amplitude) {
        return (int) Math.round((Math.sin(z * 0.55) * amplitude) + (Math.sin(z * 1.19) * amplitude * 0.55));
    }

    /**
     * Getter used by CODEC to write the dimension field back out.
     */
    private String dimensionStyle() {
        return dimensionStyle;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Left empty, as are buildSurface, applyBiomeDecoration, spawnOriginalMobs and
     * createStructures below. Every block, including trees, kelp and cave features, is written by
     * fillFromNoise, and those generation steps place nothing.
     */
    @Override
    public void applyCarvers(
        WorldGenRegion level,
        long seed,
        RandomState randomState,
        BiomeManager biomeManager,
        StructureManager structureManager,
        ChunkAccess chunk
    ) {
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion level) {
    }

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

    /**
     * Fills the chunk synchronously and returns an already completed future. z is the outer loop,
     * so the SliceColumn, which depends only on z, is computed once and reused for all 16 x values
     * and every y. Air results are skipped rather than written.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
        Blender blender,
        RandomState randomState,
        StructureManager structureManager,
        ChunkAccess chunk
    ) {
        ChunkPos pos = chunk.getPos();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int z = pos.getMinBlockZ(); z <= pos.getMaxBlockZ(); z++) {
            SliceColumn column = columnAt(z, randomState);
            for (int x = pos.getMinBlockX(); x <= pos.getMaxBlockX(); x++) {
                // Covers the chunk's own vertical range, from its minimum Y up to but excluding
                // minimum plus height.
                for (int y = chunk.getMinY(); y < chunk.getMinY() + chunk.getHeight(); y++) {
                    BlockState state = blockAt(x, y, z, column, randomState);
                    if (!state.isAir()) {
                        chunk.setBlockState(mutable.set(x, y, z), state, 0);
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Exact string match on the dimension style; unknown styles fall through to the overworld
     * column.
     */
    private SliceColumn columnAt(int z, RandomState randomState) {
        return switch (dimensionStyle) {
            case "nether" -> netherColumnAt(z, randomState);
            case "end" -> endColumnAt(z, randomState);
            default -> overworldColumnAt(z, randomState);
        };
    }

    /**
     * The band's primary biome supplies the block rules, while the surface height is blended
     * toward the neighbouring band near edges. The nether and end fields stay zero.
     */
    private SliceColumn overworldColumnAt(int z, RandomState randomState) {
        BiomeBand band = overworldBiomeBandAt(z, randomState);
        String biome = band.primary();
        BiomeRules rules = overworldRules(biome);
        int surface = blendedOverworldSurfaceHeight(z, band, randomState);
        return new SliceColumn(biome, rules, surface, 0, 0, 0, 0);
    }

    /**
     * The biome comes from the configured biome source sampled at x = 0, y = 64. The floor is 31
     * plus up to ±16 of noise, clamped to 20..52, and the ceiling is 96 plus up to ±18, clamped to
     * 76..119. The floor is stored both as surface and as floor, so getBaseHeight reports it.
     */
    private SliceColumn netherColumnAt(int z, RandomState randomState) {
        String biome = biomePath(z, 64, randomState);
        BiomeRules rules = netherRules(biome);
        int floor = clamp(31 + (int) Math.round(seededNoise(z, 82.0, 811L, randomState) * 16.0), 20, 52);
        int ceiling = clamp(96 + (int) Math.round(seededNoise(z, 94.0, 821L, randomState) * 18.0), 76, 119);
        return new SliceColumn(biome, rules, floor, floor, ceiling, 0, 0);
    }

    /**
     * Biome sampled at y = 72. The island's top becomes the surface, and its bottom and radius are
     * carried in the end-only fields.
     */
    private SliceColumn endColumnAt(int z, RandomState randomState) {
        String biome = biomePath(z, 72, randomState);
        EndIsland island = endIslandAt(z, biome, randomState);
        return new SliceColumn(biome, endRules(biome), island.top(), 0, 0, island.bottom(), island.radius());
    }

    /**
     * The void test comes first, so it holds in every dimension style.
     */
    private BlockState blockAt(int x, int y, int z, SliceColumn column, RandomState randomState) {
        if (isCameraVoidForTest(x)) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        return switch (dimensionStyle) {
            case "nether" -> netherBlockAt(x, y, z, column, randomState);
            case "end" -> endBlockAt(x, y, z, column, randomState);
            default -> overworldBlockAt(x, y, z, column, randomState);
        };
    }

    /**
     * Decides one overworld block by precedence: vegetation, bedrock, ocean ravine, cave, surface
     * water, deep stone or ore, subsurface, surface block, then air. Because vegetation is asked
     * first, any trunk, leaf, snow layer or plant it returns replaces whatever the later steps
     * would have placed. Example for PLAINS with soil depth 5 and surface 70: below y 65 is stone
     * or ore, 65 to 69 is the subsurface block, 70 is the surface block and above is air.
     */
    private BlockState overworldBlockAt(int x, int y, int z, SliceColumn column, RandomState randomState) {
        BiomeRules rules = column.rules();
        int surface = column.surface();
        BlockState vegetation = overworldVegetationAt(x, y, z, column, randomState);
        if (!vegetation.isAir()) {
            return vegetation;
        }
        if (isBottomBedrock(x, y, z, randomState)) {
            return CompatBlocks.BEDROCK.defaultBlockState();
        }
        if (isOceanRavine(x, y, z, column, randomState)) {
            // Inside a ravine: lava at y -54 and below, a magma block on the ravine floor, and
            // water elsewhere.
            return y <= -54
                ? CompatBlocks.LAVA.defaultBlockState()
                : y == oceanRavineFloor(z, column.surface(), randomState)
                    ? CompatBlocks.MAGMA_BLOCK.defaultBlockState()
                    : CompatBlocks.WATER.defaultBlockState();
        }
        // Caves are tested before water and solid layers, so a cave can open under oceans and
        // rivers; overworldAquiferBlock then decides what fills it.
        if (isOverworldCave(x, y, z, surface, randomState)) {
            return overworldAquiferBlock(y, z, column, randomState);
        }
        // Ocean and river columns are flooded from just above their surface up to sea level 63.
        // This test uses the primary biome only, so near a band edge a blended surface that rises
        // above 63 leaves no water.
        if (isSurfaceWaterBiome(column.biome()) && y > surface && y <= getSeaLevel()) {
            // Frozen and cold water biomes cap the column with ice at exactly sea level.
            if (isFrozenWaterBiome(column.biome()) && y == getSeaLevel()) {
                return CompatBlocks.ICE.defaultBlockState();
            }
            return CompatBlocks.WATER.defaultBlockState();
        }
        // soilDepth sets how many layers below the surface use the subsurface block before stone
        // and ore begin.
        if (y < surface - rules.soilDepth()) {
            return overworldStoneOrOre(x, y, z, column, randomState).defaultBlockState();
        }
        if (y < surface) {
            return overworldSubsurfaceBlock(y, z, column, randomState).defaultBlockState();
        }
        if (y == surface) {
            return overworldSurfaceBlock(y, z, column, randomState).defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * Returns the plant, tree or snow block at a position, or air; overworldBlockAt takes any
     * non-air answer as final. Ocean and river columns are handed entirely to oceanLifeAt, so land
     * plants never appear there.
     */
    private BlockState overworldVegetationAt(int x, int y, int z, SliceColumn column, RandomState randomState) {
        BiomeRules rules = column.rules();
        int surface = column.surface();
        if (isSurfaceWaterBiome(column.biome())) {
            return oceanLifeAt(x, y, z, column, randomState);
        }
        // Snow layer on top of snowy surfaces, except on the trunk position of a tree, so that the
        // bottom log is not replaced by snow.
        if (rules.snowy() && y == surface + 1 && !(x == 0 && isTreeBase(z, rules, randomState))) {
            return CompatBlocks.SNOW.defaultBlockState();
        }
        // Cactus is one block wide at x = 0 and up to three tall. The roll is keyed on z alone, so
        // a chosen z gets the full three-block column.
        if (rules.cactus() && x == 0 && y >= surface + 1 && y <= surface + 3 && chance(z, 0, 0x97L, rules.cactusChance(), randomState)) {
            return CompatBlocks.CACTUS.defaultBlockState();
        }
        // Dead bushes roll per (x, z), 1 in 12, on the block above the surface.
        if (rules.deadBush() && y == surface + 1 && chance(x, z, 0x99L, 12, randomState)) {
            return CompatBlocks.DEAD_BUSH.defaultBlockState();
        }
        // Integer.MIN_VALUE marks that no tree base lies within leafRadius of z. Rule sets with
        // zero tree spacing never produce a base.
        int treeZ = nearbyTreeZ(z, rules, randomState);
        if (treeZ != Integer.MIN_VALUE) {
            // Tree height is measured from the tree's own column, whose surface can differ from
            // this one. The log, leaves and sizes come from the current column's rules.
            int treeSurface = overworldColumnAt(treeZ, randomState).surface();
            int dz = Math.abs(z - treeZ);
            // The trunk occupies x = 0 at the base z, from one above the surface up to treeHeight
            // blocks. It is tested before the leaves, so leaves never cover it.
            if (x == 0 && z == treeZ && y >= treeSurface + 1 && y <= treeSurface + rules.treeHeight()) {
                return rules.log().defaultBlockState();
            }
            // Leaf box: from leafStart above the surface to two above the trunk top, within
            // leafRadius in z and 2 in x.
            if (y >= treeSurface + rules.leafStart()
                && y <= treeSurface + rules.treeHeight() + 2
                && dz <= rules.leafRadius()
                && Math.abs(x) <= 2) {
                // Counts whether the block is on the outer x edge and on the outer z edge; corners
                // with both are dropped from the top two layers to round the crown. Example PLAINS
                // (height 5, leafStart 4, radius 2) on surface 70: trunk 71..75, leaves 74..77,
                // with corners missing at 76 and 77.
                int edgeCount = (Math.abs(x) == 2 ? 1 : 0) + (dz == rules.leafRadius() ? 1 : 0);
                if (edgeCount < 2 || y < treeSurface + rules.treeHeight() + 1) {
                    return rules.leaves().defaultBlockState();
                }
            }
        }
        // One roll out of 100 per block picks grass below grassChance, a flower in the next
        // flowerChance values, and otherwise nothing; tree-base z positions get neither at any x.
        // Example PLAINS (34, 9): rolls 0-33 give grass, 34-42 a flower and 43-99 air.
        if (y == surface + 1 && !isTreeBase(z, rules, randomState)) {
            int roll = randomAt(x, y, z, 0x65L, randomState).nextInt(100);
            if (roll < rules.grassChance()) {
                return rules.grass().defaultBlockState();
            }
            if (roll < rules.grassChance() + rules.flowerChance()) {
                // The same roll is passed to flowerFor, so the flower chosen depends on where in
                // the flower window the roll landed.
                return flowerFor(column.biome(), roll).defaultBlockState();
            }
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * With zero blend weight only the primary height is computed. Otherwise both biomes' heights
     * at this z are interpolated: for example, 70 and 100 at weight 0.5 give 85.
     */
    private int blendedOverworldSurfaceHeight(int z, BiomeBand band, RandomState randomState) {
        BiomeRules primaryRules = overworldRules(band.primary());
        int primaryHeight = overworldSurfaceHeight(z, band.primary(), primaryRules, randomState);
        if (band.secondaryWeight() <= 0.0) {
            return primaryHeight;
        }

        BiomeRules secondaryRules = overworldRules(band.secondary());
        int secondaryHeight = overworldSurfaceHeight(z, band.secondary(), secondaryRules, randomState);
        return (int) Math.round(lerp(primaryHeight, secondaryHeight, band.secondaryWeight()));
    }

    /**
     * Height for one biome at z, built from five value-noise layers of decreasing scale, each in
     * -1..1 (cliff is its absolute value). Special branches are tried by substring in order and
     * return early. Only biomes that reach the end use the rule table's continentalness, relief,
     * detail and height range.
     */
    private int overworldSurfaceHeight(int z, String biome, BiomeRules rules, RandomState randomState) {
        double continentalness = seededNoise(z, 520.0, 0x11L, randomState);
        double erosion = seededNoise(z, 290.0, 0x17L, randomState);
        double weirdness = seededNoise(z, 170.0, 0x1FL, randomState);
        double detail = seededNoise(z, 33.0, 0x25L, randomState);
        double cliff = Math.abs(seededNoise(z, 73.0, 0x29L, randomState));

        // Only the exact substring deep_ocean matches here. deep_cold_ocean, deep_frozen_ocean and
        // deep_lukewarm_ocean do not contain it and use the shallower ocean formula below.
        // Example: continentalness 0.5 and detail -1 give 34 + 4 - 3 = 35.
        if (biome.contains("deep_ocean")) {
            return clamp((int) Math.round(34.0 + continentalness * 8.0 + detail * 3.0), 24, 42);
        }
        if (biome.contains("ocean")) {
            return clamp((int) Math.round(48.0 + continentalness * 7.0 + detail * 3.0), 31, 58);
        }
        if (biome.contains("river")) {
            return clamp((int) Math.round(56.0 + continentalness * 4.0 + detail * 2.0), 45, 62);
        }
        // Peak base is 178, 162 or 148 by kind. Only positive continentalness raises it, erosion
        // lowers it and weirdness swings it. Jagged peaks add a sine serration of up to ±24 plus
        // detail up to ±18; the others add only ±8 of detail. All are clamped to 120..274.
        if (containsAny(biome, "jagged_peaks", "frozen_peaks", "stony_peaks")) {
            int peakBase = biome.contains("jagged") ? 178 : biome.contains("frozen") ? 162 : 148;
            int peak = (int) Math.round(peakBase
                + Math.max(0.0, continentalness) * 46.0
                - erosion * 30.0
                + weirdness * 38.0);
            int serration = biome.contains("jagged") ? (int) Math.round(Math.sin(z * 0.42) * 24.0 + detail * 18.0) : (int) Math.round(detail * 8.0);
            return clamp(peak + serration, 120, 274);
        }
        // Snowy slopes and groves, excluding cherry grove, sit around 112 and are clamped to
        // 82..154.
        if (containsAny(biome, "grove", "snowy_slopes") && !biome.contains("cherry_grove")) {
            int slope = (int) Math.round(112.0
                + Math.max(0.0, continentalness) * 28.0
                - erosion * 20.0
                + weirdness * 14.0
                + detail * 9.0);
            return clamp(slope, 82, 154);
        }
        if (containsAny(biome, "meadow", "cherry_grove")) {
            int ridge = (int) Math.round(92.0 + continentalness * 18.0 - erosion * 8.0 + weirdness * 10.0 + detail * 5.0);
            return clamp(ridge, 72, 128);
        }
        // Windswept ids, including windswept_savanna, land here before the plateau branch. Where
        // the cliff noise exceeds 0.72, a further noise decides between a 26-block rise and a
        // 22-block drop.
        if (containsAny(biome, "windswept")) {
            int chaos = (int) Math.round(86.0 + continentalness * 32.0 - erosion * 24.0 + weirdness * 34.0 + detail * 20.0);
            if (cliff > 0.72) {
                chaos += seededNoise(z, 18.0, 0x2BL, randomState) > 0.0 ? 26 : -22;
            }
            return clamp(chaos, 62, 148);
        }
        // Reached by savanna_plateau, since windswept_savanna is already taken by the windswept
        // branch. Heights alternate between 96 and 108 every 19 blocks of z, and where the extra
        // noise magnitude exceeds 0.72 the plateau drops to 64.
        if (containsAny(biome, "savanna_plateau", "windswept_savanna")) {
            int plateau = 96 + Math.floorMod(Math.floorDiv(z, 19), 2) * 12;
            if (Math.abs(seededNoise(z, 58.0, 0x2FL, randomState)) > 0.72) {
                plateau = 64;
            }
            return clamp(plateau + (int) Math.round(detail * 3.0), 63, 124);
        }
        if (containsAny(biome, "badlands")) {
            // continentalness + weirdness + 2 lies in 0..4, so the scaled value is 0..64 and is
            // floored to a multiple of 6, giving terraces from 70 to 130 before clamping. For
            // example, 0.2 + 0.1 gives 2.3 * 16 = 37, floored to 36, so 106.
            int terrace = 70 + Math.floorDiv(Math.max(0, (int) Math.round((continentalness + weirdness + 2.0) * 16.0)), 6) * 6;
            if (biome.contains("wooded")) {
                terrace += 14;
            }
            return clamp(terrace + (int) Math.round(detail * 4.0), 62, 128);
        }

        // Default terrain centred on 64; rules.baseHeight does not enter here. Erosion is weighted
        // by half the relief, but at least 2. Example PLAINS (9, 7, 3) with continentalness 0.5,
        // erosion 0.2, weirdness -0.4 and detail 0.1: 64 + 4.5 - 0.7 - 2.8 + 0.3 = 65.3, rounded
        // to 65 and clamped to 50..82.
        int vanillaLike = (int) Math.round(64.0
            + continentalness * rules.continentalness()
            - erosion * Math.max(2.0, rules.relief() / 2.0)
            + weirdness * rules.relief()
            + detail * rules.detail());
        return clamp(vanillaLike, rules.minHeight(), rules.maxHeight());
    }

    /**
     * The secondary band is the neighbour on the nearer side. When z is equally far from both
     * edges the next band is chosen, but the weight is zero there anyway. Example: in a band
     * spanning 0..149, z = 10 pairs with band -1 and z = 140 with band 1.
     */
    private BiomeBand overworldBiomeBandAt(int z, RandomState randomState) {
        int band = biomeBandIndex(z);
        int secondaryBand = z - biomeBandStart(band) < biomeBandEnd(band) - z ? band - 1 : band + 1;
        return new BiomeBand(biomeForBand(band, randomState), biomeForBand(secondaryBand, randomState), biomeBlendWeight(z, band));
    }

    /**
     * floorDiv gives a first guess, then the loops walk down or up until z lies between the band's
     * start and end. Bands tile the axis without gaps, so the walk ends. Each step recomputes a
     * start by summing lengths from band 0, so the cost grows with distance from the origin.
     */
    private static int biomeBandIndex(int z) {
        int band = Math.floorDiv(z, BIOME_BAND_SPACING);
        while (z < biomeBandStart(band)) {
            band--;
        }
        while (z > biomeBandEnd(band)) {
            band++;
        }
        return band;
    }

    /**
     * Band 0 starts at z = 0. A positive band starts after the summed lengths of bands 0 to
     * band-1. A negative band starts that far below 0, summing the lengths of bands -1 down to
     * band. Example: if band -1 is 120 long, it spans -120..-1.
     */
    private static int biomeBandStart(int band) {
        int start = 0;
        if (band >= 0) {
            for (int current = 0; current < band; current++) {
                start += biomeBandLength(current);
            }
            return start;
        }
        for (int current = -1; current >= band; current--) {
            start -= biomeBandLength(current);
        }
        return start;
    }

    private static int biomeBandEnd(int band) {
        return biomeBandStart(band) + biomeBandLength(band) - 1;
    }

    /**
     * Length 100 to 200 inclusive, from a hash of the band index and a fixed salt. positiveHash
     * ignores the world seed, so band boundaries are the same in every world and only the biome
     * picked per band varies.
     */
    private static int biomeBandLength(int band) {
        return 100 + positiveHash(band, 0xB5L) % 101;
    }

    /**
     * Smoothstep of closeness to the nearer edge, scaled by 0.5: distance 0 gives 0.5, 14 gives
     * 0.25, and 28 or more gives 0.
     */
    private static double biomeBlendWeight(int z, int band) {
        int distanceToEdge = Math.min(Math.abs(z - biomeBandStart(band)), Math.abs(biomeBandEnd(band) - z));
        if (distanceToEdge >= BIOME_BLEND_BLOCKS) {
            return 0.0;
        }
        return smooth((BIOME_BLEND_BLOCKS - distanceToEdge) / (double) BIOME_BLEND_BLOCKS) * BIOME_BLEND_EDGE_WEIGHT;
    }

    /**
     * Mixes the value and salt with multiplications and xor-shifts in 64-bit arithmetic, then
     * clears the sign bit. The result lies in 0..Integer.MAX_VALUE, so a modulo of it is never
     * negative. It depends only on its two arguments.
     */
    private static int positiveHash(int value, long salt) {
        long mixed = (value * 341873128712L) + (salt * 132897987541L);
        mixed ^= mixed >>> 33;
        mixed *= -49064778989728563L;
        mixed ^= mixed >>> 33;
        return (int) (mixed & Integer.MAX_VALUE);
    }

    /**
     * Seeded pick per band. If it equals the pick of the band just below, the index steps 7 places
     * forward with wrap-around. Band 0 skips the comparison.
     */
    private String biomeForBand(int band, RandomState randomState) {
        int index = randomAt(band, 0, 0, 0xB3L, randomState).nextInt(OVERWORLD_2D_BIOMES.length);
        String biome = OVERWORLD_2D_BIOMES[index];
        if (band != 0 && biome.equals(biomeForBandNoRepeat(band - 1, randomState))) {
            biome = OVERWORLD_2D_BIOMES[(index + 7) % OVERWORLD_2D_BIOMES.length];
        }
        return biome;
    }

    /**
     * The unshifted pick for a band, using the same salt and position as biomeForBand, so both
     * agree before the repeat check.
     */
    private String biomeForBandNoRepeat(int band, RandomState randomState) {
        return OVERWORLD_2D_BIOMES[randomAt(band, 0, 0, 0xB3L, randomState).nextInt(OVERWORLD_2D_BIOMES.length)];
    }

    /**
     * Top block for the column. Rolls are keyed on (0, y, z), so every x at the same height and z
     * gets the same choice. Stony peaks: 2 in 10 calcite, 3 andesite, 5 stone. Jagged peaks: 5
     * snow block, 2 packed ice, 3 stone. Frozen peaks: 4 packed ice, 2 blue ice, 4 snow block.
     * Slopes and groves other than cherry grove: 1 in 7 powder snow.
     */
    private Block overworldSurfaceBlock(int y, int z, SliceColumn column, RandomState randomState) {
        String biome = column.biome();
        if (biome.contains("stony_peaks")) {
            int roll = randomAt(0, y, z, 0xA1L, randomState).nextInt(10);
            return roll < 2
                ? CompatBlocks.CALCITE
                : roll < 5
                    ? CompatBlocks.ANDESITE
                    : CompatBlocks.STONE;
        }
        if (biome.contains("jagged_peaks")) {
            int roll = randomAt(0, y, z, 0xA3L, randomState).nextInt(10);
            return roll < 5 ? CompatBlocks.SNOW_BLOCK : roll < 7 ? CompatBlocks.PACKED_ICE : CompatBlocks.STONE;
        }
        if (biome.contains("frozen_peaks")) {
            int roll = randomAt(0, y, z, 0xA5L, randomState).nextInt(10);
            return roll < 4 ? CompatBlocks.PACKED_ICE : roll < 6 ? CompatBlocks.BLUE_ICE : CompatBlocks.SNOW_BLOCK;
        }
        if ((biome.contains("snowy_slopes") || biome.contains("grove")) && !biome.contains("cherry_grove")) {
            return randomAt(0, y, z, 0xA7L, randomState).nextInt(7) == 0 ? CompatBlocks.POWDER_SNOW : CompatBlocks.SNOW_BLOCK;
        }
        // Wooded badlands switch to grass above y 88; otherwise this is the terracotta stripe for
        // this height.
        if (biome.contains("badlands")) {
            return y > SURFACE_Y + 24 && biome.contains("wooded")
                ? CompatBlocks.GRASS_BLOCK
                : badlandsTerracotta(y);
        }
        if (biome.contains("savanna_plateau") || biome.contains("windswept_savanna")) {
            return CompatBlocks.GRASS_BLOCK;
        }
        // All other biomes use the rule table's surface block.
        return column.rules().surface();
    }

    /**
     * Badlands use terracotta stripes down to the soil depth. Peaks and windswept biomes reuse the
     * surface block for the two layers under the surface, then stone; snowy slopes and groves use
     * snow block for three layers. Example on peaks with surface 150: y 148 and 149 get surface
     * blocks, and 147 and below get stone.
     */
    private Block overworldSubsurfaceBlock(int y, int z, SliceColumn column, RandomState randomState) {
        String biome = column.biome();
        if (biome.contains("badlands")) {
            return badlandsTerracotta(y);
        }
        if (containsAny(biome, "jagged_peaks", "frozen_peaks", "stony_peaks", "windswept")) {
            return y > column.surface() - 3 ? overworldSurfaceBlock(y, z, column, randomState) : CompatBlocks.STONE;
        }
        if ((biome.contains("snowy_slopes") || biome.contains("grove")) && !biome.contains("cherry_grove")) {
            return y > column.surface() - 4 ? CompatBlocks.SNOW_BLOCK : CompatBlocks.STONE;
        }
        return column.rules().subsurface();
    }

    /**
     * Stripe colour is chosen by y modulo 13, so the pattern repeats every 13 blocks: for example,
     * y = 65 is red and y = 68 is orange.
     */
    private static Block badlandsTerracotta(int y) {
        return switch (Math.floorMod(y, 13)) {
            case 0, 1 -> CompatBlocks.RED_TERRACOTTA;
            case 3 -> CompatBlocks.ORANGE_TERRACOTTA;
            case 5 -> CompatBlocks.YELLOW_TERRACOTTA;
            case 8 -> CompatBlocks.WHITE_TERRACOTTA;
            case 10 -> CompatBlocks.BROWN_TERRACOTTA;
            default -> CompatBlocks.TERRACOTTA;
        };
    }

    /**
     * Nether column: bedrock at y 6 and below and at 123 and above, an open cave between floor and
     * ceiling whose lower part up to y 31 is lava, and solid rock elsewhere. Example with floor
     * 25: y 26 to 31 are lava and 32 up to one below the ceiling are air. No decoration is placed,
     * because floor + 1 is not above 31.
     */
    private BlockState netherBlockAt(int x, int y, int z, SliceColumn column, RandomState randomState) {
        BiomeRules rules = column.rules();
        if (y <= 6 || y >= 123) {
            return CompatBlocks.BEDROCK.defaultBlockState();
        }
        // Decorations stand on floors above the lava sea, never inside it.
        if (y == column.floor() + 1 && y > 31 && rules.netherSurfaceDecoration() != null && chance(x, z, 0x2DDL, rules.netherDecorationChance(), randomState)) {
            return rules.netherSurfaceDecoration().defaultBlockState();
        }
        if (y > column.floor() && y < column.ceiling()) {
            return y <= 31 ? CompatBlocks.LAVA.defaultBlockState() : CompatBlocks.AIR.defaultBlockState();
        }
        // Solid-block rolls pass y + z as the second key, so at one x every block on the same y +
        // z diagonal shares a roll for each salt. Glowstone is 1 in 1300, then nether gold ore 1
        // in 850.
        if (chance(x, y + z, 0x2E3L, 1_300, randomState)) {
            return CompatBlocks.GLOWSTONE.defaultBlockState();
        }
        if (chance(x, y + z, 0x2E7L, 850, randomState)) {
            return CompatBlocks.NETHER_GOLD_ORE.defaultBlockState();
        }
        // Ancient debris appears only between y 8 and 22, at 1 in 1900.
        if (y >= 8 && y <= 22 && chance(x, y + z, 0x2EFL, 1_900, randomState)) {
            return CompatBlocks.ANCIENT_DEBRIS.defaultBlockState();
        }
        // Basalt deltas turn about one solid block in four into basalt. The identity comparison
        // works because the rules are enum constants.
        if (rules == NetherRules.BASALT && chance(x, y + z, 0x2CFL, 4, randomState)) {
            return CompatBlocks.BASALT.defaultBlockState();
        }
        // Everything else is the biome's base block.
        return rules.surface().defaultBlockState();
    }

    /**
     * End column: an island shape around the centre from endIslandCenter, with positions farther
     * than the radius left as air. The top falls with the square of the distance ratio, by up to
     * 18 blocks at the rim: radius 100 and distance 50 lower it by round(4.5) = 5. The bottom is
     * the stored bottom or 8 below the top, whichever is lower, so the solid part is at least 9
     * blocks tall.
     */
    private BlockState endBlockAt(int x, int y, int z, SliceColumn column, RandomState randomState) {
        int center = endIslandCenter(z);
        int dz = Math.abs(z - center);
        if (dz > column.endRadius()) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        int top = column.surface() - (int) Math.round(Math.pow(dz / (double) column.endRadius(), 2.0) * 18.0);
        int bottom = Math.min(column.endBottom(), top - 8);
        if (y >= bottom && y <= top) {
            return CompatBlocks.END_STONE.defaultBlockState();
        }
        // On highlands, a chorus stalk up to 6 tall grows at x = 0 for 1 in 19 z positions, topped
        // by a flower at 7 above. Both rolls use the same salt and key, so the flower appears
        // exactly where the stalk does.
        if (column.biome().contains("highlands") && y > top && y <= top + 6 && x == 0 && chance(z, 0, 0x3F1L, 19, randomState)) {
            return CompatBlocks.CHORUS_PLANT.defaultBlockState();
        }
        if (column.biome().contains("highlands") && y == top + 7 && x == 0 && chance(z, 0, 0x3F1L, 19, randomState)) {
            return CompatBlocks.CHORUS_FLOWER.defaultBlockState();
        }
        // A 22-block obsidian pillar at x = 0 for |z| below 5, only in the_end biome.
        if (column.biome().equals("the_end") && Math.abs(z) < 5 && x == 0 && y >= top + 1 && y <= top + 22) {
            return CompatBlocks.OBSIDIAN.defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * Chooses stone, a stone variant or an ore for a block below the soil. One 0..999 roll decides
     * both deepslate (always below y 0, 65% between 0 and 7) and, for non-deepslate stone, the
     * variant: above 940 granite, 901-940 diorite, 861-900 andesite, else stone. Cluster ore is
     * tried first, then scattered ore in a fixed order, so earlier ores win where ranges overlap.
     */
    private Block overworldStoneOrOre(int x, int y, int z, SliceColumn column, RandomState randomState) {
        RandomSource random = randomAt(x, y, z, 0xD3L, randomState);
        int roll = random.nextInt(1_000);
        boolean deepslate = y < 0 || (y < 8 && roll < 650);
        // Checks the four cave neighbours in y and z. When the block is exposed, the diamond, gold
        // and lapis chances drop to well under half.
        boolean exposed = nearCaveAir(x, y, z, column.surface(), randomState);
        String biome = column.biome();
        String caveBiome = overworldCaveBiomeAt(y, z, randomState);
        Block cluster = oreClusterBlock(x, y, z, column, randomState, deepslate, exposed, caveBiome);
        if (cluster != null) {
            return cluster;
        }
        // Triangle distribution that rises from -64 to its peak at -59 and falls to zero at -14.
        // For example, at y = -36 the unexposed chance is 0.029 * 22 / 45, about 0.014.
        if (oreChance(x, y, z, -64, -59, -14, exposed ? 0.012 : 0.029, 0xDDL, randomState)) {
            return deepslate ? CompatBlocks.DEEPSLATE_DIAMOND_ORE : CompatBlocks.DIAMOND_ORE;
        }
        if (oreChance(x, y, z, -64, -59, -15, 0.052, 0xDFL, randomState)) {
            return deepslate ? CompatBlocks.DEEPSLATE_REDSTONE_ORE : CompatBlocks.REDSTONE_ORE;
        }
        // Extra gold for badlands between y 32 and 256, at a flat 4.2%.
        if (biome.contains("badlands") && y >= 32 && y <= 256 && randomAt(x, y, z, 0xE1L, randomState).nextDouble() < 0.042) {
            return CompatBlocks.GOLD_ORE;
        }
        if (oreChance(x, y, z, -64, -16, 32, exposed ? 0.010 : 0.030, 0xE3L, randomState)) {
            return deepslate ? CompatBlocks.DEEPSLATE_GOLD_ORE : CompatBlocks.GOLD_ORE;
        }
        if (oreChance(x, y, z, -64, 0, 64, exposed ? 0.009 : 0.024, 0xE5L, randomState)) {
            return deepslate ? CompatBlocks.DEEPSLATE_LAPIS_ORE : CompatBlocks.LAPIS_ORE;
        }
        // Iron has two triangles, a deep one peaking at 16 and a high one peaking at 232, and
        // takes the larger of the two.
        double ironChance = Math.max(triangleChance(y, -64, 16, 96, 0.038), triangleChance(y, 96, 232, 320, 0.030));
        if (randomAt(x, y, z, 0xE7L, randomState).nextDouble() < ironChance) {
            return deepslate ? CompatBlocks.DEEPSLATE_IRON_ORE : CompatBlocks.IRON_ORE;
        }
        // Copper has no deepslate variant here and is more common in dripstone caves.
        double copperChance = triangleChance(y, -16, 48, 112, caveBiome.equals("dripstone_caves") ? 0.078 : 0.042);
        if (randomAt(x, y, z, 0xE9L, randomState).nextDouble() < copperChance) {
            return CompatBlocks.COPPER_ORE;
        }
        // Coal appears only from y 0 upward.
        if (y >= 0 && oreChance(x, y, z, 0, 96, 320, 0.045, 0xEBL, randomState)) {
            return CompatBlocks.COAL_ORE;
        }
        // Emerald chance rises linearly with height from -16 but never falls below 0.004. At y =
        // 320 it is 0.034; at y = 0 the 0.004 floor applies.
        if (isMountainBiome(biome) && y >= -16 && y <= 320 && randomAt(x, y, z, 0xEDL, randomState).nextDouble() < Math.max(0.004, ((y + 16) / 336.0) * 0.034)) {
            return deepslate ? CompatBlocks.DEEPSLATE_EMERALD_ORE : CompatBlocks.EMERALD_ORE;
        }

        if (deepslate) {
            return CompatBlocks.DEEPSLATE;
        }
        if (roll > 940) {
            return CompatBlocks.GRANITE;
        }
        if (roll > 900) {
            return CompatBlocks.DIORITE;
        }
        if (roll > 860) {
            return CompatBlocks.ANDESITE;
        }
        return CompatBlocks.STONE;
    }

    /**
     * Uses the same ore ranges as the scattered checks, with cluster sizes, and tests them through
     * inOreCluster so ore forms grouped runs. It returns null when no cluster covers the position,
     * which tells overworldStoneOrOre to continue with the scattered rolls.
     */
    private Block oreClusterBlock(
        int x,
        int y,
        int z,
        SliceColumn column,
        RandomState randomState,
        boolean deepslate,
        boolean exposed,
        String caveBiome
    ) {
        Block diamond = deepslate ? CompatBlocks.DEEPSLATE_DIAMOND_ORE : CompatBlocks.DIAMOND_ORE;
        Block redstone = deepslate ? CompatBlocks.DEEPSLATE_REDSTONE_ORE : CompatBlocks.REDSTONE_ORE;
        Block gold = deepslate ? CompatBlocks.DEEPSLATE_GOLD_ORE : CompatBlocks.GOLD_ORE;
        Block lapis = deepslate ? CompatBlocks.DEEPSLATE_LAPIS_ORE : CompatBlocks.LAPIS_ORE;
        Block iron = deepslate ? CompatBlocks.DEEPSLATE_IRON_ORE : CompatBlocks.IRON_ORE;
        Block coal = deepslate ? CompatBlocks.DEEPSLATE_COAL_ORE : CompatBlocks.COAL_ORE;
        Block emerald = deepslate ? CompatBlocks.DEEPSLATE_EMERALD_ORE : CompatBlocks.EMERALD_ORE;
        String biome = column.biome();

        if (inOreCluster(x, y, z, -64, -59, -14, exposed ? 0.018 : 0.040, 12, 0x101L, randomState)) {
            return diamond;
        }
        if (inOreCluster(x, y, z, -64, -59, -15, 0.070, 13, 0x107L, randomState)) {
            return redstone;
        }
        if (inOreCluster(x, y, z, -64, -16, 32, exposed ? 0.015 : 0.042, 9, 0x10DL, randomState)) {
            return gold;
        }
        if (biome.contains("badlands") && y >= 32 && y <= 256 && inSimpleCluster(x, y, z, 12, 0.080, 0x10FL, randomState)) {
            return CompatBlocks.GOLD_ORE;
        }
        if (inOreCluster(x, y, z, -64, 0, 64, exposed ? 0.012 : 0.032, 10, 0x115L, randomState)) {
            return lapis;
        }
        if (inOreCluster(x, y, z, -64, 16, 96, 0.052, 13, 0x119L, randomState)
            || inOreCluster(x, y, z, 96, 232, 320, 0.058, 13, 0x11BL, randomState)) {
            return iron;
        }
        double copperPeak = caveBiome.equals("dripstone_caves") ? 0.110 : 0.060;
        if (inOreCluster(x, y, z, -16, 48, 112, copperPeak, 20, 0x11FL, randomState)) {
            return CompatBlocks.COPPER_ORE;
        }
        if (y >= 0 && inOreCluster(x, y, z, 0, 96, 320, 0.060, 17, 0x125L, randomState)) {
            return coal;
        }
        // Emerald clusters use size 1, so every position passes the run test and only the sine
        // test and the per-cell roll thin them.
        if (isMountainBiome(biome) && y >= -16 && y <= 320 && inSimpleCluster(x, y, z, 1, Math.max(0.006, ((y + 16) / 336.0) * 0.040), 0x133L, randomState)) {
            return emerald;
        }
        return null;
    }

    /**
     * A zero chance outside min..max short-circuits the cluster test.
     */
    private boolean inOreCluster(
        int x,
        int y,
        int z,
        int min,
        int peak,
        int max,
        double maxChance,
        int clusterSize,
        long salt,
        RandomState randomState
    ) {
        double chance = triangleChance(y, min, peak, max, maxChance);
        return chance > 0.0 && inSimpleCluster(x, y, z, clusterSize, chance, salt, randomState);
    }

    /**
     * A block is in a cluster when three tests pass. Its position along the z + y/2 diagonal must
     * fall in the first half (plus one) of each clusterSize run. A sine of the coordinates must
     * not be near its extremes. A roll for its coarse cell (x/2, y/2, z/clusterSize) must beat the
     * chance. Sharing that roll across the cell is what groups ore. Example clusterSize 12: run
     * values 0..6 pass and 7..11 do not.
     */
    private boolean inSimpleCluster(int x, int y, int z, int clusterSize, double chance, long salt, RandomState randomState) {
        int run = Math.floorMod(z + Math.floorDiv(y, 2), Math.max(1, clusterSize));
        double snake = Math.sin((z + salt) * 0.39 + y * 0.61 + x * 0.83);
        return run <= Math.max(1, clusterSize / 2)
            && !(Math.abs(snake) > 0.82)
            && randomAt(Math.floorDiv(x, 2), Math.floorDiv(y, 2), Math.floorDiv(z, clusterSize), salt, randomState).nextDouble() < chance;
    }

    /**
     * No caves from 8 blocks below the surface upward, nor at y -60 and below.
     */
    private boolean isOverworldCave(int x, int y, int z, int surface, RandomState randomState) {
        if (y >= surface - 8 || y <= -60) {
            return false;
        }
        return isCheeseCave(x, y, z, surface, randomState)
            || isSpaghettiCave(x, y, z, randomState)
            || isNoodleCave(x, y, z, randomState);
    }

    /**
     * Large chambers open only 18 or more blocks below the surface. Three noises along different
     * diagonals of y and z (one mixing in x) sum to -3..3. A chamber opens above 1.24, or above
     * 0.96 below y 12, so deep chambers are more common.
     */
    private boolean isCheeseCave(int x, int y, int z, int surface, RandomState randomState) {
        if (y > surface - 18) {
            return false;
        }
        double chamber = seededNoise(z + y * 5, 112.0, 0x135L, randomState)
            + seededNoise(z - y * 3, 68.0, 0x137L, randomState)
            + seededNoise(z + x * 17, 41.0, 0x139L, randomState);
        double verticalBias = y < 12 ? 0.28 : 0.0;
        return chamber > 1.24 - verticalBias;
    }

    /**
     * Tunnels follow the band where noise plus a sine is near zero, thinned to 72% per coarse cell
     * of y/3 and z/3.
     */
    private boolean isSpaghettiCave(int x, int y, int z, RandomState randomState) {
        double tunnel = Math.abs(seededNoise(z + y * 2, 38.0, 0x139L, randomState) + Math.sin(z * 0.041 + y * 0.073));
        return tunnel < 0.23 && randomAt(x, y / 3, z / 3, 0x13DL, randomState).nextInt(100) < 72;
    }

    /**
     * Narrow cracks that exist only for |x| ≤ 1, thinned to 38% per cell.
     */
    private boolean isNoodleCave(int x, int y, int z, RandomState randomState) {
        double crack = Math.abs(seededNoise(z - y * 7, 27.0, 0x13FL, randomState));
        return crack < 0.055 && Math.abs(x) <= 1 && randomAt(x, y / 2, z / 2, 0x141L, randomState).nextInt(100) < 38;
    }

    /**
     * Fills a cave block: lava at y -54 and below, then any cave-biome feature, then water under
     * oceans and rivers. Elsewhere water fills up to a water table of 10 plus up to ±28 of noise
     * (-18 to 38). That happens only in the 42% of 48-block z segments chosen as aquifers; the
     * rest is air.
     */
    private BlockState overworldAquiferBlock(int y, int z, SliceColumn column, RandomState randomState) {
        if (y <= -54) {
            return CompatBlocks.LAVA.defaultBlockState();
        }
        BlockState caveFeature = caveBiomeFeatureAt(y, z, column, randomState);
        if (!caveFeature.isAir()) {
            return caveFeature;
        }
        if (isSurfaceWaterBiome(column.biome())) {
            return CompatBlocks.WATER.defaultBlockState();
        }
        int waterTable = 10 + (int) Math.round(seededNoise(z, 90.0, 0x147L, randomState) * 28.0);
        boolean localAquifer = randomAt(0, Math.floorDiv(z, 48), 0, 0x149L, randomState).nextInt(100) < 42;
        if (localAquifer && y <= waterTable) {
            return CompatBlocks.WATER.defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * floor means the block below is not cave, and ceiling means the block above is not cave. Both
     * are tested at x = 0 whatever the actual x, and rolls are keyed on z + y. Dripstone: 1 in 7
     * on floors, 1 in 9 on ceilings. Lush caves: moss 1 in 5, else azalea 1 in 9, on floors. Deep
     * dark: sculk 1 in 4 on floors below y 0.
     */
    private BlockState caveBiomeFeatureAt(int y, int z, SliceColumn column, RandomState randomState) {
        String caveBiome = overworldCaveBiomeAt(y, z, randomState);
        boolean floor = !isOverworldCave(0, y - 1, z, column.surface(), randomState);
        boolean ceiling = !isOverworldCave(0, y + 1, z, column.surface(), randomState);
        if (caveBiome.equals("dripstone_caves")) {
            if (floor && chance(0, z + y, 0x169L, 7, randomState)) {
                return CompatBlocks.POINTED_DRIPSTONE.defaultBlockState();
            }
            if (ceiling && chance(0, z + y, 0x16BL, 9, randomState)) {
                return CompatBlocks.POINTED_DRIPSTONE.defaultBlockState();
            }
        }
        if (caveBiome.equals("lush_caves") && floor) {
            if (chance(0, z + y, 0x16DL, 5, randomState)) {
                return CompatBlocks.MOSS_BLOCK.defaultBlockState();
            }
            if (chance(0, z + y, 0x16FL, 9, randomState)) {
                return CompatBlocks.AZALEA.defaultBlockState();
            }
        }
        if (caveBiome.equals("deep_dark") && y < 0 && floor && chance(0, z + y, 0x171L, 4, randomState)) {
            return CompatBlocks.SCULK.defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * An empty string means no cave biome, and only y 50 and below can have one. Deep dark is
     * tested first (below y -8 with low cave noise), then lush caves (wetness above 0.38, above y
     * -20), then dripstone (wetness below -0.28). Example: y -30, wetness 0.5 and cave noise 0 are
     * not deep dark, too deep for lush and not dry enough for dripstone, so the result is none.
     */
    private String overworldCaveBiomeAt(int y, int z, RandomState randomState) {
        if (y > SURFACE_Y - 14) {
            return "";
        }
        double caveNoise = seededNoise(z + y * 3, 260.0, 0x173L, randomState);
        double wetness = seededNoise(z - y * 5, 180.0, 0x175L, randomState);
        if (y < -8 && caveNoise < -0.42) {
            return "deep_dark";
        }
        if (wetness > 0.38 && y > -20) {
            return "lush_caves";
        }
        if (wetness < -0.28) {
            return "dripstone_caves";
        }
        return "";
    }

    /**
     * Decorates ocean and river columns only from one above the floor up to sea level; elsewhere
     * it returns air, so the terrain layers below take over.
     */
    private BlockState oceanLifeAt(int x, int y, int z, SliceColumn column, RandomState randomState) {
        int surface = column.surface();
        String biome = column.biome();
        if (y <= surface || y > getSeaLevel()) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        // Warm ocean floor life is 1 in 5 per (x, z), rolled before seagrass.
        if (biome.equals("warm_ocean") && y == surface + 1 && chance(x, z, 0x155L, 5, randomState)) {
            return warmOceanFloorLife(x, z, randomState).defaultBlockState();
        }
        if (!isFrozenWaterBiome(biome) && y == surface + 1 && chance(x, z, 0x157L, biome.contains("cold") ? 3 : 5, randomState)) {
            return CompatBlocks.SEAGRASS.defaultBlockState();
        }
        // Kelp grows only at x = 0, starting two above the floor and stopping at kelpHeight above
        // the floor or one below sea level, whichever is lower. The roll is keyed on z, so a
        // chosen column is filled from bottom to top. The top block is kelp and the rest kelp
        // plant: floor 48 and height 6 give plants at 50..53 and kelp at 54.
        if (!biome.equals("warm_ocean") && !isFrozenWaterBiome(biome) && x == 0 && y > surface + 1 && y <= Math.min(getSeaLevel() - 1, surface + kelpHeight(z, randomState))
            && chance(0, z, 0x15BL, biome.contains("cold") ? 2 : 4, randomState)) {
            return y == Math.min(getSeaLevel() - 1, surface + kelpHeight(z, randomState))
                ? CompatBlocks.KELP.defaultBlockState()
                : CompatBlocks.KELP_PLANT.defaultBlockState();
        }
        // Frozen oceans get 1 in 17 packed ice at sea level, overriding the plain ice that
        // overworldBlockAt would place there.
        if (biome.contains("frozen") && y == getSeaLevel() && chance(x, z, 0x15DL, 17, randomState)) {
            return CompatBlocks.PACKED_ICE.defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * Eight outcomes: a sea pickle, five coral blocks, or seagrass for the remaining two.
     */
    private Block warmOceanFloorLife(int x, int z, RandomState randomState) {
        int roll = randomAt(x, 0, z, 0x15FL, randomState).nextInt(8);
        return switch (roll) {
            case 0 -> CompatBlocks.SEA_PICKLE;
            case 1 -> CompatBlocks.BRAIN_CORAL_BLOCK;
            case 2 -> CompatBlocks.BUBBLE_CORAL_BLOCK;
            case 3 -> CompatBlocks.FIRE_CORAL_BLOCK;
            case 4 -> CompatBlocks.HORN_CORAL_BLOCK;
            case 5 -> CompatBlocks.TUBE_CORAL_BLOCK;
            default -> CompatBlocks.SEAGRASS;
        };
    }

    /**
     * 3 to 10 blocks, fixed per z.
     */
    private int kelpHeight(int z, RandomState randomState) {
        return 3 + randomAt(0, 0, z, 0x161L, randomState).nextInt(8);
    }

    /**
     * Ocean-only slot at |x| ≤ 1, where a noise-plus-sine crack is near zero. It is cut from the
     * ravine floor up to and including the seabed surface.
     */
    private boolean isOceanRavine(int x, int y, int z, SliceColumn column, RandomState randomState) {
        if (!column.biome().contains("ocean")) {
            return false;
        }
        int floor = oceanRavineFloor(z, column.surface(), randomState);
        if (y < floor || y > column.surface()) {
            return false;
        }
        double crack = Math.abs(seededNoise(z, 54.0, 0x165L, randomState) + Math.sin(z * 0.067));
        return crack < 0.18 && Math.abs(x) <= 1;
    }

    /**
     * The floor sits 18 blocks below the surface, deepened by up to 28 more with noise. It is
     * never below -58 and never within 8 of the surface. Example with surface 46 and noise
     * magnitude 0.5: 46 - 18 - 14 = 14.
     */
    private int oceanRavineFloor(int z, int surface, RandomState randomState) {
        return clamp(surface - 18 - (int) Math.round(Math.abs(seededNoise(z, 42.0, 0x167L, randomState)) * 28.0), -58, surface - 8);
    }

    /**
     * Only the y and z neighbours are tested; x neighbours are not.
     */
    private boolean nearCaveAir(int x, int y, int z, int surface, RandomState randomState) {
        return isOverworldCave(x, y + 1, z, surface, randomState)
            || isOverworldCave(x, y - 1, z, surface, randomState)
            || isOverworldCave(x, y, z + 1, surface, randomState)
            || isOverworldCave(x, y, z - 1, surface, randomState);
    }

    /**
     * Solid bedrock at -64 and below. From -63 to -60, each block is bedrock with 4 in 5 odds.
     */
    private boolean isBottomBedrock(int x, int y, int z, RandomState randomState) {
        if (y <= -64) {
            return true;
        }
        return y < -59 && randomAt(x, y, z, 0x14BL, randomState).nextInt(5) != 0;
    }

    private boolean oreChance(int x, int y, int z, int min, int peak, int max, double maxChance, long salt, RandomState randomState) {
        return randomAt(x, y, z, salt, randomState).nextDouble() < triangleChance(y, min, peak, max, maxChance);
    }

    /**
     * Linear ramp from zero at min up to maxChance at peak, then down to zero at max. Math.max(1,
     * ...) avoids dividing by zero when peak equals min or max.
     */
    private static double triangleChance(int y, int min, int peak, int max, double maxChance) {
        if (y < min || y > max) {
            return 0.0;
        }
        if (y == peak) {
            return maxChance;
        }
        if (y < peak) {
            return maxChance * (y - min) / Math.max(1, peak - min);
        }
        return maxChance * (max - y) / Math.max(1, max - peak);
    }

    /**
     * Substring tests, so any id containing ocean or river counts, including frozen_river.
     */
    private static boolean isSurfaceWaterBiome(String biome) {
        return biome.contains("ocean") || biome.contains("river");
    }

    /**
     * Cold counts as frozen here, so cold ocean ids also get ice at sea level and are excluded
     * from seagrass and kelp in oceanLifeAt.
     */
    private static boolean isFrozenWaterBiome(String biome) {
        return biome.contains("frozen") || biome.contains("cold");
    }

    /**
     * Substring match, so cherry_grove, meadow and every windswept id count for emerald ore.
     */
    private static boolean isMountainBiome(String biome) {
        return containsAny(biome, "peak", "slope", "grove", "meadow", "windswept", "mountain");
    }

    /**
     * Maps a biome id to its rule set, and the first match wins, so order decides overlaps.
     * snowy_beach is caught by the beach test before snow. frozen_peaks and snowy_taiga are caught
     * by the snow test before peaks and taiga. windswept_savanna is caught by the plateau test
     * before windswept. staticOverworldRules is a parallel copy used by biomeAttributes, so
     * changes here belong in both.
     */
    private BiomeRules overworldRules(String biome) {
        if (biome.equals("warm_ocean")) return OverworldRules.WARM_OCEAN;
        if (containsAny(biome, "lukewarm_ocean", "deep_lukewarm_ocean")) return OverworldRules.LUKEWARM_OCEAN;
        if (containsAny(biome, "frozen_ocean", "deep_frozen_ocean", "cold_ocean", "deep_cold_ocean")) return OverworldRules.FROZEN_OCEAN;
        if (containsAny(biome, "deep_ocean", "ocean")) return OverworldRules.OCEAN;
        // frozen_river takes the frozen ocean rules.
        if (containsAny(biome, "river", "frozen_river")) return biome.contains("frozen") ? OverworldRules.FROZEN_OCEAN : OverworldRules.RIVER;
        if (containsAny(biome, "mushroom_fields")) return OverworldRules.MUSHROOM_FIELDS;
        if (containsAny(biome, "beach", "stony_shore")) {
            if (biome.contains("stony")) return OverworldRules.STONY_SHORE;
            return biome.contains("snowy") ? OverworldRules.SNOWY_BEACH : OverworldRules.BEACH;
        }
        if (containsAny(biome, "desert")) return OverworldRules.DESERT;
        if (containsAny(biome, "badlands")) return OverworldRules.BADLANDS;
        if (containsAny(biome, "snow", "frozen", "ice_spikes", "grove", "jagged_peaks", "frozen_peaks", "snowy_slopes") && !biome.contains("cherry_grove")) return OverworldRules.SNOWY;
        // Cave ids fall back to plains rules.
        if (containsAny(biome, "dripstone_caves", "lush_caves", "deep_dark")) return OverworldRules.PLAINS;
        if (containsAny(biome, "jungle", "bamboo")) return OverworldRules.JUNGLE;
        if (containsAny(biome, "cherry_grove")) return OverworldRules.CHERRY_GROVE;
        if (containsAny(biome, "pale_garden")) return OverworldRules.PALE_GARDEN;
        if (containsAny(biome, "dark_forest")) return OverworldRules.DARK_FOREST;
        if (containsAny(biome, "birch")) return OverworldRules.BIRCH_FOREST;
        if (containsAny(biome, "taiga", "old_growth_pine", "old_growth_spruce")) return OverworldRules.TAIGA;
        if (containsAny(biome, "swamp", "mangrove")) return biome.contains("mangrove") ? OverworldRules.MANGROVE_SWAMP : OverworldRules.SWAMP;
        if (containsAny(biome, "meadow", "flower_forest", "sunflower")) return OverworldRules.FLOWER_MEADOW;
        if (containsAny(biome, "savanna_plateau", "windswept_savanna")) return OverworldRules.SAVANNA_PLATEAU;
        if (containsAny(biome, "savanna")) return OverworldRules.SAVANNA;
        if (containsAny(biome, "windswept", "stony_peaks", "mountain", "peaks")) return OverworldRules.MOUNTAINS;
        if (containsAny(biome, "forest")) return OverworldRules.FOREST;
        return OverworldRules.PLAINS;
    }

    /**
     * Anything not matched, including nether_wastes or an empty id, uses the wastes rules.
     */
    private BiomeRules netherRules(String biome) {
        if (biome.contains("soul_sand_valley")) return NetherRules.SOUL;
        if (biome.contains("basalt_deltas")) return NetherRules.BASALT;
        if (biome.contains("crimson")) return NetherRules.CRIMSON;
        if (biome.contains("warped")) return NetherRules.WARPED;
        return NetherRules.WASTES;
    }

    /**
     * Every end biome shares one rule set.
     */
    private BiomeRules endRules(String biome) {
        return EndRules.END;
    }

    /**
     * Static twin of overworldRules for biomeAttributes. It lacks the explicit cave line, but cave
     * ids reach the plains default either way.
     */
    private static BiomeRules staticOverworldRules(String biome) {
        if (biome.equals("warm_ocean")) return OverworldRules.WARM_OCEAN;
        if (containsAny(biome, "lukewarm_ocean", "deep_lukewarm_ocean")) return OverworldRules.LUKEWARM_OCEAN;
        if (containsAny(biome, "frozen_ocean", "deep_frozen_ocean", "cold_ocean", "deep_cold_ocean")) return OverworldRules.FROZEN_OCEAN;
        if (containsAny(biome, "deep_ocean", "ocean")) return OverworldRules.OCEAN;
        if (containsAny(biome, "river", "frozen_river")) return biome.contains("frozen") ? OverworldRules.FROZEN_OCEAN : OverworldRules.RIVER;
        if (containsAny(biome, "mushroom_fields")) return OverworldRules.MUSHROOM_FIELDS;
        if (containsAny(biome, "beach", "stony_shore")) {
            if (biome.contains("stony")) return OverworldRules.STONY_SHORE;
            return biome.contains("snowy") ? OverworldRules.SNOWY_BEACH : OverworldRules.BEACH;
        }
        if (containsAny(biome, "desert")) return OverworldRules.DESERT;
        if (containsAny(biome, "badlands")) return OverworldRules.BADLANDS;
        if (containsAny(biome, "snow", "frozen", "ice_spikes", "grove", "jagged_peaks", "frozen_peaks", "snowy_slopes") && !biome.contains("cherry_grove")) return OverworldRules.SNOWY;
        if (containsAny(biome, "jungle", "bamboo")) return OverworldRules.JUNGLE;
        if (containsAny(biome, "cherry_grove")) return OverworldRules.CHERRY_GROVE;
        if (containsAny(biome, "pale_garden")) return OverworldRules.PALE_GARDEN;
        if (containsAny(biome, "dark_forest")) return OverworldRules.DARK_FOREST;
        if (containsAny(biome, "birch")) return OverworldRules.BIRCH_FOREST;
        if (containsAny(biome, "taiga", "old_growth_pine", "old_growth_spruce")) return OverworldRules.TAIGA;
        if (containsAny(biome, "swamp", "mangrove")) return biome.contains("mangrove") ? OverworldRules.MANGROVE_SWAMP : OverworldRules.SWAMP;
        if (containsAny(biome, "meadow", "flower_forest", "sunflower")) return OverworldRules.FLOWER_MEADOW;
        if (containsAny(biome, "savanna_plateau", "windswept_savanna")) return OverworldRules.SAVANNA_PLATEAU;
        if (containsAny(biome, "savanna")) return OverworldRules.SAVANNA;
        if (containsAny(biome, "windswept", "stony_peaks", "mountain", "peaks")) return OverworldRules.MOUNTAINS;
        if (containsAny(biome, "forest")) return OverworldRules.FOREST;
        return OverworldRules.PLAINS;
    }

    /**
     * Descriptive labels for biomeAttributes; the first substring match wins.
     */
    private static String overworldTerrainProfile(String biome) {
        if (containsAny(biome, "ice_spikes")) return "ice spike snowy plain";
        if (containsAny(biome, "jagged_peaks")) return "extreme jagged peak";
        if (containsAny(biome, "frozen_peaks")) return "rounded glacier peak";
        if (containsAny(biome, "stony_peaks")) return "warm raw stone peak";
        if (containsAny(biome, "windswept_gravelly_hills")) return "chaotic gravel cliffs and ledges";
        if (containsAny(biome, "windswept")) return "chaotic cliffs and ledges";
        if (containsAny(biome, "plateau")) return "flat high plateau";
        if (containsAny(biome, "badlands")) return "terraced eroded mesa";
        if (containsAny(biome, "snowy_slopes", "grove", "meadow", "cherry_grove")) return "smooth elevated mountain slope";
        if (containsAny(biome, "swamp", "mangrove")) return "flat wet lowland";
        if (containsAny(biome, "beach", "stony_shore")) return "coastal transition";
        return "rolling overworld terrain";
    }

    private static String overworldTreeProfile(String biome) {
        if (containsAny(biome, "dark_forest")) return "dark oak 2x2 canopy";
        if (containsAny(biome, "pale_garden")) return "pale oak 2x2 canopy";
        if (containsAny(biome, "old_growth_pine")) return "mega pine";
        if (containsAny(biome, "old_growth_spruce")) return "mega spruce";
        // cherry_grove is excluded here so it reaches the curved cherry label.
        if (containsAny(biome, "taiga", "grove", "snowy_taiga") && !biome.contains("cherry_grove")) return "spruce cone";
        if (containsAny(biome, "birch")) return biome.contains("old_growth") ? "tall birch" : "birch";
        if (containsAny(biome, "jungle")) return "jungle tall canopy";
        if (containsAny(biome, "savanna")) return "leaning acacia";
        if (containsAny(biome, "cherry_grove")) return "curved cherry";
        if (containsAny(biome, "mangrove")) return "mangrove roots";
        if (containsAny(biome, "desert", "badlands", "ocean", "river", "beach", "peaks", "slopes", "mushroom")) return "none";
        return "oak round canopy";
    }

    private static String overworldFoliageProfile(String biome) {
        if (containsAny(biome, "cherry_grove")) return "pink petals flowers grass";
        if (containsAny(biome, "pale_garden")) return "pale moss hanging moss mushrooms";
        if (containsAny(biome, "flower_forest", "meadow", "sunflower")) return "dense flowers";
        if (containsAny(biome, "desert", "badlands", "savanna")) return "dry grass dead bush cactus";
        if (containsAny(biome, "taiga", "grove")) return "ferns podzol snow-aware";
        if (containsAny(biome, "swamp", "mangrove")) return "wet mud water-edge plants";
        if (containsAny(biome, "jungle", "bamboo")) return "dense tropical foliage";
        if (containsAny(biome, "snow", "frozen", "ice_spikes")) return "snow and ice cover";
        if (containsAny(biome, "mushroom")) return "mycelium mushrooms";
        return "short grass and flowers";
    }

    /**
     * Exact id match, unlike the substring tests elsewhere.
     */
    private static boolean canStartVillage(String biome) {
        return biome.equals("plains")
            || biome.equals("sunflower_plains")
            || biome.equals("desert")
            || biome.equals("savanna")
            || biome.equals("taiga")
            || biome.equals("snowy_taiga")
            || biome.equals("snowy_plains")
            || biome.equals("meadow");
    }

    /**
     * Substring exclusions: deep excludes both the deep oceans and deep_dark, and end excludes
     * every end id.
     */
    private static boolean canVillageSpillInto(String biome) {
        return !containsAny(biome, "ocean", "river", "deep", "peaks", "caves", "deep_dark", "nether", "end", "basalt", "soul_sand");
    }

    /**
     * Any cave id other than lush or dripstone, that is deep_dark, gets sculk.
     */
    private static String caveFoliage(String biome) {
        if (biome.equals("lush_caves")) return "moss azalea water clay hooks";
        if (biome.equals("dripstone_caves")) return "pointed dripstone dripstone blocks";
        return "sculk patches";
    }

    private static List<Block> caveSurface(String biome) {
        if (biome.equals("lush_caves")) return List.of(CompatBlocks.MOSS_BLOCK, CompatBlocks.AZALEA, CompatBlocks.CLAY);
        if (biome.equals("dripstone_caves")) return List.of(CompatBlocks.DRIPSTONE_BLOCK, CompatBlocks.POINTED_DRIPSTONE);
        return List.of(CompatBlocks.SCULK, CompatBlocks.DEEPSLATE);
    }

    private static String oceanTerrain(String biome) {
        return biome.contains("deep") ? "deep ocean basin" : "shallow ocean shelf";
    }

    private static String oceanFoliage(String biome) {
        if (biome.equals("warm_ocean")) return "coral reef sea pickles seagrass";
        if (biome.contains("frozen")) return "iceberg ice surface";
        if (biome.contains("cold")) return "kelp forest";
        return "seagrass kelp";
    }

    private static List<Block> oceanSurface(String biome) {
        if (biome.equals("warm_ocean")) return List.of(CompatBlocks.WATER, CompatBlocks.SAND, CompatBlocks.BRAIN_CORAL_BLOCK, CompatBlocks.SEA_PICKLE);
        if (biome.contains("lukewarm")) return List.of(CompatBlocks.WATER, CompatBlocks.SAND, CompatBlocks.DIRT, CompatBlocks.SEAGRASS);
        if (biome.contains("frozen")) return List.of(CompatBlocks.WATER, CompatBlocks.ICE, CompatBlocks.PACKED_ICE, CompatBlocks.GRAVEL);
        return List.of(CompatBlocks.WATER, CompatBlocks.GRAVEL, CompatBlocks.SEAGRASS);
    }

    private static String netherTerrain(String biome) {
        if (biome.equals("basalt_deltas")) return "jagged volcanic cavern";
        if (biome.equals("soul_sand_valley")) return "open soul valley cavern";
        return "nether cavern";
    }

    private static String netherTree(String biome) {
        if (biome.equals("crimson_forest")) return "huge crimson fungus";
        if (biome.equals("warped_forest")) return "huge warped fungus";
        return "none";
    }

    private static String netherFoliage(String biome) {
        if (biome.equals("crimson_forest")) return "crimson fungi roots wart blocks";
        if (biome.equals("warped_forest")) return "warped fungi roots wart blocks";
        if (biome.equals("soul_sand_valley")) return "bone basalt sparse";
        if (biome.equals("basalt_deltas")) return "magma basalt blackstone";
        return "netherrack quartz gold";
    }

    private static List<Block> netherSurface(String biome) {
        if (biome.equals("crimson_forest")) return List.of(CompatBlocks.CRIMSON_NYLIUM, CompatBlocks.CRIMSON_FUNGUS, CompatBlocks.NETHER_WART_BLOCK);
        if (biome.equals("warped_forest")) return List.of(CompatBlocks.WARPED_NYLIUM, CompatBlocks.WARPED_FUNGUS, CompatBlocks.WARPED_WART_BLOCK);
        if (biome.equals("soul_sand_valley")) return List.of(CompatBlocks.SOUL_SAND, CompatBlocks.SOUL_SOIL, CompatBlocks.BONE_BLOCK);
        if (biome.equals("basalt_deltas")) return List.of(CompatBlocks.BASALT, CompatBlocks.BLACKSTONE, CompatBlocks.MAGMA_BLOCK);
        return List.of(CompatBlocks.NETHERRACK, CompatBlocks.NETHER_QUARTZ_ORE, CompatBlocks.NETHER_GOLD_ORE);
    }

    private static String endTerrain(String biome) {
        if (biome.equals("the_end")) return "large central island";
        if (biome.equals("small_end_islands")) return "small void islands";
        return "outer island height tier";
    }

    /**
     * Asks the configured biome source at x = 0 and the given y and z, converted to quarter-block
     * coordinates. Only the nether and end styles use it; overworld bands ignore the biome source.
     * A holder without a key yields an empty string, which the rule lookups treat as their
     * default.
     */
    private String biomePath(int z, int y, RandomState randomState) {
        Holder<Biome> holder = getBiomeSource().getNoiseBiome(
            QuartPos.fromBlock(0),
            QuartPos.fromBlock(y),
            QuartPos.fromBlock(z),
            randomState.sampler()
        );
        return holder.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
    }

    /**
     * Scans upward from z - leafRadius, so when two bases are in range the lower z wins. A radius
     * of 0 checks only z itself.
     */
    private int nearbyTreeZ(int z, BiomeRules rules, RandomState randomState) {
        for (int dz = -rules.leafRadius(); dz <= rules.leafRadius(); dz++) {
            int candidate = z + dz;
            if (isTreeBase(candidate, rules, randomState)) {
                return candidate;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * At most one candidate per treeSpacing segment, at offset treeSpacing / 3, kept with odds 1
     * in treeRarity keyed on the segment index. Example FOREST (17, 1): z ≡ 5 mod 17 in every
     * segment. PLAINS (46, 2): z ≡ 15 mod 46 in about half the segments.
     */
    private boolean isTreeBase(int z, BiomeRules rules, RandomState randomState) {
        if (rules.treeSpacing() <= 0) {
            return false;
        }
        int local = Math.floorMod(z, rules.treeSpacing());
        return local == rules.treeSpacing() / 3
            && chance(0, Math.floorDiv(z, rules.treeSpacing()), 0x19BL, rules.treeRarity(), randomState);
    }

    /**
     * Radius is set by biome (small islands 22, barrens 50, the_end 150, others 88) plus 0..27
     * drawn at the centre, so one island keeps one radius. The top is 72 plus up to ±10 of noise
     * at the centre. The bottom lies 18 plus up to ±8 below it and varies with z. Off-island
     * positions get zero top and bottom but keep the radius, which endBlockAt uses to return air.
     */
    private EndIsland endIslandAt(int z, String biome, RandomState randomState) {
        int center = endIslandCenter(z);
        int baseRadius = biome.contains("small_end_islands")
            ? 22
            : biome.contains("barrens")
                ? 50
                : biome.equals("the_end") ? 150 : 88;
        int radius = baseRadius + randomAt(center, 0, 0, 0x3A1L, randomState).nextInt(28);
        int dz = Math.abs(z - center);
        if (dz > radius) {
            return new EndIsland(0, 0, radius);
        }
        int top = SURFACE_Y + 8 + (int) Math.round(seededNoise(center, 160.0, 0x3A9L, randomState) * 10.0);
        int bottom = top - 18 - (int) Math.round(seededNoise(z, 31.0, 0x3ADL, randomState) * 8.0);
        return new EndIsland(top, bottom, radius);
    }

    /**
     * Islands repeat every 360 blocks while |z| is below 180 and every 190 beyond, centred
     * mid-segment: z = 100 gives 180 and z = 200 gives 285.
     */
    private static int endIslandCenter(int z) {
        int spacing = Math.abs(z) < 180 ? 360 : 190;
        int segment = Math.floorDiv(z, spacing);
        return segment * spacing + spacing / 2;
    }

    /**
     * One-dimensional value noise: random values in -1..1 at each integer of coordinate / scale,
     * blended with smoothstep. The output varies smoothly with z and stays within -1..1. Example
     * with coordinate 130 and scale 520: position 0.25 between lattice points 0 and 1, blend
     * amount 0.15625.
     */
    private double seededNoise(int coordinate, double scale, long salt, RandomState randomState) {
        double scaled = coordinate / scale;
        int left = (int) Math.floor(scaled);
        int right = left + 1;
        double amount = smooth(scaled - left);
        return lerp(seedUnit(left, salt, randomState), seedUnit(right, salt, randomState), amount);
    }

    /**
     * Uniform from -1 inclusive to 1 exclusive, fixed for a given lattice point and salt.
     */
    private double seedUnit(int coordinate, long salt, RandomState randomState) {
        return randomAt(coordinate, 0, 0, salt, randomState).nextDouble() * 2.0 - 1.0;
    }

    /**
     * Every random draw in this class comes through here. The RandomState supplies a positional
     * factory named by the salt, and at(x, y, z) returns a fresh source for that position. Results
     * therefore depend only on the world's random state, the salt and the coordinates, never on
     * call order.
     */
    private RandomSource randomAt(int x, int y, int z, long salt, RandomState randomState) {
        return randomState.getOrCreateRandomFactory(Identifier.fromNamespaceAndPath("worldly", "two_d_" + Long.toUnsignedString(salt))).at(x, y, z);
    }

    /**
     * One-in-N test keyed on (x, 0, z). oneIn of 0 or less never passes, and 1 always passes.
     */
    private boolean chance(int x, int z, long salt, int oneIn, RandomState randomState) {
        return oneIn > 0 && randomAt(x, 0, z, salt, randomState).nextInt(oneIn) == 0;
    }

    /**
     * Uses the roll that already fell in the flower window, so the window decides which flowers
     * can appear. Example FLOWER_MEADOW (44, 24): rolls 44..67 cover all six floorMod cases.
     * PLAINS (34, 9): rolls 34..42 give dandelion on even values and poppy on odd ones.
     */
    private static Block flowerFor(String biome, int roll) {
        if (biome.contains("mushroom_fields")) return roll % 2 == 0 ? CompatBlocks.BROWN_MUSHROOM : CompatBlocks.RED_MUSHROOM;
        if (biome.contains("cherry_grove")) return roll % 3 == 0 ? CompatBlocks.PINK_PETALS : CompatBlocks.DANDELION;
        if (biome.contains("pale_garden")) return roll % 3 == 0 ? CompatBlocks.PALE_MOSS_CARPET : CompatBlocks.BROWN_MUSHROOM;
        if (biome.contains("flower_forest") || biome.contains("meadow")) {
            return switch (Math.floorMod(roll, 6)) {
                case 0 -> CompatBlocks.ALLIUM;
                case 1 -> CompatBlocks.AZURE_BLUET;
                case 2 -> CompatBlocks.OXEYE_DAISY;
                case 3 -> CompatBlocks.CORNFLOWER;
                case 4 -> CompatBlocks.ORANGE_TULIP;
                default -> CompatBlocks.POPPY;
            };
        }
        if (biome.contains("sunflower")) return CompatBlocks.SUNFLOWER;
        return roll % 2 == 0 ? CompatBlocks.DANDELION : CompatBlocks.POPPY;
    }

    /**
     * Plain substring search, so short needles match inside longer ids, such as grove inside
     * cherry_grove.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smoothstep: 0 at 0, 0.5 at 0.5, 1 at 1, and flat at both ends.
     */
    private static double smooth(double amount) {
        return amount * amount * (3.0 - 2.0 * amount);
    }

    private static double lerp(double left, double right, double amount) {
        return left + (right - left) * amount;
    }

    /**
     * Returns min when min exceeds max.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sea level 63 is the height the overworld water fill, ice and ocean-life checks compare
     * against.
     */
    @Override
    public int getSeaLevel() {
        return switch (dimensionStyle) {
            case "nether" -> 32;
            case "end" -> 0;
            default -> 63;
        };
    }

    /**
     * The overworld spans -64 up to 319 with the 384 depth below; the nether spans 0..127 and the
     * end 0..255.
     */
    @Override
    public int getMinY() {
        return switch (dimensionStyle) {
            case "nether", "end" -> 0;
            default -> -64;
        };
    }

    @Override
    public int getGenDepth() {
        return switch (dimensionStyle) {
            case "nether" -> 128;
            case "end" -> 256;
            default -> 384;
        };
    }

    /**
     * One above the column surface for every heightmap type: the terrain top in the overworld, the
     * floor in the nether, and the island top in the end. Off-island end columns return 1, because
     * their top is 0. Void x returns the level's minimum.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        if (isCameraVoidForTest(x)) {
            return level.getMinY();
        }
        return columnAt(z, randomState).surface() + 1;
    }

    /**
     * Builds the full column through blockAt, so it matches what fillFromNoise places at the same
     * x and z, air included.
     */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        BlockState[] states = new BlockState[height.getHeight()];
        SliceColumn column = columnAt(z, randomState);
        for (int index = 0; index < states.length; index++) {
            int y = height.getMinY() + index;
            states[index] = blockAt(x, y, z, column, randomState);
        }
        return new NoiseColumn(height.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        info.add("Worldly Two Dimensional: " + dimensionStyle + " sampled biome strip");
    }

    /**
     * One contract for all three styles. Each enum fills the values its dimension never reads with
     * zeros, air or null. netherSurfaceDecoration may be null, and callers check for that before
     * use.
     */
    private interface BiomeRules {
        int baseHeight();
        int minHeight();
        int maxHeight();
        int continentalness();
        int relief();
        int detail();
        Block surface();
        Block subsurface();
        int soilDepth();
        Block log();
        Block leaves();
        int treeSpacing();
        int treeRarity();
        int treeHeight();
        int leafStart();
        int leafRadius();
        Block grass();
        int grassChance();
        int flowerChance();
        boolean snowy();
        boolean cactus();
        int cactusChance();
        boolean deadBush();
        Block netherSurfaceDecoration();
        int netherDecorationChance();
    }

    /**
     * Positional rule rows: base, min and max height; continentalness, relief and detail weights;
     * surface block, subsurface block and soil depth; log and leaves; tree spacing, rarity (1 in
     * N), height, leaf start and leaf radius; ground plant, its percent chance and the flower
     * percent; then snowy, cactus, cactus odds (1 in N) and dead bushes. Example PLAINS: height
     * 50..82, grass over 5 dirt, oak trees 5 tall every 46 blocks at 1 in 2, 34% grass and 9%
     * flowers.
     */
    private enum OverworldRules implements BiomeRules {
        PLAINS(64, 50, 82, 9, 7, 3, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 46, 2, 5, 4, 2, CompatBlocks.SHORT_GRASS, 34, 9, false, false, 0, false),
        FLOWER_MEADOW(84, 62, 104, 14, 16, 4, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 58, 2, 5, 4, 2, CompatBlocks.SHORT_GRASS, 44, 24, false, false, 0, false),
        FOREST(72, 56, 96, 12, 14, 4, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 17, 1, 5, 4, 2, CompatBlocks.SHORT_GRASS, 30, 6, false, false, 0, false),
        BIRCH_FOREST(70, 55, 92, 11, 11, 3, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.BIRCH_LOG, CompatBlocks.BIRCH_LEAVES, 19, 1, 6, 4, 2, CompatBlocks.SHORT_GRASS, 28, 6, false, false, 0, false),
        DARK_FOREST(68, 54, 90, 9, 9, 3, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.DARK_OAK_LOG, CompatBlocks.DARK_OAK_LEAVES, 12, 1, 6, 3, 2, CompatBlocks.SHORT_GRASS, 18, 4, false, false, 0, false),
        TAIGA(76, 58, 104, 14, 18, 4, CompatBlocks.PODZOL, CompatBlocks.DIRT, 5, CompatBlocks.SPRUCE_LOG, CompatBlocks.SPRUCE_LEAVES, 16, 1, 7, 3, 2, CompatBlocks.FERN, 32, 3, false, false, 0, false),
        /**
         * Snowy rules place no plants (both chances are 0) and show a snow layer instead.
         */
        SNOWY(74, 56, 108, 16, 20, 4, CompatBlocks.SNOW_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.SPRUCE_LOG, CompatBlocks.SPRUCE_LEAVES, 33, 2, 7, 3, 2, CompatBlocks.FERN, 0, 0, true, false, 0, false),
        /**
         * Tree spacing 0 disables trees; cactus appears 1 in 36 per z, and dead bushes are
         * enabled.
         */
        DESERT(63, 48, 80, 8, 8, 2, CompatBlocks.SAND, CompatBlocks.SANDSTONE, 6, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.DEAD_BUSH, 0, 0, false, true, 36, true),
        BADLANDS(82, 62, 124, 22, 28, 5, CompatBlocks.RED_SAND, CompatBlocks.TERRACOTTA, 6, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.DEAD_BUSH, 0, 0, false, true, 54, true),
        JUNGLE(76, 54, 112, 18, 28, 5, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 6, CompatBlocks.JUNGLE_LOG, CompatBlocks.JUNGLE_LEAVES, 10, 1, 8, 5, 2, CompatBlocks.SHORT_GRASS, 52, 8, false, false, 0, false),
        CHERRY_GROVE(86, 68, 122, 17, 20, 5, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.CHERRY_LOG, CompatBlocks.CHERRY_LEAVES, 18, 1, 6, 4, 2, CompatBlocks.SHORT_GRASS, 38, 18, false, false, 0, false),
        PALE_GARDEN(69, 54, 90, 8, 8, 3, CompatBlocks.PALE_MOSS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.PALE_OAK_LOG, CompatBlocks.PALE_OAK_LEAVES, 13, 1, 6, 4, 2, CompatBlocks.SHORT_GRASS, 12, 3, false, false, 0, false),
        SWAMP(59, 52, 72, 5, 4, 2, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 24, 2, 5, 4, 2, CompatBlocks.SHORT_GRASS, 36, 4, false, false, 0, false),
        MANGROVE_SWAMP(60, 52, 72, 5, 4, 2, CompatBlocks.MUD, CompatBlocks.MUD, 3, CompatBlocks.MANGROVE_LOG, CompatBlocks.MANGROVE_LEAVES, 18, 2, 5, 4, 2, CompatBlocks.SHORT_GRASS, 26, 2, false, false, 0, false),
        SAVANNA(67, 50, 91, 10, 15, 3, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.ACACIA_LOG, CompatBlocks.ACACIA_LEAVES, 34, 2, 5, 4, 2, CompatBlocks.SHORT_DRY_GRASS, 24, 2, false, false, 0, true),
        SAVANNA_PLATEAU(104, 63, 124, 18, 18, 4, CompatBlocks.GRASS_BLOCK, CompatBlocks.DIRT, 5, CompatBlocks.ACACIA_LOG, CompatBlocks.ACACIA_LEAVES, 42, 2, 5, 4, 2, CompatBlocks.SHORT_DRY_GRASS, 18, 2, false, false, 0, true),
        /**
         * Stone surface and a wide height range. These weights apply only to biomes that reach the
         * default height formula.
         */
        MOUNTAINS(104, 72, 156, 32, 45, 7, CompatBlocks.STONE, CompatBlocks.STONE, 3, CompatBlocks.SPRUCE_LOG, CompatBlocks.SPRUCE_LEAVES, 42, 3, 7, 3, 2, CompatBlocks.FERN, 7, 1, false, false, 0, false),
        MUSHROOM_FIELDS(66, 54, 86, 10, 10, 3, CompatBlocks.MYCELIUM, CompatBlocks.DIRT, 5, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.BROWN_MUSHROOM, 11, 10, false, false, 0, false),
        RIVER(58, 45, 62, 6, 7, 2, CompatBlocks.GRAVEL, CompatBlocks.STONE, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SEAGRASS, 0, 0, false, false, 0, false),
        BEACH(63, 61, 66, 3, 2, 1, CompatBlocks.SAND, CompatBlocks.SANDSTONE, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SHORT_GRASS, 0, 0, false, false, 0, false),
        SNOWY_BEACH(63, 61, 66, 3, 2, 1, CompatBlocks.SAND, CompatBlocks.SANDSTONE, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SHORT_GRASS, 0, 0, true, false, 0, false),
        STONY_SHORE(68, 60, 86, 8, 14, 3, CompatBlocks.STONE, CompatBlocks.STONE, 3, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SHORT_GRASS, 0, 0, false, false, 0, false),
        OCEAN(46, 34, 58, 7, 8, 3, CompatBlocks.GRAVEL, CompatBlocks.STONE, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SEAGRASS, 0, 0, false, false, 0, false),
        WARM_OCEAN(45, 32, 57, 7, 8, 3, CompatBlocks.SAND, CompatBlocks.SANDSTONE, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SEAGRASS, 0, 0, false, false, 0, false),
        LUKEWARM_OCEAN(44, 30, 56, 7, 8, 3, CompatBlocks.SAND, CompatBlocks.DIRT, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SEAGRASS, 0, 0, false, false, 0, false),
        FROZEN_OCEAN(45, 31, 57, 7, 8, 3, CompatBlocks.GRAVEL, CompatBlocks.STONE, 4, CompatBlocks.OAK_LOG, CompatBlocks.OAK_LEAVES, 0, 0, 0, 0, 0, CompatBlocks.SEAGRASS, 0, 0, false, false, 0, false);

        private final int baseHeight;
        private final int minHeight;
        private final int maxHeight;
        private final int continentalness;
        private final int relief;
        private final int detail;
        private final Block surface;
        private final Block subsurface;
        private final int soilDepth;
        private final Block log;
        private final Block leaves;
        /**
         * Zero disables trees entirely, because isTreeBase returns false at once.
         */
        private final int treeSpacing;
        private final int treeRarity;
        private final int treeHeight;
        private final int leafStart;
        private final int leafRadius;
        private final Block grass;
        /**
         * Compared against a roll of 0..99; flowers take the values just after this window.
         */
        private final int grassChance;
        private final int flowerChance;
        private final boolean snowy;
        private final boolean cactus;
        private final int cactusChance;
        private final boolean deadBush;

        /**
         * Arguments in the same order as the enum rows above.
         */
        OverworldRules(
            int baseHeight,
            int minHeight,
            int maxHeight,
            int continentalness,
            int relief,
            int detail,
            Block surface,
            Block subsurface,
            int soilDepth,
            Block log,
            Block leaves,
            int treeSpacing,
            int treeRarity,
            int treeHeight,
            int leafStart,
            int leafRadius,
            Block grass,
            int grassChance,
            int flowerChance,
            boolean snowy,
            boolean cactus,
            int cactusChance,
            boolean deadBush
        ) {
            this.baseHeight = baseHeight;
            this.minHeight = minHeight;
            this.maxHeight = maxHeight;
            this.continentalness = continentalness;
            this.relief = relief;
            this.detail = detail;
            this.surface = surface;
            this.subsurface = subsurface;
            this.soilDepth = soilDepth;
            this.log = log;
            this.leaves = leaves;
            this.treeSpacing = treeSpacing;
            this.treeRarity = treeRarity;
            this.treeHeight = treeHeight;
            this.leafStart = leafStart;
            this.leafRadius = leafRadius;
            this.grass = grass;
            this.grassChance = grassChance;
            this.flowerChance = flowerChance;
            this.snowy = snowy;
            this.cactus = cactus;
            this.cactusChance = cactusChance;
            this.deadBush = deadBush;
        }

        @Override
        public int baseHeight() { return baseHeight; }

        @Override
        public int minHeight() { return minHeight; }

        @Override
        public int maxHeight() { return maxHeight; }

        @Override
        public int continentalness() { return continentalness; }

        @Override
        public int relief() { return relief; }

        @Override
        public int detail() { return detail; }

        @Override
        public Block surface() { return surface; }

        @Override
        public Block subsurface() { return subsurface; }

        @Override
        public int soilDepth() { return soilDepth; }

        @Override
        public Block log() { return log; }

        @Override
        public Block leaves() { return leaves; }

        @Override
        public int treeSpacing() { return treeSpacing; }

        @Override
        public int treeRarity() { return treeRarity; }

        @Override
        public int treeHeight() { return treeHeight; }

        @Override
        public int leafStart() { return leafStart; }

        @Override
        public int leafRadius() { return leafRadius; }

        @Override
        public Block grass() { return grass; }

        @Override
        public int grassChance() { return grassChance; }

        @Override
        public int flowerChance() { return flowerChance; }

        @Override
        public boolean snowy() { return snowy; }

        @Override
        public boolean cactus() { return cactus; }

        @Override
        public int cactusChance() { return cactusChance; }

        @Override
        public boolean deadBush() { return deadBush; }

        /**
         * Overworld rules never decorate nether floors.
         */
        @Override
        public Block netherSurfaceDecoration() { return null; }

        @Override
        public int netherDecorationChance() { return 0; }
    }

    /**
     * Base block, floor decoration and its 1-in-N odds. Wastes have no decoration, so the null
     * check in netherBlockAt skips its chance.
     */
    private enum NetherRules implements BiomeRules {
        WASTES(CompatBlocks.NETHERRACK, null, 1),
        SOUL(CompatBlocks.SOUL_SOIL, CompatBlocks.BONE_BLOCK, 31),
        BASALT(CompatBlocks.BLACKSTONE, CompatBlocks.MAGMA_BLOCK, 25),
        CRIMSON(CompatBlocks.CRIMSON_NYLIUM, CompatBlocks.CRIMSON_FUNGUS, 13),
        WARPED(CompatBlocks.WARPED_NYLIUM, CompatBlocks.WARPED_FUNGUS, 13);

        private final Block base;
        private final Block decoration;
        private final int decorationChance;

        NetherRules(Block base, Block decoration, int decorationChance) {
            this.base = base;
            this.decoration = decoration;
            this.decorationChance = decorationChance;
        }

        /**
         * Height and tree values here are not read by the nether branch. That branch uses
         * netherColumnAt plus the surface, decoration and chance from these rules.
         */
        @Override public int baseHeight() { return 32; }
        @Override public int minHeight() { return 0; }
        @Override public int maxHeight() { return 128; }
        @Override public int continentalness() { return 0; }
        @Override public int relief() { return 0; }
        @Override public int detail() { return 0; }
        @Override public Block surface() { return base; }
        @Override public Block subsurface() { return base; }
        @Override public int soilDepth() { return 0; }
        @Override public Block log() { return CompatBlocks.NETHER_WART_BLOCK; }
        @Override public Block leaves() { return CompatBlocks.NETHER_WART_BLOCK; }
        @Override public int treeSpacing() { return 0; }
        @Override public int treeRarity() { return 0; }
        @Override public int treeHeight() { return 0; }
        @Override public int leafStart() { return 0; }
        @Override public int leafRadius() { return 0; }
        @Override public Block grass() { return CompatBlocks.AIR; }
        @Override public int grassChance() { return 0; }
        @Override public int flowerChance() { return 0; }
        @Override public boolean snowy() { return false; }
        @Override public boolean cactus() { return false; }
        @Override public int cactusChance() { return 0; }
        @Override public boolean deadBush() { return false; }
        @Override public Block netherSurfaceDecoration() { return decoration; }
        @Override public int netherDecorationChance() { return decorationChance; }
    }

    /**
     * Single rule set; endBlockAt places end stone directly and does not consult it.
     */
    private enum EndRules implements BiomeRules {
        END;

        @Override public int baseHeight() { return 72; }
        @Override public int minHeight() { return 0; }
        @Override public int maxHeight() { return 128; }
        @Override public int continentalness() { return 0; }
        @Override public int relief() { return 0; }
        @Override public int detail() { return 0; }
        @Override public Block surface() { return CompatBlocks.END_STONE; }
        @Override public Block subsurface() { return CompatBlocks.END_STONE; }
        @Override public int soilDepth() { return 0; }
        @Override public Block log() { return CompatBlocks.CHORUS_PLANT; }
        @Override public Block leaves() { return CompatBlocks.CHORUS_FLOWER; }
        @Override public int treeSpacing() { return 0; }
        @Override public int treeRarity() { return 0; }
        @Override public int treeHeight() { return 0; }
        @Override public int leafStart() { return 0; }
        @Override public int leafRadius() { return 0; }
        @Override public Block grass() { return CompatBlocks.AIR; }
        @Override public int grassChance() { return 0; }
        @Override public int flowerChance() { return 0; }
        @Override public boolean snowy() { return false; }
        @Override public boolean cactus() { return false; }
        @Override public int cactusChance() { return 0; }
        @Override public boolean deadBush() { return false; }
        @Override public Block netherSurfaceDecoration() { return null; }
        @Override public int netherDecorationChance() { return 0; }
    }

    /**
     * Per-z result of columnAt. surface means the terrain top in the overworld, the floor in the
     * nether and the island top in the end. floor and ceiling are used only by the nether,
     * endBottom and endRadius only by the end, and unused fields are 0.
     */
    private record SliceColumn(String biome, BiomeRules rules, int surface, int floor, int ceiling, int endBottom, int endRadius) {
    }

    /**
     * The primary biome decides the rules; secondaryWeight is 0..0.5 and only shifts the surface
     * height.
     */
    private record BiomeBand(String primary, String secondary, double secondaryWeight) {
    }

    /**
     * Public descriptive record, built in this class only through the attr helper.
     */
    public record BiomeAttributes(
        String id,
        String dimension,
        int minY,
        int averageY,
        int maxY,
        String terrainProfile,
        String treeProfile,
        String foliageProfile,
        List<Block> surfacePalette,
        List<Block> subsurfacePalette,
        boolean canStartVillage,
        boolean canVillageSpillInto,
        boolean undergroundOnly,
        boolean waterFilled
    ) {
    }

    /**
     * Descriptive tree data from treeShapeForTest; generation draws trees from the rule tables
     * instead.
     */
    record TreeShape(
        String type,
        int trunkWidth,
        int minHeight,
        int maxHeight,
        boolean leaning,
        boolean branched,
        boolean rooted,
        String canopyShape,
        int leafRadius
    ) {
        /**
         * Marker for biomes without trees; none() recognises it by the type string.
         */
        static TreeShape noneShape() {
            return new TreeShape("none", 0, 0, 0, false, false, false, "none", 0);
        }

        boolean none() {
            return type.equals("none");
        }
    }

    /**
     * Top and bottom are both 0 off-island, while the radius is always filled.
     */
    private record EndIsland(int top, int bottom, int radius) {
    }
}
