/*
 * Holds shared Block constants for vanilla block ids. Each one is resolved once, when the class is
 * first initialized, by looking up "minecraft:" plus its path in the built-in block registry.
 * Every constant goes through the same helper, so an id the running game does not register becomes
 * air instead of making class loading fail. The values are fixed at initialization, so later
 * registry changes are not reflected. The helper reads no other field, so the textual order of the
 * declarations carries no dependency.
 */
package com.norvenor.skyblock.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Static-only holder whose final fields are set in declaration order during class initialization,
 * each by its own registry lookup.
 */
public final class CompatBlocks {
    /**
     * Plants and small vegetation. If one of these ids is absent from the registry, for example
     * short_dry_grass, the constant equals Blocks.AIR, and an identity check such as block ==
     * SHORT_DRY_GRASS would then also be true for air.
     */
    public static final Block DANDELION = block("dandelion");
    public static final Block FERN = block("fern");
    public static final Block SHORT_GRASS = block("short_grass");
    public static final Block SHORT_DRY_GRASS = block("short_dry_grass");
    public static final Block OXEYE_DAISY = block("oxeye_daisy");
    public static final Block AZURE_BLUET = block("azure_bluet");
    public static final Block DEAD_BUSH = block("dead_bush");
    public static final Block POPPY = block("poppy");
    public static final Block BROWN_MUSHROOM = block("brown_mushroom");
    public static final Block RED_MUSHROOM = block("red_mushroom");
    public static final Block SUNFLOWER = block("sunflower");
    public static final Block CORNFLOWER = block("cornflower");
    public static final Block AZALEA = block("azalea");
    public static final Block ORANGE_TULIP = block("orange_tulip");
    public static final Block PINK_PETALS = block("pink_petals");
    public static final Block PALE_MOSS_CARPET = block("pale_moss_carpet");
    public static final Block WARPED_FUNGUS = block("warped_fungus");
    public static final Block CRIMSON_FUNGUS = block("crimson_fungus");
    public static final Block ALLIUM = block("allium");

    /**
     * Wood blocks: nine log and leaves pairs, one per wood type, plus two plank ids and the oak
     * door and slab. Each log and its leaves resolve independently, so one can fall back to air
     * while its partner does not.
     */
    public static final Block OAK_LOG = block("oak_log");
    public static final Block BIRCH_LOG = block("birch_log");
    public static final Block SPRUCE_LOG = block("spruce_log");
    public static final Block DARK_OAK_LOG = block("dark_oak_log");
    public static final Block ACACIA_LOG = block("acacia_log");
    public static final Block CHERRY_LOG = block("cherry_log");
    public static final Block MANGROVE_LOG = block("mangrove_log");
    public static final Block JUNGLE_LOG = block("jungle_log");
    public static final Block PALE_OAK_LOG = block("pale_oak_log");
    public static final Block OAK_LEAVES = block("oak_leaves");
    public static final Block BIRCH_LEAVES = block("birch_leaves");
    public static final Block SPRUCE_LEAVES = block("spruce_leaves");
    public static final Block DARK_OAK_LEAVES = block("dark_oak_leaves");
    public static final Block ACACIA_LEAVES = block("acacia_leaves");
    public static final Block CHERRY_LEAVES = block("cherry_leaves");
    public static final Block MANGROVE_LEAVES = block("mangrove_leaves");
    public static final Block JUNGLE_LEAVES = block("jungle_leaves");
    public static final Block PALE_OAK_LEAVES = block("pale_oak_leaves");
    public static final Block BIRCH_PLANKS = block("birch_planks");
    public static final Block DARK_OAK_PLANKS = block("dark_oak_planks");
    public static final Block OAK_DOOR = block("oak_door");
    public static final Block OAK_SLAB = block("oak_slab");

    /**
     * Water is fetched as a block id just like solid blocks. Kelp and kelp_plant are two separate
     * ids, looked up separately, so each can be matched on its own.
     */
    public static final Block WATER = block("water");
    public static final Block KELP = block("kelp");
    public static final Block KELP_PLANT = block("kelp_plant");
    public static final Block SEAGRASS = block("seagrass");
    public static final Block SEA_PICKLE = block("sea_pickle");
    public static final Block BRAIN_CORAL_BLOCK = block("brain_coral_block");
    public static final Block BUBBLE_CORAL_BLOCK = block("bubble_coral_block");
    public static final Block FIRE_CORAL_BLOCK = block("fire_coral_block");
    public static final Block TUBE_CORAL_BLOCK = block("tube_coral_block");
    public static final Block HORN_CORAL_BLOCK = block("horn_coral_block");

    /**
     * General terrain and storage blocks. None is special-cased: each line is one independent
     * lookup, and its only failure mode is the air fallback.
     */
    public static final Block CACTUS = block("cactus");
    public static final Block PODZOL = block("podzol");
    public static final Block COBWEB = block("cobweb");
    public static final Block GRAVEL = block("gravel");
    public static final Block CHEST = block("chest");
    public static final Block BARREL = block("barrel");
    public static final Block BEDROCK = block("bedrock");
    public static final Block GRASS_BLOCK = block("grass_block");
    public static final Block DEEPSLATE = block("deepslate");
    public static final Block STONE = block("stone");
    public static final Block DIRT = block("dirt");
    public static final Block SAND = block("sand");
    public static final Block RED_SAND = block("red_sand");

    /**
     * Stone variants and ores. Seven ore types appear in both a plain and a deepslate form, copper
     * only in plain form; the remaining terrain and building blocks follow.
     */
    public static final Block ANDESITE = block("andesite");
    public static final Block DIORITE = block("diorite");
    public static final Block TUFF = block("tuff");
    public static final Block GRANITE = block("granite");
    public static final Block COAL_ORE = block("coal_ore");
    public static final Block COPPER_ORE = block("copper_ore");
    public static final Block IRON_ORE = block("iron_ore");
    public static final Block REDSTONE_ORE = block("redstone_ore");
    public static final Block DEEPSLATE_COAL_ORE = block("deepslate_coal_ore");
    public static final Block DEEPSLATE_LAPIS_ORE = block("deepslate_lapis_ore");
    public static final Block DEEPSLATE_IRON_ORE = block("deepslate_iron_ore");
    public static final Block DEEPSLATE_GOLD_ORE = block("deepslate_gold_ore");
    public static final Block DEEPSLATE_REDSTONE_ORE = block("deepslate_redstone_ore");
    public static final Block DEEPSLATE_EMERALD_ORE = block("deepslate_emerald_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = block("deepslate_diamond_ore");
    public static final Block LAPIS_ORE = block("lapis_ore");
    public static final Block GOLD_ORE = block("gold_ore");
    public static final Block DIAMOND_ORE = block("diamond_ore");
    public static final Block EMERALD_ORE = block("emerald_ore");
    public static final Block CLAY = block("clay");
    public static final Block OBSIDIAN = block("obsidian");
    public static final Block ICE = block("ice");
    public static final Block POWDER_SNOW = block("powder_snow");
    public static final Block SNOW = block("snow");
    public static final Block SNOW_BLOCK = block("snow_block");
    public static final Block COBBLESTONE = block("cobblestone");
    public static final Block SMOOTH_STONE = block("smooth_stone");
    public static final Block NETHERRACK = block("netherrack");
    public static final Block END_STONE = block("end_stone");
    public static final Block MOSS_BLOCK = block("moss_block");
    public static final Block PALE_MOSS_BLOCK = block("pale_moss_block");
    public static final Block CALCITE = block("calcite");
    public static final Block DRIPSTONE_BLOCK = block("dripstone_block");
    public static final Block POINTED_DRIPSTONE = block("pointed_dripstone");
    public static final Block SANDSTONE = block("sandstone");
    public static final Block SMOOTH_SANDSTONE = block("smooth_sandstone");
    public static final Block BASALT = block("basalt");
    public static final Block BLACKSTONE = block("blackstone");
    public static final Block WHITE_TERRACOTTA = block("white_terracotta");
    public static final Block ORANGE_TERRACOTTA = block("orange_terracotta");
    public static final Block RED_TERRACOTTA = block("red_terracotta");
    public static final Block BROWN_TERRACOTTA = block("brown_terracotta");
    public static final Block YELLOW_TERRACOTTA = block("yellow_terracotta");
    public static final Block PACKED_ICE = block("packed_ice");
    public static final Block BLUE_ICE = block("blue_ice");
    public static final Block BONE_BLOCK = block("bone_block");
    public static final Block PRISMARINE = block("prismarine");
    public static final Block TERRACOTTA = block("terracotta");
    public static final Block DEEPSLATE_TILES = block("deepslate_tiles");
    public static final Block MUD = block("mud");
    public static final Block MYCELIUM = block("mycelium");
    public static final Block SCULK = block("sculk");

    /**
     * Nether and End blocks. Lava and nether_portal are fetched from the block registry like
     * solids, so here they are Block values.
     */
    public static final Block CHORUS_FLOWER = block("chorus_flower");
    public static final Block CHORUS_PLANT = block("chorus_plant");
    public static final Block SOUL_SAND = block("soul_sand");
    public static final Block SOUL_SOIL = block("soul_soil");
    public static final Block WARPED_NYLIUM = block("warped_nylium");
    public static final Block CRIMSON_NYLIUM = block("crimson_nylium");
    public static final Block WARPED_WART_BLOCK = block("warped_wart_block");
    public static final Block NETHER_WART_BLOCK = block("nether_wart_block");
    public static final Block MAGMA_BLOCK = block("magma_block");
    public static final Block LAVA = block("lava");
    public static final Block GLOWSTONE = block("glowstone");
    public static final Block ANCIENT_DEBRIS = block("ancient_debris");
    public static final Block NETHER_GOLD_ORE = block("nether_gold_ore");
    public static final Block NETHER_QUARTZ_ORE = block("nether_quartz_ore");
    public static final Block NETHER_PORTAL = block("nether_portal");

    /**
     * AIR resolves to the registry's air entry, or to Blocks.AIR if that lookup yields null.
     * Either way it is non-null and is the same value every unresolved id above falls back to.
     */
    public static final Block BARRIER = block("barrier");
    public static final Block AIR = block("air");

    /**
     * Private constructor: the class only exposes constants and is never instantiated.
     */
    private CompatBlocks() {
    }

    /**
     * Resolves one vanilla block by path. For example, "oak_log" becomes the identifier
     * minecraft:oak_log, and the registry's entry for that identifier is returned.
     */
    private static Block block(String path) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        // A null lookup result is replaced by Blocks.AIR, so no constant is ever null. A
        // misspelled or unregistered path therefore turns into air silently instead of raising an
        // error.
        return block == null ? Blocks.AIR : block;
    }
}
