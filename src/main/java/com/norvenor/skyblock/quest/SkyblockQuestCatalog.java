/*
 * Holds fixed, in-memory quest chapters for five game templates and answers lookups over them.
 * Each template's chapters are built once when the class loads, from factory helpers that turn
 * short arguments into quest definitions. The helpers cut the chapter key from the quest key and
 * parse the XP number from the reward text, and the plain quest helper also guesses category and
 * repeat flag from words in the key and title. Public lookups pick one template's list by id,
 * search every list for a chapter or quest key, or step from a chapter to the one whose order is
 * one higher.
 */
package com.norvenor.skyblock.quest;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Static-only holder: the private constructor blocks instances, and every list is built during
 * class initialization. An exception thrown by a helper here, such as a quest key without a dot or
 * a reward number too large for an int, therefore surfaces as an initializer error on the class's
 * first use.
 */
public final class SkyblockQuestCatalog {
    /**
     * Skyblock chapters name each quest's category through explicit helpers instead of keyword
     * inference. The list is streamed and sorted by order so list position follows chapter order,
     * and toList yields an unmodifiable list. The three numbers after the reward text are passed
     * through as given; the two-chapter helper reuses the same 60, 2, 1 and 90, 3, 2 values.
     */
    private static final List<ChallengeChapterDefinition> SKYBLOCK_CHAPTERS = List.of(
        new ChallengeChapterDefinition(
            "first_grass",
            "Chapter 1: First Grass",
            "Start the classic island loop: wood, dirt, crops, and cobble.",
            1,
            "minecraft:grass_block",
            "2 Tokens + 60 XP",
            60,
            2,
            1,
            List.of(
                milestone("first_grass.first_contact", "First Contact", "Punch your starting Oak Tree and craft your first set of Wood Tools.", "minecraft:wooden_pickaxe", 3, "30 XP"),
                milestone("first_grass.infinite_potential", "Infinite Potential", "Create a functional Cobblestone Generator using your starting Water and Lava.", "minecraft:cobblestone", 1, "30 XP"),
                milestone("first_grass.breadwinner", "Breadwinner", "Grow, harvest, and craft your first loaf of Bread using your starting Wheat Seed.", "minecraft:bread", 1, "35 XP"),
                milestone("first_grass.global_crafting", "Global Crafting", "Craft a Crafting Table, a Furnace, and a Chest.", "minecraft:chest", 3, "35 XP"),
                milestone("first_grass.out_of_the_dark", "Out of the Dark", "Build a safe 9x9 mob-spawning platform 24 blocks away from your main island.", "minecraft:oak_planks", 81, "45 XP"),
                collector("first_grass.timber_baron", "Timber Baron", "Deliver 32 Oak Logs.", "minecraft:oak_log", 32, "25 XP"),
                collector("first_grass.apple_harvest", "Apple Harvest", "Deliver 8 Apples gathered from decaying Oak Leaves.", "minecraft:apple", 8, "30 XP"),
                collector("first_grass.sapling_hoarder", "Sapling Hoarder", "Deliver 12 Oak Saplings.", "minecraft:oak_sapling", 12, "25 XP"),
                collector("first_grass.quarry_worker", "Quarry Worker", "Deliver 64 Cobblestone.", "minecraft:cobblestone", 64, "30 XP"),
                collector("first_grass.green_thumb", "Green Thumb", "Deliver 16 Wheat Seeds.", "minecraft:wheat_seeds", 16, "25 XP"),
                collector("first_grass.silk_trader", "Silk Trader", "Deliver 15 String hunted from Spiders.", "minecraft:string", 15, "35 XP"),
                mobHunter("first_grass.night_watch", "Night Watch", "Slay 10 Zombies.", "minecraft:rotten_flesh", "minecraft:zombie", 10, "35 XP"),
                mobHunter("first_grass.rattle_em_boys", "Rattle 'Em Boys", "Slay 8 Skeletons.", "minecraft:bone", "minecraft:skeleton", 8, "35 XP"),
                mobHunter("first_grass.pest_control", "Pest Control", "Slay 6 Spiders.", "minecraft:string", "minecraft:spider", 6, "35 XP"),
                mobHunter("first_grass.fuse_defuser", "Fuse Defuser", "Slay 3 Creepers before they detonate.", "minecraft:gunpowder", "minecraft:creeper", 3, "40 XP"),
                mobHunter("first_grass.void_stalker", "Void Stalker", "Slay 1 Enderman.", "minecraft:ender_pearl", "minecraft:enderman", 1, "50 XP"),
                repeatCrafting("first_grass.fuel_efficiency", "Fuel Efficiency", "Smelt 16 Charcoal using a Furnace.", "minecraft:charcoal", 16, "35 XP"),
                repeatCrafting("first_grass.island_security", "Island Security", "Craft 24 Oak Fences to prevent falling into the void.", "minecraft:oak_fence", 24, "35 XP"),
                repeatCrafting("first_grass.torch_bearer", "Torch Bearer", "Craft 64 Torches to light up your living space.", "minecraft:torch", 64, "35 XP"),
                repeatCrafting("first_grass.cobble_boxer", "Cobble Boxer", "Craft 16 Cobblestone Slabs to expand efficiently.", "minecraft:cobblestone_slab", 16, "30 XP")
            )
        ),
        new ChallengeChapterDefinition(
            "island_roots",
            "Chapter 2: Island Roots",
            "Grow beyond the starter L with farms, storage, and early animal prep.",
            2,
            "minecraft:oak_sapling",
            "3 Tokens + 90 XP",
            90,
            3,
            2,
            List.of(
                building("island_roots.expand_platform", "Expand the Platform", "Add enough safe space for trees, crops, and mobs.", "minecraft:oak_planks", 48, "35 XP"),
                crafting("island_roots.store_supplies", "Store Supplies", "Craft storage for your island materials.", "minecraft:chest", 2, "25 XP"),
                crafting("island_roots.grow_tree", "Grow Another Tree", "Prove the tree loop is renewable.", "minecraft:oak_sapling", 1, "30 XP"),
                gatherer("island_roots.start_farm", "Start a Farm", "Set up a basic food farm.", "minecraft:wheat", 8, "35 XP"),
                crafting("island_roots.make_furnace", "Make a Furnace", "Unlock smelting on the island.", "minecraft:furnace", 1, "30 XP"),
                gatherer("island_roots.collect_charcoal", "Collect Charcoal", "Turn spare logs into fuel.", "minecraft:charcoal", 8, "40 XP"),
                mobHunter("island_roots.clear_hostiles", "Clear Hostiles", "Kill hostile mobs that threaten the island.", "minecraft:bone", 5, "40 XP")
            )
        )
    )
        .stream()
        .sorted(Comparator.comparingInt(ChallengeChapterDefinition::order))
        .toList();

    /**
     * Built by the two-chapter helper, so the chapter keys are oneblock_chapter_one and
     * oneblock_chapter_two. Each quest's own chapter key still comes from the text before the dot
     * in its key, such as oneblock_plains. Categories are inferred: break_blocks matches no
     * keyword and becomes a one-time MILESTONE, while collect_logs becomes a repeatable, consumed
     * GATHERER.
     */
    private static final List<ChallengeChapterDefinition> ONEBLOCK_CHAPTERS = chapters(
        "oneblock",
        "minecraft:grass_block",
        "minecraft:oak_log",
        "Phase One: Plains",
        "Work through the first OneBlock phase and make the void start renewable.",
        "2 Tokens + 60 XP",
        List.of(
            quest("oneblock_plains.break_blocks", "Break the OneBlock", "Break the regenerating block and collect starter resources.", "minecraft:grass_block", 50, "25 XP"),
            quest("oneblock_plains.collect_logs", "Collect Logs", "Save enough logs before expanding.", "minecraft:oak_log", 12, "25 XP"),
            quest("oneblock_plains.build_platform", "Build a Platform", "Make safe space around the block.", "minecraft:oak_planks", 48, "30 XP"),
            quest("oneblock_plains.open_chest", "Open a Surprise Chest", "Use an early chest drop to bootstrap supplies.", "minecraft:chest", 1, "20 XP")
        ),
        "Phase Two: Homestead",
        "Start farms, storage, and the next layer of OneBlock progression.",
        "3 Tokens + 90 XP",
        List.of(
            quest("oneblock_homestead.start_farm", "Start a Farm", "Turn phase drops into food production.", "minecraft:wheat", 12, "35 XP"),
            quest("oneblock_homestead.make_furnace", "Make a Furnace", "Begin smelting OneBlock ores.", "minecraft:furnace", 1, "30 XP"),
            quest("oneblock_homestead.collect_stone", "Collect Stone", "Gather enough stone for stable tools.", "minecraft:stone", 32, "40 XP"),
            quest("oneblock_homestead.light_base", "Light the Base", "Keep the platform safe at night.", "minecraft:torch", 16, "35 XP")
        )
    );

    /**
     * Keyword inference decides these categories. earn_token matches "token" and becomes GATHERER,
     * and safe_edges matches "edge" and becomes BUILDING. kill_mobs becomes MOB_HUNTER because the
     * kill check runs before every other check.
     */
    private static final List<ChallengeChapterDefinition> CHUNKLOCK_CHAPTERS = chapters(
        "chunklock",
        "worldly:token",
        "minecraft:map",
        "Chunk One: Claim",
        "Earn Tokens, read locked borders, and unlock your first surrounding chunks.",
        "2 Tokens + 60 XP",
        List.of(
            quest("chunklock_claim.earn_token", "Earn a Token", "Fill the Token meter or use valid resources.", "worldly:token", 1, "25 XP"),
            quest("chunklock_claim.unlock_chunk", "Unlock a Chunk", "Drop payment on a locked border.", "minecraft:filled_map", 1, "30 XP"),
            quest("chunklock_claim.gather_biome_resource", "Biome Payment", "Gather a resource requested by a nearby chunk.", "minecraft:wheat_seeds", 8, "25 XP"),
            quest("chunklock_claim.safe_edges", "Secure the Edge", "Build safely around the unlocked border.", "minecraft:oak_fence", 16, "25 XP")
        ),
        "Chunk Two: Expansion",
        "Use unlocked land to scale resources and prepare for harder chunks.",
        "3 Tokens + 90 XP",
        List.of(
            quest("chunklock_expansion.unlock_three", "Three Plots", "Own multiple playable plots.", "minecraft:map", 3, "40 XP"),
            quest("chunklock_expansion.make_altar", "Make the Altar", "Craft and place the sacrifice altar.", "worldly:sacrifice_altar", 1, "35 XP"),
            quest("chunklock_expansion.kill_mobs", "Clear Hostiles", "Kill mobs inside unlocked land.", "minecraft:iron_sword", 8, "40 XP"),
            quest("chunklock_expansion.store_tokens", "Token Reserve", "Keep spare Tokens ready for expensive chunks.", "worldly:token", 3, "35 XP")
        )
    );

    /**
     * Reached through the template id border_challenge, while the chapter keys come from the
     * prefix border. In inference, take_damage matches nothing and stays MILESTONE, fish_food
     * matches "fish" and becomes GATHERER, and build_base becomes BUILDING.
     */
    private static final List<ChallengeChapterDefinition> BORDER_CHAPTERS = chapters(
        "border",
        "minecraft:glass",
        "minecraft:experience_bottle",
        "Border One: Pressure",
        "Push against the starting border through the mode's selected goals.",
        "2 Tokens + 60 XP",
        List.of(
            quest("border_pressure.break_blocks", "Break Blocks", "Contribute block progress toward the next expansion.", "minecraft:stone_pickaxe", 64, "30 XP"),
            quest("border_pressure.kill_mobs", "Kill Mobs", "Use combat progress when enabled.", "minecraft:iron_sword", 5, "30 XP"),
            quest("border_pressure.take_damage", "Survive Damage", "Take controlled damage without dying.", "minecraft:shield", 20, "25 XP"),
            quest("border_pressure.expand_once", "Expand Once", "Trigger the first border expansion.", "minecraft:experience_bottle", 1, "35 XP")
        ),
        "Border Two: Momentum",
        "Turn the first expansion into a sustainable challenge loop.",
        "3 Tokens + 90 XP",
        List.of(
            quest("border_momentum.expand_more", "Expand Again", "Complete another goal cycle.", "minecraft:spyglass", 1, "40 XP"),
            quest("border_momentum.gather_iron", "Gather Iron", "Use the larger area to find iron.", "minecraft:iron_ingot", 12, "40 XP"),
            quest("border_momentum.fish_food", "Fish for Food", "Use fishing progress when enabled.", "minecraft:fishing_rod", 5, "35 XP"),
            quest("border_momentum.build_base", "Build a Base", "Make a compact base inside the border.", "minecraft:bricks", 32, "35 XP")
        )
    );

    /**
     * Shows why check order matters in inference. "island_stranded.make_shelter Make Shelter" hits
     * "make" in the crafting check before "shelter" is tested, so it becomes CRAFTING rather than
     * BUILDING. mine_stone becomes GATHERER, and catch_food and safe_animals fall through to
     * MILESTONE.
     */
    private static final List<ChallengeChapterDefinition> SURVIVAL_ISLAND_CHAPTERS = chapters(
        "island",
        "minecraft:sand",
        "minecraft:oak_sapling",
        "Island One: Stranded",
        "Stabilize the tiny island with food, trees, and shelter.",
        "2 Tokens + 60 XP",
        List.of(
            quest("island_stranded.chop_tree", "Save the Tree", "Collect wood from the starter island tree.", "minecraft:oak_log", 8, "25 XP"),
            quest("island_stranded.collect_grass", "Collect Seeds", "Use island vegetation to begin farming.", "minecraft:wheat_seeds", 2, "25 XP"),
            quest("island_stranded.make_shelter", "Make Shelter", "Build a small safe shelter above the tide.", "minecraft:oak_planks", 32, "30 XP"),
            quest("island_stranded.catch_food", "Catch Food", "Use island/ocean resources for food.", "minecraft:cod", 5, "30 XP")
        ),
        "Island Two: Self-Sufficient",
        "Grow the island from a survival start into a stable base.",
        "3 Tokens + 90 XP",
        List.of(
            quest("island_sustain.start_farm", "Start a Farm", "Grow renewable food on limited land.", "minecraft:wheat", 12, "35 XP"),
            quest("island_sustain.replant_trees", "Replant Trees", "Make wood renewable.", "minecraft:oak_sapling", 2, "35 XP"),
            quest("island_sustain.mine_stone", "Mine Stone", "Dig below the island for stone without flooding out.", "minecraft:stone", 32, "40 XP"),
            quest("island_sustain.safe_animals", "Safe Animals", "Prepare safe space for passive mobs.", "minecraft:wheat", 6, "35 XP")
        )
    );

    private SkyblockQuestCatalog() {
    }

    /**
     * Returns the same list instance that chapters(templateId) gives for any unmatched id.
     */
    public static List<ChallengeChapterDefinition> chapters() {
        return SKYBLOCK_CHAPTERS;
    }

    public static List<ChallengeChapterDefinition> chapters(String templateId) {
        // Matching is exact and case-sensitive; any other string, including an empty one, falls to
        // the Skyblock list. A null id throws NullPointerException, because a String switch
        // without a null case rejects null.
        return switch (templateId) {
            case "oneblock" -> ONEBLOCK_CHAPTERS;
            case "chunklock" -> CHUNKLOCK_CHAPTERS;
            case "border_challenge" -> BORDER_CHAPTERS;
            case "survival_island" -> SURVIVAL_ISLAND_CHAPTERS;
            default -> SKYBLOCK_CHAPTERS;
        };
    }

    /**
     * Searches every template in the order allChapters concatenates them, and the first match
     * wins. A null key matches nothing, because equals(null) is false, so the result is empty. The
     * combined list is rebuilt on each call, so the scan is linear over all chapters.
     */
    public static Optional<ChallengeChapterDefinition> chapter(String key) {
        return allChapters().stream()
            .filter(chapter -> chapter.key().equals(key))
            .findFirst();
    }

    /**
     * Searches only the list chosen by chapters(templateId), so an unknown template id searches
     * the Skyblock chapters.
     */
    public static Optional<ChallengeChapterDefinition> chapter(String templateId, String key) {
        return chapters(templateId).stream()
            .filter(chapter -> chapter.key().equals(key))
            .findFirst();
    }

    /**
     * Steps forward by order, not by list position, so gaps or lists sorted differently still
     * resolve correctly. The result is empty when the key is unknown in that template or when no
     * chapter has the next order.
     */
    public static Optional<ChallengeChapterDefinition> nextChapter(String templateId, String key) {
        Optional<ChallengeChapterDefinition> current = chapter(templateId, key);
        if (current.isEmpty()) {
            return Optional.empty();
        }

        int order = current.get().order();
        // Example: template "anything" with key first_grass finds order 1, then returns
        // island_roots with order 2. Asking again with island_roots looks for order 3, finds none,
        // and returns empty.
        return chapters(templateId).stream()
            .filter(chapter -> chapter.order() == order + 1)
            .findFirst();
    }

    /**
     * Flattens every chapter's quests across all templates and returns the first quest whose key
     * matches. Keys are assumed unique, since a duplicate later in the concatenation order would
     * never be found.
     */
    public static Optional<ChallengeQuestDefinition> quest(String key) {
        return allChapters().stream()
            .flatMap(chapter -> chapter.quests().stream())
            .filter(quest -> quest.key().equals(key))
            .findFirst();
    }

    private static List<ChallengeChapterDefinition> allChapters() {
        // The concatenation order (Skyblock, OneBlock, Chunklock, border, survival island) decides
        // which entry wins when a key appears twice. A new unmodifiable list is produced on each
        // call.
        return Stream.of(
            SKYBLOCK_CHAPTERS,
            ONEBLOCK_CHAPTERS,
            CHUNKLOCK_CHAPTERS,
            BORDER_CHAPTERS,
            SURVIVAL_ISLAND_CHAPTERS
        )
            .flatMap(Collection::stream)
            .toList();
    }

    /**
     * Always builds exactly two chapters: prefix_chapter_one with order 1 and numbers 60, 2, 1,
     * and prefix_chapter_two with order 2 and numbers 90, 3, 2. Only titles, descriptions, icons,
     * reward text and quest lists vary per template.
     */
    private static List<ChallengeChapterDefinition> chapters(
        String prefix,
        String chapterOneIcon,
        String chapterTwoIcon,
        String chapterOneTitle,
        String chapterOneDescription,
        String chapterOneReward,
        List<ChallengeQuestDefinition> chapterOneQuests,
        String chapterTwoTitle,
        String chapterTwoDescription,
        String chapterTwoReward,
        List<ChallengeQuestDefinition> chapterTwoQuests
    ) {
        return List.of(
            new ChallengeChapterDefinition(
                prefix + "_chapter_one",
                chapterOneTitle,
                chapterOneDescription,
                1,
                chapterOneIcon,
                chapterOneReward,
                60,
                2,
                1,
                chapterOneQuests
            ),
            new ChallengeChapterDefinition(
                prefix + "_chapter_two",
                chapterTwoTitle,
                chapterTwoDescription,
                2,
                chapterTwoIcon,
                chapterTwoReward,
                90,
                3,
                2,
                chapterTwoQuests
            )
        );
    }

    private static ChallengeQuestDefinition quest(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        // Infers both category and repeat flag from keywords; the eight-argument overload then
        // consumes items only for GATHERER. Example: collect_logs becomes GATHERER, repeatable and
        // consumed, while make_furnace becomes CRAFTING, neither repeatable nor consumed.
        return quest(key, title, description, iconItemId, target, reward, inferCategory(key, title), inferRepeatable(key, title));
    }

    /**
     * Produces a repeatable GATHERER whose items are consumed on redeem, with an empty target
     * entity id.
     */
    private static ChallengeQuestDefinition gatherer(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, "", target, reward, ChallengeQuestDefinition.Category.GATHERER, true, true);
    }

    /**
     * Builds exactly the same definition as gatherer; only the helper name differs at the call
     * sites.
     */
    private static ChallengeQuestDefinition collector(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, "", target, reward, ChallengeQuestDefinition.Category.GATHERER, true, true);
    }

    /**
     * Leaves the target entity id empty. In island_roots.clear_hostiles, for example, bone is only
     * the icon and 5 is the count.
     */
    private static ChallengeQuestDefinition mobHunter(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return mobHunter(key, title, description, iconItemId, "", target, reward);
    }

    /**
     * The entity id, such as minecraft:zombie, is passed through unchanged. Hunts are repeatable
     * but never consume items on redeem.
     */
    private static ChallengeQuestDefinition mobHunter(
        String key,
        String title,
        String description,
        String iconItemId,
        String targetEntityId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, targetEntityId, target, reward, ChallengeQuestDefinition.Category.MOB_HUNTER, true, false);
    }

    /**
     * One-time CRAFTING: not repeatable and nothing consumed.
     */
    private static ChallengeQuestDefinition crafting(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, "", target, reward, ChallengeQuestDefinition.Category.CRAFTING, false, false);
    }

    /**
     * Differs from crafting only by the repeatable flag, so the same quest can be redeemed again.
     */
    private static ChallengeQuestDefinition repeatCrafting(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, "", target, reward, ChallengeQuestDefinition.Category.CRAFTING, true, false);
    }

    /**
     * One-time BUILDING with no consumption; the target is a block count, such as 48 planks.
     */
    private static ChallengeQuestDefinition building(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, "", target, reward, ChallengeQuestDefinition.Category.BUILDING, false, false);
    }

    /**
     * One-time MILESTONE with no consumption, such as 81 planks for a 9x9 platform.
     */
    private static ChallengeQuestDefinition milestone(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward
    ) {
        return quest(key, title, description, iconItemId, "", target, reward, ChallengeQuestDefinition.Category.MILESTONE, false, false);
    }

    private static ChallengeQuestDefinition quest(
        String key,
        String title,
        String description,
        String iconItemId,
        int target,
        String reward,
        ChallengeQuestDefinition.Category category,
        boolean repeatable
    ) {
        // Consumption is tied to category here: only GATHERER quests consume on redeem, and the
        // target entity id is always empty.
        return quest(key, title, description, iconItemId, "", target, reward, category, repeatable, category == ChallengeQuestDefinition.Category.GATHERER);
    }

    private static ChallengeQuestDefinition quest(
        String key,
        String title,
        String description,
        String iconItemId,
        String targetEntityId,
        int target,
        String reward,
        ChallengeQuestDefinition.Category category,
        boolean repeatable,
        boolean consumeOnRedeem
    ) {
        // Precondition: the key must contain a dot. Without one, indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException. Example:
        // first_grass.timber_baron yields first_grass, and a key with several dots is cut at the
        // first.
        String chapterKey = key.substring(0, key.indexOf('.'));
        // The XP number is parsed from the reward text rather than passed in, so the two cannot
        // disagree.
        return new ChallengeQuestDefinition(key, chapterKey, title, description, iconItemId, targetEntityId, target, reward, xpReward(reward), category, repeatable, consumeOnRedeem);
    }

    private static ChallengeQuestDefinition.Category inferCategory(String key, String title) {
        // Key and title are joined and lowercased with Locale.ROOT, so matching does not change
        // with the platform's default locale.
        String text = (key + " " + title).toLowerCase(Locale.ROOT);
        // Checks run top to bottom and the first hit wins. Matching is by substring, so a word
        // only needs to appear inside the key or title, as "mob" does inside "kill_mobs".
        if (text.contains("kill") || text.contains("mob") || text.contains("hostile")) {
            return ChallengeQuestDefinition.Category.MOB_HUNTER;
        }
        // Reached only when no hunting word matched, so a text containing both "kill" and "make"
        // stays MOB_HUNTER.
        if (text.contains("craft") || text.contains("make") || text.contains("altar") || text.contains("furnace")) {
            return ChallengeQuestDefinition.Category.CRAFTING;
        }
        if (text.contains("build") || text.contains("platform") || text.contains("shelter") || text.contains("base") || text.contains("edge")) {
            return ChallengeQuestDefinition.Category.BUILDING;
        }
        // The "token" test makes any key or title mentioning a token a gatherer, as with
        // chunklock_expansion.store_tokens.
        if (text.contains("collect") || text.contains("gather") || text.contains("mine") || text.contains("fish") || text.contains("token")) {
            return ChallengeQuestDefinition.Category.GATHERER;
        }
        // Fallback when no keyword list matched, such as border_pressure.take_damage or
        // oneblock_plains.open_chest.
        return ChallengeQuestDefinition.Category.MILESTONE;
    }

    private static boolean inferRepeatable(String key, String title) {
        // Runs the same keyword scan again, so the flag always agrees with the inferred category:
        // repeatable only for GATHERER and MOB_HUNTER.
        ChallengeQuestDefinition.Category category = inferCategory(key, title);
        return category == ChallengeQuestDefinition.Category.GATHERER
            || category == ChallengeQuestDefinition.Category.MOB_HUNTER;
    }

    private static int xpReward(String reward) {
        // The regex deletes everything from the first non-digit to the end, keeping only leading
        // digits. "35 XP" gives "35", "XP 35" gives "", and null is treated as "".
        String digits = reward == null ? "" : reward.replaceAll("[^0-9].*$", "");
        // No leading digits means a default of 20 XP.
        if (digits.isBlank()) {
            return 20;
        }
        // Floors the value at 20, so "15 XP" gives 20 and "50 XP" gives 50. A digit run beyond int
        // range, such as "3000000000 XP", makes parseInt throw NumberFormatException.
        return Math.max(20, Integer.parseInt(digits));
    }
}
