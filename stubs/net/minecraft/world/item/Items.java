// Stand-in for Minecraft's Items (stand-in host, see README): a block item for every registered block, and the other vanilla items the mod names, under vanilla ids.
package net.minecraft.world.item;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Minecraft's Items declares a public static field for each item. This stub has only AIR as a
 * field, so every other item is reached by its id through vanilla(path).
 */
public final class Items {
	/** Blocks that have no item of their own. */
	private static final Set<String> NO_ITEM = Set.of("water", "lava", "fire", "soul_fire", "nether_portal", "end_portal", "end_gateway",
			"bubble_column", "piston_head", "moving_piston", "cave_air", "void_air");
	/** Vanilla items (other than block items) that the mod names. */
	private static final List<String> VANILLA = List.of(
			"acacia_leaves", "acacia_log", "acacia_planks", "acacia_sapling", "allium", "amethyst_block", "amethyst_shard",
			"ancient_debris", "andesite", "anvil", "apple", "azalea", "azure_bluet", "bamboo", "bamboo_block", "bamboo_planks", "barrel",
			"barrier", "basalt", "beacon", "beehive", "beetroot", "bell", "birch_leaves", "birch_log", "birch_planks", "birch_sapling",
			"black_wool", "blackstone", "blast_furnace", "blaze_powder", "blaze_rod", "blaze_spawn_egg", "blue_dye", "blue_ice",
			"blue_orchid", "blue_wool", "bogged_spawn_egg", "bone", "bone_block", "bone_meal", "book", "bookshelf", "bow", "bowl",
			"bread", "brewing_stand", "brick", "bricks", "brown_dye", "brown_mushroom", "brown_mushroom_block", "brown_terracotta",
			"brown_wool", "bucket", "cactus", "calcite", "campfire", "candle", "carrot", "cauldron", "cave_spider_spawn_egg", "charcoal",
			"cherry_leaves", "cherry_log", "cherry_planks", "cherry_sapling", "chest", "chiseled_sandstone", "chorus_fruit", "clay_ball",
			"clock", "coal", "coarse_dirt", "cobbled_deepslate", "cobblestone", "cobblestone_slab", "cobweb", "cocoa_beans", "cod",
			"compass", "composter", "copper_block", "copper_ingot", "cornflower", "crafting_table", "creeper_spawn_egg", "crimson_fungus",
			"crimson_nylium", "crimson_planks", "crimson_stem", "crossbow", "crying_obsidian", "cut_copper", "cut_red_sandstone",
			"cut_sandstone", "cyan_wool", "dandelion", "dark_oak_leaves", "dark_oak_log", "dark_oak_planks", "dark_oak_sapling",
			"dark_prismarine", "dead_bush", "deepslate", "diamond", "diamond_axe", "diamond_boots", "diamond_chestplate",
			"diamond_helmet", "diamond_hoe", "diamond_leggings", "diamond_pickaxe", "diamond_shovel", "diamond_sword", "diorite", "dirt",
			"dispenser", "dried_kelp", "dripstone_block", "dropper", "drowned_spawn_egg", "echo_shard", "egg", "elytra", "emerald",
			"enchanting_table", "end_portal_frame", "end_rod", "end_stone", "ender_eye", "ender_pearl", "enderman_spawn_egg",
			"evoker_spawn_egg", "experience_bottle", "exposed_copper_bulb", "feather", "fern", "filled_map", "firework_rocket",
			"fishing_rod", "flowering_azalea", "furnace", "ghast_tear", "glass", "glass_bottle", "glow_berries", "glow_ink_sac",
			"glowstone", "glowstone_dust", "goat_horn", "gold_ingot", "gold_nugget", "golden_apple", "golden_carrot", "granite",
			"grass_block", "gravel", "gray_wool", "green_dye", "green_wool", "gunpowder", "hay_block", "honey_bottle", "honeycomb",
			"hopper", "husk_spawn_egg", "ice", "ink_sac", "iron_axe", "iron_ingot", "iron_nugget", "iron_pickaxe", "iron_sword",
			"jukebox", "jungle_leaves", "jungle_log", "jungle_planks", "jungle_sapling", "kelp", "ladder", "lantern", "lapis_lazuli",
			"large_fern", "lava_bucket", "leather", "light_blue_wool", "light_gray_terracotta", "light_gray_wool", "lily_of_the_valley",
			"lily_pad", "lime_wool", "lingering_potion", "lodestone", "magenta_wool", "magma_cream", "magma_cube_spawn_egg",
			"mangrove_leaves", "mangrove_log", "mangrove_planks", "mangrove_propagule", "mangrove_roots", "map", "melon", "melon_slice",
			"milk_bucket", "moss_block", "moss_carpet", "mossy_cobblestone", "mud", "mud_bricks", "mushroom_stem", "mycelium", "name_tag",
			"nautilus_shell", "nether_brick", "nether_gold_ore", "nether_quartz_ore", "nether_wart", "netherite_axe", "netherite_boots",
			"netherite_chestplate", "netherite_helmet", "netherite_hoe", "netherite_ingot", "netherite_leggings", "netherite_pickaxe",
			"netherite_shovel", "netherite_sword", "netherrack", "note_block", "oak_boat", "oak_fence", "oak_leaves", "oak_log",
			"oak_planks", "oak_sapling", "observer", "obsidian", "orange_dye", "orange_terracotta", "orange_wool", "oxeye_daisy",
			"oxidized_copper", "packed_ice", "packed_mud", "pale_moss_block", "pale_moss_carpet", "pale_oak_leaves", "pale_oak_log",
			"pale_oak_planks", "pale_oak_sapling", "paper", "peony", "phantom_membrane", "phantom_spawn_egg", "pillager_spawn_egg",
			"pink_dye", "pink_petals", "pink_wool", "piston", "podzol", "pointed_dripstone", "popped_chorus_fruit", "poppy", "potato",
			"potion", "powder_snow_bucket", "powered_rail", "prismarine", "prismarine_bricks", "prismarine_crystals", "prismarine_shard",
			"pufferfish", "pumpkin", "purple_wool", "purpur_block", "purpur_pillar", "quartz", "rabbit_hide", "rail", "raw_copper",
			"raw_gold", "raw_iron", "red_dye", "red_mushroom", "red_mushroom_block", "red_sand", "red_sandstone", "red_terracotta",
			"red_wool", "redstone", "resin_clump", "respawn_anchor", "rooted_dirt", "rose_bush", "rotten_flesh", "salmon", "sand",
			"sandstone", "sculk", "sculk_catalyst", "sculk_sensor", "sculk_vein", "sea_lantern", "seagrass", "shears", "shield",
			"shulker_shell", "shulker_spawn_egg", "skeleton_spawn_egg", "slime_ball", "slime_spawn_egg", "smoker", "smooth_red_sandstone",
			"smooth_sandstone", "smooth_stone", "snow_block", "snowball", "soul_lantern", "soul_sand", "soul_soil", "soul_torch",
			"spider_eye", "spider_spawn_egg", "splash_potion", "sponge", "spruce_leaves", "spruce_log", "spruce_planks", "spruce_sapling",
			"spyglass", "stick", "stone", "stone_pickaxe", "stray_spawn_egg", "string", "stripped_acacia_log", "stripped_bamboo_block",
			"stripped_birch_log", "stripped_cherry_log", "stripped_crimson_stem", "stripped_dark_oak_log", "stripped_jungle_log",
			"stripped_mangrove_log", "stripped_oak_log", "stripped_pale_oak_log", "stripped_spruce_log", "stripped_warped_stem",
			"structure_void", "sugar_cane", "sunflower", "sweet_berries", "tall_grass", "terracotta", "tnt", "torch", "totem_of_undying",
			"trident", "tropical_fish", "tuff", "turtle_scute", "vindicator_spawn_egg", "vine", "warped_fungus", "warped_nylium",
			"warped_planks", "warped_stem", "water_bucket", "waxed_oxidized_copper_grate", "weathered_cut_copper", "wheat", "wheat_seeds",
			"white_bed", "white_dye", "white_terracotta", "white_wool", "witch_spawn_egg", "wither_skeleton_skull",
			"wither_skeleton_spawn_egg", "wooden_axe", "wooden_pickaxe", "writable_book", "yellow_dye", "yellow_terracotta",
			"yellow_wool", "zombie_spawn_egg");
	/** Air: the air block's item, or a plain item when Items starts before the blocks exist. */
	public static final Item AIR = registerAir();

	static {
		// When Blocks is still being built (it started first), Blocks calls bootstrap() once it is done.
		if (Blocks.AIR != null) bootstrap();
	}

	private Items() {
	}

	/** Registers a block item for every block registered so far, then the other vanilla items; does nothing twice. */
	public static synchronized void bootstrap() {
		registerBlockItems();
		for (String id : VANILLA) {
			// Each id that the block pass did not already register becomes a plain Item. So bows,
			// food, buckets and spawn eggs get none of the behaviour of Minecraft's own item
			// classes, and use always returns PASS for them.
			if (!BuiltInRegistries.ITEM.containsKey(Identifier.withDefaultNamespace(id))) register(id);
		}
	}

	/** A vanilla item by its path (air when it is not registered). */
	public static Item vanilla(String path) {
		Item item = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(path));
		return item == null ? AIR : item;
	}

	private static Item registerAir() {
		Item existing = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("air"));
		return existing != null ? existing : register("air");
	}

	private static void registerBlockItems() {
		for (Block block : List.copyOf(BuiltInRegistries.BLOCK.stream().toList())) {
			Identifier id = BuiltInRegistries.BLOCK.getKey(block);
			// In Minecraft some blocks have no item, or have an item under a different id (crops,
			// for example). Here every registered block that gets past these filters gets a
			// BlockItem under the block's own id. Paths containing "wall_", such as wall_torch,
			// and paths starting with "potted_" are skipped.
			if (id == null || NO_ITEM.contains(id.getPath()) || id.getPath().contains("wall_") || id.getPath().startsWith("potted_")) continue;
			if (!BuiltInRegistries.ITEM.containsKey(id)) registerBlock(block);
		}
	}

	private static Item registerBlock(Block block) {
		Identifier id = BuiltInRegistries.BLOCK.getKey(block);
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
		return Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, new Item.Properties().setId(key).stacksTo(stackSize(id.getPath()))));
	}

	private static Item register(String id) {
		ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
		return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key).stacksTo(stackSize(id)).durability(durability(id))));
	}

	/**
	 * Minecraft sets each item's stack size where the item is registered; here it is guessed from
	 * the id. For example, water_bucket ends in "_bucket" and gives 1, bucket is in the second set
	 * and gives 16, and stick gives 64. Any item given durability is forced to 1 by the Item
	 * constructor anyway.
	 */
	private static int stackSize(String id) {
		if (id.endsWith("_bucket") || id.endsWith("potion") || id.endsWith("_bed") || id.endsWith("_boat") || id.endsWith("_horn")
				|| Set.of("totem_of_undying", "writable_book", "spyglass", "cake", "elytra", "saddle").contains(id)) return 1;
		if (Set.of("ender_pearl", "snowball", "egg", "bucket", "honey_bottle", "armor_stand").contains(id) || id.endsWith("_sign")) return 16;
		return 64;
	}

	/** Uses before breaking for tools, weapons and armour; 0 for everything else. */
	private static int durability(String id) {
		String material = id.contains("_") ? id.substring(0, id.indexOf('_')) : "";
		int tool = switch (material) { case "wooden" -> 59; case "stone" -> 131; case "iron" -> 250; case "golden" -> 32; case "diamond" -> 1561; case "netherite" -> 2031; default -> 0; };
		if (id.matches(".*_(pickaxe|axe|shovel|hoe|sword)")) return tool;
		int armour = switch (material) { case "leather" -> 5; case "iron" -> 15; case "golden" -> 7; case "diamond" -> 33; case "netherite" -> 37; default -> 0; };
		if (id.endsWith("_helmet")) return armour * 11;
		if (id.endsWith("_chestplate")) return armour * 16;
		if (id.endsWith("_leggings")) return armour * 15;
		if (id.endsWith("_boots")) return armour * 13;
		return switch (id) {
			case "fishing_rod", "flint_and_steel" -> 64;
			case "shears" -> 238;
			case "bow" -> 384;
			case "crossbow" -> 465;
			case "trident" -> 250;
			case "shield" -> 336;
			case "elytra" -> 432;
			default -> 0;
		};
	}
}
