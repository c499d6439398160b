/*
 * Builds a read-only guide entry for a speedrun target: an icon, short text recipe hints,
 * gathering steps and, for some items, a 3x3 crafting grid. forTarget is the only entry point. It
 * resolves the target id to a registered item and reduces it to its lower-cased path. recipe,
 * craftingRecipe and steps then each match that path against fixed names, suffixes or keywords,
 * and the first match in each wins. The grid is assembled by shaped, which resolves each slot name
 * in the minecraft namespace through stack. Nothing is cached or shared between calls.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Static, read-only guide that builds recipe hints, a crafting grid and
 * gathering steps for speedrun targets.
 */
public final class SpeedrunTargetGuide {
    /**
     * Not instantiable; every member is static.
     */
    private SpeedrunTargetGuide() {
    }

    /**
     * Treats the id as an OBJECT target, so the item branch of the two-argument overload always
     * runs.
     */
    public static Entry forTarget(String itemId) {
        return forTarget(WorldTemplate.SpeedrunTargetType.OBJECT, itemId);
    }

    /**
     * Structure targets skip item lookup entirely. Every other target type goes through registry
     * resolution and path matching, so a null targetType is also handled as an item.
     */
    public static Entry forTarget(WorldTemplate.SpeedrunTargetType targetType, String itemId) {
        // A structure entry has no recipe lines, hasRecipe false and a null craftingRecipe; only
        // its icon and the generic structure steps vary.
        if (targetType == WorldTemplate.SpeedrunTargetType.STRUCTURE) {
            return new Entry(SpeedrunTargetVisual.icon(targetType, itemId), List.of(), structureSteps(itemId), false, null);
        }
        // A null id, a blank id or a string that tryParse rejects all give a null Identifier. That
        // null later becomes the barrier icon and an empty path.
        Identifier id = itemId == null || itemId.isBlank() ? null : Identifier.tryParse(itemId);
        Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
        // A registry lookup that yields the air item is swapped for the barrier as well, so an
        // unknown id still shows a visible icon instead of an empty stack.
        if (item == CompatItems.AIR) {
            item = CompatItems.BARRIER;
        }

        // Only the path is kept, so the namespace is ignored: "minecraft:oak_planks" and any other
        // namespace's "oak_planks" get the same hints. An empty path sends all three helpers into
        // their blank-input branches.
        String path = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);
        List<String> recipe = recipe(path);
        CraftingRecipe craftingRecipe = craftingRecipe(path, item);
        // hasRecipe is derived purely from whether a grid was built, not from the text hints. For
        // "white_concrete", recipe() returns one line but craftingRecipe returns null, so
        // hasRecipe is false. For "brush" it is the reverse: a grid exists but the text list is
        // empty.
        return new Entry(new ItemStack(item), recipe, steps(path), craftingRecipe != null, craftingRecipe);
    }

    /**
     * The structure id is not read; every structure gets the same three steps.
     */
    private static List<String> structureSteps(String structureId) {
        return List.of(
                "Explore the overworld within 2000 blocks of spawn.",
                "Use terrain clues, maps, villages, coastlines, deserts, jungles, swamps, or forests depending on the target.",
                "Enter the actual structure pieces to complete the run."
        );
    }

    /**
     * Returns at most two human-readable lines. The branches are tested top to bottom and the
     * first match wins, and an unmatched path returns an empty, mutable list.
     */
    private static List<String> recipe(String path) {
        List<String> result = new ArrayList<>();
        if (path.isBlank()) {
            return result;
        }

        if (path.endsWith("_planks")) {
            result.add("1 matching log/wood -> 4 planks");
        } else if ("stick".equals(path)) {
            result.add("2 planks vertically -> 4 sticks");
        } else if ("crafting_table".equals(path)) {
            result.add("4 planks in a 2x2 square");
        } else if ("furnace".equals(path)) {
            result.add("8 cobblestone around the outside");
        } else if ("chest".equals(path)) {
            result.add("8 planks around the outside");
        } else if ("torch".equals(path)) {
            result.add("1 coal/charcoal over 1 stick -> 4 torches");
        } else if (path.endsWith("_bed")) {
            result.add("3 matching wool over 3 planks");
        } else if (path.endsWith("_carpet")) {
            result.add("2 matching wool side-by-side -> 3 carpets");
        } else if (path.endsWith("_wool")) {
            result.add("4 string in a 2x2 square, then dye if needed");
        } else if (path.endsWith("_concrete_powder")) {
            result.add("4 sand + 4 gravel + matching dye -> 8 powder");
        } else if (path.endsWith("_concrete")) {
            result.add("Make matching concrete powder, then touch it to water");
        } else if (path.endsWith("_glazed_terracotta")) {
            result.add("Smelt matching dyed terracotta");
        } else if (path.endsWith("_terracotta")) {
            result.add("Smelt clay block into terracotta, then dye if needed");
        } else if ("bucket".equals(path)) {
            result.add("3 iron ingots in a V shape");
        } else if (path.endsWith("_bucket")) {
            result.add("Craft bucket: 3 iron ingots in a V shape");
            result.add("Right-click the needed fluid or mob with the bucket");
        } else if ("paper".equals(path)) {
            result.add("3 sugar cane in a row -> 3 paper");
        } else if ("book".equals(path)) {
            result.add("3 paper + 1 leather");
        } else if ("map".equals(path)) {
            result.add("8 paper around 1 compass");
            result.add("Compass: 4 iron ingots around 1 redstone dust");
        } else if ("bread".equals(path)) {
            result.add("3 wheat in a row");
        } else if (path.endsWith("_harness")) {
            result.add("3 leather across top + glass on both sides + matching wool in middle");
        } else if (path.endsWith("_slab")) {
            result.add("3 matching blocks in a row -> 6 slabs");
        } else if (path.endsWith("_stairs")) {
            result.add("6 matching blocks in a stair shape -> 4 stairs");
        } else if (path.endsWith("_door")) {
            result.add("6 matching blocks in two vertical columns -> 3 doors");
        } else if (path.endsWith("_trapdoor")) {
            result.add("6 matching blocks in two horizontal rows -> 2 trapdoors");
        } else if (path.endsWith("_fence")) {
            result.add("4 matching planks + 2 sticks -> 3 fences");
        } else if (path.endsWith("_fence_gate")) {
            result.add("2 matching planks + 4 sticks");
        } else if (path.endsWith("_button")) {
            result.add("1 matching block -> 1 button");
        } else if (path.endsWith("_pressure_plate")) {
            result.add("2 matching blocks side-by-side");
        } else if (path.endsWith("_hanging_sign")) {
            result.add("6 stripped logs/wood + 2 chains -> 6 hanging signs");
        } else if (path.endsWith("_sign")) {
            result.add("6 matching planks + 1 stick -> 3 signs");
        } else if (path.endsWith("_boat")) {
            result.add("5 matching planks in a U shape");
        } else if (path.endsWith("_sword")) {
            result.add("2 matching material over 1 stick");
        } else if (path.endsWith("_pickaxe")) {
            result.add("3 matching material across top + 2 sticks down middle");
        } else if (path.endsWith("_axe")) {
            result.add("3 matching material in an axe shape + 2 sticks");
        } else if (path.endsWith("_shovel")) {
            result.add("1 matching material over 2 sticks");
        } else if (path.endsWith("_hoe")) {
            result.add("2 matching material across top + 2 sticks down middle");
        } else if (path.endsWith("_helmet")) {
            result.add("5 matching material in helmet shape");
        } else if (path.endsWith("_chestplate")) {
            result.add("8 matching material around center-top");
        } else if (path.endsWith("_leggings")) {
            result.add("7 matching material in leggings shape");
        } else if (path.endsWith("_boots")) {
            result.add("4 matching material in boot shape");
        }

        return result;
    }

    /**
     * Returns a nine-slot grid in row-major order (top row first) plus the result stack, or null
     * when no branch matches. Grids exist for fewer paths than the text hints do; concrete,
     * terracotta, hanging signs and armour get text only.
     */
    private static CraftingRecipe craftingRecipe(String path, Item result) {
        if (path.isBlank() || result == CompatItems.AIR) {
            return null;
        }

        // The matching log sits in the centre slot and yields 4. For example, "crimson_planks"
        // puts "crimson_stem" there, and "birch_planks" puts "birch_log".
        if (path.endsWith("_planks")) {
            return shaped(result, 4,
                    "", "", "",
                    "", matchingLogFor(path), "",
                    "", "", ""
            );
        }

        // The ingredient is always oak planks, whatever plank type the player actually has.
        if ("stick".equals(path)) {
            return shaped(result, 4,
                    "", "oak_planks", "",
                    "", "oak_planks", "",
                    "", "", ""
            );
        }

        if ("crafting_table".equals(path)) {
            return shaped(result, 1,
                    "oak_planks", "oak_planks", "",
                    "oak_planks", "oak_planks", "",
                    "", "", ""
            );
        }

        if ("furnace".equals(path)) {
            return shaped(result, 1,
                    "cobblestone", "cobblestone", "cobblestone",
                    "cobblestone", "", "cobblestone",
                    "cobblestone", "cobblestone", "cobblestone"
            );
        }

        if ("chest".equals(path)) {
            return shaped(result, 1,
                    "oak_planks", "oak_planks", "oak_planks",
                    "oak_planks", "", "oak_planks",
                    "oak_planks", "oak_planks", "oak_planks"
            );
        }

        if ("torch".equals(path)) {
            return shaped(result, 4,
                    "", "coal", "",
                    "", "stick", "",
                    "", "", ""
            );
        }

        // Brush has a grid but no text line in recipe(), so its entry shows the grid with an empty
        // hint list.
        if ("brush".equals(path)) {
            return shaped(result, 1,
                    "", "feather", "",
                    "", "copper_ingot", "",
                    "", "stick", ""
            );
        }

        // The wool colour comes from the prefix: "red_harness" strips "_harness" and uses
        // "red_wool" in the centre.
        if (path.endsWith("_harness")) {
            String wool = path.substring(0, path.length() - "_harness".length()) + "_wool";
            return shaped(result, 1,
                    "leather", "leather", "leather",
                    "glass", wool, "glass",
                    "", "", ""
            );
        }

        // "white_bed" gives a top row of "white_wool"; the plank row is always oak.
        if (path.endsWith("_bed")) {
            String wool = path.substring(0, path.length() - "_bed".length()) + "_wool";
            return shaped(result, 1,
                    wool, wool, wool,
                    "oak_planks", "oak_planks", "oak_planks",
                    "", "", ""
            );
        }

        // Two wool side by side in the middle row give 3 carpets; "lime_carpet" uses "lime_wool".
        if (path.endsWith("_carpet")) {
            String wool = path.substring(0, path.length() - "_carpet".length()) + "_wool";
            return shaped(result, 3,
                    "", "", "",
                    wool, wool, "",
                    "", "", ""
            );
        }

        // Always shows four undyed string, regardless of the wool colour asked for.
        if (path.endsWith("_wool")) {
            return shaped(result, 1,
                    "string", "string", "",
                    "string", "string", "",
                    "", "", ""
            );
        }

        // "lime_concrete_powder" gives "lime_dye" in the centre, surrounded by 4 sand and 4
        // gravel, for 8 powder.
        if (path.endsWith("_concrete_powder")) {
            String dye = path.substring(0, path.length() - "_concrete_powder".length()) + "_dye";
            return shaped(result, 8,
                    "sand", "sand", "gravel",
                    "sand", dye, "gravel",
                    "gravel", "gravel", "sand"
            );
        }

        if ("bucket".equals(path)) {
            return shaped(result, 1,
                    "", "", "",
                    "iron_ingot", "", "iron_ingot",
                    "", "iron_ingot", ""
            );
        }

        if ("paper".equals(path)) {
            return shaped(result, 3,
                    "", "", "",
                    "sugar_cane", "sugar_cane", "sugar_cane",
                    "", "", ""
            );
        }

        if ("book".equals(path)) {
            return shaped(result, 1,
                    "paper", "paper", "",
                    "paper", "leather", "",
                    "", "", ""
            );
        }

        if ("map".equals(path)) {
            return shaped(result, 1,
                    "paper", "paper", "paper",
                    "paper", "compass", "paper",
                    "paper", "paper", "paper"
            );
        }

        if ("bread".equals(path)) {
            return shaped(result, 1,
                    "", "", "",
                    "wheat", "wheat", "wheat",
                    "", "", ""
            );
        }

        // The material is the path minus the suffix, mapped to planks for wood types. "oak_slab"
        // gives "oak_planks" and "stone_slab" gives "stone"; three in the middle row yield 6.
        if (path.endsWith("_slab")) {
            String material = baseMaterialForVariant(path, "_slab");
            return shaped(result, 6,
                    "", "", "",
                    material, material, material,
                    "", "", ""
            );
        }

        // Left-aligned stair shape: six blocks filling the lower-left triangle, yielding 4.
        if (path.endsWith("_stairs")) {
            String material = baseMaterialForVariant(path, "_stairs");
            return shaped(result, 4,
                    material, "", "",
                    material, material, "",
                    material, material, material
            );
        }

        if (path.endsWith("_door")) {
            String material = baseMaterialForVariant(path, "_door");
            return shaped(result, 3,
                    material, material, "",
                    material, material, "",
                    material, material, ""
            );
        }

        // The bottom two rows are filled, giving 2 trapdoors. "oak_trapdoor" is not caught by the
        // "_door" test above, because its last five characters are "pdoor", not "_door".
        if (path.endsWith("_trapdoor")) {
            String material = baseMaterialForVariant(path, "_trapdoor");
            return shaped(result, 2,
                    "", "", "",
                    material, material, material,
                    material, material, material
            );
        }

        // Planks sit in the outer columns and sticks in the middle column across the two lower
        // rows. "oak_fence_gate" does not end with "_fence", so gates fall through to the next
        // branch.
        if (path.endsWith("_fence")) {
            String material = baseMaterialForVariant(path, "_fence");
            return shaped(result, 3,
                    "", "", "",
                    material, "stick", material,
                    material, "stick", material
            );
        }

        if (path.endsWith("_fence_gate")) {
            String material = baseMaterialForVariant(path, "_fence_gate");
            return shaped(result, 1,
                    "", "", "",
                    "stick", material, "stick",
                    "stick", material, "stick"
            );
        }

        if (path.endsWith("_button")) {
            return shaped(result, 1,
                    "", "", "",
                    "", baseMaterialForVariant(path, "_button"), "",
                    "", "", ""
            );
        }

        if (path.endsWith("_pressure_plate")) {
            String material = baseMaterialForVariant(path, "_pressure_plate");
            return shaped(result, 1,
                    "", "", "",
                    material, material, "",
                    "", "", ""
            );
        }

        // Hanging signs are excluded explicitly, so they get no grid, only the text hint.
        if (path.endsWith("_sign") && !path.endsWith("_hanging_sign")) {
            String material = baseMaterialForVariant(path, "_sign");
            return shaped(result, 3,
                    material, material, material,
                    material, material, material,
                    "", "stick", ""
            );
        }

        // A U shape of five planks in the lower two rows; "oak_boat" gives "oak_planks".
        if (path.endsWith("_boat")) {
            String material = baseMaterialForVariant(path, "_boat");
            return shaped(result, 1,
                    "", "", "",
                    material, "", material,
                    material, material, material
            );
        }

        // Computed once for all five tool branches. A null return (for example, any "netherite_"
        // path) means no tool grid is built, and an armour path such as "iron_helmet" also ends
        // here with null, because no armour branch exists.
        String toolMaterial = toolMaterial(path);
        if (toolMaterial != null && path.endsWith("_sword")) {
            return shaped(result, 1,
                    "", toolMaterial, "",
                    "", toolMaterial, "",
                    "", "stick", ""
            );
        }

        if (toolMaterial != null && path.endsWith("_pickaxe")) {
            return shaped(result, 1,
                    toolMaterial, toolMaterial, toolMaterial,
                    "", "stick", "",
                    "", "stick", ""
            );
        }

        // "_axe" does not match "_pickaxe" paths, since the character before "axe" there is 'k',
        // not '_'.
        if (toolMaterial != null && path.endsWith("_axe")) {
            return shaped(result, 1,
                    toolMaterial, toolMaterial, "",
                    toolMaterial, "stick", "",
                    "", "stick", ""
            );
        }

        if (toolMaterial != null && path.endsWith("_shovel")) {
            return shaped(result, 1,
                    "", toolMaterial, "",
                    "", "stick", "",
                    "", "stick", ""
            );
        }

        if (toolMaterial != null && path.endsWith("_hoe")) {
            return shaped(result, 1,
                    toolMaterial, toolMaterial, "",
                    "", "stick", "",
                    "", "stick", ""
            );
        }

        return null;
    }

    /**
     * The nine slot names are read row by row: slots 1 to 3 are the top row and 7 to 9 the bottom.
     * Each name is turned into a stack through stack(), so a blank name becomes an empty slot.
     */
    private static CraftingRecipe shaped(
            Item result,
            int count,
            String slot1,
            String slot2,
            String slot3,
            String slot4,
            String slot5,
            String slot6,
            String slot7,
            String slot8,
            String slot9
    ) {
        List<ItemStack> slots = new ArrayList<>();
        String[] ingredients = new String[]{slot1, slot2, slot3, slot4, slot5, slot6, slot7, slot8, slot9};
        for (String ingredient : ingredients) {
            slots.add(stack(ingredient));
        }
        // The slot list is made immutable here, and the result stack carries the recipe's output
        // count.
        return new CraftingRecipe(List.copyOf(slots), new ItemStack(result, count));
    }

    /**
     * Slot names are always looked up in the minecraft namespace. A blank name, or a name whose
     * lookup yields the air item, becomes ItemStack.EMPTY, which renders as an empty grid cell.
     */
    private static ItemStack stack(String path) {
        if (path == null || path.isBlank()) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path));
        return item == CompatItems.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Expects a path ending in "_planks"; shorter input would make the substring call throw.
     * Bamboo maps to the plain "bamboo" item, crimson and warped map to "_stem", and every other
     * wood type maps to "_log".
     */
    private static String matchingLogFor(String plankPath) {
        if ("bamboo_planks".equals(plankPath)) {
            return "bamboo";
        }
        if ("crimson_planks".equals(plankPath) || "warped_planks".equals(plankPath)) {
            return plankPath.substring(0, plankPath.length() - "_planks".length()) + "_stem";
        }
        return plankPath.substring(0, plankPath.length() - "_planks".length()) + "_log";
    }

    /**
     * Expects the path to end with the given suffix. The stripped base is turned into
     * "<base>_planks" for the twelve listed wood types and returned unchanged otherwise. For
     * example, "birch_door" gives "birch_planks" and "stone_button" gives "stone".
     */
    private static String baseMaterialForVariant(String path, String suffix) {
        String base = path.substring(0, path.length() - suffix.length());
        if (base.equals("oak")
                || base.equals("spruce")
                || base.equals("birch")
                || base.equals("jungle")
                || base.equals("acacia")
                || base.equals("dark_oak")
                || base.equals("mangrove")
                || base.equals("cherry")
                || base.equals("pale_oak")
                || base.equals("bamboo")
                || base.equals("crimson")
                || base.equals("warped")) {
            return base + "_planks";
        }
        return base;
    }

    /**
     * Maps the tool-tier prefix to its crafting ingredient; any other prefix returns null, which
     * disables the tool grids.
     */
    private static String toolMaterial(String path) {
        if (path.startsWith("wooden_")) {
            return "oak_planks";
        }
        if (path.startsWith("stone_")) {
            return "cobblestone";
        }
        if (path.startsWith("iron_")) {
            return "iron_ingot";
        }
        if (path.startsWith("golden_")) {
            return "gold_ingot";
        }
        if (path.startsWith("diamond_")) {
            return "diamond";
        }
        return null;
    }

    /**
     * Always returns exactly three lines, or one for a blank path. Keywords are matched with
     * contains, in order, and the first match wins. Because of that order, "cod_bucket" hits the
     * fish branch before the bucket one, and "ender_pearl" hits the mob-drop branch before the End
     * branch.
     */
    private static List<String> steps(String path) {
        List<String> result = new ArrayList<>();
        // A blank path comes from a null, blank or unparsable id, so the text prompts the player
        // to wait rather than giving advice.
        if (path.isBlank()) {
            result.add("Wait for the object roll to finish.");
            return result;
        }

        if (path.contains("diamond") || path.contains("emerald") || path.contains("redstone") || path.contains("lapis") || path.contains("coal") || path.contains("copper") || path.contains("iron") || path.contains("gold")) {
            result.add("Mine underground at the ore's normal Y levels.");
            result.add("Use the correct pickaxe tier so the drop is not lost.");
            result.add("Smelt raw ores if the target is an ingot or block.");
        } else if (path.endsWith("_log") || path.endsWith("_wood") || path.endsWith("_sapling") || path.endsWith("_leaves")) {
            result.add("Find the matching tree biome or grow the tree type.");
            result.add("Break logs or leaves for the exact target.");
            result.add("Use saplings and bonemeal if you need more trees.");
        } else if (path.contains("wool") || path.contains("bed") || path.contains("carpet")) {
            result.add("Find sheep or craft shears.");
            result.add("Collect wool, then dye it if the target has a color.");
            result.add("Craft the final wool item at a crafting table.");
        } else if (path.endsWith("_harness")) {
            result.add("Collect leather from cows or loot sources.");
            result.add("Smelt sand into glass and get matching wool.");
            result.add("Craft the harness at a crafting table.");
        } else if (path.contains("concrete")) {
            result.add("Collect sand and gravel.");
            result.add("Craft concrete powder with the matching dye.");
            result.add("Touch powder to water if the target is solid concrete.");
        } else if (path.contains("terracotta") || path.contains("glazed_terracotta")) {
            result.add("Mine clay or terracotta in badlands/desert areas.");
            result.add("Smelt clay blocks into terracotta if needed.");
            result.add("Dye and smelt again for glazed terracotta.");
        } else if (path.contains("potion") || path.contains("brewing")) {
            result.add("Enter the Nether and collect blaze rods.");
            result.add("Craft a brewing stand and gather potion ingredients.");
            result.add("Brew the exact potion target.");
        } else if (path.contains("fish") || path.contains("cod") || path.contains("salmon") || path.contains("pufferfish") || path.contains("tropical")) {
            result.add("Craft a fishing rod or hunt fish mobs in water.");
            result.add("Fish in open water until the target drops.");
            result.add("Cook it if the target says cooked.");
        } else if (path.contains("music_disc") || path.contains("bone") || path.contains("string") || path.contains("rotten_flesh") || path.contains("gunpowder") || path.contains("ender_pearl") || path.contains("slime")) {
            result.add("Hunt the mob that drops this item.");
            result.add("Build or find a safe combat area.");
            result.add("Keep farming mobs until the target drops.");
        } else if (path.contains("nether") || path.contains("quartz") || path.contains("blaze") || path.contains("ghast") || path.contains("warped") || path.contains("crimson")) {
            result.add("Build a Nether portal.");
            result.add("Search the matching Nether biome or structure.");
            result.add("Mine, loot, or fight for the target item.");
        } else if (path.contains("end") || path.contains("shulker") || path.contains("purpur") || path.contains("chorus")) {
            result.add("Reach the End by finding and activating a stronghold portal.");
            result.add("Explore End islands or End cities.");
            result.add("Collect or craft the exact End item.");
        } else if (path.contains("bucket")) {
            result.add("Mine iron ore and smelt it into ingots.");
            result.add("Craft a bucket.");
            result.add("Right-click the correct fluid or mob if needed.");
        } else if (path.contains("book") || path.contains("paper") || path.contains("map")) {
            result.add("Collect sugar cane and leather.");
            result.add("Craft paper, books, or maps as needed.");
            result.add("Search villages if you need a faster route.");
        } else if (path.contains("banner") || path.contains("dye")) {
            result.add("Gather flowers, plants, or mob drops for dye.");
            result.add("Craft the required color or pattern.");
            result.add("Use a loom for banner targets.");
        } else {
            result.add("Check if it is craftable from common resources.");
            result.add("Search villages, shipwrecks, dungeons, mineshafts, or ruins for loot.");
            result.add("If it is biome-specific, travel until you find that biome.");
        }
        return result;
    }

    /**
     * The recipe and steps lists are copied into unmodifiable lists, so callers cannot change an
     * entry after it is built. List.copyOf throws on a null list or a null element, and
     * craftingRecipe is null whenever hasRecipe is false.
     */
    public record Entry(ItemStack icon, List<String> recipe, List<String> steps, boolean hasRecipe, CraftingRecipe craftingRecipe) {
        public Entry {
            recipe = List.copyOf(recipe);
            steps = List.copyOf(steps);
        }
    }

    /**
     * Holds the nine grid slots in row-major order, with ItemStack.EMPTY for unused cells. The
     * slot list is copied, and the result stack is copied so that later changes to the caller's
     * stack do not reach the recipe.
     */
    public record CraftingRecipe(List<ItemStack> slots, ItemStack result) {
        public CraftingRecipe {
            slots = List.copyOf(slots);
            result = result.copy();
        }
    }
}
