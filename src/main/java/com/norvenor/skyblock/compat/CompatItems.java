/*
 * Resolves a fixed set of vanilla item ids to Item objects once and exposes them as constants.
 * Every constant is built by the private helper, which turns its path into an identifier in the
 * minecraft namespace, reads the built-in item registry and swaps a null result for Items.AIR. All
 * of these lookups run together during class initialization, in declaration order, the first time
 * any member of the class is touched. The values are then frozen, so they reflect whatever the
 * registry holds at that moment, and later changes to the registry never reach them.
 */
package com.norvenor.skyblock.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * A static holder with no instances and no mutable state: callers read the constants directly, and
 * the only work the class does is the burst of registry reads during its own initialization.
 * Because every field is static final and assigned in a static initializer, the JVM's
 * class-initialization lock makes each value fully visible to any thread that reads it, with no
 * further synchronization. If any initializer throws, initialization of the whole class fails, and
 * the JVM refuses every later access to any field, not only the one whose path caused the failure.
 */
public final class CompatItems {
    /**
     * Each initializer is an independent call, so the order of these declarations has no effect on
     * the values; only the registry contents do. Trace for this line: the path acacia_leaves
     * becomes the identifier minecraft:acacia_leaves. The registry read for that identifier yields
     * an Item, and that object is stored. A null result would be stored as Items.AIR instead. The
     * field name is the path in upper case, and that pattern is kept on every line, which makes a
     * mismatch between name and path easy to spot.
     */
    public static final Item ACACIA_LEAVES = item("acacia_leaves");
    public static final Item ACACIA_LOG = item("acacia_log");
    public static final Item ACACIA_PLANKS = item("acacia_planks");
    public static final Item ACACIA_SAPLING = item("acacia_sapling");
    /**
     * This field goes through the same lookup as the rest, with the path air. A null result is
     * replaced by Items.AIR, the same object the fallback uses for every other field. Code that
     * tests a constant against Items.AIR therefore cannot tell a path whose lookup came back null
     * from one that really resolved to air.
     */
    public static final Item AIR = item("air");
    public static final Item ALLIUM = item("allium");
    public static final Item AMETHYST_BLOCK = item("amethyst_block");
    public static final Item AMETHYST_SHARD = item("amethyst_shard");
    public static final Item ANCIENT_DEBRIS = item("ancient_debris");
    public static final Item ANDESITE = item("andesite");
    public static final Item ANVIL = item("anvil");
    public static final Item APPLE = item("apple");
    public static final Item AZALEA = item("azalea");
    public static final Item AZURE_BLUET = item("azure_bluet");
    public static final Item BAMBOO = item("bamboo");
    public static final Item BAMBOO_BLOCK = item("bamboo_block");
    public static final Item BAMBOO_PLANKS = item("bamboo_planks");
    public static final Item BARREL = item("barrel");
    public static final Item BARRIER = item("barrier");
    public static final Item BASALT = item("basalt");
    public static final Item BEACON = item("beacon");
    public static final Item BEEHIVE = item("beehive");
    public static final Item BEETROOT = item("beetroot");
    public static final Item BELL = item("bell");
    public static final Item BIRCH_LEAVES = item("birch_leaves");
    public static final Item BIRCH_LOG = item("birch_log");
    public static final Item BIRCH_PLANKS = item("birch_planks");
    public static final Item BIRCH_SAPLING = item("birch_sapling");
    public static final Item BLACKSTONE = item("blackstone");
    public static final Item BLAST_FURNACE = item("blast_furnace");
    public static final Item BLAZE_POWDER = item("blaze_powder");
    public static final Item BLAZE_ROD = item("blaze_rod");
    /**
     * The spawn egg constants resolve exactly like block and material items. For example,
     * blaze_spawn_egg becomes minecraft:blaze_spawn_egg before the read. Nothing here ties the egg
     * to an entity type; the field only holds the registered Item object.
     */
    public static final Item BLAZE_SPAWN_EGG = item("blaze_spawn_egg");
    public static final Item BLUE_DYE = item("blue_dye");
    public static final Item BLUE_ICE = item("blue_ice");
    public static final Item BLUE_ORCHID = item("blue_orchid");
    public static final Item BOGGED_SPAWN_EGG = item("bogged_spawn_egg");
    public static final Item BONE = item("bone");
    public static final Item BONE_BLOCK = item("bone_block");
    public static final Item BOOK = item("book");
    public static final Item BOOKSHELF = item("bookshelf");
    public static final Item BOW = item("bow");
    public static final Item BOWL = item("bowl");
    public static final Item BREAD = item("bread");
    public static final Item BREWING_STAND = item("brewing_stand");
    public static final Item BRICK = item("brick");
    public static final Item BROWN_DYE = item("brown_dye");
    public static final Item BROWN_MUSHROOM = item("brown_mushroom");
    public static final Item BROWN_MUSHROOM_BLOCK = item("brown_mushroom_block");
    public static final Item BROWN_TERRACOTTA = item("brown_terracotta");
    public static final Item BROWN_WOOL = item("brown_wool");
    public static final Item BUCKET = item("bucket");
    public static final Item CACTUS = item("cactus");
    public static final Item CALCITE = item("calcite");
    public static final Item CAMPFIRE = item("campfire");
    public static final Item CANDLE = item("candle");
    public static final Item CARROT = item("carrot");
    public static final Item CAULDRON = item("cauldron");
    public static final Item CAVE_SPIDER_SPAWN_EGG = item("cave_spider_spawn_egg");
    public static final Item CHERRY_LEAVES = item("cherry_leaves");
    public static final Item CHERRY_LOG = item("cherry_log");
    public static final Item CHERRY_PLANKS = item("cherry_planks");
    public static final Item CHERRY_SAPLING = item("cherry_sapling");
    public static final Item CHEST = item("chest");
    public static final Item CHISELED_SANDSTONE = item("chiseled_sandstone");
    public static final Item CHORUS_FRUIT = item("chorus_fruit");
    public static final Item CLAY_BALL = item("clay_ball");
    public static final Item CLOCK = item("clock");
    public static final Item COAL = item("coal");
    public static final Item COARSE_DIRT = item("coarse_dirt");
    public static final Item COBBLED_DEEPSLATE = item("cobbled_deepslate");
    public static final Item COBBLESTONE = item("cobblestone");
    public static final Item COBWEB = item("cobweb");
    public static final Item COCOA_BEANS = item("cocoa_beans");
    public static final Item COD = item("cod");
    public static final Item COMPASS = item("compass");
    public static final Item COMPOSTER = item("composter");
    public static final Item COPPER_BLOCK = item("copper_block");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item CORNFLOWER = item("cornflower");
    public static final Item CRAFTING_TABLE = item("crafting_table");
    public static final Item CREEPER_SPAWN_EGG = item("creeper_spawn_egg");
    public static final Item CRIMSON_FUNGUS = item("crimson_fungus");
    public static final Item CRIMSON_NYLIUM = item("crimson_nylium");
    public static final Item CRIMSON_PLANKS = item("crimson_planks");
    public static final Item CRIMSON_STEM = item("crimson_stem");
    public static final Item CROSSBOW = item("crossbow");
    public static final Item CRYING_OBSIDIAN = item("crying_obsidian");
    public static final Item CUT_COPPER = item("cut_copper");
    public static final Item CUT_RED_SANDSTONE = item("cut_red_sandstone");
    public static final Item CUT_SANDSTONE = item("cut_sandstone");
    public static final Item DANDELION = item("dandelion");
    public static final Item DARK_OAK_LEAVES = item("dark_oak_leaves");
    public static final Item DARK_OAK_LOG = item("dark_oak_log");
    public static final Item DARK_OAK_PLANKS = item("dark_oak_planks");
    public static final Item DARK_OAK_SAPLING = item("dark_oak_sapling");
    public static final Item DARK_PRISMARINE = item("dark_prismarine");
    public static final Item DEAD_BUSH = item("dead_bush");
    public static final Item DEEPSLATE = item("deepslate");
    public static final Item DIAMOND = item("diamond");
    public static final Item DIAMOND_AXE = item("diamond_axe");
    public static final Item DIAMOND_BOOTS = item("diamond_boots");
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate");
    public static final Item DIAMOND_HELMET = item("diamond_helmet");
    public static final Item DIAMOND_HOE = item("diamond_hoe");
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings");
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe");
    public static final Item DIAMOND_SHOVEL = item("diamond_shovel");
    public static final Item DIAMOND_SWORD = item("diamond_sword");
    public static final Item DIORITE = item("diorite");
    public static final Item DIRT = item("dirt");
    public static final Item DISPENSER = item("dispenser");
    public static final Item DRIED_KELP = item("dried_kelp");
    public static final Item DRIPSTONE_BLOCK = item("dripstone_block");
    public static final Item DROPPER = item("dropper");
    public static final Item DROWNED_SPAWN_EGG = item("drowned_spawn_egg");
    public static final Item ECHO_SHARD = item("echo_shard");
    public static final Item EGG = item("egg");
    public static final Item ELYTRA = item("elytra");
    public static final Item EMERALD = item("emerald");
    public static final Item ENCHANTING_TABLE = item("enchanting_table");
    public static final Item END_PORTAL_FRAME = item("end_portal_frame");
    public static final Item END_ROD = item("end_rod");
    public static final Item END_STONE = item("end_stone");
    public static final Item ENDER_EYE = item("ender_eye");
    public static final Item ENDER_PEARL = item("ender_pearl");
    public static final Item ENDERMAN_SPAWN_EGG = item("enderman_spawn_egg");
    public static final Item EVOKER_SPAWN_EGG = item("evoker_spawn_egg");
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle");
    public static final Item EXPOSED_COPPER_BULB = item("exposed_copper_bulb");
    public static final Item FEATHER = item("feather");
    public static final Item FERN = item("fern");
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item FISHING_ROD = item("fishing_rod");
    public static final Item FLOWERING_AZALEA = item("flowering_azalea");
    public static final Item FURNACE = item("furnace");
    public static final Item GHAST_TEAR = item("ghast_tear");
    public static final Item GLASS = item("glass");
    public static final Item GLASS_BOTTLE = item("glass_bottle");
    public static final Item GLOW_BERRIES = item("glow_berries");
    public static final Item GLOW_INK_SAC = item("glow_ink_sac");
    public static final Item GLOWSTONE = item("glowstone");
    public static final Item GLOWSTONE_DUST = item("glowstone_dust");
    public static final Item GOAT_HORN = item("goat_horn");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item GOLD_NUGGET = item("gold_nugget");
    public static final Item GOLDEN_APPLE = item("golden_apple");
    public static final Item GOLDEN_CARROT = item("golden_carrot");
    public static final Item GRANITE = item("granite");
    public static final Item GRAVEL = item("gravel");
    public static final Item GREEN_DYE = item("green_dye");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item HAY_BLOCK = item("hay_block");
    public static final Item HONEY_BOTTLE = item("honey_bottle");
    public static final Item HONEYCOMB = item("honeycomb");
    public static final Item HOPPER = item("hopper");
    public static final Item HUSK_SPAWN_EGG = item("husk_spawn_egg");
    public static final Item ICE = item("ice");
    public static final Item INK_SAC = item("ink_sac");
    public static final Item IRON_AXE = item("iron_axe");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item IRON_PICKAXE = item("iron_pickaxe");
    public static final Item JUKEBOX = item("jukebox");
    public static final Item JUNGLE_LEAVES = item("jungle_leaves");
    public static final Item JUNGLE_LOG = item("jungle_log");
    public static final Item JUNGLE_PLANKS = item("jungle_planks");
    public static final Item JUNGLE_SAPLING = item("jungle_sapling");
    public static final Item KELP = item("kelp");
    public static final Item LADDER = item("ladder");
    public static final Item LANTERN = item("lantern");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item LARGE_FERN = item("large_fern");
    public static final Item LAVA_BUCKET = item("lava_bucket");
    public static final Item LEATHER = item("leather");
    public static final Item LIGHT_BLUE_WOOL = item("light_blue_wool");
    public static final Item LIGHT_GRAY_TERRACOTTA = item("light_gray_terracotta");
    public static final Item LILY_OF_THE_VALLEY = item("lily_of_the_valley");
    public static final Item LILY_PAD = item("lily_pad");
    /**
     * Potion-type items are looked up by their bare item id only. The constant carries no contents
     * of its own, so anything that builds stacks from it has to supply whatever data it needs
     * separately.
     */
    public static final Item LINGERING_POTION = item("lingering_potion");
    public static final Item LODESTONE = item("lodestone");
    public static final Item MAGMA_CREAM = item("magma_cream");
    public static final Item MAGMA_CUBE_SPAWN_EGG = item("magma_cube_spawn_egg");
    public static final Item MANGROVE_LOG = item("mangrove_log");
    public static final Item MANGROVE_PLANKS = item("mangrove_planks");
    public static final Item MANGROVE_PROPAGULE = item("mangrove_propagule");
    public static final Item MANGROVE_ROOTS = item("mangrove_roots");
    public static final Item MAP = item("map");
    public static final Item MELON = item("melon");
    public static final Item MELON_SLICE = item("melon_slice");
    public static final Item MILK_BUCKET = item("milk_bucket");
    public static final Item MOSS_BLOCK = item("moss_block");
    public static final Item MOSS_CARPET = item("moss_carpet");
    public static final Item MOSSY_COBBLESTONE = item("mossy_cobblestone");
    public static final Item MUD = item("mud");
    public static final Item MUD_BRICKS = item("mud_bricks");
    public static final Item MUSHROOM_STEM = item("mushroom_stem");
    public static final Item MYCELIUM = item("mycelium");
    public static final Item NAME_TAG = item("name_tag");
    public static final Item NAUTILUS_SHELL = item("nautilus_shell");
    public static final Item NETHER_BRICK = item("nether_brick");
    public static final Item NETHER_GOLD_ORE = item("nether_gold_ore");
    public static final Item NETHER_QUARTZ_ORE = item("nether_quartz_ore");
    public static final Item NETHER_WART = item("nether_wart");
    public static final Item NETHERITE_AXE = item("netherite_axe");
    public static final Item NETHERITE_BOOTS = item("netherite_boots");
    public static final Item NETHERITE_CHESTPLATE = item("netherite_chestplate");
    public static final Item NETHERITE_HELMET = item("netherite_helmet");
    public static final Item NETHERITE_HOE = item("netherite_hoe");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item NETHERITE_LEGGINGS = item("netherite_leggings");
    public static final Item NETHERITE_PICKAXE = item("netherite_pickaxe");
    public static final Item NETHERITE_SHOVEL = item("netherite_shovel");
    public static final Item NETHERITE_SWORD = item("netherite_sword");
    public static final Item NETHERRACK = item("netherrack");
    public static final Item NOTE_BLOCK = item("note_block");
    /**
     * Members of a wood family (leaves, log, planks, sapling) are separate lookups. If one of them
     * resolves to AIR, that does not affect its siblings, and nothing here checks that a family is
     * complete.
     */
    public static final Item OAK_LEAVES = item("oak_leaves");
    public static final Item OAK_LOG = item("oak_log");
    public static final Item OAK_PLANKS = item("oak_planks");
    public static final Item OAK_SAPLING = item("oak_sapling");
    public static final Item OBSERVER = item("observer");
    public static final Item ORANGE_DYE = item("orange_dye");
    public static final Item ORANGE_TERRACOTTA = item("orange_terracotta");
    public static final Item OXEYE_DAISY = item("oxeye_daisy");
    public static final Item OXIDIZED_COPPER = item("oxidized_copper");
    public static final Item PACKED_ICE = item("packed_ice");
    public static final Item PACKED_MUD = item("packed_mud");
    public static final Item PALE_MOSS_BLOCK = item("pale_moss_block");
    public static final Item PALE_MOSS_CARPET = item("pale_moss_carpet");
    public static final Item PALE_OAK_LEAVES = item("pale_oak_leaves");
    public static final Item PALE_OAK_LOG = item("pale_oak_log");
    public static final Item PALE_OAK_PLANKS = item("pale_oak_planks");
    public static final Item PALE_OAK_SAPLING = item("pale_oak_sapling");
    public static final Item PAPER = item("paper");
    public static final Item PEONY = item("peony");
    public static final Item PHANTOM_MEMBRANE = item("phantom_membrane");
    public static final Item PHANTOM_SPAWN_EGG = item("phantom_spawn_egg");
    public static final Item PILLAGER_SPAWN_EGG = item("pillager_spawn_egg");
    public static final Item PINK_DYE = item("pink_dye");
    public static final Item PINK_PETALS = item("pink_petals");
    public static final Item PISTON = item("piston");
    public static final Item PODZOL = item("podzol");
    public static final Item POINTED_DRIPSTONE = item("pointed_dripstone");
    public static final Item POPPED_CHORUS_FRUIT = item("popped_chorus_fruit");
    public static final Item POPPY = item("poppy");
    public static final Item POTATO = item("potato");
    public static final Item POTION = item("potion");
    public static final Item POWDER_SNOW_BUCKET = item("powder_snow_bucket");
    public static final Item POWERED_RAIL = item("powered_rail");
    public static final Item PRISMARINE = item("prismarine");
    public static final Item PRISMARINE_BRICKS = item("prismarine_bricks");
    public static final Item PRISMARINE_CRYSTALS = item("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = item("prismarine_shard");
    public static final Item PUFFERFISH = item("pufferfish");
    public static final Item PUMPKIN = item("pumpkin");
    public static final Item PURPUR_BLOCK = item("purpur_block");
    public static final Item PURPUR_PILLAR = item("purpur_pillar");
    public static final Item QUARTZ = item("quartz");
    public static final Item RABBIT_HIDE = item("rabbit_hide");
    public static final Item RAIL = item("rail");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RED_DYE = item("red_dye");
    public static final Item RED_MUSHROOM = item("red_mushroom");
    public static final Item RED_MUSHROOM_BLOCK = item("red_mushroom_block");
    public static final Item RED_SAND = item("red_sand");
    public static final Item RED_SANDSTONE = item("red_sandstone");
    public static final Item RED_TERRACOTTA = item("red_terracotta");
    public static final Item RED_WOOL = item("red_wool");
    public static final Item REDSTONE = item("redstone");
    public static final Item RESIN_CLUMP = item("resin_clump");
    public static final Item RESPAWN_ANCHOR = item("respawn_anchor");
    public static final Item ROOTED_DIRT = item("rooted_dirt");
    public static final Item ROSE_BUSH = item("rose_bush");
    public static final Item ROTTEN_FLESH = item("rotten_flesh");
    public static final Item SALMON = item("salmon");
    public static final Item SAND = item("sand");
    public static final Item SANDSTONE = item("sandstone");
    public static final Item SCULK = item("sculk");
    public static final Item SCULK_CATALYST = item("sculk_catalyst");
    public static final Item SCULK_SENSOR = item("sculk_sensor");
    public static final Item SCULK_VEIN = item("sculk_vein");
    public static final Item SEA_LANTERN = item("sea_lantern");
    public static final Item SEAGRASS = item("seagrass");
    public static final Item SHEARS = item("shears");
    public static final Item SHIELD = item("shield");
    public static final Item SHULKER_SHELL = item("shulker_shell");
    public static final Item SHULKER_SPAWN_EGG = item("shulker_spawn_egg");
    public static final Item SKELETON_SPAWN_EGG = item("skeleton_spawn_egg");
    public static final Item SLIME_BALL = item("slime_ball");
    public static final Item SLIME_SPAWN_EGG = item("slime_spawn_egg");
    public static final Item SMOKER = item("smoker");
    public static final Item SMOOTH_RED_SANDSTONE = item("smooth_red_sandstone");
    public static final Item SMOOTH_SANDSTONE = item("smooth_sandstone");
    public static final Item SMOOTH_STONE = item("smooth_stone");
    public static final Item SNOW_BLOCK = item("snow_block");
    public static final Item SNOWBALL = item("snowball");
    public static final Item SOUL_LANTERN = item("soul_lantern");
    public static final Item SOUL_SAND = item("soul_sand");
    public static final Item SOUL_SOIL = item("soul_soil");
    public static final Item SOUL_TORCH = item("soul_torch");
    public static final Item SPIDER_EYE = item("spider_eye");
    public static final Item SPIDER_SPAWN_EGG = item("spider_spawn_egg");
    public static final Item SPLASH_POTION = item("splash_potion");
    public static final Item SPONGE = item("sponge");
    public static final Item SPRUCE_LEAVES = item("spruce_leaves");
    public static final Item SPRUCE_LOG = item("spruce_log");
    public static final Item SPRUCE_PLANKS = item("spruce_planks");
    public static final Item SPRUCE_SAPLING = item("spruce_sapling");
    public static final Item STICK = item("stick");
    public static final Item STONE = item("stone");
    public static final Item STRAY_SPAWN_EGG = item("stray_spawn_egg");
    public static final Item STRING = item("string");
    /**
     * The stripped-log paths are passed through unchanged, underscores and all.
     * stripped_pale_oak_log becomes minecraft:stripped_pale_oak_log, so a new variant only needs
     * its exact vanilla path.
     */
    public static final Item STRIPPED_ACACIA_LOG = item("stripped_acacia_log");
    public static final Item STRIPPED_BAMBOO_BLOCK = item("stripped_bamboo_block");
    public static final Item STRIPPED_BIRCH_LOG = item("stripped_birch_log");
    public static final Item STRIPPED_CHERRY_LOG = item("stripped_cherry_log");
    public static final Item STRIPPED_CRIMSON_STEM = item("stripped_crimson_stem");
    public static final Item STRIPPED_DARK_OAK_LOG = item("stripped_dark_oak_log");
    public static final Item STRIPPED_JUNGLE_LOG = item("stripped_jungle_log");
    public static final Item STRIPPED_MANGROVE_LOG = item("stripped_mangrove_log");
    public static final Item STRIPPED_OAK_LOG = item("stripped_oak_log");
    public static final Item STRIPPED_PALE_OAK_LOG = item("stripped_pale_oak_log");
    public static final Item STRIPPED_SPRUCE_LOG = item("stripped_spruce_log");
    public static final Item STRIPPED_WARPED_STEM = item("stripped_warped_stem");
    public static final Item SUGAR_CANE = item("sugar_cane");
    public static final Item SUNFLOWER = item("sunflower");
    public static final Item SWEET_BERRIES = item("sweet_berries");
    public static final Item TALL_GRASS = item("tall_grass");
    public static final Item TERRACOTTA = item("terracotta");
    public static final Item TORCH = item("torch");
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying");
    public static final Item TRIDENT = item("trident");
    public static final Item TROPICAL_FISH = item("tropical_fish");
    public static final Item TUFF = item("tuff");
    public static final Item TURTLE_SCUTE = item("turtle_scute");
    public static final Item VINDICATOR_SPAWN_EGG = item("vindicator_spawn_egg");
    public static final Item VINE = item("vine");
    public static final Item WARPED_FUNGUS = item("warped_fungus");
    public static final Item WARPED_NYLIUM = item("warped_nylium");
    public static final Item WARPED_PLANKS = item("warped_planks");
    public static final Item WARPED_STEM = item("warped_stem");
    public static final Item WATER_BUCKET = item("water_bucket");
    /**
     * The path is used exactly as written, with no joining or case change. Because of that, a typo
     * here compiles and only surfaces at runtime, as whatever the registry read returns, with null
     * turned into AIR.
     */
    public static final Item WAXED_OXIDIZED_COPPER_GRATE = item("waxed_oxidized_copper_grate");
    public static final Item WEATHERED_CUT_COPPER = item("weathered_cut_copper");
    public static final Item WHEAT = item("wheat");
    public static final Item WHEAT_SEEDS = item("wheat_seeds");
    public static final Item WHITE_BED = item("white_bed");
    public static final Item WHITE_DYE = item("white_dye");
    public static final Item WHITE_TERRACOTTA = item("white_terracotta");
    public static final Item WHITE_WOOL = item("white_wool");
    public static final Item WITCH_SPAWN_EGG = item("witch_spawn_egg");
    public static final Item WITHER_SKELETON_SKULL = item("wither_skeleton_skull");
    public static final Item WITHER_SKELETON_SPAWN_EGG = item("wither_skeleton_spawn_egg");
    public static final Item WOODEN_AXE = item("wooden_axe");
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe");
    public static final Item YELLOW_DYE = item("yellow_dye");
    public static final Item YELLOW_TERRACOTTA = item("yellow_terracotta");
    public static final Item ZOMBIE_SPAWN_EGG = item("zombie_spawn_egg");
    /**
     * A second run of constants starts here, ordered on its own and apart from the run above.
     * Placement has no effect on results, because each initializer depends only on its own path
     * and the registry.
     */
    public static final Item BLACK_WOOL = item("black_wool");
    public static final Item BLUE_WOOL = item("blue_wool");
    public static final Item CYAN_WOOL = item("cyan_wool");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item GRASS_BLOCK = item("grass_block");
    public static final Item GRAY_WOOL = item("gray_wool");
    public static final Item GREEN_WOOL = item("green_wool");
    public static final Item IRON_SWORD = item("iron_sword");
    public static final Item LIGHT_GRAY_WOOL = item("light_gray_wool");
    public static final Item LIME_WOOL = item("lime_wool");
    public static final Item MAGENTA_WOOL = item("magenta_wool");
    public static final Item OAK_BOAT = item("oak_boat");
    public static final Item OBSIDIAN = item("obsidian");
    public static final Item ORANGE_WOOL = item("orange_wool");
    public static final Item PINK_WOOL = item("pink_wool");
    public static final Item PURPLE_WOOL = item("purple_wool");
    public static final Item SPYGLASS = item("spyglass");
    /**
     * Like every other constant, this one is resolved when the class initializes, not when it is
     * first read. Reading just this field still triggers the lookups for all the others.
     */
    public static final Item STRUCTURE_VOID = item("structure_void");
    public static final Item TNT = item("tnt");
    public static final Item WRITABLE_BOOK = item("writable_book");
    /**
     * The last field initializer calls the helper declared below it. This is legal because
     * forward-reference rules restrict only fields, not static methods, and the helper reads no
     * static field of this class. It can therefore run safely while the remaining fields are still
     * unassigned.
     */
    public static final Item YELLOW_WOOL = item("yellow_wool");

    /**
     * The private constructor keeps callers from creating instances; together with the final
     * modifier it leaves the static fields as the only way to use the class.
     */
    private CompatItems() {
    }

    // Looks up a vanilla item by path; falls back to air when it is not registered.
    private static Item item(String path) {
        // The path is fixed to the minecraft namespace, so ids from any other namespace cannot be
        // reached through this helper. Every lookup goes through the built-in item registry, and
        // what is stored is the object that registry hands back for the identifier. Any exception
        // thrown while building the identifier or during the read propagates out of the field
        // initializer and fails class initialization as a whole.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        // This check is what keeps every constant non-null, since each one is assigned only
        // through this return. Callers can compare against the constants or pass them on without
        // guarding for null. The trade-off is that a null lookup becomes indistinguishable from
        // the air item itself.
        return item == null ? Items.AIR : item;
    }
}
