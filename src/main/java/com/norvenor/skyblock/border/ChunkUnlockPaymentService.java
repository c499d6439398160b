/*
 * Computes what a player must pay to unlock a chunk. The chunk's biome and dimension choose an
 * item pool. A deterministic hash of the chunk coordinates, salted with the biome id, picks one
 * item from that pool. The amount comes from the chunk's Manhattan distance to an origin and from
 * its token cost. requirementFor is the entry point, and its shorter overloads fill in the spawn
 * chunk, NORMAL difficulty and the overworld. Distance and cost come from ChunkUnlockCostService,
 * difficulty scales both cost and amount, and per-item ceilings then bound the result. The class
 * keeps no mutable state; every pool is a fixed static list.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ChunkUnlockPaymentService {
	/**
	 * Manhattan chunk distance from the origin up to which a chunk counts as a starter chunk. Such
	 * a chunk gets an early pool and an amount of only 1 or 2.
	 */
	private static final int STARTER_DISTANCE = 2;
	/**
	 * Token cost at or below which amountFor also uses the 1-or-2 starter amount, whatever the
	 * distance.
	 */
	private static final int STARTER_TOKEN_COST = 2;
	/**
	 * Token cost at or below which pools stay in their early form and amounts stay between 1 and
	 * 3. Early form means advanced resources filtered out of overworld pools, and the starter
	 * pools in the nether and end.
	 */
	private static final int EARLY_TOKEN_COST = 4;
	/**
	 * From this distance on, LATE_UNDERGROUND (and LATE_OCEAN for ocean-like biomes) joins
	 * overworld pools, and the amount cap in amountFor rises from 12 to 24. The end pool also uses
	 * it as one trigger for LATE_END.
	 */
	private static final int UNDERGROUND_RESOURCE_DISTANCE = 8;

	/**
	 * Substitute pool for early overworld chunks, used when filtering out advanced resources would
	 * leave a biome's pool empty.
	 */
	private static final List<Item> STARTER_COMMON = List.of(
		CompatItems.DIRT,
		CompatItems.WHEAT_SEEDS,
		CompatItems.STICK,
		CompatItems.OAK_PLANKS,
		CompatItems.OAK_LOG,
		CompatItems.SAND,
		CompatItems.GRAVEL,
		CompatItems.COBBLESTONE,
		CompatItems.DANDELION,
		CompatItems.POPPY
	);

	/**
	 * Appended to village-like categories once a chunk is past the early stage. All entries but
	 * WHEAT are matched by isVillageResource, which keeps their amounts small.
	 */
	private static final List<Item> VILLAGE = List.of(
		CompatItems.BREAD,
		CompatItems.POTATO,
		CompatItems.CARROT,
		CompatItems.BEETROOT,
		CompatItems.WHEAT,
		CompatItems.EGG,
		CompatItems.MILK_BUCKET,
		CompatItems.BUCKET,
		CompatItems.BOOK,
		CompatItems.PAPER,
		CompatItems.MAP,
		CompatItems.COMPASS,
		CompatItems.WHITE_DYE,
		CompatItems.YELLOW_DYE,
		CompatItems.BLUE_DYE,
		CompatItems.RED_DYE,
		CompatItems.GREEN_DYE,
		CompatItems.BROWN_DYE,
		CompatItems.BELL,
		CompatItems.LANTERN,
		CompatItems.TORCH,
		CompatItems.CRAFTING_TABLE,
		CompatItems.FURNACE,
		CompatItems.BARREL
	);

	/**
	 * Per-biome pools reached through BiomeCategory. An item may sit in several pools. Order
	 * within a pool matters, because the hashed index that picks an item also feeds its amount.
	 */
	private static final List<Item> DESERT = List.of(
		CompatItems.SAND,
		CompatItems.SANDSTONE,
		CompatItems.SMOOTH_SANDSTONE,
		CompatItems.CHISELED_SANDSTONE,
		CompatItems.CUT_SANDSTONE,
		CompatItems.RED_SAND,
		CompatItems.RED_SANDSTONE,
		CompatItems.SMOOTH_RED_SANDSTONE,
		CompatItems.CUT_RED_SANDSTONE,
		CompatItems.CACTUS,
		CompatItems.DEAD_BUSH,
		CompatItems.STICK,
		CompatItems.GLASS,
		CompatItems.TERRACOTTA,
		CompatItems.ORANGE_TERRACOTTA,
		CompatItems.YELLOW_TERRACOTTA,
		CompatItems.BROWN_TERRACOTTA,
		CompatItems.GOLD_NUGGET
	);

	private static final List<Item> BADLANDS = List.of(
		CompatItems.RED_SAND,
		CompatItems.RED_SANDSTONE,
		CompatItems.SMOOTH_RED_SANDSTONE,
		CompatItems.CUT_RED_SANDSTONE,
		CompatItems.TERRACOTTA,
		CompatItems.WHITE_TERRACOTTA,
		CompatItems.LIGHT_GRAY_TERRACOTTA,
		CompatItems.YELLOW_TERRACOTTA,
		CompatItems.ORANGE_TERRACOTTA,
		CompatItems.RED_TERRACOTTA,
		CompatItems.BROWN_TERRACOTTA,
		CompatItems.DEAD_BUSH,
		CompatItems.STICK,
		CompatItems.GOLD_NUGGET,
		CompatItems.RAW_GOLD
	);

	private static final List<Item> BEACH = List.of(
		CompatItems.SAND,
		CompatItems.GRAVEL,
		CompatItems.CLAY_BALL,
		CompatItems.SUGAR_CANE,
		CompatItems.KELP,
		CompatItems.SEAGRASS,
		CompatItems.TURTLE_SCUTE,
		CompatItems.COD,
		CompatItems.SALMON,
		CompatItems.GLASS
	);

	private static final List<Item> RIVER = List.of(
		CompatItems.CLAY_BALL,
		CompatItems.SUGAR_CANE,
		CompatItems.SEAGRASS,
		CompatItems.KELP,
		CompatItems.COD,
		CompatItems.SALMON,
		CompatItems.GRAVEL,
		CompatItems.SAND,
		CompatItems.LILY_PAD
	);

	private static final List<Item> FOREST = List.of(
		CompatItems.OAK_PLANKS,
		CompatItems.BIRCH_PLANKS,
		CompatItems.STRIPPED_OAK_LOG,
		CompatItems.STRIPPED_BIRCH_LOG,
		CompatItems.OAK_LOG,
		CompatItems.BIRCH_LOG,
		CompatItems.OAK_SAPLING,
		CompatItems.BIRCH_SAPLING,
		CompatItems.OAK_LEAVES,
		CompatItems.BIRCH_LEAVES,
		CompatItems.APPLE,
		CompatItems.STICK,
		CompatItems.VINE,
		CompatItems.MOSS_BLOCK,
		CompatItems.FLOWERING_AZALEA,
		CompatItems.AZALEA,
		CompatItems.HONEYCOMB,
		CompatItems.HONEY_BOTTLE,
		CompatItems.BEEHIVE
	);

	private static final List<Item> BIRCH_FOREST = List.of(
		CompatItems.BIRCH_PLANKS,
		CompatItems.STRIPPED_BIRCH_LOG,
		CompatItems.BIRCH_LOG,
		CompatItems.BIRCH_SAPLING,
		CompatItems.BIRCH_LEAVES,
		CompatItems.STICK,
		CompatItems.APPLE,
		CompatItems.DANDELION,
		CompatItems.POPPY,
		CompatItems.HONEYCOMB,
		CompatItems.HONEY_BOTTLE
	);

	private static final List<Item> DARK_FOREST = List.of(
		CompatItems.DARK_OAK_PLANKS,
		CompatItems.STRIPPED_DARK_OAK_LOG,
		CompatItems.DARK_OAK_LOG,
		CompatItems.DARK_OAK_SAPLING,
		CompatItems.DARK_OAK_LEAVES,
		CompatItems.BROWN_MUSHROOM,
		CompatItems.RED_MUSHROOM,
		CompatItems.MUSHROOM_STEM,
		CompatItems.APPLE,
		CompatItems.STICK,
		CompatItems.MOSS_BLOCK,
		CompatItems.HONEYCOMB
	);

	private static final List<Item> CHERRY = List.of(
		CompatItems.CHERRY_PLANKS,
		CompatItems.STRIPPED_CHERRY_LOG,
		CompatItems.CHERRY_LOG,
		CompatItems.CHERRY_SAPLING,
		CompatItems.CHERRY_LEAVES,
		CompatItems.PINK_PETALS,
		CompatItems.PINK_DYE,
		CompatItems.STICK,
		CompatItems.HONEYCOMB,
		CompatItems.HONEY_BOTTLE,
		CompatItems.BEEHIVE
	);

	private static final List<Item> PALE_GARDEN = List.of(
		CompatItems.PALE_OAK_PLANKS,
		CompatItems.STRIPPED_PALE_OAK_LOG,
		CompatItems.PALE_OAK_LOG,
		CompatItems.PALE_OAK_SAPLING,
		CompatItems.PALE_OAK_LEAVES,
		CompatItems.PALE_MOSS_BLOCK,
		CompatItems.PALE_MOSS_CARPET,
		CompatItems.RESIN_CLUMP,
		CompatItems.STICK,
		CompatItems.BROWN_MUSHROOM,
		CompatItems.RED_MUSHROOM
	);

	private static final List<Item> FLOWER = List.of(
		CompatItems.OAK_PLANKS,
		CompatItems.STRIPPED_OAK_LOG,
		CompatItems.OAK_LOG,
		CompatItems.WHEAT_SEEDS,
		CompatItems.WHEAT,
		CompatItems.DANDELION,
		CompatItems.POPPY,
		CompatItems.AZURE_BLUET,
		CompatItems.OXEYE_DAISY,
		CompatItems.CORNFLOWER,
		CompatItems.ALLIUM,
		CompatItems.LILY_OF_THE_VALLEY,
		CompatItems.SUNFLOWER,
		CompatItems.ROSE_BUSH,
		CompatItems.PEONY,
		CompatItems.HONEYCOMB,
		CompatItems.HONEY_BOTTLE,
		CompatItems.BEEHIVE
	);

	private static final List<Item> TAIGA = List.of(
		CompatItems.SPRUCE_PLANKS,
		CompatItems.STRIPPED_SPRUCE_LOG,
		CompatItems.SPRUCE_LOG,
		CompatItems.SPRUCE_SAPLING,
		CompatItems.SPRUCE_LEAVES,
		CompatItems.SWEET_BERRIES,
		CompatItems.FERN,
		CompatItems.LARGE_FERN,
		CompatItems.PODZOL,
		CompatItems.COARSE_DIRT,
		CompatItems.MOSSY_COBBLESTONE,
		CompatItems.COBBLESTONE,
		CompatItems.STONE,
		CompatItems.BROWN_MUSHROOM,
		CompatItems.RED_MUSHROOM,
		CompatItems.CAMPFIRE,
		CompatItems.STICK
	);

	private static final List<Item> JUNGLE = List.of(
		CompatItems.JUNGLE_PLANKS,
		CompatItems.STRIPPED_JUNGLE_LOG,
		CompatItems.JUNGLE_LOG,
		CompatItems.JUNGLE_SAPLING,
		CompatItems.JUNGLE_LEAVES,
		CompatItems.BAMBOO,
		CompatItems.BAMBOO_BLOCK,
		CompatItems.STRIPPED_BAMBOO_BLOCK,
		CompatItems.BAMBOO_PLANKS,
		CompatItems.COCOA_BEANS,
		CompatItems.MELON_SLICE,
		CompatItems.MELON,
		CompatItems.VINE,
		CompatItems.MOSS_BLOCK,
		CompatItems.MOSSY_COBBLESTONE,
		CompatItems.PUMPKIN,
		CompatItems.HONEYCOMB
	);

	private static final List<Item> SNOWY = List.of(
		CompatItems.SNOWBALL,
		CompatItems.SNOW_BLOCK,
		CompatItems.ICE,
		CompatItems.PACKED_ICE,
		CompatItems.BLUE_ICE,
		CompatItems.SPRUCE_PLANKS,
		CompatItems.STRIPPED_SPRUCE_LOG,
		CompatItems.SPRUCE_LOG,
		CompatItems.SPRUCE_SAPLING,
		CompatItems.POWDER_SNOW_BUCKET,
		CompatItems.WHITE_WOOL,
		CompatItems.LIGHT_BLUE_WOOL,
		CompatItems.SWEET_BERRIES
	);

	private static final List<Item> OCEAN = List.of(
		CompatItems.KELP,
		CompatItems.DRIED_KELP,
		CompatItems.SEAGRASS,
		CompatItems.COD,
		CompatItems.SALMON,
		CompatItems.TROPICAL_FISH,
		CompatItems.PRISMARINE_SHARD,
		CompatItems.PRISMARINE_CRYSTALS,
		CompatItems.PRISMARINE,
		CompatItems.PRISMARINE_BRICKS,
		CompatItems.DARK_PRISMARINE,
		CompatItems.NAUTILUS_SHELL,
		CompatItems.CLAY_BALL,
		CompatItems.SAND,
		CompatItems.GRAVEL
	);

	/**
	 * Added only for ocean-like categories and only from UNDERGROUND_RESOURCE_DISTANCE on. Both
	 * entries are advanced resources, so they never appear early.
	 */
	private static final List<Item> LATE_OCEAN = List.of(
		CompatItems.SEA_LANTERN,
		CompatItems.SPONGE
	);

	private static final List<Item> SWAMP = List.of(
		CompatItems.MANGROVE_PLANKS,
		CompatItems.STRIPPED_MANGROVE_LOG,
		CompatItems.MANGROVE_LOG,
		CompatItems.MANGROVE_ROOTS,
		CompatItems.MUD,
		CompatItems.PACKED_MUD,
		CompatItems.MUD_BRICKS,
		CompatItems.LILY_PAD,
		CompatItems.CLAY_BALL,
		CompatItems.SLIME_BALL,
		CompatItems.VINE,
		CompatItems.MOSS_BLOCK,
		CompatItems.BROWN_MUSHROOM,
		CompatItems.RED_MUSHROOM,
		CompatItems.SUGAR_CANE,
		CompatItems.BLUE_ORCHID,
		CompatItems.HONEYCOMB
	);

	private static final List<Item> MOUNTAIN = List.of(
		CompatItems.SNOWBALL,
		CompatItems.SNOW_BLOCK,
		CompatItems.POWDER_SNOW_BUCKET,
		CompatItems.SPRUCE_PLANKS,
		CompatItems.STRIPPED_SPRUCE_LOG,
		CompatItems.SPRUCE_LOG,
		CompatItems.SPRUCE_SAPLING,
		CompatItems.SWEET_BERRIES,
		CompatItems.FERN,
		CompatItems.WHITE_WOOL,
		CompatItems.GOAT_HORN
	);

	private static final List<Item> SAVANNA = List.of(
		CompatItems.ACACIA_PLANKS,
		CompatItems.STRIPPED_ACACIA_LOG,
		CompatItems.ACACIA_LOG,
		CompatItems.ACACIA_SAPLING,
		CompatItems.ACACIA_LEAVES,
		CompatItems.TALL_GRASS,
		CompatItems.WHEAT_SEEDS,
		CompatItems.WHEAT,
		CompatItems.YELLOW_DYE,
		CompatItems.ORANGE_DYE,
		CompatItems.LEATHER,
		CompatItems.FEATHER,
		CompatItems.EGG
	);

	private static final List<Item> MUSHROOM = List.of(
		CompatItems.MYCELIUM,
		CompatItems.BROWN_MUSHROOM,
		CompatItems.RED_MUSHROOM,
		CompatItems.MUSHROOM_STEM,
		CompatItems.BROWN_MUSHROOM_BLOCK,
		CompatItems.RED_MUSHROOM_BLOCK,
		CompatItems.BOWL,
		CompatItems.RED_WOOL,
		CompatItems.BROWN_WOOL
	);

	private static final List<Item> CAVE = List.of(
		CompatItems.STONE,
		CompatItems.COBBLESTONE,
		CompatItems.DRIPSTONE_BLOCK,
		CompatItems.POINTED_DRIPSTONE,
		CompatItems.MOSS_BLOCK,
		CompatItems.MOSS_CARPET,
		CompatItems.GLOW_BERRIES,
		CompatItems.CLAY_BALL,
		CompatItems.AZALEA,
		CompatItems.FLOWERING_AZALEA,
		CompatItems.ROOTED_DIRT,
		CompatItems.CALCITE,
		CompatItems.TUFF
	);

	private static final List<Item> DEEP_DARK = List.of(
		CompatItems.SCULK,
		CompatItems.SCULK_VEIN,
		CompatItems.SCULK_CATALYST,
		CompatItems.SCULK_SENSOR,
		CompatItems.ECHO_SHARD,
		CompatItems.CANDLE,
		CompatItems.SOUL_TORCH,
		CompatItems.DEEPSLATE,
		CompatItems.COBBLED_DEEPSLATE
	);

	/**
	 * Nether pool past the starter stage; LATE_NETHER is appended to a copy of it.
	 */
	private static final List<Item> NETHER = List.of(
		CompatItems.NETHERRACK,
		CompatItems.CRIMSON_PLANKS,
		CompatItems.WARPED_PLANKS,
		CompatItems.STRIPPED_CRIMSON_STEM,
		CompatItems.STRIPPED_WARPED_STEM,
		CompatItems.CRIMSON_STEM,
		CompatItems.WARPED_STEM,
		CompatItems.CRIMSON_FUNGUS,
		CompatItems.WARPED_FUNGUS,
		CompatItems.NETHER_WART,
		CompatItems.SOUL_SAND,
		CompatItems.SOUL_SOIL,
		CompatItems.BLACKSTONE,
		CompatItems.BASALT,
		CompatItems.GLOWSTONE_DUST,
		CompatItems.QUARTZ,
		CompatItems.GOLD_NUGGET
	);

	/**
	 * Nether pool for chunks at distance up to STARTER_DISTANCE or cost up to EARLY_TOKEN_COST. It
	 * is chosen whenever the dimension or the biome path is nether.
	 */
	private static final List<Item> NETHER_STARTER = List.of(
		CompatItems.NETHERRACK,
		CompatItems.BLACKSTONE,
		CompatItems.BASALT,
		CompatItems.SOUL_SAND,
		CompatItems.SOUL_SOIL,
		CompatItems.CRIMSON_NYLIUM,
		CompatItems.WARPED_NYLIUM,
		CompatItems.CRIMSON_FUNGUS,
		CompatItems.WARPED_FUNGUS,
		CompatItems.GLOWSTONE_DUST,
		CompatItems.QUARTZ,
		CompatItems.GOLD_NUGGET
	);

	private static final List<Item> LATE_NETHER = List.of(
		CompatItems.NETHER_QUARTZ_ORE,
		CompatItems.NETHER_GOLD_ORE,
		CompatItems.GOLD_INGOT,
		CompatItems.NETHER_BRICK,
		CompatItems.BLAZE_POWDER,
		CompatItems.BLAZE_ROD,
		CompatItems.MAGMA_CREAM,
		CompatItems.GHAST_TEAR,
		CompatItems.CRYING_OBSIDIAN,
		CompatItems.ANCIENT_DEBRIS
	);

	/**
	 * End pool past the starter stage; LATE_END may be appended to a copy of it.
	 */
	private static final List<Item> END = List.of(
		CompatItems.END_STONE,
		CompatItems.CHORUS_FRUIT,
		CompatItems.POPPED_CHORUS_FRUIT,
		CompatItems.PURPUR_BLOCK,
		CompatItems.PURPUR_PILLAR,
		CompatItems.END_ROD,
		CompatItems.ENDER_PEARL,
		CompatItems.ROTTEN_FLESH,
		CompatItems.BONE,
		CompatItems.GUNPOWDER,
		CompatItems.STRING
	);

	private static final List<Item> END_STARTER = List.of(
		CompatItems.ROTTEN_FLESH,
		CompatItems.BONE,
		CompatItems.GUNPOWDER,
		CompatItems.STRING,
		CompatItems.SPIDER_EYE,
		CompatItems.ENDER_PEARL,
		CompatItems.END_STONE
	);

	/**
	 * Appended to the end pool at distance from UNDERGROUND_RESOURCE_DISTANCE or at a cost above
	 * 6.
	 */
	private static final List<Item> LATE_END = List.of(
		CompatItems.DIAMOND,
		CompatItems.EMERALD,
		CompatItems.EXPERIENCE_BOTTLE,
		CompatItems.ECHO_SHARD,
		CompatItems.PHANTOM_MEMBRANE,
		CompatItems.BLAZE_POWDER,
		CompatItems.GHAST_TEAR
	);

	private static final List<Item> PLAINS = List.of(
		CompatItems.OAK_PLANKS,
		CompatItems.STRIPPED_OAK_LOG,
		CompatItems.OAK_LOG,
		CompatItems.OAK_SAPLING,
		CompatItems.WHEAT_SEEDS,
		CompatItems.WHEAT,
		CompatItems.HAY_BLOCK,
		CompatItems.DIRT,
		CompatItems.DANDELION,
		CompatItems.POPPY,
		CompatItems.WHITE_WOOL,
		CompatItems.LEATHER,
		CompatItems.FEATHER,
		CompatItems.EGG,
		CompatItems.HONEYCOMB,
		CompatItems.HONEY_BOTTLE
	);

	/**
	 * Pool for overworld paths that match neither an exact biome name nor any substring heuristic.
	 */
	private static final List<Item> FALLBACK = List.of(
		CompatItems.DIRT,
		CompatItems.OAK_PLANKS,
		CompatItems.STRIPPED_OAK_LOG,
		CompatItems.OAK_LOG,
		CompatItems.STICK,
		CompatItems.WHEAT_SEEDS,
		CompatItems.WHEAT,
		CompatItems.HONEYCOMB
	);

	/**
	 * Mixed into overworld pools from UNDERGROUND_RESOURCE_DISTANCE on. Entries already in the
	 * biome pool, such as COBBLESTONE for TAIGA, then appear twice and are twice as likely to be
	 * picked.
	 */
	private static final List<Item> LATE_UNDERGROUND = List.of(
		CompatItems.COBBLESTONE,
		CompatItems.STONE,
		CompatItems.SMOOTH_STONE,
		CompatItems.ANDESITE,
		CompatItems.DIORITE,
		CompatItems.GRANITE,
		CompatItems.TUFF,
		CompatItems.CALCITE,
		CompatItems.DEEPSLATE,
		CompatItems.COBBLED_DEEPSLATE,
		CompatItems.COAL,
		CompatItems.RAW_COPPER,
		CompatItems.COPPER_INGOT,
		CompatItems.RAW_IRON,
		CompatItems.IRON_INGOT,
		CompatItems.RAW_GOLD,
		CompatItems.GOLD_INGOT,
		CompatItems.REDSTONE,
		CompatItems.LAPIS_LAZULI,
		CompatItems.AMETHYST_SHARD,
		CompatItems.AMETHYST_BLOCK,
		CompatItems.DIAMOND,
		CompatItems.EMERALD
	);

	/**
	 * Not instantiable; all service methods are static.
	 */
	private ChunkUnlockPaymentService() {
	}

	/**
	 * Measures distance from the spawn chunk given by ChunkUnlockRules.
	 */
	public static ResourceRequirement requirementFor(Identifier biomeId, ChunkPos chunk) {
		return requirementFor(biomeId, chunk, ChunkUnlockRules.spawnChunk());
	}

	/**
	 * Defaults the difficulty to NORMAL.
	 */
	public static ResourceRequirement requirementFor(Identifier biomeId, ChunkPos chunk, ChunkPos origin) {
		return requirementFor(biomeId, chunk, origin, WorldTemplate.ChunklockDifficulty.NORMAL);
	}

	/**
	 * Defaults the dimension to the overworld. A chunk then reaches the nether or end pools only
	 * through its biome path.
	 */
	public static ResourceRequirement requirementFor(Identifier biomeId, ChunkPos chunk, ChunkPos origin, WorldTemplate.ChunklockDifficulty difficulty) {
		return requirementFor(biomeId, chunk, origin, difficulty, Level.OVERWORLD);
	}

	public static ResourceRequirement requirementFor(Identifier biomeId, ChunkPos chunk, ChunkPos origin, WorldTemplate.ChunklockDifficulty difficulty, ResourceKey<Level> dimension) {
		// Distance is the Manhattan length of the chunk's position relative to origin, as computed
		// by ChunkUnlockCostService; a relative position of (3, -2) gives 5.
		ChunkPos relative = ChunkUnlockCostService.relativeChunk(chunk, origin);
		int distance = Math.abs(relative.x()) + Math.abs(relative.z());
		// The scaled cost, not the base cost, chooses the pool stage and sizes the amount. The
		// difficulty can therefore change which stage a chunk falls in.
		int tokenCost = difficulty.scaleTokenCost(ChunkUnlockCostService.cost(chunk, origin));
		List<Item> items = itemsFor(biomeId, distance, tokenCost, dimension);
		// String.hashCode of the biome id salts the hash, so the same coordinates pick different
		// items in different biomes. floorMod keeps the index in range when mix returns a negative
		// value. Every pool itemsFor returns is non-empty, so the modulus is never zero.
		int index = Math.floorMod(mix(chunk.x(), chunk.z(), biomeId.toString().hashCode()), items.size());
		Item item = items.get(index);
		// The same index drives the amount. Two chunks paying with the same item can thus owe
		// different amounts depending on where the item sits in their pool.
		int amount = difficulty.scaleResourceAmount(amountFor(item, index, distance, tokenCost));
		// The per-item ceiling is applied after difficulty scaling, so no difficulty can raise,
		// for example, an apple above 4.
		amount = Math.min(amount, maxReasonableAmount(item));
		// Rounds up and is at least 1. For example, 7 items over a cost of 3 tokens gives
		// ceil(2.33) = 3 units per token.
		int unitsPerToken = Math.max(1, (int) Math.ceil((double) amount / (double) tokenCost));
		return new ResourceRequirement(item, amount, tokenCost, unitsPerToken);
	}

	/**
	 * Later chunks grow by one item per chunk of distance past STARTER_DISTANCE, plus a rarity
	 * bonus. The total is clamped to 1..12 before UNDERGROUND_RESOURCE_DISTANCE and to 1..24 from
	 * it. Example: distance 5, index 7 and an ordinary item give base 2 + 3 = 5, bonus min(8, 7 /
	 * 3) = 2, amount 7.
	 */
	private static int amountFor(Item item, int index, int distance, int tokenCost) {
		if (distance <= STARTER_DISTANCE || tokenCost <= STARTER_TOKEN_COST) {
			// Parity of the index: even asks for 1, odd for 2.
			return 1 + Math.floorMod(index, 2);
		}
		if (tokenCost <= EARLY_TOKEN_COST) {
			// Index mod 3 gives 0, 1 or 2, so 1 to 3 items.
			return 1 + Math.floorMod(index, 3);
		}

		int base = 2 + Math.max(0, distance - STARTER_DISTANCE);
		int amount = base + rarityAdjustedAmount(item, index);
		// This cap precedes difficulty scaling; maxReasonableAmount bounds the amount again
		// afterwards.
		int cap = distance < UNDERGROUND_RESOURCE_DISTANCE ? 12 : 24;
		return Math.max(1, Math.min(cap, amount));
	}

	/**
	 * Checks run in order and the first matching group wins. BEEHIVE, both rare and low-bulk,
	 * therefore gets the rare bonus of index / 10, at most 3. Ordinary items get index / 3, at
	 * most 8, so index 20 adds 6.
	 */
	private static int rarityAdjustedAmount(Item item, int index) {
		if (isRareNaturalDrop(item)) {
			return Math.min(3, index / 10);
		}
		if (isSapling(item)) {
			// Saplings add at least 1, unlike the other groups, which add 0 at small indices.
			return Math.min(4, 1 + index / 10);
		}
		if (isLowBulkResource(item)) {
			return Math.min(4, index / 8);
		}
		if (isVillageResource(item)) {
			return Math.min(3, index / 10);
		}
		return Math.min(8, index / 3);
	}

	/**
	 * First match wins here too. HONEYCOMB is rare and advanced and gets 4, while MELON is
	 * low-bulk and advanced and gets 6, not 4. Items in no group are held to 48, which is above
	 * the 24 cap in amountFor. Only a difficulty scaling above 24 can reach it.
	 */
	private static int maxReasonableAmount(Item item) {
		if (isRareNaturalDrop(item)) {
			return 4;
		}
		if (isSapling(item)) {
			return 6;
		}
		if (isLowBulkResource(item)) {
			return 6;
		}
		if (isVillageResource(item)) {
			return 5;
		}
		if (isAdvancedBiomeResource(item)) {
			return 4;
		}
		return 48;
	}

	/**
	 * Identity comparisons against CompatItems constants. An item that is none of these exact
	 * instances falls through to the next group in the callers.
	 */
	private static boolean isRareNaturalDrop(Item item) {
		return item == CompatItems.APPLE
			|| item == CompatItems.HONEYCOMB
			|| item == CompatItems.HONEY_BOTTLE
			|| item == CompatItems.BEEHIVE
			|| item == CompatItems.BLUE_ORCHID
			|| item == CompatItems.NAUTILUS_SHELL
			|| item == CompatItems.SPONGE
			|| item == CompatItems.SEA_LANTERN
			|| item == CompatItems.EMERALD
			|| item == CompatItems.GHAST_TEAR
			|| item == CompatItems.BLAZE_ROD
			|| item == CompatItems.ANCIENT_DEBRIS;
	}

	/**
	 * Every sapling placed in the pools here; used for the sapling bonus and the ceiling of 6.
	 */
	private static boolean isSapling(Item item) {
		return item == CompatItems.OAK_SAPLING
			|| item == CompatItems.BIRCH_SAPLING
			|| item == CompatItems.SPRUCE_SAPLING
			|| item == CompatItems.JUNGLE_SAPLING
			|| item == CompatItems.ACACIA_SAPLING
			|| item == CompatItems.DARK_OAK_SAPLING
			|| item == CompatItems.CHERRY_SAPLING
			|| item == CompatItems.PALE_OAK_SAPLING;
	}

	/**
	 * Items asked for in small numbers. Overlaps with isRareNaturalDrop, such as SPONGE, are
	 * settled by the check order in the callers.
	 */
	private static boolean isLowBulkResource(Item item) {
		return item == CompatItems.HAY_BLOCK
			|| item == CompatItems.MELON
			|| item == CompatItems.PUMPKIN
			|| item == CompatItems.BEEHIVE
			|| item == CompatItems.SPONGE
			|| item == CompatItems.SEA_LANTERN
			|| item == CompatItems.GOAT_HORN
			|| item == CompatItems.POWDER_SNOW_BUCKET
			|| item == CompatItems.COD
			|| item == CompatItems.SALMON
			|| item == CompatItems.TROPICAL_FISH
			|| item == CompatItems.PRISMARINE_SHARD
			|| item == CompatItems.PRISMARINE_CRYSTALS
			|| item == CompatItems.NAUTILUS_SHELL
			|| item == CompatItems.GHAST_TEAR
			|| item == CompatItems.BLAZE_ROD
			|| item == CompatItems.MAGMA_CREAM
			|| item == CompatItems.DIAMOND
			|| item == CompatItems.ECHO_SHARD;
	}

	/**
	 * Matches the VILLAGE entries except WHEAT, whichever pool they came from, for example
	 * YELLOW_DYE in the savanna pool.
	 */
	private static boolean isVillageResource(Item item) {
		return item == CompatItems.BREAD
			|| item == CompatItems.POTATO
			|| item == CompatItems.CARROT
			|| item == CompatItems.BEETROOT
			|| item == CompatItems.EGG
			|| item == CompatItems.MILK_BUCKET
			|| item == CompatItems.BUCKET
			|| item == CompatItems.BOOK
			|| item == CompatItems.PAPER
			|| item == CompatItems.MAP
			|| item == CompatItems.COMPASS
			|| item == CompatItems.WHITE_DYE
			|| item == CompatItems.YELLOW_DYE
			|| item == CompatItems.BLUE_DYE
			|| item == CompatItems.RED_DYE
			|| item == CompatItems.GREEN_DYE
			|| item == CompatItems.BROWN_DYE
			|| item == CompatItems.BELL
			|| item == CompatItems.LANTERN
			|| item == CompatItems.TORCH
			|| item == CompatItems.CRAFTING_TABLE
			|| item == CompatItems.FURNACE
			|| item == CompatItems.BARREL;
	}

	/**
	 * Besides setting a ceiling of 4, this set is filtered out of early overworld pools in
	 * itemsFor. PACKED_ICE and BLUE_ICE, for example, cannot be asked for in early snowy chunks.
	 */
	private static boolean isAdvancedBiomeResource(Item item) {
		return item == CompatItems.HONEYCOMB
			|| item == CompatItems.HONEY_BOTTLE
			|| item == CompatItems.BEEHIVE
			|| item == CompatItems.PACKED_ICE
			|| item == CompatItems.BLUE_ICE
			|| item == CompatItems.POWDER_SNOW_BUCKET
			|| item == CompatItems.PRISMARINE_SHARD
			|| item == CompatItems.PRISMARINE_CRYSTALS
			|| item == CompatItems.PRISMARINE
			|| item == CompatItems.PRISMARINE_BRICKS
			|| item == CompatItems.DARK_PRISMARINE
			|| item == CompatItems.NAUTILUS_SHELL
			|| item == CompatItems.SEA_LANTERN
			|| item == CompatItems.SPONGE
			|| item == CompatItems.GOAT_HORN
			|| item == CompatItems.MYCELIUM
			|| item == CompatItems.MUSHROOM_STEM
			|| item == CompatItems.BROWN_MUSHROOM_BLOCK
			|| item == CompatItems.RED_MUSHROOM_BLOCK
			|| item == CompatItems.BELL
			|| item == CompatItems.MILK_BUCKET
			|| item == CompatItems.MAP
			|| item == CompatItems.COMPASS
			|| item == CompatItems.LANTERN
			|| item == CompatItems.BARREL
			|| item == CompatItems.MELON
			|| item == CompatItems.PUMPKIN
			|| item == CompatItems.SLIME_BALL
			|| item == CompatItems.NETHER_QUARTZ_ORE
			|| item == CompatItems.NETHER_GOLD_ORE
			|| item == CompatItems.CRYING_OBSIDIAN
			|| item == CompatItems.ANCIENT_DEBRIS
			|| item == CompatItems.BLAZE_ROD
			|| item == CompatItems.GHAST_TEAR
			|| item == CompatItems.ECHO_SHARD
			|| item == CompatItems.EXPERIENCE_BOTTLE;
	}

	/**
	 * Builds a display name from the item's registry path, dropping the namespace. Each
	 * underscore-separated word gets an upper-case first letter, and the words are joined with
	 * single spaces, so "oak_log" becomes "Oak Log".
	 */
	public static String resourceName(Item item) {
		String path = item.builtInRegistryHolder().key().identifier().getPath();
		String[] words = path.split("_");
		StringBuilder name = new StringBuilder();
		for (String word : words) {
			// Leading, trailing or doubled underscores leave empty pieces, which are skipped so no
			// extra spaces appear.
			if (word.isEmpty()) {
				continue;
			}
			if (!name.isEmpty()) {
				name.append(' ');
			}
			name.append(Character.toUpperCase(word.charAt(0)));
			if (word.length() > 1) {
				name.append(word.substring(1));
			}
		}
		// A path made only of underscores yields no words, and the raw path is returned instead of
		// an empty name.
		return name.isEmpty() ? path : name.toString();
	}

	/**
	 * Chooses the pool in a fixed order: nether, then end, then an overworld category staged by
	 * distance and token cost. Returned lists are either shared immutable constants or fresh
	 * copies, so callers should only read them.
	 */
	private static List<Item> itemsFor(Identifier biomeId, int distance, int tokenCost, ResourceKey<Level> dimension) {
		String path = biomeId.getPath();
		// Nether is tested first. A nether biome path routes to the nether pool in any dimension,
		// and an end path routes to the end pool everywhere outside the nether.
		if (dimension == Level.NETHER || isNetherBiomePath(path)) {
			return netherItemsFor(distance, tokenCost);
		}
		if (dimension == Level.END || isEndBiomePath(path)) {
			return endItemsFor(distance, tokenCost);
		}

		BiomeCategory category = overworldCategory(path);
		List<Item> biomeItems = category.items();

		// The early stage uses EARLY_TOKEN_COST, not STARTER_TOKEN_COST. A chunk past
		// STARTER_DISTANCE with cost 3 or 4 gets a filtered pool and the 1-to-3 range in
		// amountFor.
		if (distance <= STARTER_DISTANCE || tokenCost <= EARLY_TOKEN_COST) {
			List<Item> earlyItems = biomeItems.stream()
				.filter(item -> !isAdvancedBiomeResource(item))
				.toList();
			return earlyItems.isEmpty() ? STARTER_COMMON : earlyItems;
		}

		// Village-like categories get VILLAGE at any distance past the early stage, and
		// LATE_UNDERGROUND from UNDERGROUND_RESOURCE_DISTANCE. They never get LATE_OCEAN, because
		// no village-like category is ocean-like.
		if (category.villageLike()) {
			ArrayList<Item> items = new ArrayList<>(biomeItems);
			items.addAll(VILLAGE);
			if (distance >= UNDERGROUND_RESOURCE_DISTANCE) {
				items.addAll(LATE_UNDERGROUND);
			}
			return items;
		}

		// Other categories return the shared constant list unchanged until
		// UNDERGROUND_RESOURCE_DISTANCE.
		if (distance < UNDERGROUND_RESOURCE_DISTANCE) {
			return biomeItems;
		}

		// Copied before appending because the category lists are immutable. Duplicates across
		// lists are kept and weight the hashed pick.
		ArrayList<Item> items = new ArrayList<>(biomeItems);
		if (category.oceanLike()) {
			items.addAll(LATE_OCEAN);
		}
		items.addAll(LATE_UNDERGROUND);
		return items;
	}

	/**
	 * Exact vanilla biome paths come first, with the namespace ignored; any other path falls
	 * through to substring heuristics.
	 */
	static BiomeCategory overworldCategory(String path) {
		return switch (path) {
			case "plains" -> BiomeCategory.PLAINS;
			// Within this group only "forest" maps to FOREST; "flower_forest", "meadow" and
			// "sunflower_plains" map to FLOWER.
			case "forest", "flower_forest", "meadow", "sunflower_plains" -> path.equals("forest") ? BiomeCategory.FOREST : BiomeCategory.FLOWER;
			case "birch_forest", "old_growth_birch_forest" -> BiomeCategory.BIRCH_FOREST;
			case "dark_forest" -> BiomeCategory.DARK_FOREST;
			case "taiga", "old_growth_spruce_taiga", "old_growth_pine_taiga" -> BiomeCategory.TAIGA;
			case "jungle", "bamboo_jungle", "sparse_jungle" -> BiomeCategory.JUNGLE;
			case "cherry_grove" -> BiomeCategory.CHERRY;
			case "pale_garden" -> BiomeCategory.PALE_GARDEN;
			case "swamp", "mangrove_swamp" -> BiomeCategory.SWAMP;
			case "desert" -> BiomeCategory.DESERT;
			case "badlands", "eroded_badlands", "wooded_badlands" -> BiomeCategory.BADLANDS;
			case "savanna", "savanna_plateau", "windswept_savanna" -> BiomeCategory.SAVANNA;
			case "mushroom_fields" -> BiomeCategory.MUSHROOM;
			case "snowy_plains", "ice_spikes", "snowy_taiga", "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks" -> BiomeCategory.SNOWY;
			case "windswept_hills", "windswept_gravelly_hills", "windswept_forest", "stony_peaks" -> BiomeCategory.MOUNTAIN;
			case "beach", "snowy_beach", "stony_shore" -> BiomeCategory.BEACH;
			case "river", "frozen_river" -> BiomeCategory.RIVER;
			case "ocean", "deep_ocean", "warm_ocean", "lukewarm_ocean", "cold_ocean", "deep_lukewarm_ocean", "deep_cold_ocean", "frozen_ocean", "deep_frozen_ocean" -> BiomeCategory.OCEAN;
			case "dripstone_caves", "lush_caves" -> BiomeCategory.CAVE;
			case "deep_dark" -> BiomeCategory.DEEP_DARK;
			default -> heuristicOverworldCategory(path);
		};
	}

	/**
	 * Substring tests run in a fixed order and the first hit wins, so a path holding two keywords
	 * takes the earlier one. "snowy_cherry_grove" gives CHERRY, not SNOWY. "dark_forest_edge"
	 * gives DARK_FOREST before the generic forest test is reached.
	 */
	private static BiomeCategory heuristicOverworldCategory(String path) {
		if (path.contains("badlands")) {
			return BiomeCategory.BADLANDS;
		}
		if (path.contains("jungle") || path.contains("bamboo")) {
			return BiomeCategory.JUNGLE;
		}
		if (path.contains("beach") || path.contains("shore")) {
			return BiomeCategory.BEACH;
		}
		if (path.contains("birch")) {
			return BiomeCategory.BIRCH_FOREST;
		}
		if (path.contains("cherry")) {
			return BiomeCategory.CHERRY;
		}
		if (path.contains("pale")) {
			return BiomeCategory.PALE_GARDEN;
		}
		if (path.contains("dark_forest")) {
			return BiomeCategory.DARK_FOREST;
		}
		if (path.contains("deep_dark") || path.contains("sculk")) {
			return BiomeCategory.DEEP_DARK;
		}
		if (path.contains("cave") || path.contains("dripstone") || path.contains("lush")) {
			return BiomeCategory.CAVE;
		}
		if (path.contains("desert")) {
			return BiomeCategory.DESERT;
		}
		if (path.contains("flower") || path.contains("meadow") || path.contains("sunflower")) {
			return BiomeCategory.FLOWER;
		}
		// Runs before the ocean and river tests, so an unlisted path such as "frozen_delta_river"
		// becomes SNOWY rather than RIVER.
		if (path.contains("snow") || path.contains("ice") || path.contains("frozen") || path.contains("grove")) {
			return BiomeCategory.SNOWY;
		}
		if (path.contains("ocean")) {
			return BiomeCategory.OCEAN;
		}
		if (path.contains("river")) {
			return BiomeCategory.RIVER;
		}
		if (path.contains("swamp") || path.contains("mangrove")) {
			return BiomeCategory.SWAMP;
		}
		if (path.contains("mushroom")) {
			return BiomeCategory.MUSHROOM;
		}
		if (path.contains("savanna")) {
			return BiomeCategory.SAVANNA;
		}
		// "old_growth" catches unlisted old-growth variants that earlier tests such as birch have
		// not already taken.
		if (path.contains("taiga") || path.contains("old_growth")) {
			return BiomeCategory.TAIGA;
		}
		if (path.contains("peak") || path.contains("slope") || path.contains("windswept") || path.contains("stony") || path.contains("mountain")) {
			return BiomeCategory.MOUNTAIN;
		}
		// The generic forest and wood tests come late so the specific tree types above win.
		if (path.contains("forest") || path.contains("wood")) {
			return BiomeCategory.FOREST;
		}
		if (path.contains("plains")) {
			return BiomeCategory.PLAINS;
		}

		return BiomeCategory.FALLBACK;
	}

	/**
	 * Exact nether paths only. Since only the path is compared, a biome from any namespace with
	 * one of these paths counts.
	 */
	private static boolean isNetherBiomePath(String path) {
		return switch (path) {
			case "nether_wastes", "soul_sand_valley", "crimson_forest", "warped_forest", "basalt_deltas" -> true;
			default -> false;
		};
	}

	/**
	 * Exact end paths only, compared without the namespace.
	 */
	private static boolean isEndBiomePath(String path) {
		return switch (path) {
			case "the_end", "small_end_islands", "end_midlands", "end_highlands", "end_barrens" -> true;
			default -> false;
		};
	}

	/**
	 * Past the starter check the cost already exceeds EARLY_TOKEN_COST, so LATE_NETHER is appended
	 * to every non-starter nether pool.
	 */
	private static List<Item> netherItemsFor(int distance, int tokenCost) {
		if (distance <= STARTER_DISTANCE || tokenCost <= EARLY_TOKEN_COST) {
			return NETHER_STARTER;
		}
		ArrayList<Item> items = new ArrayList<>(NETHER);
		if (distance >= 4 || tokenCost > EARLY_TOKEN_COST) {
			items.addAll(LATE_NETHER);
		}
		return items;
	}

	/**
	 * Past the starter stage, distance 3 with cost 5 gives END alone, while cost 7 adds LATE_END.
	 */
	private static List<Item> endItemsFor(int distance, int tokenCost) {
		if (distance <= STARTER_DISTANCE || tokenCost <= EARLY_TOKEN_COST) {
			return END_STARTER;
		}
		ArrayList<Item> items = new ArrayList<>(END);
		if (distance >= UNDERGROUND_RESOURCE_DISTANCE || tokenCost > 6) {
			items.addAll(LATE_END);
		}
		return items;
	}

	/**
	 * Overworld biome group: an item pool plus two flags that itemsFor reads. oceanLike adds
	 * LATE_OCEAN from UNDERGROUND_RESOURCE_DISTANCE, and villageLike adds VILLAGE after the early
	 * stage. The pools are the outer class's shared immutable lists.
	 */
	enum BiomeCategory {
		BADLANDS(ChunkUnlockPaymentService.BADLANDS, false, false),
		BEACH(ChunkUnlockPaymentService.BEACH, true, false),
		BIRCH_FOREST(ChunkUnlockPaymentService.BIRCH_FOREST, false, false),
		CAVE(ChunkUnlockPaymentService.CAVE, false, false),
		CHERRY(ChunkUnlockPaymentService.CHERRY, false, false),
		DARK_FOREST(ChunkUnlockPaymentService.DARK_FOREST, false, false),
		DEEP_DARK(ChunkUnlockPaymentService.DEEP_DARK, false, false),
		DESERT(ChunkUnlockPaymentService.DESERT, false, true),
		FALLBACK(ChunkUnlockPaymentService.FALLBACK, false, false),
		FLOWER(ChunkUnlockPaymentService.FLOWER, false, true),
		FOREST(ChunkUnlockPaymentService.FOREST, false, false),
		JUNGLE(ChunkUnlockPaymentService.JUNGLE, false, false),
		MOUNTAIN(ChunkUnlockPaymentService.MOUNTAIN, false, false),
		MUSHROOM(ChunkUnlockPaymentService.MUSHROOM, false, false),
		OCEAN(ChunkUnlockPaymentService.OCEAN, true, false),
		PALE_GARDEN(ChunkUnlockPaymentService.PALE_GARDEN, false, false),
		PLAINS(ChunkUnlockPaymentService.PLAINS, false, true),
		RIVER(ChunkUnlockPaymentService.RIVER, true, false),
		SAVANNA(ChunkUnlockPaymentService.SAVANNA, false, true),
		SNOWY(ChunkUnlockPaymentService.SNOWY, false, true),
		SWAMP(ChunkUnlockPaymentService.SWAMP, false, false),
		TAIGA(ChunkUnlockPaymentService.TAIGA, false, true);

		private final List<Item> items;
		private final boolean oceanLike;
		private final boolean villageLike;

		BiomeCategory(List<Item> items, boolean oceanLike, boolean villageLike) {
			this.items = items;
			this.oceanLike = oceanLike;
			this.villageLike = villageLike;
		}

		List<Item> items() {
			return items;
		}

		boolean oceanLike() {
			return oceanLike;
		}

		boolean villageLike() {
			return villageLike;
		}
	}

	// Deterministic per-chunk hash used to pick a stable resource for each chunk.
	private static int mix(int chunkX, int chunkZ, int salt) {
		// The multiplications wrap silently on overflow. The xor-shifts and the odd multiplier
		// spread the bits so that neighbouring chunks land on unrelated indices. The result may be
		// negative.
		int mixed = chunkX * 73428767 ^ chunkZ * 912931 ^ salt;
		mixed ^= mixed >>> 16;
		mixed *= 0x7feb352d;
		mixed ^= mixed >>> 15;
		return mixed;
	}

	/**
	 * Result of requirementFor. It holds the item to pay with, the total amount after scaling and
	 * capping, the scaled token cost, and the units per token rounded up from amount / tokenCost.
	 */
	public record ResourceRequirement(Item item, int amount, int tokenCost, int unitsPerToken) {
		/**
		 * Display name built from the item's registry path by resourceName.
		 */
		public String resourceName() {
			return ChunkUnlockPaymentService.resourceName(item);
		}
	}
}
