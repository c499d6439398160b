/*
 * Builds a list of block placements for a skyblock starter island, then writes it into a level
 * once per world. plan turns Settings into an IslandPlan: grass-topped dirt columns over a
 * footprint set by the shape, a tree east of the origin, a chest west of it, optional stone and
 * coal ore, and a checked spawn point. initializeIfNeeded runs place only when a saved flag is
 * unset and the spawn column is air in a void or plains biome, and it sets the flag after placing.
 * placePlayerOnIslandIfNeeded later rebuilds the plan from the template only to read its spawn
 * point.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

public final class SkyblockIslandGenerator {
    /**
     * Y of the grass surface. The two dirt layers sit at 62 and 63, and the trunk base, chest and
     * spawn feet are at 65.
     */
    public static final int START_Y = 64;
    /**
     * Block.UPDATE_ALL notifies neighbours and sends the change to clients, so connected players
     * see the island at once.
     */
    private static final int UPDATE_FLAGS = Block.UPDATE_ALL;

    private SkyblockIslandGenerator() {
    }

    public static IslandPlan plan(Settings settings) {
        // Radius is clamped to at least 2, so a zero or negative setting still gives a 5x5 square
        // or a round island reaching ±2 on each axis.
        int radius = Math.max(2, settings.radius());
        // The L footprint reaches x=-3 and z=-4 whatever the radius, so the scan square must
        // extend at least 4 each way or those cells would be skipped. For example, radius 2 scans
        // -4..4 here.
        int scanRadius = settings.shape() == WorldTemplate.SkyblockIslandShape.CLASSIC_L ? Math.max(radius, 4) : radius;
        BlockPos origin = new BlockPos(0, START_Y, 0);
        List<BlockPlacement> placements = new ArrayList<>();

        for (int x = -scanRadius; x <= scanRadius; x++) {
            for (int z = -scanRadius; z <= scanRadius; z++) {
                if (!isIslandFootprint(settings.shape(), radius, x, z)) {
                    continue;
                }
                // Each footprint column gets dirt at 62 and 63 and grass at 64, in that order.
                placements.add(new BlockPlacement(new BlockPos(x, START_Y - 2, z), CompatBlocks.DIRT.defaultBlockState()));
                placements.add(new BlockPlacement(new BlockPos(x, START_Y - 1, z), CompatBlocks.DIRT.defaultBlockState()));
                placements.add(new BlockPlacement(new BlockPos(x, START_Y, z), CompatBlocks.GRASS_BLOCK.defaultBlockState()));
            }
        }
        Block treeLog = block(settings.treeType().logBlock());
        Block treeLeaves = block(settings.treeType().leavesBlock());
        // The trunk base (2, 65, 0) stands over a grass block in every shape, since every
        // footprint includes column (2, 0) once the radius is at least 2.
        BlockPos trunkBase = origin.offset(2, 1, 0);
        addVanillaLikeTree(placements, trunkBase, treeLog.defaultBlockState(), treeLeaves.defaultBlockState());
        BlockPos chestPos = chestPos(origin, settings.shape());
        placements.add(new BlockPlacement(chestPos, chestState(settings.shape())));
        if (settings.resourceIslands()) {
            // Resource blocks sit radius+4 east of the origin: stone at 63 with coal ore on top.
            // For CLASSIC_L this uses the clamped radius, not the scan radius, so radius 2 puts
            // them at x=6.
            placements.add(new BlockPlacement(origin.offset(radius + 4, -1, 0), CompatBlocks.STONE.defaultBlockState()));
            placements.add(new BlockPlacement(origin.offset(radius + 4, 0, 0), CompatBlocks.COAL_ORE.defaultBlockState()));
        }

        // Spawn is computed last because safeSpawnPos inspects the finished placement list, tree
        // and chest included.
        return new IslandPlan(
                safeSpawnPos(origin, settings, placements),
                chestPos,
                placements,
                starterChest(settings)
        );
    }

    /**
     * SQUARE accepts every cell of the scan square. CLASSIC_L is a fixed 27-column L, a 6x3 bar
     * over x -3..2 and z -1..1 plus a 3x3 block over x -3..-1 and z -4..-2, and it ignores the
     * radius. ROUND keeps cells within Euclidean distance radius: radius 3 accepts (2,2) because 8
     * <= 9 but rejects (3,1) because 10 > 9.
     */
    private static boolean isIslandFootprint(WorldTemplate.SkyblockIslandShape shape, int radius, int x, int z) {
        return switch (shape) {
            case SQUARE -> true;
            case CLASSIC_L -> (x >= -3 && x <= 2 && z >= -1 && z <= 1)
                    || (x >= -3 && x <= -1 && z >= -4 && z <= -2);
            case ROUND -> x * x + z * z <= radius * radius;
        };
    }

    private static BlockPos chestPos(BlockPos origin, WorldTemplate.SkyblockIslandShape shape) {
        // In the L the chest sits on the short arm at (-2, 65, -4) and faces south toward the main
        // bar. Other shapes use (-2, 65, 0) with the default facing.
        if (shape == WorldTemplate.SkyblockIslandShape.CLASSIC_L) {
            return origin.offset(-2, 1, -4);
        }
        return origin.offset(-2, 1, 0);
    }

    private static BlockState chestState(WorldTemplate.SkyblockIslandShape shape) {
        if (shape == WorldTemplate.SkyblockIslandShape.CLASSIC_L) {
            return CompatBlocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH);
        }
        return CompatBlocks.CHEST.defaultBlockState();
    }

    /**
     * The requested offset is used only when the plan puts grass directly below it and no log or
     * chest at its feet. Otherwise it falls back to a column that has grass in every shape and holds
     * neither trunk nor chest.
     */
    private static BlockPos safeSpawnPos(BlockPos origin, Settings settings, List<BlockPlacement> placements) {
        BlockPos requested = origin.offset(settings.spawnOffsetX(), 1, settings.spawnOffsetZ());
        // Checks the placement list, not the world, so the answer depends only on the settings.
        // For example, offset (2, 0) has grass below but lands on the trunk base, so it is
        // rejected.
        boolean standingOnGrass = placements.stream().anyMatch(placement -> placement.pos().equals(requested.below())
                && placement.state().is(CompatBlocks.GRASS_BLOCK));
        // Only the configured log and the chest are tested at feet height. Leaves start at y 68,
        // above any requested spawn at 65.
        boolean insideTree = placements.stream().anyMatch(placement -> placement.pos().equals(requested)
                && (placement.state().is(block(settings.treeType().logBlock()))
                        || placement.state().is(CompatBlocks.CHEST)));
        if (standingOnGrass && !insideTree) {
            return requested;
        }
        if (settings.shape() == WorldTemplate.SkyblockIslandShape.CLASSIC_L) {
            // (-2, 65, -1) lies on the L's main bar, clear of the trunk column at x=2 and the
            // chest column at z=-4.
            return origin.offset(-2, 1, -1);
        }
        return origin.above();
    }

    public static boolean shouldInitialize(ServerLevel level) {
        BlockPos spawn = new BlockPos(0, START_Y, 0);
        // A biome without a registry key becomes minecraft:unknown, which matches neither accepted
        // biome.
        Identifier biome = level.getBiome(spawn)
                .unwrapKey()
                .map(key -> key.identifier())
                .orElse(Identifier.parse("minecraft:unknown"));
        // Both (0, 64, 0) and (0, 63, 0) must be air, so a world that already has terrain at the
        // origin is left untouched.
        return (Identifier.parse("minecraft:the_void").equals(biome)
                || Identifier.parse("minecraft:plains").equals(biome))
                && level.getBlockState(new BlockPos(0, START_Y, 0)).isAir()
                && level.getBlockState(new BlockPos(0, START_Y - 1, 0)).isAir();
    }

    public static void initializeIfNeeded(ServerLevel level, Settings settings) {
        // computeIfAbsent creates a state with the flag false the first time this level's storage
        // is asked.
        SkyblockWorldState state = level.getDataStorage().computeIfAbsent(SkyblockWorldState.TYPE);
        if (state.starterIslandPlaced() || !shouldInitialize(level)) {
            return;
        }
        IslandPlan plan = plan(settings);
        place(level, plan);
        // The flag is set only after all blocks and chest contents have been written.
        state.markStarterIslandPlaced();
    }

    public static void place(ServerLevel level, IslandPlan plan) {
        for (BlockPlacement placement : plan.placements()) {
            // Blocks are set in list order, so a later placement at the same position replaces an
            // earlier one.
            level.setBlock(placement.pos(), placement.state(), UPDATE_FLAGS);
        }
        // The chest block entity exists only once the chest block above has been set. Slot i
        // receives the i-th starter item.
        if (level.getBlockEntity(plan.chestPos()) instanceof ChestBlockEntity chest) {
            for (int slot = 0; slot < plan.chestItems().size(); slot++) {
                StarterItem item = plan.chestItems().get(slot);
                chest.setItem(slot, new ItemStack(item.item(), item.count()));
            }
            // setChanged marks the chest so its new contents are saved.
            chest.setChanged();
        }
        // World spawn moves to the planned spawn in the overworld, with yaw and pitch 0.
        level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, plan.spawnPos(), 0.0F, 0.0F));
    }

    public static void placePlayerOnIslandIfNeeded(ServerPlayer player, WorldTemplate template) {
        ServerLevel level = player.level();
        SkyblockWorldState state = level.getDataStorage().computeIfAbsent(SkyblockWorldState.TYPE);
        // Players are moved only after the starter island exists.
        if (!state.starterIslandPlaced()) {
            return;
        }
        // The spawn point is recomputed from the template's default settings, not read from saved
        // state.
        IslandPlan plan = plan(defaultSettings(template));
        BlockPos target = plan.spawnPos();
        BlockPos playerPos = player.blockPosition();
        // Only players within 8 blocks of the origin on both axes count, which is a 17x17 square
        // around the island.
        boolean nearStarterIsland = Math.abs(playerPos.getX()) <= 8 && Math.abs(playerPos.getZ()) <= 8;
        // Feet inside the tree's log or leaves, or anything but grass underneath, is unsafe. For
        // example, a player at (3, 72, 0) stands on the leaf at (3, 71, 0), not on grass, and is
        // moved.
        boolean unsafeFeet = level.getBlockState(playerPos).is(block(template.treeType().logBlock()))
                || level.getBlockState(playerPos).is(block(template.treeType().leavesBlock()))
                || !level.getBlockState(playerPos.below()).is(CompatBlocks.GRASS_BLOCK);
        if (nearStarterIsland && unsafeFeet) {
            // Adding 0.5 to x and z centres the player on the block column.
            player.teleportTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
        }
    }

    public static Settings defaultSettings(WorldTemplate template) {
        return new Settings(
                template.starterIslandRadius(),
                template.treeType(),
                template.starterBiome(),
                template.starterChestProfile(),
                template.skyblockIslandShape(),
                template.skyblockSpawnOffsetX(),
                template.skyblockSpawnOffsetZ(),
                template.skyblockResourceIslands(),
                template.structuresFeatures()
        );
    }

    /**
     * Returns the same three single items whatever the settings. Their order fixes chest slots 0
     * to 2.
     */
    private static List<StarterItem> starterChest(Settings settings) {
        return List.of(
                new StarterItem(CompatItems.WHEAT_SEEDS, 1),
                new StarterItem(CompatItems.WATER_BUCKET, 1),
                new StarterItem(CompatItems.LAVA_BUCKET, 1)
        );
    }

    /**
     * With the default base, logs fill y 65..69. Two 5x5 leaf layers at base+3 and base+4 lose
     * their corners and the trunk cell, giving 20 leaves each. A full 3x3 cap at base+5 covers the
     * trunk top, and a corner-cut 3x3 at base+6 forms a plus of 5.
     */
    private static void addVanillaLikeTree(List<BlockPlacement> placements, BlockPos trunkBase, BlockState log, BlockState leaves) {
        for (int y = 0; y < 5; y++) {
            placements.add(new BlockPlacement(trunkBase.above(y), log));
        }
        addLeafLayer(placements, trunkBase.above(3), leaves, 2, true, true);
        addLeafLayer(placements, trunkBase.above(4), leaves, 2, true, true);
        addLeafLayer(placements, trunkBase.above(5), leaves, 1, false, false);
        addLeafLayer(placements, trunkBase.above(6), leaves, 1, true, false);
    }

    private static void addLeafLayer(List<BlockPlacement> placements, BlockPos center, BlockState leaves, int radius, boolean trimCorners, boolean skipTrunk) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Skipping the centre keeps the log there, since a later leaf placement at the
                // same position would replace it when placed.
                if (skipTrunk && x == 0 && z == 0) {
                    continue;
                }
                // The four corners are the cells where |x| and |z| both equal the radius. With
                // radius 2 this drops (±2, ±2).
                if (trimCorners && Math.abs(x) == radius && Math.abs(z) == radius) {
                    continue;
                }
                placements.add(new BlockPlacement(center.offset(x, 0, z), leaves));
            }
        }
    }

    /**
     * Maps a log or leaves id to a block. Any id not listed, minecraft:oak_log included, falls to
     * the default and yields OAK_LOG.
     */
    private static Block block(Identifier id) {
        return switch (id.toString()) {
            case "minecraft:birch_log" -> CompatBlocks.BIRCH_LOG;
            case "minecraft:spruce_log" -> CompatBlocks.SPRUCE_LOG;
            case "minecraft:jungle_log" -> CompatBlocks.JUNGLE_LOG;
            case "minecraft:acacia_log" -> CompatBlocks.ACACIA_LOG;
            case "minecraft:dark_oak_log" -> CompatBlocks.DARK_OAK_LOG;
            case "minecraft:cherry_log" -> CompatBlocks.CHERRY_LOG;
            case "minecraft:mangrove_log" -> CompatBlocks.MANGROVE_LOG;
            case "minecraft:birch_leaves" -> CompatBlocks.BIRCH_LEAVES;
            case "minecraft:spruce_leaves" -> CompatBlocks.SPRUCE_LEAVES;
            case "minecraft:jungle_leaves" -> CompatBlocks.JUNGLE_LEAVES;
            case "minecraft:acacia_leaves" -> CompatBlocks.ACACIA_LEAVES;
            case "minecraft:dark_oak_leaves" -> CompatBlocks.DARK_OAK_LEAVES;
            case "minecraft:cherry_leaves" -> CompatBlocks.CHERRY_LEAVES;
            case "minecraft:mangrove_leaves" -> CompatBlocks.MANGROVE_LEAVES;
            case "minecraft:oak_leaves" -> CompatBlocks.OAK_LEAVES;
            default -> CompatBlocks.OAK_LOG;
        };
    }

    private static Item item(Identifier id) {
        return switch (id.toString()) {
            case "minecraft:birch_sapling" -> CompatItems.BIRCH_SAPLING;
            case "minecraft:spruce_sapling" -> CompatItems.SPRUCE_SAPLING;
            case "minecraft:jungle_sapling" -> CompatItems.JUNGLE_SAPLING;
            case "minecraft:acacia_sapling" -> CompatItems.ACACIA_SAPLING;
            case "minecraft:dark_oak_sapling" -> CompatItems.DARK_OAK_SAPLING;
            case "minecraft:cherry_sapling" -> CompatItems.CHERRY_SAPLING;
            case "minecraft:mangrove_propagule" -> CompatItems.MANGROVE_PROPAGULE;
            default -> CompatItems.OAK_SAPLING;
        };
    }

    public record Settings(
            int radius,
            WorldTemplate.TreeType treeType,
            Identifier starterBiome,
            WorldTemplate.StarterChestProfile chestProfile,
            WorldTemplate.SkyblockIslandShape shape,
            int spawnOffsetX,
            int spawnOffsetZ,
            boolean resourceIslands,
            boolean structuresFeatures
    ) {
    }

    public record BlockPlacement(BlockPos pos, BlockState state) {
    }

    public record StarterItem(Item item, int count) {
    }

    public record IslandPlan(
            BlockPos spawnPos,
            BlockPos chestPos,
            List<BlockPlacement> placements,
            List<StarterItem> chestItems
    ) {
        /**
         * Stores unmodifiable copies of both lists, so later changes to the caller's lists don't
         * reach the plan. List.copyOf throws on null elements.
         */
        public IslandPlan {
            placements = List.copyOf(placements);
            chestItems = List.copyOf(chestItems);
        }
    }
}
