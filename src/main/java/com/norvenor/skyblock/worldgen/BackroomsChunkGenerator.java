/*
 * Builds a fixed-height maze of rooms on a grid of 16-block cells. Every layout choice is a hash
 * of the cell position, and sometimes the block position, with a per-feature salt, so any column
 * can be recomputed without world state or seed. fillFromNoise writes terrain column by column
 * through blockAt. blockAt picks between the main layer (floor 63 to ceiling 68) and optional
 * lower and upper layers for each cell, then cobwebs are added inside the chunk.
 * applyBiomeDecoration then runs placePeculiarObjects, which writes closets, stair shafts, props
 * and a filled chest over that terrain through the world-generation level. getBaseColumn reuses
 * blockAt, so column queries see the same terrain without those decorations.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatItems;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class BackroomsChunkGenerator extends ChunkGenerator {
    /**
     * Equals the chunk width, so each chunk is exactly one cell and cell-local coordinates equal
     * chunk-local ones; the decoration offsets below all fall in local 1..14 and so stay inside
     * the chunk being decorated.
     */
    private static final int CELL_SIZE = 16;
    /**
     * Main layer: floor at 63, carpet or wall base at 64, room space 65..67, ceiling at 68.
     */
    private static final int FLOOR_Y = 63;
    private static final int CARPET_Y = 64;
    private static final int CEILING_Y = 68;
    /**
     * Optional lower layer, six blocks below the main one, so its ceiling at 62 sits directly
     * under the main floor.
     */
    private static final int LOWER_FLOOR_Y = 57;
    private static final int LOWER_CARPET_Y = 58;
    private static final int LOWER_CEILING_Y = 62;
    /**
     * Optional upper layer, starting right on top of the main ceiling; blockAt adds a carpet roof
     * at 75 above it.
     */
    private static final int UPPER_FLOOR_Y = 69;
    private static final int UPPER_CARPET_Y = 70;
    private static final int UPPER_CEILING_Y = 74;
    /**
     * Local range 6..9 on a cell's west or north edge that becomes a four-block gap when hasDoor
     * allows it.
     */
    private static final int DOOR_MIN = 6;
    private static final int DOOR_MAX = 9;

    /**
     * Centre of cell (0,0), one block above the carpet; that cell never gets extra layers or
     * closets, and its interior walls skip local 5..10.
     */
    public static final BlockPos SAFE_SPAWN = new BlockPos(8, 65, 8);

    /**
     * Only the biome source is stored; the layout uses fixed salts and never the world seed, so
     * the same maze appears in every world.
     */
    public static final MapCodec<BackroomsChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
    ).apply(instance, BackroomsChunkGenerator::new));

    public BackroomsChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    public static Identifier id() {
        return Identifier.fromNamespaceAndPath("worldly", "backrooms");
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Left empty, as are buildSurface, spawnOriginalMobs and createStructures, so only
     * fillFromNoise and the decoration pass shape the chunk.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        // Biome features are never placed; this pass writes only this generator's own objects.
        placePeculiarObjects(level, chunk.getPos());
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager, ResourceKey<Level> dimension) {
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = chunkPos.getMinBlockX(); x <= chunkPos.getMaxBlockX(); x++) {
            for (int z = chunkPos.getMinBlockZ(); z <= chunkPos.getMaxBlockZ(); z++) {
                // The room kind is computed once per column and passed to blockAt for every y of
                // the chunk's height; only non-air results are written.
                RoomKind room = roomKind(cell(x), cell(z));
                for (int y = chunk.getMinY(); y < chunk.getMinY() + chunk.getHeight(); y++) {
                    BlockState state = blockAt(x, y, z, room);
                    if (!state.isAir()) {
                        chunk.setBlockState(pos.set(x, y, z), state, 0);
                    }
                }
            }
        }

        // Runs after the terrain loop because setGeneratedPropIfAir only fills positions that are
        // still air.
        placeGeneratedCornerCobwebs(chunk);

        // All work is done synchronously, so the future is returned already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * The two layer checks come first and return early, so the stairwell and main-layer branches
     * below only handle y outside 57..62 in cells with a lower room and outside 69..74 in cells
     * with an upper room.
     */
    private static BlockState blockAt(int x, int y, int z, RoomKind room) {
        int cellX = cell(x);
        int cellZ = cell(z);
        boolean upperRoom = hasUpperRoom(cellX, cellZ);
        boolean lowerRoom = hasLowerRoom(cellX, cellZ);

        if (hasLowerRoom(cellX, cellZ) && y >= LOWER_FLOOR_Y && y <= LOWER_CEILING_Y) {
            return layerBlockAt(x, y, z, room, LOWER_FLOOR_Y, LOWER_CARPET_Y, LOWER_CEILING_Y);
        }
        if (hasUpperRoom(cellX, cellZ) && y >= UPPER_FLOOR_Y && y <= UPPER_CEILING_Y) {
            return layerBlockAt(x, y, z, room, UPPER_FLOOR_Y, UPPER_CARPET_Y, UPPER_CEILING_Y);
        }
        // Roof of the upper layer, one block above its ceiling.
        if (upperRoom && y == UPPER_CEILING_Y + 1) {
            return room.carpet().defaultBlockState();
        }
        // Opens the upper stairwell through the main carpet and ceiling. Combined with
        // layerBlockAt, a column at local (6,6) in such a cell reads floor at 63, air from 64 to
        // 73, ceiling at 74 and carpet at 75.
        if (isUpperStairwell(x, z) && upperRoom && y >= CARPET_Y && y <= UPPER_CARPET_Y + 2) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        // Opens the lower stairwell through the main floor and carpet (63..66 is the part this
        // branch reaches); layerBlockAt opens 61..62 beneath it.
        if (isLowerStairwell(x, z) && lowerRoom && y >= LOWER_CARPET_Y && y <= FLOOR_Y + 3) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        if (y == FLOOR_Y) {
            if (isLowerStairwell(x, z) && lowerRoom) {
                return CompatBlocks.AIR.defaultBlockState();
            }
            return room.floor().defaultBlockState();
        }
        if (y == CARPET_Y) {
            if (isLowerStairwell(x, z) && lowerRoom) {
                return CompatBlocks.AIR.defaultBlockState();
            }
            // isWall draws only each cell's west and north edges; the east and south edges come
            // from the neighbouring cells' local 0 column and row.
            if (isWall(x, z)) {
                return BackroomsBlocks.BACKROOMS_WALL.defaultBlockState();
            }
            return room.carpet().defaultBlockState();
        }
        // Wall rows 65..67; wallBlockAt swaps the middle row, 66, for an occasional decorated
        // block.
        if (y > CARPET_Y && y < CEILING_Y) {
            if (isWall(x, z)) {
                return wallBlockAt(x, y, z, room, CARPET_Y, CEILING_Y).defaultBlockState();
            }
            return CompatBlocks.AIR.defaultBlockState();
        }
        if (y == CEILING_Y) {
            if (isUpperStairwell(x, z) && upperRoom) {
                return CompatBlocks.AIR.defaultBlockState();
            }
            // Light strips replace the ceiling block; in POOLROOMS_HINT rooms the plain ceiling
            // block is itself the light block.
            return isLightStrip(x, z) ? BackroomsBlocks.BACKROOMS_CEILING_LIGHT.defaultBlockState() : room.ceiling().defaultBlockState();
        }
        // Roof over the main ceiling where there is no upper layer; the 3x3 upper-stairwell
        // footprint gets no roof block here in any cell, and the ceiling at 68 still closes it.
        if ((y == UPPER_FLOOR_Y) && !upperRoom && !isUpperStairwell(x, z)) {
            return room.carpet().defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * Shared by the lower and upper layers, and floorY tells which one is meant. Walls come from
     * isVerticalLayerWall, which has no door gaps, so these layers connect to the main layer only
     * through their stairwell.
     */
    private static BlockState layerBlockAt(int x, int y, int z, RoomKind room, int floorY, int carpetY, int ceilingY) {
        int cellX = cell(x);
        int cellZ = cell(z);
        // Upper stairwell columns lose this layer's floor and carpet (69..70), so the opening from
        // the main layer continues upward.
        if (floorY == UPPER_FLOOR_Y && isUpperStairwell(x, z) && hasUpperRoom(cellX, cellZ) && y <= UPPER_CARPET_Y) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        // Lower stairwell columns lose the top wall row and the ceiling (61..62), meeting the
        // main-layer opening at 63.
        if (floorY == LOWER_FLOOR_Y && isLowerStairwell(x, z) && hasLowerRoom(cellX, cellZ) && y >= LOWER_CEILING_Y - 1) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        if (y == floorY) {
            return room.floor().defaultBlockState();
        }
        if (y == carpetY) {
            return isVerticalLayerWall(x, z) ? BackroomsBlocks.BACKROOMS_WALL.defaultBlockState() : room.carpet().defaultBlockState();
        }
        // For the lower layer (carpet 58, ceiling 62) this covers 59..61, with the detail row at
        // 60.
        if (y > carpetY && y < ceilingY) {
            if (isVerticalLayerWall(x, z)) {
                return wallBlockAt(x, y, z, room, carpetY, ceilingY).defaultBlockState();
            }
            return CompatBlocks.AIR.defaultBlockState();
        }
        if (y == ceilingY) {
            return room.ceiling().defaultBlockState();
        }
        if (y == ceilingY + 1 && floorY == UPPER_FLOOR_Y) {
            return room.carpet().defaultBlockState();
        }
        return CompatBlocks.AIR.defaultBlockState();
    }

    /**
     * Wall plan for the extra layers: the full border on all four sides, which doubles with each
     * neighbour's border, plus an L-shaped inner wall with a gap in each arm.
     */
    private static boolean isVerticalLayerWall(int x, int z) {
        int localX = local(x);
        int localZ = local(z);
        if (localX == 0 || localX == 15 || localZ == 0 || localZ == 15) {
            return true;
        }
        // Stairwell footprints stay open, which also removes local (5..7, 11) from the z = 11 arm
        // under the lower stairwell.
        if (isUpperStairwell(x, z) || isLowerStairwell(x, z)) {
            return false;
        }
        // Arm along local x 4 from z 3 to 12, open at z 6..8.
        if (localX == 4 && localZ >= 3 && localZ <= 12) {
            return localZ < 6 || localZ > 8;
        }
        // Arm along local z 11 from x 4 to 12, open at x 7..9.
        if (localZ == 11 && localX >= 4 && localX <= 12) {
            return localX < 7 || localX > 9;
        }
        return false;
    }

    /**
     * Main-layer wall test. The west-edge door is keyed by the cell to the west (eastWest true),
     * and the north-edge door by the cell to the north, so each shared edge is decided only once.
     * At local (0,0) only the first branch runs, and isDoor(0) is false, so that corner is always
     * solid.
     */
    private static boolean isWall(int x, int z) {
        int localX = local(x);
        int localZ = local(z);
        if (localX == 0) {
            return !isDoor(localZ) || !hasDoor(cell(x) - 1, cell(z), true);
        }
        if (localZ == 0) {
            return !isDoor(localX) || !hasDoor(cell(x), cell(z) - 1, false);
        }
        // Inner walls come from a turn-wall layout and an optional corner closet; both read their
        // own salted hash of the same cell.
        return isInteriorTurnWall(cell(x), cell(z), localX, localZ) || isDeadEndClosetWall(cell(x), cell(z), localX, localZ);
    }

    private static boolean isDoor(int local) {
        return local >= DOOR_MIN && local <= DOOR_MAX;
    }

    private static boolean hasDoor(int cellX, int cellZ, boolean eastWest) {
        // The two salts keep a cell's east-west and north-south door rolls independent; about 82
        // of every 100 hash values open the gap.
        long value = mix(cellX, cellZ, eastWest ? 2738958700L : 3355524772L);
        return Math.floorMod(value, 100) < 82;
    }

    /**
     * About 28% of cells get no light. The rest get a six-block line at local x 8, z 5..10,
     * skipping any block that holds a main-layer wall.
     */
    private static boolean isLightStrip(int x, int z) {
        int localX = local(x);
        int localZ = local(z);
        long value = mix(cell(x), cell(z), 7640891576956012809L);
        if (Math.floorMod(value, 100) < 28) {
            return false;
        }
        return !isWall(x, z) && localX == 8 && localZ >= 5 && localZ <= 10;
    }

    private static Block wallDetailBlock(int x, int z) {
        // The salt includes the block's local position, so neighbouring wall blocks roll
        // separately.
        long value = mix(cell(x), cell(z), (long) local(x) * 31L + (long) local(z) * 57L + 5573589319906701683L);
        // Rolls 0..4 each pick one of five decorated walls (about 1% each), and 5..99 give the
        // plain wall.
        int roll = Math.floorMod(value, 100);
        if (roll < 1) {
            return BackroomsBlocks.BACKROOMS_WALL_ARROW1;
        }
        if (roll < 2) {
            return BackroomsBlocks.BACKROOMS_WALL_ARROW2;
        }
        if (roll < 3) {
            return BackroomsBlocks.BACKROOMS_WALL_SYMBOLS1;
        }
        if (roll < 4) {
            return BackroomsBlocks.BACKROOMS_WALL_SYMBOLS2;
        }
        if (roll < 5) {
            return BackroomsBlocks.BACKROOMS_WALL_SYMBOLS3;
        }
        return BackroomsBlocks.BACKROOMS_WALL;
    }

    private static Block wallBlockAt(int x, int y, int z, RoomKind room, int carpetY, int ceilingY) {
        // Middle wall row between carpet and ceiling. For the main layer it is 64 + (68 - 64) / 2
        // = 66; for the lower layer 60 and for the upper 72. The max keeps it above the carpet
        // when the gap is under 2.
        int middleY = carpetY + Math.max(1, (ceilingY - carpetY) / 2);
        if (y == middleY) {
            return wallDetailBlock(x, z);
        }
        return room.wall();
    }

    /**
     * Chooses one of six inner wall shapes per cell from a hash mod 6. Each shape is a straight or
     * L-shaped run with gaps for passing. For example, layout 0 is the column at local x 5 except
     * z 4..7, and layout 4 is x 8 from z 2 to 13, open at z 5 and 11. In the spawn cell the square
     * local 5..10, which contains SAFE_SPAWN's column, has no such wall.
     */
    private static boolean isInteriorTurnWall(int cellX, int cellZ, int localX, int localZ) {
        if (safeSpawnRoom(cellX, cellZ) && localX >= 5 && localX <= 10 && localZ >= 5 && localZ <= 10) {
            return false;
        }

        long value = mix(cellX, cellZ, 89984741348083L);
        int layout = Math.floorMod(value, 6);
        return switch (layout) {
            case 0 -> localX == 5 && (localZ < 4 || localZ > 7);
            case 1 -> localZ == 10 && (localX < 8 || localX > 11);
            case 2 -> (localX == 4 && localZ <= 10 && !isDoor(localZ)) || (localZ == 11 && localX >= 4 && localX <= 12 && localX != 8);
            case 3 -> (localX == 11 && localZ >= 4 && localZ <= 14 && localZ != 8) || (localZ == 5 && localX >= 3 && localX <= 11 && localX != 6);
            case 4 -> localX == 8 && localZ >= 2 && localZ <= 13 && localZ != 5 && localZ != 11;
            default -> localZ == 7 && localX >= 2 && localX <= 13 && localX != 4 && localX != 10;
        };
    }

    /**
     * About 42% of cells outside the spawn cell get a hollow 4x4 closet in one corner, chosen from
     * the bits above the low byte of the same hash. For corner 0 the box spans local 2..5 in x and
     * z, with its doorway at (3, 5). Corners 0 and 1 open on their maxZ side and corners 2 and 3
     * on their minZ side, so the doorway always faces the cell's middle.
     */
    private static boolean isDeadEndClosetWall(int cellX, int cellZ, int localX, int localZ) {
        if (safeSpawnRoom(cellX, cellZ)) {
            return false;
        }
        long value = mix(cellX, cellZ, -3335678366873096957L);
        if (Math.floorMod(value, 100) >= 42) {
            return false;
        }

        int corner = Math.floorMod(value >> 8, 4);
        int minX = corner == 0 || corner == 2 ? 2 : 11;
        int minZ = corner == 0 || corner == 1 ? 2 : 11;
        int maxX = minX + 3;
        int maxZ = minZ + 3;
        boolean inCloset = localX >= minX && localX <= maxX && localZ >= minZ && localZ <= maxZ;
        if (!inCloset) {
            return false;
        }

        boolean doorway = corner == 0 || corner == 1 ? localZ == maxZ && localX == minX + 1 : localZ == minZ && localX == minX + 2;
        return !doorway && (localX == minX || localX == maxX || localZ == minZ || localZ == maxZ);
    }

    private static boolean safeSpawnRoom(int cellX, int cellZ) {
        return cellX == 0 && cellZ == 0;
    }

    /**
     * Rolls about 22% of cells outside the spawn cell; the lower-layer roll below uses a separate
     * salt and about 18%.
     */
    private static boolean hasUpperRoom(int cellX, int cellZ) {
        if (safeSpawnRoom(cellX, cellZ)) {
            return false;
        }
        long value = mix(cellX, cellZ, 5700357409661599793L);
        return Math.floorMod(value, 100) < 22;
    }

    private static boolean hasLowerRoom(int cellX, int cellZ) {
        if (safeSpawnRoom(cellX, cellZ)) {
            return false;
        }
        long value = mix(cellX, cellZ, -7723592293110705685L);
        return Math.floorMod(value, 100) < 18;
    }

    /**
     * 3x3 footprint at local x 5..7, z 5..7, which is exactly the inside of the upper stair shaft.
     */
    private static boolean isUpperStairwell(int x, int z) {
        int localX = local(x);
        int localZ = local(z);
        return localX >= 5 && localX <= 7 && localZ >= 5 && localZ <= 7;
    }

    /**
     * 3x3 footprint at local x 5..7, z 9..11, just south of the upper one and matching the inside
     * of the lower stair shaft.
     */
    private static boolean isLowerStairwell(int x, int z) {
        int localX = local(x);
        int localZ = local(z);
        return localX >= 5 && localX <= 7 && localZ >= 9 && localZ <= 11;
    }

    /**
     * Decoration pass for one cell. Every roll reads a different bit window of one hash value.
     * Later placements overwrite earlier ones, so the stair shaft cuts through any closet or
     * cobweb in its footprint, while props are placed only where air remains.
     */
    private static void placePeculiarObjects(WorldGenLevel level, ChunkPos chunkPos) {
        // Runs only for chunks that start a cell; with 16-block cells that is every chunk.
        if (local(chunkPos.getMinBlockX()) != 0 || local(chunkPos.getMinBlockZ()) != 0) {
            return;
        }

        int cellX = cell(chunkPos.getMinBlockX());
        int cellZ = cell(chunkPos.getMinBlockZ());
        RoomKind room = roomKind(cellX, cellZ);
        long value = mix(cellX, cellZ, -6752110988234923001L);

        if (!safeSpawnRoom(cellX, cellZ) && Math.floorMod(value, 100) < 44) {
            placeStorageCloset(level, chunkPos, room, value);
        }
        if (!safeSpawnRoom(cellX, cellZ) && Math.floorMod(value >> 20, 100) < 28) {
            placeNowhereCloset(level, chunkPos, room, value);
        }
        placeCornerCobwebs(level, chunkPos, value);
        if (hasUpperRoom(cellX, cellZ) || hasLowerRoom(cellX, cellZ)) {
            placeStairShaft(level, chunkPos, room, hasUpperRoom(cellX, cellZ), hasLowerRoom(cellX, cellZ));
        }
        placeRoomProps(level, chunkPos, value);

        if (!room.hasChest()) {
            return;
        }

        // The chest goes at the cell centre, local (8, 8), on the carpet, for every room kind
        // except LEVEL_ZERO. Only a main-layer wall at that spot stops it; the block there is not
        // checked for air.
        BlockPos chestPos = new BlockPos(chunkPos.getMinBlockX() + 8, CARPET_Y + 1, chunkPos.getMinBlockZ() + 8);
        if (isWall(chestPos.getX(), chestPos.getZ())) {
            return;
        }

        level.setBlock(chestPos, CompatBlocks.CHEST.defaultBlockState(), 2);
        // The block entity is looked up after placement, and the chest is filled only if it is a
        // chest entity.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            fillChest(chest, cellX, cellZ, room);
        }
    }

    /**
     * Runs inside fillFromNoise and writes to the chunk directly, so it stays within this chunk;
     * the spawn cell gets none of these webs.
     */
    private static void placeGeneratedCornerCobwebs(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        int cellX = cell(pos.getMinBlockX());
        int cellZ = cell(pos.getMinBlockZ());
        if (safeSpawnRoom(cellX, cellZ)) {
            return;
        }

        // One set of corner webs under the main ceiling, and one under each extra layer's ceiling
        // when that layer exists.
        placeGeneratedCobwebCorners(chunk, pos, CEILING_Y);
        if (hasUpperRoom(cellX, cellZ)) {
            placeGeneratedCobwebCorners(chunk, pos, UPPER_CEILING_Y);
        }
        if (hasLowerRoom(cellX, cellZ)) {
            placeGeneratedCobwebCorners(chunk, pos, LOWER_CEILING_Y);
        }
    }

    /**
     * Corners at local offsets 1 and 14, just inside the border walls. Every position touched,
     * including the inward neighbours at 2 and 13, lies in local 1..14 and so inside the chunk.
     */
    private static void placeGeneratedCobwebCorners(ChunkAccess chunk, ChunkPos pos, int ceilingY) {
        placeGeneratedCobwebCorner(chunk, pos.getMinBlockX() + 1, pos.getMinBlockZ() + 1, ceilingY);
        placeGeneratedCobwebCorner(chunk, pos.getMinBlockX() + 14, pos.getMinBlockZ() + 1, ceilingY);
        placeGeneratedCobwebCorner(chunk, pos.getMinBlockX() + 1, pos.getMinBlockZ() + 14, ceilingY);
        placeGeneratedCobwebCorner(chunk, pos.getMinBlockX() + 14, pos.getMinBlockZ() + 14, ceilingY);
    }

    /**
     * Builds an L of webs: two stacked under the ceiling at the corner, plus one block toward the
     * cell's middle along x and one along z. For local x 1 the x-neighbour is local 2; for local x
     * 14 it is 13.
     */
    private static void placeGeneratedCobwebCorner(ChunkAccess chunk, int x, int z, int ceilingY) {
        setGeneratedPropIfAir(chunk, x, ceilingY - 1, z, CompatBlocks.COBWEB.defaultBlockState());
        setGeneratedPropIfAir(chunk, x, ceilingY - 2, z, CompatBlocks.COBWEB.defaultBlockState());
        setGeneratedPropIfAir(chunk, x + (local(x) <= 1 ? 1 : -1), ceilingY - 1, z, CompatBlocks.COBWEB.defaultBlockState());
        setGeneratedPropIfAir(chunk, x, ceilingY - 1, z + (local(z) <= 1 ? 1 : -1), CompatBlocks.COBWEB.defaultBlockState());
    }

    private static void setGeneratedPropIfAir(ChunkAccess chunk, int x, int y, int z, BlockState state) {
        BlockPos pos = new BlockPos(x, y, z);
        // Skips main-layer walls and any non-air block, so webs never replace terrain; the wall
        // test is the main-layer one even under the extra layers' ceilings.
        if (!isWall(x, z) && chunk.getBlockState(pos).isAir()) {
            chunk.setBlockState(pos, state, 0);
        }
    }

    /**
     * Hollow 4x4 box whose corner is at local 2..9 in x and z (value shifted by 4 and by 12), so
     * it reaches at most local 12. Example: floorMod(value >> 4, 8) = 3 puts the walls at local x
     * 5 and 8.
     */
    private static void placeStorageCloset(WorldGenLevel level, ChunkPos chunkPos, RoomKind room, long value) {
        int baseX = chunkPos.getMinBlockX() + 2 + Math.floorMod(value >> 4, 8);
        int baseZ = chunkPos.getMinBlockZ() + 2 + Math.floorMod(value >> 12, 8);
        for (int dx = 0; dx <= 3; dx++) {
            placeWallColumn(level, baseX + dx, baseZ, room);
            // dx 1 on the south side stays open as the doorway.
            if (dx != 1) {
                placeWallColumn(level, baseX + dx, baseZ + 3, room);
            }
        }
        for (int dz = 1; dz <= 2; dz++) {
            placeWallColumn(level, baseX, baseZ + dz, room);
            placeWallColumn(level, baseX + 3, baseZ + dz, room);
        }
        // The barrel stands on the carpet and the web hangs one block higher, both inside the 2x2
        // hollow.
        BlockPos barrel = new BlockPos(baseX + 2, CARPET_Y + 1, baseZ + 1);
        level.setBlock(barrel, CompatBlocks.BARREL.defaultBlockState(), 2);
        BlockPos cobweb = new BlockPos(baseX + 1, CARPET_Y + 2, baseZ + 2);
        level.setBlock(cobweb, CompatBlocks.COBWEB.defaultBlockState(), 2);
    }

    /**
     * Two-wide dead-end passage at local x 11..12, walled at x 10 and 13 and closed at z base + 4,
     * open to the north; base z is local 2..9. Bloodstained carpet marks its closed end.
     */
    private static void placeNowhereCloset(WorldGenLevel level, ChunkPos chunkPos, RoomKind room, long value) {
        int baseX = chunkPos.getMinBlockX() + 10;
        int baseZ = chunkPos.getMinBlockZ() + 2 + Math.floorMod(value >> 30, 8);
        for (int dz = 0; dz <= 4; dz++) {
            placeWallColumn(level, baseX, baseZ + dz, room);
            placeWallColumn(level, baseX + 3, baseZ + dz, room);
        }
        for (int dx = 0; dx <= 3; dx++) {
            placeWallColumn(level, baseX + dx, baseZ + 4, room);
        }
        setFloorAccent(level, baseX + 1, baseZ + 3, BackroomsBlocks.BACKROOMS_CARPET_BLOODSTAINED.defaultBlockState());
        setFloorAccent(level, baseX + 2, baseZ + 3, BackroomsBlocks.BACKROOMS_CARPET_BLOODSTAINED.defaultBlockState());
    }

    /**
     * Three rolls from higher bit windows of value: about 22% for a stop sign at local (2, 8),
     * about 34% for a table at (7, 7) with chairs at x 6 and 8, and about 18% for a bloodstained
     * carpet patch at (5, 11).
     */
    private static void placeRoomProps(WorldGenLevel level, ChunkPos chunkPos, long value) {
        if (Math.floorMod(value >> 36, 100) < 22) {
            setPropIfOpen(level, chunkPos.getMinBlockX() + 2, CARPET_Y + 1, chunkPos.getMinBlockZ() + 8, BackroomsBlocks.BACKROOMS_STOPSIGN.defaultBlockState());
        }
        if (Math.floorMod(value >> 40, 100) < 34) {
            int tableX = chunkPos.getMinBlockX() + 7;
            int tableZ = chunkPos.getMinBlockZ() + 7;
            setPropIfOpen(level, tableX, CARPET_Y + 1, tableZ, BackroomsBlocks.BACKROOMS_TABLE.defaultBlockState());
            setPropIfOpen(level, tableX - 1, CARPET_Y + 1, tableZ, BackroomsBlocks.BACKROOMS_CHAIR1.defaultBlockState());
            setPropIfOpen(level, tableX + 1, CARPET_Y + 1, tableZ, BackroomsBlocks.BACKROOMS_CHAIR2.defaultBlockState());
        }
        if (Math.floorMod(value >> 44, 100) < 18) {
            setFloorAccent(level, chunkPos.getMinBlockX() + 5, chunkPos.getMinBlockZ() + 11, BackroomsBlocks.BACKROOMS_CARPET_BLOODSTAINED.defaultBlockState());
        }
    }

    private static void setFloorAccent(WorldGenLevel level, int x, int z, BlockState state) {
        if (!isWall(x, z)) {
            // Replaces the carpet row itself at 64, not the block above it.
            level.setBlock(new BlockPos(x, CARPET_Y, z), state, 2);
        }
    }

    private static void setPropIfOpen(WorldGenLevel level, int x, int y, int z, BlockState state) {
        // Needs both no main-layer wall and air at the spot, so props never replace closets, shaft
        // blocks or other props placed earlier.
        if (!isWall(x, z) && level.getBlockState(new BlockPos(x, y, z)).isAir()) {
            level.setBlock(new BlockPos(x, y, z), state, 2);
        }
    }

    /**
     * Web corners at local offsets 2 and 13, one block further in than those from fillFromNoise.
     * Corner index i reads the bits from 8 * i upward. A roll below 38 of 100 places a web at 65,
     * and a second roll four bits higher, below 45, adds one at 66.
     */
    private static void placeCornerCobwebs(WorldGenLevel level, ChunkPos chunkPos, long value) {
        int[][] corners = {
                {2, 2},
                {13, 2},
                {2, 13},
                {13, 13}
        };

        for (int index = 0; index < corners.length; index++) {
            if (Math.floorMod(value >> (index * 8), 100) >= 38) {
                continue;
            }
            int x = chunkPos.getMinBlockX() + corners[index][0];
            int z = chunkPos.getMinBlockZ() + corners[index][1];
            BlockPos lowerCobweb = new BlockPos(x, CARPET_Y + 1, z);
            BlockPos upperCobweb = lowerCobweb.above();
            if (level.getBlockState(lowerCobweb).isAir()) {
                level.setBlock(lowerCobweb, CompatBlocks.COBWEB.defaultBlockState(), 2);
            }
            if (level.getBlockState(upperCobweb).isAir() && Math.floorMod(value >> ((index * 8) + 4), 100) < 45) {
                level.setBlock(upperCobweb, CompatBlocks.COBWEB.defaultBlockState(), 2);
            }
        }
    }

    /**
     * The upper shaft covers local 4..8 in x and z, and the lower one local 4..8 by 8..12, so when
     * both exist they share the wall row at local z 8.
     */
    private static void placeStairShaft(WorldGenLevel level, ChunkPos chunkPos, RoomKind room, boolean upper, boolean lower) {
        if (upper) {
            placeStairwellCorridor(level, chunkPos, room, 4, 4, true);
        }
        if (lower) {
            placeStairwellCorridor(level, chunkPos, room, 4, 8, false);
        }
    }

    /**
     * Builds a 5x5 walled shaft whose 3x3 inside matches the stairwell footprint that the terrain
     * already opened. The inside is cleared from 65 to 72 for the way up, or from 59 to 66 for the
     * way down. A door in the west wall at minZ + 2 leads in, and seven plank steps, each with two
     * blocks of headroom, link the floors.
     */
    private static void placeStairwellCorridor(WorldGenLevel level, ChunkPos chunkPos, RoomKind room, int localMinX, int localMinZ, boolean upper) {
        int minX = chunkPos.getMinBlockX() + localMinX;
        int minZ = chunkPos.getMinBlockZ() + localMinZ;
        int maxX = minX + 4;
        int maxZ = minZ + 4;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean outer = x == minX || x == maxX || z == minZ || z == maxZ;
                if (outer) {
                    placeWallColumn(level, x, z, room);
                } else {
                    clearVerticalColumn(level, x, z, upper ? CARPET_Y + 1 : LOWER_FLOOR_Y + 2, upper ? UPPER_CARPET_Y + 2 : FLOOR_Y + 3);
                }
            }
        }

        int doorX = minX;
        int doorZ = minZ + 2;
        placeStairDoorway(level, doorX, doorZ, room, Direction.EAST);

        if (upper) {
            // Six steps climb from 65 to 70 (UPPER_CARPET_Y) round the centre, after a landing at
            // 64 in offset (1,2) just inside the doorway. The offsets run (1,1), (2,1), (3,1),
            // (3,2), (3,3), (2,3), so each step has its own column and clearing headroom never
            // removes another step.
            int[] stepX = {1, 1, 2, 3, 3, 3, 2};
            int[] stepZ = {2, 1, 1, 1, 2, 3, 3};
            for (int step = 0; step <= 6; step++) {
                int x = minX + stepX[step];
                int z = minZ + stepZ[step];
                int y = CARPET_Y + step;
                level.setBlock(new BlockPos(x, y, z), CompatBlocks.BIRCH_PLANKS.defaultBlockState(), 2);
                clearVerticalColumn(level, x, z, y + 1, y + 2);
            }
            // Fills the centre column at upper carpet height, which layerBlockAt left open, as the
            // top landing.
            level.setBlock(new BlockPos(minX + 2, UPPER_CARPET_Y, minZ + 2), room.carpet().defaultBlockState(), 2);
        } else {
            // Descends from 64 to 58, the lower carpet height. Traced through the formulas, steps
            // 0..6 sit at offsets (1,1), (1,2), (2,3), (2,1), (3,2), (3,3), (3,1). All are
            // distinct, so clearing headroom never removes a step.
            for (int step = 0; step <= 6; step++) {
                int x = minX + 1 + Math.min(step / 2, 2);
                int z = minZ + 1 + Math.floorMod(step, 3);
                int y = CARPET_Y - step;
                level.setBlock(new BlockPos(x, y, z), CompatBlocks.DARK_OAK_PLANKS.defaultBlockState(), 2);
                clearVerticalColumn(level, x, z, y + 1, y + 2);
            }
            // Bottom landing in the centre column, which no step uses.
            level.setBlock(new BlockPos(minX + 2, LOWER_CARPET_Y, minZ + 2), room.carpet().defaultBlockState(), 2);
        }
    }

    private static void clearVerticalColumn(WorldGenLevel level, int x, int z, int minY, int maxY) {
        // Both bounds are inclusive.
        for (int y = minY; y <= maxY; y++) {
            level.setBlock(new BlockPos(x, y, z), CompatBlocks.AIR.defaultBlockState(), 2);
        }
    }

    /**
     * Rebuilds the wall columns on both sides, caps the opening with a wall block at 67, and
     * places a two-block oak door at 65..66 whose halves share the same facing.
     */
    private static void placeStairDoorway(WorldGenLevel level, int x, int z, RoomKind room, Direction facing) {
        placeWallColumn(level, x, z - 1, room);
        placeWallColumn(level, x, z + 1, room);
        level.setBlock(new BlockPos(x, CEILING_Y - 1, z), BackroomsBlocks.BACKROOMS_WALL.defaultBlockState(), 2);
        // Clears the doorway first, so the door halves are not placed into wall blocks that the
        // corridor's outer ring just wrote.
        for (int y = CARPET_Y + 1; y <= CARPET_Y + 2; y++) {
            level.setBlock(new BlockPos(x, y, z), CompatBlocks.AIR.defaultBlockState(), 2);
        }
        level.setBlock(new BlockPos(x, CARPET_Y + 1, z), CompatBlocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 2);
        level.setBlock(new BlockPos(x, CARPET_Y + 2, z), CompatBlocks.OAK_DOOR.defaultBlockState()
                .setValue(DoorBlock.FACING, facing)
                .setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 2);
    }

    /**
     * Writes a main-layer wall from the carpet row 64 up to 67 at any position. It uses the same
     * plain base and middle-row detail roll as blockAt, so closet and shaft walls match terrain
     * walls.
     */
    private static void placeWallColumn(WorldGenLevel level, int x, int z, RoomKind room) {
        for (int y = CARPET_Y; y < CEILING_Y; y++) {
            BlockState state = y == CARPET_Y ? BackroomsBlocks.BACKROOMS_WALL.defaultBlockState() : wallBlockAt(x, y, z, room, CARPET_Y, CEILING_Y).defaultBlockState();
            level.setBlock(new BlockPos(x, y, z), state, 2);
        }
    }

    /**
     * Fills fixed slots from one per-cell hash: paper 1..3 in slot 0, bread 1..4 in slot 4,
     * torches 4..12 in slot 8, a kind-specific item in slot 13, and a name tag in slot 22 when
     * value mod 11 is 0. Since LEVEL_ZERO rooms have no chest, only TRANSITION reaches the final
     * else.
     */
    private static void fillChest(ChestBlockEntity chest, int cellX, int cellZ, RoomKind room) {
        long value = mix(cellX, cellZ, -7046029254386353131L);
        chest.setItem(0, new ItemStack(CompatItems.PAPER, 1 + Math.floorMod(value, 3)));
        chest.setItem(4, new ItemStack(CompatItems.BREAD, 1 + Math.floorMod(value >> 8, 4)));
        chest.setItem(8, new ItemStack(CompatItems.TORCH, 4 + Math.floorMod(value >> 16, 9)));
        if (room == RoomKind.STORAGE) {
            chest.setItem(13, new ItemStack(CompatItems.IRON_INGOT, 1 + Math.floorMod(value >> 24, 3)));
        } else if (room == RoomKind.MAINTENANCE) {
            chest.setItem(13, new ItemStack(CompatItems.REDSTONE, 2 + Math.floorMod(value >> 24, 6)));
        } else if (room == RoomKind.POOLROOMS_HINT) {
            chest.setItem(13, new ItemStack(CompatItems.PRISMARINE_SHARD, 1 + Math.floorMod(value >> 24, 4)));
        } else {
            chest.setItem(13, new ItemStack(CompatItems.CLOCK, 1));
        }
        if (Math.floorMod(value, 11) == 0) {
            chest.setItem(22, new ItemStack(CompatItems.NAME_TAG, 1));
        }
        // Marks the block entity as changed so that the inserted items are saved.
        chest.setChanged();
    }

    /**
     * Rolls 0..999: 0..17 give POOLROOMS_HINT (1.8%), 18..49 MAINTENANCE, 50..94 STORAGE, 95..124
     * TRANSITION, and 125..999 LEVEL_ZERO (87.5%).
     */
    private static RoomKind roomKind(int cellX, int cellZ) {
        long value = mix(cellX, cellZ, 7146057691288625177L);
        int roll = Math.floorMod(value, 1000);
        if (roll < 18) {
            return RoomKind.POOLROOMS_HINT;
        }
        if (roll < 50) {
            return RoomKind.MAINTENANCE;
        }
        if (roll < 95) {
            return RoomKind.STORAGE;
        }
        if (roll < 125) {
            return RoomKind.TRANSITION;
        }
        return RoomKind.LEVEL_ZERO;
    }

    /**
     * Floor division keeps negative coordinates consistent: x = -1 is in cell -1 at local 15
     * rather than in cell 0.
     */
    private static int cell(int coordinate) {
        return Math.floorDiv(coordinate, CELL_SIZE);
    }

    private static int local(int coordinate) {
        return Math.floorMod(coordinate, CELL_SIZE);
    }

    // Deterministic 64-bit hash of a cell position and a salt.
    private static long mix(long x, long z, long salt) {
        // Position and salt are combined linearly, then shift-xor and multiply rounds spread every
        // input bit into the low bits that floorMod reads. The result can be negative, which is
        // why callers use floorMod rather than %.
        long value = x * 341873128712L + z * 132897987541L + salt;
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        return value ^ (value >>> 33);
    }

    @Override
    public int getSeaLevel() {
        // Reports the main floor height as sea level.
        return FLOOR_Y;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Returns the same value for every column, whatever the heightmap type or extra layers:
        // the first air block above the main carpet (65).
        return CARPET_Y + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        // Rebuilds the column through blockAt, including air, so queries agree with the terrain
        // from fillFromNoise; cobwebs and decorations are not included.
        RoomKind room = roomKind(cell(x), cell(z));
        BlockState[] states = new BlockState[height.getHeight()];
        for (int i = 0; i < states.length; i++) {
            states[i] = blockAt(x, height.getMinY() + i, z, room);
        }
        return new NoiseColumn(height.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
        info.add("Skyblock Eerie Backrooms: Level 0 procedural rooms");
    }

    /**
     * Block palette for each room kind. Every kind uses the same wall block, and hasChest is false
     * only for LEVEL_ZERO.
     */
    private enum RoomKind {
        LEVEL_ZERO(BackroomsBlocks.BACKROOMS_WALL, CompatBlocks.BIRCH_PLANKS, BackroomsBlocks.BACKROOMS_CARPET, BackroomsBlocks.BACKROOMS_WALL, false),
        STORAGE(BackroomsBlocks.BACKROOMS_WALL, CompatBlocks.BIRCH_PLANKS, BackroomsBlocks.BACKROOMS_CARPET, BackroomsBlocks.BACKROOMS_WALL, true),
        MAINTENANCE(BackroomsBlocks.BACKROOMS_WALL, CompatBlocks.SMOOTH_STONE, BackroomsBlocks.BACKROOMS_CARPET, BackroomsBlocks.BACKROOMS_WALL, true),
        POOLROOMS_HINT(BackroomsBlocks.BACKROOMS_WALL, CompatBlocks.PRISMARINE, BackroomsBlocks.BACKROOMS_CARPET, BackroomsBlocks.BACKROOMS_CEILING_LIGHT, true),
        TRANSITION(BackroomsBlocks.BACKROOMS_WALL, CompatBlocks.DEEPSLATE_TILES, BackroomsBlocks.BACKROOMS_CARPET_BLOODSTAINED, BackroomsBlocks.BACKROOMS_WALL, true);

        private final Block wall;
        private final Block floor;
        private final Block carpet;
        private final Block ceiling;
        private final boolean hasChest;

        RoomKind(Block wall, Block floor, Block carpet, Block ceiling, boolean hasChest) {
            this.wall = wall;
            this.floor = floor;
            this.carpet = carpet;
            this.ceiling = ceiling;
            this.hasChest = hasChest;
        }

        private Block wall() {
            return wall;
        }

        private Block floor() {
            return floor;
        }

        private Block carpet() {
            return carpet;
        }

        private Block ceiling() {
            return ceiling;
        }

        private boolean hasChest() {
            return hasChest;
        }
    }
}
