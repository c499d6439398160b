/*
 * Turns a WorldTemplate into a fixed survival-island layout and writes it into a ServerLevel.
 * SurvivalIslandTerrain supplies the shape, heights, surface roles and biome regions. This class
 * turns each column into role-tagged BlockPlacements, adds caves, secondary islands, trees, ores,
 * a chest and vegetation, and picks mobs and a spawn point. The usual path is initializeIfNeeded,
 * then islandPlan, then place; place writes the list in order, so later placements overwrite
 * earlier ones at the same position. Every random-looking choice comes from hashing coordinates
 * with the template's chunk salt or fixed salts, so the same template always gives the same plan.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public final class SurvivalIslandGenerator {
    /**
     * Height of the probe position in naturalSpawnPos; only its x and z affect the result there,
     * because the returned y comes from the heightmap.
     */
    public static final int START_Y = 87;
    /**
     * Taken from the ocean base so the terrain heights and the probe in shouldInitialize use the
     * same sea level.
     */
    public static final int SEA_LEVEL = SurvivalIslandOceanBase.SEA_LEVEL;
    /**
     * Minecraft's block-update flags: 1 notifies neighbours and 2 sends the change to clients, so
     * 3 does both for every placed block.
     */
    private static final int UPDATE_FLAGS = 3;

    private SurvivalIslandGenerator() {
    }

    /**
     * Builds the summary plan for this mode from template values, plus a list of marker strings
     * that record the main choices, such as "size:medium", "resources:2" or "village_attempt".
     */
    public static TemplateWorldgenApplier.AppliedWorldgenPlan plan(WorldTemplate template) {
        List<String> markers = new ArrayList<>();
        markers.add("spawn");
        markers.add("survival_island");
        markers.add("size:" + template.survivalIslandSize().name().toLowerCase(Locale.ROOT));
        // The resource count follows the island size (1, 2 or 4), the same counts addStarterTrees
        // uses as its tree target.
        markers.add("resources:" + resourceCount(template));
        markers.add("coast_biomes:" + template.biomeSelection().selectedCount());
        markers.add(template.survivalIslandVillage() ? "village_attempt" : "village_disabled");
        // The mode is fixed to SURVIVAL_ISLAND, and the literal false, 0, 0 and false arguments do
        // not depend on the template.
        return new TemplateWorldgenApplier.AppliedWorldgenPlan(
                TemplateWorldgenApplier.GenerationMode.SURVIVAL_ISLAND,
                false,
                template.voidNether(),
                template.voidEnd(),
                template.starterIslandRadius(),
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                template.skyblockIslandShape(),
                0,
                0,
                false,
                template.survivalIslandVillage(),
                template.biomeSelection().weightedBiomes(),
                markers
        );
    }

    /**
     * Assembles the full block-level plan. The order of the steps below matters because place
     * applies the placements in list order.
     */
    public static IslandPlan islandPlan(WorldTemplate template) {
        int radius = template.survivalIslandSize().radius();
        // The chunk salt seeds every terrain-height and feature hash below, so two templates with
        // the same salt and settings produce identical islands.
        long salt = template.chunkSalt();
        List<BlockPlacement> placements = new ArrayList<>();
        // Never empty: selectedIslandBiomes falls back to the starter biome, so getFirst and the
        // modulo indexing further down have at least one entry.
        List<Identifier> selectedBiomes = selectedIslandBiomes(template);
        Identifier beachBiome = Identifier.parse("minecraft:beach");
        Identifier oceanBiome = Identifier.parse("minecraft:ocean");

        // The main island is centred on the world origin, so its local coordinates are also world
        // coordinates.
        addIslandPlacements(placements, BlockPos.ZERO, radius, salt, selectedBiomes, beachBiome, oceanBiome);
        // Added after the terrain so the CAVE_AIR entries overwrite the stone written at the same
        // positions when the plan is placed.
        addCavePockets(placements, radius, salt, selectedBiomes.getFirst());
        List<SecondaryIsland> secondaryIslands = secondaryIslands(template, radius, selectedBiomes);
        for (SecondaryIsland island : secondaryIslands) {
            // Each secondary island reuses the same terrain functions in its own local
            // coordinates, with only one biome and its smaller radius.
            addIslandPlacements(placements, island.center(), island.radius(), salt, List.of(island.biome()), beachBiome, oceanBiome);
        }
        addResourcePlacements(placements, template, radius, salt, selectedBiomes);
        // Runs last so occupiedFeaturePositions can see the trees, ores and chest already in the
        // list and vegetation does not land on their exact positions.
        addSurfaceDetails(placements, template, radius, salt, selectedBiomes);

        // naturalTerrain is always true for this generator; the village fields are empty Optionals
        // when the template disables the village.
        return new IslandPlan(
                safeSpawnPos(radius, salt),
                template.survivalIslandVillage(),
                true,
                placements,
                secondaryIslands,
                mobSpawns(template, radius, salt, selectedBiomes),
                villageArea(template, radius, salt),
                villageTemplate(template)
        );
    }

    /**
     * Stamps the island once per world and template signature. A world already marked with the
     * same signature is left untouched, and a different signature causes a fresh stamp over the
     * existing blocks.
     */
    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        // The saved state is fetched, or created, before the template check, so it exists even for
        // templates that return early.
        SurvivalIslandWorldState state = level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE);
        if (!"survival_island".equals(template.id())) {
            return;
        }
        // Only the id, seed and size go into the signature, so changing other template settings
        // alone does not trigger a new stamp.
        if (state.islandPlaced() && templateSignature(template).equals(state.templateSignature())) {
            return;
        }
        IslandPlan plan = islandPlan(template);
        place(level, plan);
        // Marked only after place returns; if placing throws, the world stays unmarked and the
        // next call tries again.
        state.markIslandPlaced(templateSignature(template));
    }

    /**
     * Treats the world as needing the island when the block at the origin at sea level is water or
     * air, meaning nothing solid has been stamped there yet.
     */
    public static boolean shouldInitialize(ServerLevel level) {
        BlockPos spawn = new BlockPos(0, SEA_LEVEL, 0);
        return level.getBlockState(spawn).is(CompatBlocks.WATER) || level.getBlockState(spawn).isAir();
    }

    /**
     * Writes every placement with full update flags, then spawns the mobs and sets the world
     * respawn point. Mobs come after the blocks so they spawn onto the finished surface.
     */
    public static void place(ServerLevel level, IslandPlan plan) {
        for (BlockPlacement placement : plan.placements()) {
            // Placements are written in list order; a later entry at the same position replaces an
            // earlier one.
            level.setBlock(placement.pos(), blockFor(placement), UPDATE_FLAGS);
        }
        spawnMobs(level, plan.mobSpawns());
        // The respawn point is in the overworld at the plan's spawn position, with yaw and pitch
        // both 0.
        level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, plan.spawnPos(), 0.0F, 0.0F));
    }

    /**
     * Reads the live world instead of the plan: it returns the heightmap height at x 0, z 0, which
     * is the first position above the highest motion-blocking non-leaf block in that column.
     */
    public static BlockPos naturalSpawnPos(ServerLevel level, WorldTemplate template) {
        BlockPos target = new BlockPos(0, START_Y, 0);
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.getX(), target.getZ());
        return new BlockPos(target.getX(), surfaceY, target.getZ());
    }

    /**
     * Maps each island size to the resource count reported in the plan markers; the switch covers
     * every size, so it needs no default.
     */
    private static int resourceCount(WorldTemplate template) {
        return switch (template.survivalIslandSize()) {
            case SMALL -> 1;
            case MEDIUM -> 2;
            case LARGE -> 4;
        };
    }

    /**
     * Scans the 25 by 25 square around the origin for the highest standing position on a surface
     * that SurvivalIslandTerrain allows for spawning. It starts from the centre column even when
     * the centre is not such a surface.
     */
    private static BlockPos safeSpawnPos(int radius, long salt) {
        BlockPos best = new BlockPos(0, SurvivalIslandTerrain.islandSurfaceHeight(0, 0, radius, SEA_LEVEL, salt) + 1, 0);
        int bestHeight = best.getY();
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                SurvivalIslandTerrain.SurfaceRole role = SurvivalIslandTerrain.surfaceRole(x, z, radius);
                if (!SurvivalIslandTerrain.isSafeSpawnSurface(role)) {
                    continue;
                }
                int y = SurvivalIslandTerrain.islandSurfaceHeight(x, z, radius, SEA_LEVEL, salt) + 1;
                // Strictly greater, so on a tie the first column in scan order (x ascending, then
                // z) wins. If the centre gives y 71 and a safe column at (3,-2) has surface 72,
                // the result becomes (3,73,-2), and a later column that also gives 73 does not
                // replace it.
                if (y > bestHeight) {
                    best = new BlockPos(x, y, z);
                    bestHeight = y;
                }
            }
        }
        return best;
    }

    /**
     * Resolves a placement's role to the block actually written. Surface, tree, rock, vegetation
     * and resource blocks depend on the biome, and stone depends on the position.
     */
    static BlockState blockFor(BlockPlacement placement) {
        return switch (placement.role()) {
            case BEACH -> CompatBlocks.SAND.defaultBlockState();
            case INTERIOR -> surfaceBlockForBiome(placement.biome()).defaultBlockState();
            case SUBSURFACE -> CompatBlocks.DIRT.defaultBlockState();
            case BEDROCK -> CompatBlocks.BEDROCK.defaultBlockState();
            case STONE -> undergroundBlockFor(placement.pos()).defaultBlockState();
            case TREE -> treeLogForBiome(placement.biome()).defaultBlockState();
            case LEAVES -> treeLeavesForBiome(placement.biome()).defaultBlockState();
            case ROCK -> rockForBiome(placement.biome()).defaultBlockState();
            case VEGETATION -> vegetationForBiome(placement.biome(), placement.pos()).defaultBlockState();
            case CAVE_AIR -> CompatBlocks.AIR.defaultBlockState();
            case RESOURCE -> oreForBiome(placement.biome()).defaultBlockState();
            case LOOT -> CompatBlocks.CHEST.defaultBlockState();
        };
    }

    /**
     * Picks stone or ore for one buried position. The ore checks run in order against one roll
     * from 0 to 999, so each ore only gets the part of the roll range left by the earlier checks
     * that applied at that height.
     */
    static Block undergroundBlockFor(BlockPos pos) {
        int y = pos.getY();
        // At y 40 the diamond, redstone, lapis and gold checks fail on height, so rolls 0 to 51
        // give iron (5.2%), 52 to 73 give copper, 74 to 91 give coal, and 92 to 999 fall through
        // to the stone roll.
        int oreRoll = stableRoll(pos, 101L, 1000);
        if (y <= 8 && oreRoll < 5) {
            return CompatBlocks.DEEPSLATE_DIAMOND_ORE;
        }
        if (y <= 12 && oreRoll < 18) {
            return y <= 8 ? CompatBlocks.DEEPSLATE_REDSTONE_ORE : CompatBlocks.REDSTONE_ORE;
        }
        if (y <= 24 && oreRoll < 26) {
            return y <= 8 ? CompatBlocks.DEEPSLATE_LAPIS_ORE : CompatBlocks.LAPIS_ORE;
        }
        if (y >= 8 && y <= 32 && oreRoll < 34) {
            return y <= 8 ? CompatBlocks.DEEPSLATE_GOLD_ORE : CompatBlocks.GOLD_ORE;
        }
        if (y >= 12 && y <= 58 && oreRoll < 52) {
            return y <= 8 ? CompatBlocks.DEEPSLATE_IRON_ORE : CompatBlocks.IRON_ORE;
        }
        if (y >= 36 && y <= 49 && oreRoll < 74) {
            return CompatBlocks.COPPER_ORE;
        }
        if (y >= 24 && y <= 86 && oreRoll < 92) {
            return CompatBlocks.COAL_ORE;
        }

        // A second roll with its own salt, so the stone variety does not follow the ore roll at
        // the same position.
        int stoneRoll = stableRoll(pos, 307L, 100);
        // At y 8 and below the base rock is deepslate, with roll 0 to 17 (18%) turned into tuff.
        if (y <= 8) {
            return stoneRoll < 18 ? CompatBlocks.TUFF : CompatBlocks.DEEPSLATE;
        }
        // Above y 8, rolls 0 to 4 give granite, 5 to 9 diorite, 10 to 15 andesite, 16 to 25 tuff
        // only up to y 16, and anything else plain stone. For example, roll 12 at y 40 gives
        // andesite.
        if (stoneRoll < 5) {
            return CompatBlocks.GRANITE;
        }
        if (stoneRoll < 10) {
            return CompatBlocks.DIORITE;
        }
        if (stoneRoll < 16) {
            return CompatBlocks.ANDESITE;
        }
        if (y <= 16 && stoneRoll < 26) {
            return CompatBlocks.TUFF;
        }
        return CompatBlocks.STONE;
    }

    /**
     * Biome matching throughout this class tests substrings of the identifier path, and the first
     * matching group wins. So "snowy_taiga" gives a snow block here, and plain, unknown or modded
     * names get grass.
     */
    private static Block surfaceBlockForBiome(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("desert") || path.contains("badlands") || path.contains("savanna")) {
            return CompatBlocks.SAND;
        }
        if (path.contains("snow") || path.contains("frozen") || path.contains("ice")) {
            return CompatBlocks.SNOW_BLOCK;
        }
        return CompatBlocks.GRASS_BLOCK;
    }

    /**
     * The order of checks decides overlaps: a path containing both "snow" and "cherry" gets
     * spruce, and "dark_forest" reaches the "dark" check and gets dark oak.
     */
    private static Block treeLogForBiome(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("jungle") || path.contains("bamboo")) {
            return CompatBlocks.JUNGLE_LOG;
        }
        if (path.contains("savanna") || path.contains("badlands")) {
            return CompatBlocks.ACACIA_LOG;
        }
        if (path.contains("birch")) {
            return CompatBlocks.BIRCH_LOG;
        }
        if (path.contains("spruce") || path.contains("taiga") || path.contains("snow")) {
            return CompatBlocks.SPRUCE_LOG;
        }
        if (path.contains("cherry")) {
            return CompatBlocks.CHERRY_LOG;
        }
        if (path.contains("mangrove") || path.contains("swamp")) {
            return CompatBlocks.MANGROVE_LOG;
        }
        if (path.contains("dark")) {
            return CompatBlocks.DARK_OAK_LOG;
        }
        return CompatBlocks.OAK_LOG;
    }

    /**
     * Uses the same substring checks, in the same order, as treeLogForBiome, so a tree's leaves
     * always match its logs.
     */
    private static Block treeLeavesForBiome(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("jungle") || path.contains("bamboo")) {
            return CompatBlocks.JUNGLE_LEAVES;
        }
        if (path.contains("savanna") || path.contains("badlands")) {
            return CompatBlocks.ACACIA_LEAVES;
        }
        if (path.contains("birch")) {
            return CompatBlocks.BIRCH_LEAVES;
        }
        if (path.contains("spruce") || path.contains("taiga") || path.contains("snow")) {
            return CompatBlocks.SPRUCE_LEAVES;
        }
        if (path.contains("cherry")) {
            return CompatBlocks.CHERRY_LEAVES;
        }
        if (path.contains("mangrove") || path.contains("swamp")) {
            return CompatBlocks.MANGROVE_LEAVES;
        }
        if (path.contains("dark")) {
            return CompatBlocks.DARK_OAK_LEAVES;
        }
        return CompatBlocks.OAK_LEAVES;
    }

    /**
     * Chooses a plant for a surface position. The variant hashes x and z into 0 to 4, so
     * neighbouring plants in the same biome differ.
     */
    private static Block vegetationForBiome(Identifier biome, BlockPos pos) {
        String path = biome.getPath();
        // For example, x 2 and z -1 give 62 - 17 = 45, and 45 mod 5 = 0, which means a cactus in
        // desert, a fern in forest or a dandelion in plains. floorMod keeps negative coordinates
        // in range.
        int variant = Math.floorMod((pos.getX() * 31) + (pos.getZ() * 17), 5);
        if (path.contains("desert") || path.contains("badlands")) {
            return variant == 0 ? CompatBlocks.CACTUS : CompatBlocks.DEAD_BUSH;
        }
        if (path.contains("savanna")) {
            return CompatBlocks.SHORT_DRY_GRASS;
        }
        // Variants 0 to 2 give ferns and 3 to 4 give poppies, so about three in five plants in
        // forest or taiga are ferns.
        if (path.contains("taiga") || path.contains("forest")) {
            return variant <= 2 ? CompatBlocks.FERN : CompatBlocks.POPPY;
        }
        // This also matches "snowy_plains", because the check above only looks for "desert",
        // "badlands", "savanna", "taiga" and "forest".
        if (path.contains("plains")) {
            return switch (variant) {
                case 0 -> CompatBlocks.DANDELION;
                case 1 -> CompatBlocks.POPPY;
                case 2 -> CompatBlocks.OXEYE_DAISY;
                default -> CompatBlocks.SHORT_GRASS;
            };
        }
        if (path.contains("mushroom")) {
            return CompatBlocks.BROWN_MUSHROOM;
        }
        return CompatBlocks.SHORT_GRASS;
    }

    /**
     * Block for the ROCK role. Mountain and stony biomes give andesite, warm dry ones give
     * granite, and everything else gives cobblestone.
     */
    private static Block rockForBiome(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("badlands") || path.contains("desert")) {
            return CompatBlocks.GRANITE;
        }
        if (path.contains("mountain") || path.contains("stony")) {
            return CompatBlocks.ANDESITE;
        }
        return CompatBlocks.COBBLESTONE;
    }

    /**
     * Block for RESOURCE patches. Only iron, copper or coal are chosen here; deeper ores come only
     * from undergroundBlockFor.
     */
    private static Block oreForBiome(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("mountain") || path.contains("stony")) {
            return CompatBlocks.IRON_ORE;
        }
        if (path.contains("badlands")) {
            return CompatBlocks.COPPER_ORE;
        }
        return CompatBlocks.COAL_ORE;
    }

    /**
     * Adds starter trees for every profile, then ore patches and a chest depending on the resource
     * profile. Profiles not named here add trees only.
     */
    private static void addResourcePlacements(
            List<BlockPlacement> placements,
            WorldTemplate template,
            int radius,
            long salt,
            List<Identifier> selectedBiomes
    ) {
        addStarterTrees(placements, template, radius, salt, selectedBiomes);
        switch (template.survivalIslandResourceProfile()) {
            case SURVIVAL_READY -> {
                // One ore patch a third of the radius west of the centre; for radius 30 that is
                // (-10, 0). addOrePatch moves it to the origin if that column is not an interior
                // surface.
                addOrePatch(placements, -radius / 3, 0, radius, salt, selectedBiomes.getFirst());
            }
            case VANILLAISH -> {
                // Two patches at hashed positions within 34% of the radius, with the biome taken
                // in turn from the selected list, wrapping when fewer than two biomes are
                // selected.
                for (int index = 0; index < 2; index++) {
                    Identifier biome = selectedBiomes.get(index % selectedBiomes.size());
                    addOrePatch(
                            placements,
                            detailCoordinate(index, radius, 0.34, 191L),
                            detailCoordinate(index, radius, 0.34, 211L),
                            radius,
                            salt,
                            biome
                    );
                }
                // The chest sits on the surface at the island centre.
                addLootChest(placements, 0, 0, radius, salt, selectedBiomes.getFirst());
            }
            default -> {
            }
        }
    }

    /**
     * Places up to 1, 2 or 4 trees at distinct columns, giving up after 96 attempts per wanted
     * tree. The biome of each tree cycles through the selected biomes by how many trees have been
     * placed so far.
     */
    private static void addStarterTrees(
            List<BlockPlacement> placements,
            WorldTemplate template,
            int radius,
            long salt,
            List<Identifier> selectedBiomes
    ) {
        int target = switch (template.survivalIslandSize()) {
            case SMALL -> 1;
            case MEDIUM -> 2;
            case LARGE -> 4;
        };
        // Keyed by x and z only, so two candidates in the same column count as duplicates whatever
        // their heights.
        java.util.HashSet<String> bases = new java.util.HashSet<>();
        for (int attempts = 0; bases.size() < target && attempts < target * 96; attempts++) {
            int treeIndex = bases.size();
            Identifier biome = selectedBiomes.get(treeIndex % selectedBiomes.size());
            // Each attempt perturbs both the salt and the feature salt, so successive attempts
            // give new candidate positions. Only x and z of the result are used, because addTree
            // recomputes the height with the real salt.
            BlockPos pos = seededFeaturePos(radius, salt ^ (attempts * 131L), 911L + (attempts * 37L), 5);
            String key = pos.getX() + "," + pos.getZ();
            if (bases.add(key)) {
                addTree(placements, pos.getX(), pos.getZ(), radius, salt, biome);
            }
        }
    }

    /**
     * Relative tree density per biome for addBiomeTrees: dense biomes weigh 5, open or dry ones
     * weigh 1, and anything else weighs 2.
     */
    private static int treeWeight(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("forest") || path.contains("taiga") || path.contains("jungle")) {
            return 5;
        }
        if (path.contains("plains") || path.contains("savanna")) {
            return 1;
        }
        if (path.contains("desert") || path.contains("badlands")) {
            return 1;
        }
        return 2;
    }

    /**
     * Splits a tree count between the selected biomes by weight. It places each biome's trees only
     * at interior positions that fall inside that biome's region.
     */
    private static void addBiomeTrees(
            List<BlockPlacement> placements,
            List<Identifier> selectedBiomes,
            int count,
            int radius,
            long salt
    ) {
        // With no biomes, or a count of zero or less, the method returns before any trees are
        // placed.
        int totalWeight = selectedBiomes.stream().mapToInt(biome -> Math.max(0, treeWeight(biome))).sum();
        if (count <= 0 || totalWeight <= 0) {
            return;
        }
        for (int biomeIndex = 0; biomeIndex < selectedBiomes.size(); biomeIndex++) {
            Identifier biome = selectedBiomes.get(biomeIndex);
            int weight = treeWeight(biome);
            if (weight <= 0) {
                continue;
            }
            // Rounding plus the minimum of one can push the total over count. With count 6 and
            // weights 5, 1 and 2 (total 8), the targets are round(3.75)=4, max(1, round(0.75))=1
            // and round(1.5)=2, which makes 7.
            int target = Math.max(1, (int) Math.round((count * (double) weight) / totalWeight));
            int added = 0;
            // Each biome starts at its own index and steps by the number of biomes, so biomes try
            // different hash indices. With three biomes, biome 1 tries 1, 4, 7 and so on, up to
            // count*18+48 attempts.
            for (int attempts = biomeIndex; added < target && attempts < count * 18 + 48; attempts += selectedBiomes.size()) {
                int x = detailCoordinate(attempts, radius, 0.46, 23L);
                int z = detailCoordinate(attempts, radius, 0.46, 59L);
                if (!SurvivalIslandTerrain.isInteriorFeatureSurface(x, z, radius)) {
                    continue;
                }
                // A candidate counts only if the terrain's region split puts it in this biome's
                // region; otherwise the attempt is spent and the loop moves on.
                if (SurvivalIslandTerrain.regionIndex(x, z, selectedBiomes.size(), radius) != biomeIndex) {
                    continue;
                }
                addTree(placements, x, z, radius, salt, biome);
                added++;
            }
        }
    }

    /**
     * Scatters plants over the interior: 24, 70 or 150 depending on size, with up to 28 attempts
     * per wanted plant. Each plant takes the biome of the region it lands in.
     */
    private static void addSurfaceDetails(
            List<BlockPlacement> placements,
            WorldTemplate template,
            int radius,
            long salt,
            List<Identifier> selectedBiomes
    ) {
        int vegetationCount = switch (template.survivalIslandSize()) {
            case SMALL -> 24;
            case MEDIUM -> 70;
            case LARGE -> 150;
        };
        // Built once from the trees, leaves, ore, chest and vegetation already in the list, then
        // grown as plants are added, so no two features share an exact position.
        java.util.HashSet<BlockPos> occupied = occupiedFeaturePositions(placements);
        int placed = 0;
        for (int attempts = 0; placed < vegetationCount && attempts < vegetationCount * 28; attempts++) {
            // The x and z streams use differently salted chunk salts, so the two coordinates do
            // not move together. The 0.68 scale reaches further out than the trees' 0.55.
            int x = detailCoordinate(attempts, radius, 0.68, salt ^ 0x47L);
            int z = detailCoordinate(attempts, radius, 0.68, (salt + 13L) ^ 0x6BL);
            if (!SurvivalIslandTerrain.isInteriorFeatureSurface(x, z, radius)) {
                continue;
            }
            Identifier biome = selectedBiomes.get(SurvivalIslandTerrain.regionIndex(x, z, selectedBiomes.size(), radius));
            // The column already passed the interior check, so featureBasePos keeps x and z and
            // only adds the surface height plus one.
            BlockPos pos = featureBasePos(x, z, radius, salt);
            // The set checks exact positions: a plant is refused at a tree's trunk base, but not
            // next to it or under its leaves.
            if (occupied.add(pos)) {
                addVegetation(placements, pos, biome);
                placed++;
            }
        }
    }

    /**
     * Plant count per biome: 12 for plains, 8 for wooded biomes, 6 for dry ones and 5 otherwise.
     */
    private static int vegetationCount(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("desert") || path.contains("badlands")) {
            return 6;
        }
        if (path.contains("plains")) {
            return 12;
        }
        if (path.contains("forest") || path.contains("jungle") || path.contains("taiga")) {
            return 8;
        }
        return 5;
    }

    // Deterministic pseudo-random offset in [-bound, bound], bound scaled from the island radius.
    private static int detailCoordinate(int index, int radius, double scale, long salt) {
        // Multiplications wrap around in long arithmetic, and the shift and multiply steps spread
        // the index and salt bits, so nearby indices give unrelated outputs.
        long mixed = index * 341873128712L + salt * 132897987541L;
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        // The range is at least 4 either side. For radius 40 and scale 0.46, round(18.4) gives 18,
        // so the result lies in [-18, 18], which is 37 values. For radius 5 and scale 0.34,
        // round(1.7) is 2, which is raised to 4.
        int bound = Math.max(4, (int) Math.round(radius * scale));
        // The cast keeps only the low 32 bits, and floorMod maps them to 0..2*bound even when they
        // are negative; subtracting bound centres the range on zero.
        return Math.floorMod((int) mixed, bound * 2 + 1) - bound;
    }

    /**
     * Returns a value in [0, bound) from x, y, z and the salt. The same position and salt always
     * give the same roll, and bound must be positive or floorMod throws.
     */
    private static int stableRoll(BlockPos pos, long salt, int bound) {
        long mixed = pos.getX() * 341873128712L + pos.getY() * -7046029254386353131L + pos.getZ() * 132897987541L + salt;
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        return Math.floorMod((int) mixed, bound);
    }

    /**
     * Looks for an interior surface position within 55% of the radius and at least
     * minSpawnDistance from the spawn, trying up to 96 times before using a fixed fallback.
     */
    private static BlockPos seededFeaturePos(int radius, long salt, long featureSalt, int minSpawnDistance) {
        // The spawn is recomputed with the salt passed in; addStarterTrees passes a perturbed
        // salt, so it is not the plan's actual spawn.
        BlockPos spawn = safeSpawnPos(radius, salt);
        // Compared with squared distances to avoid a square root. BlockPos.distSqr includes the y
        // difference, so a candidate much higher or lower than the spawn counts as farther away.
        int minimumDistanceSquared = Math.max(0, minSpawnDistance * minSpawnDistance);
        for (int attempt = 0; attempt < 96; attempt++) {
            int x = detailCoordinate(attempt, radius, 0.55, salt ^ featureSalt);
            int z = detailCoordinate(attempt, radius, 0.55, (salt + 31L) ^ (featureSalt * 17L));
            if (!SurvivalIslandTerrain.isInteriorFeatureSurface(x, z, radius)) {
                continue;
            }
            int y = SurvivalIslandTerrain.islandSurfaceHeight(x, z, radius, SEA_LEVEL, salt) + 1;
            BlockPos pos = new BlockPos(x, y, z);
            if (pos.distSqr(spawn) >= minimumDistanceSquared) {
                return pos;
            }
        }
        // The fallback lies east and north of the centre. For radius 30 it is (10, surface+1, -7),
        // and for radius 4 it is (2, surface+1, -1). It is not checked against the surface role or
        // the spawn distance.
        int fallbackX = Math.max(2, radius / 3);
        int fallbackZ = -Math.max(1, radius / 4);
        int fallbackY = SurvivalIslandTerrain.islandSurfaceHeight(fallbackX, fallbackZ, radius, SEA_LEVEL, salt) + 1;
        return new BlockPos(fallbackX, fallbackY, fallbackZ);
    }

    /**
     * Collects the exact positions of feature roles. Terrain, cave air, bedrock and ROCK entries
     * are not included, so surface blocks never count as occupied.
     */
    private static java.util.HashSet<BlockPos> occupiedFeaturePositions(List<BlockPlacement> placements) {
        java.util.HashSet<BlockPos> occupied = new java.util.HashSet<>();
        for (BlockPlacement placement : placements) {
            if (placement.role() == PlacementRole.TREE
                    || placement.role() == PlacementRole.LEAVES
                    || placement.role() == PlacementRole.RESOURCE
                    || placement.role() == PlacementRole.LOOT
                    || placement.role() == PlacementRole.VEGETATION) {
                occupied.add(placement.pos());
            }
        }
        return occupied;
    }

    private static void addVegetation(List<BlockPlacement> placements, BlockPos pos, Identifier biome) {
        placements.add(new BlockPlacement(pos, PlacementRole.VEGETATION, biome));
    }

    /**
     * Fills every column in a square that reaches well past the land. Land columns get a stack
     * from the base height to the surface, and ocean columns get an underwater shelf only where
     * the terrain raises one.
     */
    private static void addIslandPlacements(
            List<BlockPlacement> placements,
            BlockPos center,
            int radius,
            long salt,
            List<Identifier> selectedBiomes,
            Identifier beachBiome,
            Identifier oceanBiome
    ) {
        // The square reaches past the shoreline by at least 16 blocks, or 1.25 times the radius if
        // that is more. Radius 40 gives 40 + 50 = 90, a 181 by 181 square, so the list grows
        // quickly with radius.
        int shelfRadius = radius + Math.max(16, (int) Math.round(radius * 1.25));
        for (int localX = -shelfRadius; localX <= shelfRadius; localX++) {
            for (int localZ = -shelfRadius; localZ <= shelfRadius; localZ++) {
                // Terrain functions take local coordinates, which lets a secondary island reuse
                // the same shape; only the written positions are shifted by the centre.
                SurvivalIslandTerrain.SurfaceRole role = SurvivalIslandTerrain.surfaceRole(localX, localZ, radius);
                if (role == SurvivalIslandTerrain.SurfaceRole.OCEAN) {
                    addUnderwaterShelfPlacements(placements, center, localX, localZ, radius, oceanBiome);
                    continue;
                }
                int surfaceY = SurvivalIslandTerrain.islandSurfaceHeight(localX, localZ, radius, SEA_LEVEL, salt);
                int baseY = SurvivalIslandTerrain.islandBaseHeight(localX, localZ, radius, SEA_LEVEL);
                // Chosen once per column, so every block in the stack carries the same biome,
                // which later picks the surface, plant and ore blocks.
                Identifier biome = SurvivalIslandTerrain.selectBiomeId(selectedBiomes, beachBiome, oceanBiome, localX, localZ, radius);
                // Both ends are included, so the top entry is the surface itself and placementRole
                // gives it the beach or interior role.
                for (int y = baseY; y <= surfaceY; y++) {
                    placements.add(new BlockPlacement(
                            new BlockPos(center.getX() + localX, y, center.getZ() + localZ),
                            placementRole(role, y, surfaceY),
                            biome
                    ));
                }
            }
        }
    }

    /**
     * Builds a sloping sand-topped shelf under the water around the island. Columns whose shelf
     * top is not above the ocean floor get nothing.
     */
    private static void addUnderwaterShelfPlacements(
            List<BlockPlacement> placements,
            BlockPos center,
            int localX,
            int localZ,
            int radius,
            Identifier oceanBiome
    ) {
        int floorY = SurvivalIslandTerrain.oceanFloorHeight(localX, localZ, radius, SEA_LEVEL);
        int shelfTopY = SurvivalIslandTerrain.underwaterShelfTopHeight(localX, localZ, radius, SEA_LEVEL);
        if (shelfTopY <= floorY) {
            return;
        }
        // The column starts at y 0, not at the ocean floor, so the shelf is solid down to bedrock.
        for (int y = 0; y <= shelfTopY; y++) {
            placements.add(new BlockPlacement(
                    new BlockPos(center.getX() + localX, y, center.getZ() + localZ),
                    shelfPlacementRole(y, shelfTopY),
                    oceanBiome
            ));
        }
    }

    /**
     * Lays out 0, 3 or 6 small islands by layout, with positions from the terrain offsets and
     * biomes taken in turn from the selected list.
     */
    private static List<SecondaryIsland> secondaryIslands(WorldTemplate template, int mainRadius, List<Identifier> selectedBiomes) {
        int count = switch (template.survivalIslandLayout()) {
            case SINGLE_ISLAND -> 0;
            case RESOURCE_ISLETS -> 3;
            case ARCHIPELAGO -> 6;
        };
        List<BlockPos> offsets = SurvivalIslandTerrain.secondaryIslandOffsets(count, mainRadius);
        List<SecondaryIsland> islands = new ArrayList<>();
        // Secondary islands get a fifth of the main radius but at least 18; a main radius of 120
        // gives 24.
        int radius = Math.max(18, mainRadius / 5);
        // The loop follows the offsets actually returned, not the requested count.
        for (int index = 0; index < offsets.size(); index++) {
            islands.add(new SecondaryIsland(offsets.get(index), radius, selectedBiomes.get(index % selectedBiomes.size())));
        }
        return List.copyOf(islands);
    }

    /**
     * Picks a tree shape from the biome path (spruce, jungle, acacia, or a round canopy for the
     * rest) and plants it one block above the surface. Positions that are not on an interior
     * surface are moved to the island centre.
     */
    private static void addTree(List<BlockPlacement> placements, int x, int z, int radius, long salt, Identifier biome) {
        BlockPos base = featureBasePos(x, z, radius, salt);
        String path = biome.getPath();
        if (path.contains("spruce") || path.contains("taiga") || path.contains("snow")) {
            addSpruceTree(placements, base, biome);
            return;
        }
        if (path.contains("jungle") || path.contains("bamboo")) {
            addJungleTree(placements, base, biome);
            return;
        }
        if (path.contains("savanna") || path.contains("badlands")) {
            addAcaciaTree(placements, base, biome);
            return;
        }
        addRoundCanopyTree(placements, base, biome);
    }

    /**
     * Five-block trunk with two 5 by 5 leaf layers (corners cut) from the trunk top upward, capped
     * by a 3 by 3 layer.
     */
    private static void addRoundCanopyTree(List<BlockPlacement> placements, BlockPos base, Identifier biome) {
        for (int offsetY = 0; offsetY < 5; offsetY++) {
            placements.add(new BlockPlacement(base.above(offsetY), PlacementRole.TREE, biome));
        }
        addLeafDisc(placements, base.above(4), 2, biome);
        addLeafDisc(placements, base.above(5), 2, biome);
        addLeafDisc(placements, base.above(6), 1, biome);
    }

    /**
     * Taller seven-block trunk with leaf layers spaced two blocks apart, giving a tiered outline.
     */
    private static void addSpruceTree(List<BlockPlacement> placements, BlockPos base, Identifier biome) {
        for (int offsetY = 0; offsetY < 7; offsetY++) {
            placements.add(new BlockPlacement(base.above(offsetY), PlacementRole.TREE, biome));
        }
        addLeafDisc(placements, base.above(3), 2, biome);
        addLeafDisc(placements, base.above(5), 2, biome);
        addLeafDisc(placements, base.above(7), 1, biome);
    }

    /**
     * Seven-block trunk with the canopy only at the top, starting at the trunk's last block.
     */
    private static void addJungleTree(List<BlockPlacement> placements, BlockPos base, Identifier biome) {
        for (int offsetY = 0; offsetY < 7; offsetY++) {
            placements.add(new BlockPlacement(base.above(offsetY), PlacementRole.TREE, biome));
        }
        addLeafDisc(placements, base.above(6), 2, biome);
        addLeafDisc(placements, base.above(7), 2, biome);
        addLeafDisc(placements, base.above(8), 1, biome);
    }

    /**
     * Four-block trunk, then one block east and two blocks up, giving the bent trunk with a flat
     * canopy on the bend.
     */
    private static void addAcaciaTree(List<BlockPlacement> placements, BlockPos base, Identifier biome) {
        for (int offsetY = 0; offsetY < 4; offsetY++) {
            placements.add(new BlockPlacement(base.above(offsetY), PlacementRole.TREE, biome));
        }
        BlockPos bend = base.offset(1, 4, 0);
        placements.add(new BlockPlacement(bend, PlacementRole.TREE, biome));
        placements.add(new BlockPlacement(bend.above(), PlacementRole.TREE, biome));
        addLeafDisc(placements, bend.above(), 2, biome);
        addLeafDisc(placements, bend.above(2), 1, biome);
    }

    /**
     * Adds a flat square of leaves. For radius 2 the four corners are skipped, giving 21 blocks;
     * radius 1 keeps its corners and gives a full 3 by 3 of 9 blocks.
     */
    private static void addLeafDisc(List<BlockPlacement> placements, BlockPos center, int radius, Identifier biome) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (Math.abs(dx) == radius && Math.abs(dz) == radius && radius > 1) {
                    continue;
                }
                placements.add(new BlockPlacement(center.offset(dx, 0, dz), PlacementRole.LEAVES, biome));
            }
        }
    }

    /**
     * Adds a three-block L-shaped ore cluster just under the surface. A position that is not on an
     * interior surface is moved to the island centre.
     */
    private static void addOrePatch(List<BlockPlacement> placements, int x, int z, int radius, long salt, Identifier biome) {
        int safeX = x;
        int safeZ = z;
        if (!SurvivalIslandTerrain.isInteriorFeatureSurface(safeX, safeZ, radius)) {
            safeX = 0;
            safeZ = 0;
        }
        int surfaceY = SurvivalIslandTerrain.islandSurfaceHeight(safeX, safeZ, radius, SEA_LEVEL, salt);
        // Five blocks below the surface, but never below the island base. For surface 70 and base
        // 60 the patch is at y 65, which is the lowest dirt layer that placementRole assigns.
        int baseY = Math.max(SurvivalIslandTerrain.islandBaseHeight(safeX, safeZ, radius, SEA_LEVEL), surfaceY - 5);
        BlockPos base = new BlockPos(safeX, baseY, safeZ);
        placements.add(new BlockPlacement(base, PlacementRole.RESOURCE, biome));
        placements.add(new BlockPlacement(base.offset(1, 0, 0), PlacementRole.RESOURCE, biome));
        placements.add(new BlockPlacement(base.offset(0, 0, 1), PlacementRole.RESOURCE, biome));
    }

    /**
     * Hollows one air pocket, or two when the radius is at least 50, inside the island. Each
     * pocket is an ellipsoid 7 wide, 5 tall and 7 deep, and keeps a roof at least three blocks
     * thick.
     */
    private static void addCavePockets(List<BlockPlacement> placements, int radius, long salt, Identifier biome) {
        int caveCount = radius >= 50 ? 2 : 1;
        for (int index = 0; index < caveCount; index++) {
            // Integer division rounds toward zero. Radius 60 gives centres (-12, -10) and (15, 7);
            // radius 40 gives a single cave at (-8, -6).
            int centerX = index == 0 ? -radius / 5 : radius / 4;
            int centerZ = index == 0 ? -radius / 6 : radius / 8;
            int surfaceY = SurvivalIslandTerrain.islandSurfaceHeight(centerX, centerZ, radius, SEA_LEVEL, salt);
            // Six blocks below the surface, but kept at least two above the base so the pocket
            // does not break through the bottom.
            int centerY = Math.max(SurvivalIslandTerrain.islandBaseHeight(centerX, centerZ, radius, SEA_LEVEL) + 2, surfaceY - 6);
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        int x = centerX + dx;
                        int z = centerZ + dz;
                        // Columns off the island are skipped, so a pocket near the shore is cut
                        // off instead of opening into water.
                        if (!SurvivalIslandTerrain.isIslandLand(x, z, radius)) {
                            continue;
                        }
                        int y = centerY + dy;
                        int localSurface = SurvivalIslandTerrain.islandSurfaceHeight(x, z, radius, SEA_LEVEL, salt);
                        // Only y values at least three below the local surface are hollowed, so
                        // the surface block and the two under it remain.
                        if (y >= localSurface - 2) {
                            continue;
                        }
                        // Normalised ellipsoid test with half-widths 3, 2 and 3. For example, dx
                        // 2, dy 1, dz 1 gives 4/9 + 1/4 + 1/9 ≈ 0.81, which is inside.
                        double shape = (dx * dx / 9.0) + (dy * dy / 4.0) + (dz * dz / 9.0);
                        if (shape <= 1.0) {
                            placements.add(new BlockPlacement(new BlockPos(x, y, z), PlacementRole.CAVE_AIR, biome));
                        }
                    }
                }
            }
        }
    }

    /**
     * The chest goes one block above the surface at the given column, or at the centre when that
     * column is not an interior surface.
     */
    private static void addLootChest(List<BlockPlacement> placements, int x, int z, int radius, long salt, Identifier biome) {
        placements.add(new BlockPlacement(featureBasePos(x, z, radius, salt), PlacementRole.LOOT, biome));
    }

    /**
     * Returns the block directly above the surface. Positions on a beach, on water or off the
     * island are replaced by the centre column, so features always have land under them.
     */
    private static BlockPos featureBasePos(int x, int z, int radius, long salt) {
        int safeX = x;
        int safeZ = z;
        if (!SurvivalIslandTerrain.isInteriorFeatureSurface(safeX, safeZ, radius)) {
            safeX = 0;
            safeZ = 0;
        }
        int y = SurvivalIslandTerrain.islandSurfaceHeight(safeX, safeZ, radius, SEA_LEVEL, salt) + 1;
        return new BlockPos(safeX, y, safeZ);
    }

    /**
     * Roles by depth in a land column. With surface 70: y 70 is sand or the biome's top block, 65
     * to 69 are dirt, 1 to 64 are stone, and y 0 or below is bedrock.
     */
    private static PlacementRole placementRole(SurvivalIslandTerrain.SurfaceRole role, int y, int surfaceY) {
        if (y <= 0) {
            return PlacementRole.BEDROCK;
        }
        if (y == surfaceY) {
            return role == SurvivalIslandTerrain.SurfaceRole.BEACH ? PlacementRole.BEACH : PlacementRole.INTERIOR;
        }
        // This covers the five blocks under the surface; everything deeper is stone.
        if (y >= surfaceY - 5) {
            return PlacementRole.SUBSURFACE;
        }
        return PlacementRole.STONE;
    }

    /**
     * Same layering for underwater shelves, but with sand on top and only four dirt layers under
     * it.
     */
    private static PlacementRole shelfPlacementRole(int y, int shelfTopY) {
        if (y <= 0) {
            return PlacementRole.BEDROCK;
        }
        if (y == shelfTopY) {
            return PlacementRole.BEACH;
        }
        if (y >= shelfTopY - 4) {
            return PlacementRole.SUBSURFACE;
        }
        return PlacementRole.STONE;
    }

    /**
     * The saved signature. Changing the fixed prefix makes every stored signature differ, so each
     * world gets stamped again on the next initialisation.
     */
    private static String templateSignature(WorldTemplate template) {
        return "vanilla_stamp_v2:" + template.id() + ":" + template.seed() + ":" + template.survivalIslandSize().name();
    }

    /**
     * Returns a structure id that depends on the island size, or empty when the village is off;
     * the id is only carried in the plan.
     */
    private static Optional<String> villageTemplate(WorldTemplate template) {
        if (!template.survivalIslandVillage()) {
            return Optional.empty();
        }
        String sizeName = switch (template.survivalIslandSize()) {
            case SMALL -> "small";
            case MEDIUM -> "medium";
            case LARGE -> "large";
        };
        return Optional.of("worldly:survival_island_village_" + sizeName);
    }

    /**
     * Returns a village footprint of radius 6, 9 or 12 east and north of the centre. The offsets
     * shrink so the area keeps six blocks of margin inside the island radius.
     */
    private static Optional<VillageArea> villageArea(WorldTemplate template, int radius, long salt) {
        if (!template.survivalIslandVillage()) {
            return Optional.empty();
        }
        int areaRadius = switch (template.survivalIslandSize()) {
            case SMALL -> 6;
            case MEDIUM -> 9;
            case LARGE -> 12;
        };
        // For radius 40 with a medium area (9), x = min(10, 25) = 10. For radius 10 with a small
        // area (6), radius - 6 - 6 = -2, so max(0, ...) pins x to 0.
        int x = Math.max(0, Math.min(radius / 4, radius - areaRadius - 6));
        // Same clamp as x using an eighth of the radius, then negated: radius 40 with a medium
        // area gives z = -5.
        int z = -Math.max(0, Math.min(radius / 8, (radius - areaRadius - 6)));
        int y = SurvivalIslandTerrain.islandSurfaceHeight(x, z, radius, SEA_LEVEL, salt) + 1;
        return Optional.of(new VillageArea(new BlockPos(x, y, z), areaRadius));
    }

    /**
     * Keeps at most the first three non-ocean biomes in the selection map's iteration order, so
     * the map's ordering decides which biomes make up the island.
     */
    private static List<Identifier> selectedIslandBiomes(WorldTemplate template) {
        List<Identifier> selected = template.biomeSelection().weightedBiomes().keySet().stream()
                .filter(biome -> !isOceanBiome(biome))
                .limit(3)
                .toList();
        // The starter biome is used when every selected biome is an ocean or none are selected.
        return selected.isEmpty() ? List.of(template.starterBiome()) : selected;
    }

    private static boolean isOceanBiome(Identifier biome) {
        String path = biome.getPath();
        // The contains check alone covers the other two, so any path with "ocean" anywhere counts.
        return path.equals("ocean") || path.endsWith("_ocean") || path.contains("ocean");
    }

    /**
     * Gives each selected biome between one and three mobs, each at its own interior position.
     */
    private static List<MobSpawn> mobSpawns(WorldTemplate template, int radius, long salt, List<Identifier> biomes) {
        ArrayList<MobSpawn> spawns = new ArrayList<>();
        for (int index = 0; index < biomes.size(); index++) {
            Identifier biome = biomes.get(index);
            List<String> types = mobTypesForBiome(biome);
            for (int mobIndex = 0; mobIndex < types.size(); mobIndex++) {
                // Index times 5 keeps each biome's base indices apart, because a biome has at most
                // three mob types. safeMobSpawnPos probes index plus attempt, though, so one mob's
                // retry can land on another mob's first candidate.
                BlockPos pos = safeMobSpawnPos(index * 5 + mobIndex, radius, salt);
                spawns.add(new MobSpawn(types.get(mobIndex), pos, biome));
            }
        }
        return List.copyOf(spawns);
    }

    /**
     * Tries up to 32 hashed positions within 38% of the radius. The x and z hashes use fixed
     * salts, so the salt only affects the height; after 32 misses it falls back to the island
     * centre.
     */
    private static BlockPos safeMobSpawnPos(int index, int radius, long salt) {
        for (int attempts = 0; attempts < 32; attempts++) {
            int x = detailCoordinate(index + attempts, radius, 0.38, 307L);
            int z = detailCoordinate(index + attempts, radius, 0.38, 331L);
            if (SurvivalIslandTerrain.isInteriorFeatureSurface(x, z, radius)) {
                int y = SurvivalIslandTerrain.islandSurfaceHeight(x, z, radius, SEA_LEVEL, salt) + 1;
                return new BlockPos(x, y, z);
            }
        }
        int y = SurvivalIslandTerrain.islandSurfaceHeight(0, 0, radius, SEA_LEVEL, salt) + 1;
        return new BlockPos(0, y, 0);
    }

    private static List<String> mobTypesForBiome(Identifier biome) {
        String path = biome.getPath();
        if (path.contains("desert") || path.contains("badlands")) {
            return List.of("rabbit");
        }
        if (path.contains("forest") || path.contains("taiga")) {
            return List.of("sheep", "wolf", "pig");
        }
        if (path.contains("jungle")) {
            return List.of("parrot", "ocelot", "chicken");
        }
        if (path.contains("savanna")) {
            return List.of("horse", "sheep");
        }
        return List.of("cow", "sheep", "pig");
    }

    private static void spawnMobs(ServerLevel level, List<MobSpawn> mobSpawns) {
        for (MobSpawn spawn : mobSpawns) {
            // EntityType.create can return null, and such mobs are skipped quietly. The spawn
            // reason is EVENT rather than a natural spawn.
            Entity entity = entityType(spawn.type()).create(level, EntitySpawnReason.EVENT);
            if (entity == null) {
                continue;
            }
            // Adding 0.5 centres the mob on its block so it does not spawn inside an adjacent
            // block; y is the block above the surface.
            entity.setPos(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5);
            level.addFreshEntity(entity);
        }
    }

    /**
     * Maps the type strings from mobTypesForBiome to entity types; any string not listed becomes a
     * cow.
     */
    private static EntityType<?> entityType(String type) {
        return switch (type) {
            case "rabbit" -> CompatEntityTypes.RABBIT;
            case "sheep" -> CompatEntityTypes.SHEEP;
            case "wolf" -> CompatEntityTypes.WOLF;
            case "pig" -> CompatEntityTypes.PIG;
            case "parrot" -> CompatEntityTypes.PARROT;
            case "ocelot" -> CompatEntityTypes.OCELOT;
            case "chicken" -> CompatEntityTypes.CHICKEN;
            case "horse" -> CompatEntityTypes.HORSE;
            default -> CompatEntityTypes.COW;
        };
    }

    /**
     * Role of each planned block. blockFor turns a role and biome into the actual block state, and
     * occupiedFeaturePositions uses the roles to tell terrain from features.
     */
    public enum PlacementRole {
        BEACH,
        INTERIOR,
        SUBSURFACE,
        BEDROCK,
        STONE,
        TREE,
        LEAVES,
        ROCK,
        VEGETATION,
        CAVE_AIR,
        RESOURCE,
        LOOT
    }

    /**
     * One block to write: a world position, its role, and the biome that picks the block variant.
     */
    public record BlockPlacement(BlockPos pos, PlacementRole role, Identifier biome) {
    }

    /**
     * A smaller island: its centre offset from the origin, its radius and its single biome.
     */
    public record SecondaryIsland(BlockPos center, int radius, Identifier biome) {
    }

    /**
     * Footprint kept for a village: a surface centre and a horizontal radius.
     */
    public record VillageArea(BlockPos center, int radius) {
    }

    /**
     * One mob to spawn, with a type string from mobTypesForBiome and a standing position.
     */
    public record MobSpawn(String type, BlockPos pos, Identifier biome) {
    }

    /**
     * Everything needed to stamp the island: the spawn point, village flags and area, the block
     * list in apply order, the extra islands and the mobs.
     */
    public record IslandPlan(
            BlockPos spawnPos,
            boolean villageAttempt,
            boolean naturalTerrain,
            List<BlockPlacement> placements,
            List<SecondaryIsland> secondaryIslands,
            List<MobSpawn> mobSpawns,
            Optional<VillageArea> villageArea,
            Optional<String> villageTemplate
    ) {
        public IslandPlan {
            // List.copyOf makes the lists immutable and throws on a null list or a null element,
            // so a plan cannot be changed after it is built.
            placements = List.copyOf(placements);
            secondaryIslands = List.copyOf(secondaryIslands);
            mobSpawns = List.copyOf(mobSpawns);
            // A null Optional becomes empty, so readers can call isPresent without a null check.
            villageArea = villageArea == null ? Optional.empty() : villageArea;
            villageTemplate = villageTemplate == null ? Optional.empty() : villageTemplate;
        }
    }
}
