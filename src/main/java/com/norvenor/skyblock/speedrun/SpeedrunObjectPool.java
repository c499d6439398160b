/*
 * Chooses speedrun targets from vanilla item ids and builds a repeatable list of 101 roll
 * candidates around each target. Every item pool comes from one filter over the item registry.
 * That filter keeps only the minecraft namespace and drops fixed exclusion lists. Eight flags from
 * a biome scan around an origin can let coral, prismarine, simple nether, cherry, pale garden,
 * mangrove, jungle and bamboo items back in. The scan is cached per world seed and origin chunk,
 * and its sampled positions become the hint coordinates stored in a Roll. Letter and color modes
 * roll synthetic target strings instead of item ids, and matchesSyntheticTarget later checks an
 * item against such a target.
 */
package com.norvenor.skyblock.speedrun;

import com.norvenor.skyblock.compat.CompatItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

/**
 * Static-only holder: the private constructor blocks instances, and the only state across calls is
 * the environment cache.
 */
public final class SpeedrunObjectPool {
    /**
     * Odd on purpose: the target sits at index 101 / 2 = 50, so it has 50 candidates on each side.
     */
    private static final int ROLL_CANDIDATE_COUNT = 101;
    /**
     * Synthetic targets are plain strings such as "worldly:letter/w" and are never registry ids.
     * Prefix checks recognise them, and substring strips the prefix off again.
     */
    private static final String LETTER_TARGET_PREFIX = "worldly:letter/";
    private static final String COLOR_TARGET_PREFIX = "worldly:color/";
    /**
     * Sixteen names, each matched as a path prefix followed by an underscore. availableColors
     * returns colors in this order, and readableItemName strips the first name in this order that
     * matches.
     */
    private static final List<String> COLOR_NAMES = List.of(
            "white", "orange", "magenta", "light_blue",
            "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue",
            "brown", "green", "red", "black"
    );
    /**
     * Both radii are block offsets from the origin along the x and z axes, used only by
     * biomeSamplePositions.
     */
    private static final int ENVIRONMENT_SCAN_INNER_BLOCKS = 250;
    private static final int ENVIRONMENT_SCAN_OUTER_BLOCKS = 500;
    /**
     * Compared against the whole lowercased path, so only exact names match here. The substring
     * and suffix rules in isAllowed catch the families.
     */
    private static final Set<String> UNOBTAINABLE_OR_BAD_TARGETS = Set.of(
            "air",
            "bedrock",
            "budding_amethyst",
            "command_block",
            "chain_command_block",
            "repeating_command_block",
            "debug_stick",
            "barrier",
            "light",
            "structure_block",
            "structure_void",
            "jigsaw",
            "end_portal_frame",
            "end_portal",
            "nether_portal",
            "spawner",
            "trial_spawner",
            "vault",
            "reinforced_deepslate",
            "farmland",
            "dirt_path",
            "fire",
            "soul_fire",
            "water",
            "lava",
            "petrified_oak_slab",
            "player_head",
            "knowledge_book",
            "bundle",
            "experience_bottle",
            "pitcher_pod",
            "potion",
            "splash_potion",
            "lingering_potion",
            "tipped_arrow",
            "filled_map",
            "ominous_trial_key",
            "trial_key",
            "ancient_debris",
            "netherite_scrap",
            "netherite_ingot",
            "netherite_upgrade_smithing_template",
            "elytra",
            "dragon_egg",
            "dragon_breath",
            "nether_star",
            "beacon",
            "conduit",
            "heart_of_the_sea",
            "nautilus_shell",
            "recovery_compass",
            "echo_shard",
            "disc_fragment_5",
            "trident",
            "totem_of_undying",
            "heavy_core",
            "mace",
            "creaking_heart",
            "shulker_shell"
    );
    /**
     * Keyed by world seed and origin chunk. Entries are only added, through computeIfAbsent in
     * environmentFor.
     */
    private static final Map<EnvironmentKey, EnvironmentFlags> ENVIRONMENT_CACHE = new ConcurrentHashMap<>();

    private SpeedrunObjectPool() {
    }

    /**
     * Default pool: every environment flag is off, so all biome-gated families stay excluded.
     */
    public static List<Identifier> obtainableVanillaItems() {
        return obtainableVanillaItems(false, false, false, false, false, false, false, false);
    }

    /**
     * Every flag is on, but the fixed exclusion lists, nether keywords other than the simple set,
     * end, ore and bee rules still apply.
     */
    public static List<Identifier> unrestrictedVanillaItems() {
        return obtainableVanillaItems(true, true, true, true, true, true, true, true);
    }

    /**
     * Short overloads pass false for every flag they do not take.
     */
    static List<Identifier> obtainableVanillaItems(boolean includeCoralTargets, boolean includePrismarineTargets) {
        return obtainableVanillaItems(includeCoralTargets, includePrismarineTargets, false, false, false, false, false, false);
    }

    static List<Identifier> obtainableVanillaItems(
            boolean includeCoralTargets,
            boolean includePrismarineTargets,
            boolean includeSimpleNetherTargets
    ) {
        return obtainableVanillaItems(
                includeCoralTargets,
                includePrismarineTargets,
                includeSimpleNetherTargets,
                false,
                false,
                false,
                false,
                false
        );
    }

    /**
     * The registry's iteration order fixes the order of the pool. Rolls index into the pool with
     * seeded random numbers, so the same seed picks the same ids only while the registry contents
     * and order stay the same. The returned list is unmodifiable.
     */
    static List<Identifier> obtainableVanillaItems(
            boolean includeCoralTargets,
            boolean includePrismarineTargets,
            boolean includeSimpleNetherTargets,
            boolean includeCherryTargets,
            boolean includePaleGardenTargets,
            boolean includeMangroveTargets,
            boolean includeJungleTargets,
            boolean includeBambooTargets
    ) {
        List<Identifier> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null
                    && "minecraft".equals(id.getNamespace())
                    && isAllowed(
                    item,
                    id,
                    includeCoralTargets,
                    includePrismarineTargets,
                    includeSimpleNetherTargets,
                    includeCherryTargets,
                    includePaleGardenTargets,
                    includeMangroveTargets,
                    includeJungleTargets,
                    includeBambooTargets
            )) {
                items.add(id);
            }
        }
        return List.copyOf(items);
    }

    /**
     * No environment is scanned, so the default pool is used and the hint coordinates are 0, 0.
     */
    public static Roll roll(long seed, int matchNumber) {
        List<Identifier> pool = obtainableVanillaItems();
        return rollFromPool(seed, matchNumber, pool, 0, 0);
    }

    /**
     * The pool follows the biomes found near origin. The Roll coordinates from rollFromPool are
     * then replaced by the hint position for the chosen target, which is origin when no matching
     * biome was sampled.
     */
    public static Roll roll(ServerLevel level, long seed, int matchNumber, BlockPos origin) {
        EnvironmentFlags environment = environmentFor(level, origin);
        List<Identifier> pool = obtainableVanillaItems(
                environment.warmOcean(),
                environment.ocean(),
                environment.netherGateway(),
                environment.cherryGrove(),
                environment.paleGarden(),
                environment.mangroveSwamp(),
                environment.jungle(),
                environment.bambooJungle()
        );
        Roll roll = rollFromPool(seed, matchNumber, pool, origin.getX(), origin.getZ());
        BlockPos hint = targetHint(roll.targetItem(), environment, origin);
        return new Roll(roll.targetItem(), roll.candidates(), hint.getX(), hint.getZ());
    }

    /**
     * Letters come from the same environment pool. The single "a" fallback keeps rollSynthetic
     * from drawing from an empty list.
     */
    public static Roll rollLetter(ServerLevel level, long seed, int matchNumber, BlockPos origin) {
        EnvironmentFlags environment = environmentFor(level, origin);
        List<Identifier> pool = environmentPool(environment);
        List<String> letters = availableLetters(pool);
        return rollSynthetic(seed, matchNumber, letters.isEmpty() ? List.of(letterTarget("a")) : letters, origin);
    }

    /**
     * Only colors that prefix at least one pool item are offered. "white" is the fallback for an
     * empty result.
     */
    public static Roll rollColor(ServerLevel level, long seed, int matchNumber, BlockPos origin) {
        EnvironmentFlags environment = environmentFor(level, origin);
        List<Identifier> pool = environmentPool(environment);
        List<String> colors = availableColors(pool);
        return rollSynthetic(seed, matchNumber, colors.isEmpty() ? List.of(colorTarget("white")) : colors, origin);
    }

    /**
     * Runs the biome scan ahead of time so a later roll at a position in the same chunk reads the
     * cache instead of sampling biomes.
     */
    public static void precomputeEnvironment(ServerLevel level, BlockPos origin) {
        environmentFor(level, origin);
    }

    /**
     * Draws 101 ids with replacement, then makes the middle one unique. The pool must not be
     * empty, because Random.nextInt(0) throws IllegalArgumentException.
     */
    private static Roll rollFromPool(long seed, int matchNumber, List<Identifier> pool, int targetX, int targetZ) {
        // XOR with matchNumber times a fixed odd constant gives each match in a series its own
        // stream. Match 0 leaves the seed unchanged.
        Random random = new Random(seed ^ ((long) matchNumber * -7046029254386353131L));
        List<String> candidates = new ArrayList<>();
        for (int index = 0; index < ROLL_CANDIDATE_COUNT; index++) {
            candidates.add(pool.get(random.nextInt(pool.size())).toString());
        }
        // The target is the middle candidate; other copies of it are replaced.
        String target = candidates.get(candidates.size() / 2);
        // The replacements draw more values from the same Random, so the final list depends on how
        // many copies of the target were drawn.
        keepTargetUnique(candidates, target, pool, random);
        return new Roll(target, List.copyOf(candidates), targetX, targetZ);
    }

    /**
     * Falls back to a random roll when the requested target is null or fails the default-flag
     * filter. A disallowed id is therefore never forced in as the target.
     */
    public static Roll rollFixed(long seed, int matchNumber, Identifier target) {
        if (target == null || !isAllowedTarget(target)) {
            return roll(seed, matchNumber);
        }

        List<Identifier> pool = obtainableVanillaItems();
        return rollFixedFromPool(seed, matchNumber, target, pool, 0, 0);
    }

    public static Roll rollFixed(ServerLevel level, long seed, int matchNumber, Identifier target, BlockPos origin) {
        return rollFixed(level, seed, matchNumber, target, origin, false);
    }

    /**
     * In unrestricted mode no biome scan happens. The pool is the all-flags pool and the hint is
     * origin itself.
     */
    public static Roll rollFixed(ServerLevel level, long seed, int matchNumber, Identifier target, BlockPos origin, boolean unrestricted) {
        if (unrestricted) {
            List<Identifier> pool = unrestrictedVanillaItems();
            if (target == null || !isUnrestrictedTarget(target)) {
                return rollFromPool(seed, matchNumber, pool, origin.getX(), origin.getZ());
            }
            return rollFixedFromPool(seed, matchNumber, target, pool, origin.getX(), origin.getZ());
        }

        // The target is validated against the same flags that build the pool. An item from a biome
        // that was not found, such as a cherry log with no cherry grove sampled, falls back to a
        // random roll.
        EnvironmentFlags environment = environmentFor(level, origin);
        boolean includeCoralTargets = environment.warmOcean();
        boolean includePrismarineTargets = environment.ocean();
        boolean includeSimpleNetherTargets = environment.netherGateway();
        boolean includeCherryTargets = environment.cherryGrove();
        boolean includePaleGardenTargets = environment.paleGarden();
        boolean includeMangroveTargets = environment.mangroveSwamp();
        boolean includeJungleTargets = environment.jungle();
        boolean includeBambooTargets = environment.bambooJungle();
        if (target == null || !isAllowedTarget(
                target,
                includeCoralTargets,
                includePrismarineTargets,
                includeSimpleNetherTargets,
                includeCherryTargets,
                includePaleGardenTargets,
                includeMangroveTargets,
                includeJungleTargets,
                includeBambooTargets
        )) {
            // The fallback path works like roll(level, ...): it rolls from the environment pool,
            // then adds the hint for whichever target came up.
            Roll roll = rollFromPool(seed, matchNumber, obtainableVanillaItems(
                    includeCoralTargets,
                    includePrismarineTargets,
                    includeSimpleNetherTargets,
                    includeCherryTargets,
                    includePaleGardenTargets,
                    includeMangroveTargets,
                    includeJungleTargets,
                    includeBambooTargets
            ), origin.getX(), origin.getZ());
            BlockPos hint = targetHint(roll.targetItem(), environment, origin);
            return new Roll(roll.targetItem(), roll.candidates(), hint.getX(), hint.getZ());
        }

        // The hint is computed before rolling, from the requested target rather than from any
        // candidate.
        BlockPos hint = targetHint(target.toString(), environment, origin);
        return rollFixedFromPool(
                seed,
                matchNumber,
                target,
                obtainableVanillaItems(
                        includeCoralTargets,
                        includePrismarineTargets,
                        includeSimpleNetherTargets,
                        includeCherryTargets,
                        includePaleGardenTargets,
                        includeMangroveTargets,
                        includeJungleTargets,
                        includeBambooTargets
                ),
                hint.getX(),
                hint.getZ()
        );
    }

    /**
     * Same seed mix as rollFromPool, but index 50 is set directly to the target and every other
     * slot is drawn so that it differs from the target. Because the draws differ, the other
     * candidates do not match a free roll with the same seed.
     */
    private static Roll rollFixedFromPool(long seed, int matchNumber, Identifier target, List<Identifier> pool, int targetX, int targetZ) {
        Random random = new Random(seed ^ ((long) matchNumber * -7046029254386353131L));
        List<String> candidates = new ArrayList<>();
        int targetIndex = ROLL_CANDIDATE_COUNT / 2;
        for (int index = 0; index < ROLL_CANDIDATE_COUNT; index++) {
            candidates.add(index == targetIndex
                    ? target.toString()
                    : randomCandidateExcept(pool, random, target.toString()));
        }
        return new Roll(target.toString(), List.copyOf(candidates), targetX, targetZ);
    }

    /**
     * A second multiplier separates synthetic streams from item streams, so a letter roll and an
     * item roll with the same seed and match do not share draws. Callers always pass a non-empty
     * targets list.
     */
    private static Roll rollSynthetic(long seed, int matchNumber, List<String> targets, BlockPos origin) {
        Random random = new Random(seed ^ ((long) matchNumber * -3335678366873096957L));
        List<String> candidates = new ArrayList<>();
        for (int index = 0; index < ROLL_CANDIDATE_COUNT; index++) {
            candidates.add(targets.get(random.nextInt(targets.size())));
        }
        String target = candidates.get(candidates.size() / 2);
        keepSyntheticTargetUnique(candidates, target, targets, random);
        return new Roll(target, List.copyOf(candidates), origin.getX(), origin.getZ());
    }

    /**
     * Same rule as keepTargetUnique, but over synthetic strings. The middle slot is skipped so the
     * target itself survives.
     */
    private static void keepSyntheticTargetUnique(List<String> candidates, String target, List<String> pool, Random random) {
        int targetIndex = candidates.size() / 2;
        for (int index = 0; index < candidates.size(); index++) {
            if (index == targetIndex) {
                continue;
            }
            if (target.equals(candidates.get(index))) {
                candidates.set(index, randomSyntheticExcept(pool, random, target));
            }
        }
    }

    /**
     * With one entry or none it returns excluded without drawing, so duplicates of the target
     * remain. Otherwise it makes up to 32 random tries, then takes the first non-excluded entry in
     * list order.
     */
    private static String randomSyntheticExcept(List<String> pool, Random random, String excluded) {
        if (pool.size() <= 1) {
            return excluded;
        }
        for (int attempt = 0; attempt < 32; attempt++) {
            String candidate = pool.get(random.nextInt(pool.size()));
            if (!candidate.equals(excluded)) {
                return candidate;
            }
        }
        return pool.stream().filter(candidate -> !candidate.equals(excluded)).findFirst().orElse(excluded);
    }

    /**
     * Maps the scanned flags onto the eight-flag filter, in the same argument order as roll(level,
     * ...).
     */
    private static List<Identifier> environmentPool(EnvironmentFlags environment) {
        return obtainableVanillaItems(
                environment.warmOcean(),
                environment.ocean(),
                environment.netherGateway(),
                environment.cherryGrove(),
                environment.paleGarden(),
                environment.mangroveSwamp(),
                environment.jungle(),
                environment.bambooJungle()
        );
    }

    /**
     * Each item gives the first letter of its readable name after any color prefix is stripped, so
     * "red_wool" gives "Wool", then "w", then "worldly:letter/w". Names that start with anything
     * other than a–z are dropped. The letters are deduplicated and sorted alphabetically.
     */
    private static List<String> availableLetters(List<Identifier> pool) {
        return pool.stream()
                .map(id -> firstLetter(readableItemName(id.getPath())))
                .filter(letter -> !letter.isBlank())
                .distinct()
                .sorted()
                .map(SpeedrunObjectPool::letterTarget)
                .toList();
    }

    /**
     * A color is kept if any pool path starts with that color plus an underscore. For example,
     * "light_blue_wool" keeps "light_blue" but not "blue", because the path does not start with
     * "blue_".
     */
    private static List<String> availableColors(List<Identifier> pool) {
        return COLOR_NAMES.stream()
                .filter(color -> pool.stream().anyMatch(id -> itemPathMatchesColor(id.getPath(), color)))
                .map(SpeedrunObjectPool::colorTarget)
                .toList();
    }

    /**
     * Replaces every copy of the target outside the middle index, so the target appears exactly
     * once unless randomCandidateExcept has to return the target itself.
     */
    private static void keepTargetUnique(List<String> candidates, String target, List<Identifier> pool, Random random) {
        int targetIndex = candidates.size() / 2;
        for (int index = 0; index < candidates.size(); index++) {
            if (index == targetIndex) {
                continue;
            }
            if (target.equals(candidates.get(index))) {
                candidates.set(index, randomCandidateExcept(pool, random, target));
            }
        }
    }

    /**
     * Same fallback order as randomSyntheticExcept, but it compares the string forms of ids. A
     * pool of one id or none yields the excluded value.
     */
    private static String randomCandidateExcept(List<Identifier> pool, Random random, String excluded) {
        if (pool.size() <= 1) {
            return excluded;
        }
        for (int attempt = 0; attempt < 32; attempt++) {
            String candidate = pool.get(random.nextInt(pool.size())).toString();
            if (!candidate.equals(excluded)) {
                return candidate;
            }
        }
        for (Identifier id : pool) {
            String candidate = id.toString();
            if (!candidate.equals(excluded)) {
                return candidate;
            }
        }
        return excluded;
    }

    /**
     * Public check with default flags, used by rollFixed(seed, match, target) to decide whether a
     * forced target is acceptable.
     */
    public static boolean isAllowedTarget(Identifier id) {
        return isAllowedTarget(id, false, false, false);
    }

    /**
     * The item must first pass the all-flags filter, so blocked items such as netherite never
     * count. Then "minecraft:red_wool" matches "worldly:letter/w" through its readable name
     * "Wool", and matches "worldly:color/red" through its path prefix. Any other target string
     * returns false.
     */
    public static boolean matchesSyntheticTarget(String itemId, String target) {
        if (itemId == null || itemId.isBlank() || target == null || target.isBlank()) {
            return false;
        }
        Identifier id = Identifier.tryParse(itemId);
        if (id == null || !isUnrestrictedTarget(id)) {
            return false;
        }
        // Lowercased here so the color prefix test and firstLetter see the same text as when the
        // targets were built.
        String path = id.getPath().toLowerCase(Locale.ROOT);
        if (isLetterTarget(target)) {
            return firstLetter(readableItemName(path)).equals(target.substring(LETTER_TARGET_PREFIX.length()));
        }
        if (isColorTarget(target)) {
            return itemPathMatchesColor(path, target.substring(COLOR_TARGET_PREFIX.length()));
        }
        return false;
    }

    public static boolean isLetterTarget(String target) {
        return target != null && target.startsWith(LETTER_TARGET_PREFIX);
    }

    public static boolean isColorTarget(String target) {
        return target != null && target.startsWith(COLOR_TARGET_PREFIX);
    }

    /**
     * Turns "worldly:letter/a" into "Letter A" and "worldly:color/light_blue" into "Light Blue
     * Item". Any other string, including null, is returned unchanged.
     */
    public static String readableSyntheticTarget(String target) {
        if (isLetterTarget(target)) {
            return "Letter " + target.substring(LETTER_TARGET_PREFIX.length()).toUpperCase(Locale.ROOT);
        }
        if (isColorTarget(target)) {
            return titleCase(target.substring(COLOR_TARGET_PREFIX.length())) + " Item";
        }
        return target;
    }

    /**
     * Lowercasing keeps the built targets in the same case that matchesSyntheticTarget compares
     * against.
     */
    private static String letterTarget(String letter) {
        return LETTER_TARGET_PREFIX + letter.toLowerCase(Locale.ROOT);
    }

    private static String colorTarget(String color) {
        return COLOR_TARGET_PREFIX + color.toLowerCase(Locale.ROOT);
    }

    /**
     * Only an ASCII letter counts. A leading digit or symbol gives "", which availableLetters
     * filters out.
     */
    private static String firstLetter(String name) {
        if (name == null || name.isBlank()) {
            return "";
        }
        char first = Character.toLowerCase(name.charAt(0));
        return first >= 'a' && first <= 'z' ? Character.toString(first) : "";
    }

    /**
     * Strips at most one color prefix, the first that matches in COLOR_NAMES order. For example,
     * "light_gray_concrete" skips "gray_" because the path does not start with it, matches
     * "light_gray_", and becomes "Concrete".
     */
    private static String readableItemName(String path) {
        String cleaned = path.toLowerCase(Locale.ROOT);
        for (String color : COLOR_NAMES) {
            if (cleaned.startsWith(color + "_")) {
                cleaned = cleaned.substring(color.length() + 1);
                break;
            }
        }
        return titleCase(cleaned);
    }

    /**
     * Underscores become spaces, and each word gets an upper-case first letter with the rest in
     * lower case. Empty pieces from doubled separators are skipped. If no word is left, the
     * original value is returned rather than "".
     */
    private static String titleCase(String value) {
        String[] words = value.replace('_', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.isEmpty() ? value : builder.toString();
    }

    /**
     * Requires the underscore after the color, so a bare color name or a color inside a longer
     * word does not match.
     */
    private static boolean itemPathMatchesColor(String path, String color) {
        return path.toLowerCase(Locale.ROOT).startsWith(color.toLowerCase(Locale.ROOT) + "_");
    }

    private static boolean isAllowedTarget(Identifier id, boolean includeCoralTargets, boolean includePrismarineTargets) {
        return isAllowedTarget(id, includeCoralTargets, includePrismarineTargets, false);
    }

    private static boolean isAllowedTarget(
            Identifier id,
            boolean includeCoralTargets,
            boolean includePrismarineTargets,
            boolean includeSimpleNetherTargets
    ) {
        return isAllowedTarget(
                id,
                includeCoralTargets,
                includePrismarineTargets,
                includeSimpleNetherTargets,
                false,
                false,
                false,
                false,
                false
        );
    }

    /**
     * Rejects other namespaces before the registry lookup. The path rules in isAllowed then run on
     * the id itself, whatever item the lookup returns.
     */
    private static boolean isAllowedTarget(
            Identifier id,
            boolean includeCoralTargets,
            boolean includePrismarineTargets,
            boolean includeSimpleNetherTargets,
            boolean includeCherryTargets,
            boolean includePaleGardenTargets,
            boolean includeMangroveTargets,
            boolean includeJungleTargets,
            boolean includeBambooTargets
    ) {
        if (id == null || !"minecraft".equals(id.getNamespace())) {
            return false;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return isAllowed(
                item,
                id,
                includeCoralTargets,
                includePrismarineTargets,
                includeSimpleNetherTargets,
                includeCherryTargets,
                includePaleGardenTargets,
                includeMangroveTargets,
                includeJungleTargets,
                includeBambooTargets
        );
    }

    /**
     * Accepts every biome-gated family, but still applies every fixed exclusion.
     */
    private static boolean isUnrestrictedTarget(Identifier id) {
        return isAllowedTarget(id, true, true, true, true, true, true, true, true);
    }

    /**
     * Public form of the all-flags filter for callers that already hold the item and its id.
     */
    public static boolean isAllowedUnrestricted(Item item, Identifier id) {
        return isAllowed(item, id, true, true, true, true, true, true, true, true);
    }

    /**
     * Public default-flag filter, where every biome family is excluded.
     */
    public static boolean isAllowed(Item item, Identifier id) {
        return isAllowed(item, id, false, false, false);
    }

    private static boolean isAllowed(Item item, Identifier id, boolean includeCoralTargets, boolean includePrismarineTargets) {
        return isAllowed(item, id, includeCoralTargets, includePrismarineTargets, false);
    }

    private static boolean isAllowed(
            Item item,
            Identifier id,
            boolean includeCoralTargets,
            boolean includePrismarineTargets,
            boolean includeSimpleNetherTargets
    ) {
        return isAllowed(
                item,
                id,
                includeCoralTargets,
                includePrismarineTargets,
                includeSimpleNetherTargets,
                false,
                false,
                false,
                false,
                false
        );
    }

    /**
     * Every rule below must pass for an item to be allowed, and the chain stops at the first rule
     * that fails. For example, "oak_planks" passes, "exposed_copper" fails the copper-stage rule,
     * "waxed_copper_block" fails on "waxed_", and "cherry_log" fails unless cherry targets are
     * included.
     */
    private static boolean isAllowed(
            Item item,
            Identifier id,
            boolean includeCoralTargets,
            boolean includePrismarineTargets,
            boolean includeSimpleNetherTargets,
            boolean includeCherryTargets,
            boolean includePaleGardenTargets,
            boolean includeMangroveTargets,
            boolean includeJungleTargets,
            boolean includeBambooTargets
    ) {
        // Compared by reference against the compat air item, before any path test.
        if (item == CompatItems.AIR) {
            return false;
        }
        // Every rule below works on this lowercased path, never on the namespace.
        String path = id.getPath().toLowerCase(Locale.ROOT);
        return !UNOBTAINABLE_OR_BAD_TARGETS.contains(path)
                && !isCopperStageAfterFirst(path)
                && !isNetherTarget(path, includeSimpleNetherTargets)
                && !isEndTarget(path)
                && !isAwkwardBlockTarget(path, includeCoralTargets, includePrismarineTargets)
                && !isRareBiomeTarget(
                path,
                includeCherryTargets,
                includePaleGardenTargets,
                includeMangroveTargets,
                includeJungleTargets,
                includeBambooTargets
        )
                && !isBeeTarget(path)
                && !path.contains("netherite")
                && !path.contains("waxed_")
                && !path.contains("horse_armor")
                && !path.contains("shulker_box")
                && !path.contains("music_disc")
                && !path.contains("banner_pattern")
                && !path.contains("smithing_template")
                && !path.contains("command_block")
                && !path.contains("structure_block")
                && !path.contains("structure_void")
                && !path.contains("debug_stick")
                && !path.contains("barrier")
                && !path.contains("jigsaw")
                && !path.contains("template")
                && !path.contains("pottery_sherd")
                && !path.endsWith("_head")
                && !path.endsWith("_skull")
                && !path.endsWith("_spawn_egg");
    }

    /**
     * Only weathered and oxidised copper stages are excluded here, so a plain stage such as
     * "copper_block" passes this test.
     */
    private static boolean isCopperStageAfterFirst(String path) {
        return path.startsWith("exposed_")
                || path.startsWith("weathered_")
                || path.startsWith("oxidized_")
                || path.startsWith("waxed_exposed_")
                || path.startsWith("waxed_weathered_")
                || path.startsWith("waxed_oxidized_");
    }

    /**
     * With the flag off, any path that contains one of these words is excluded. With the flag on,
     * only the exact simple paths are let back in, so "quartz" passes but "quartz_block" and
     * "soul_sand" are still excluded.
     */
    private static boolean isNetherTarget(String path, boolean includeSimpleNetherTargets) {
        return (!includeSimpleNetherTargets || !isSimpleNetherTarget(path))
                && (path.contains("nether")
                || path.contains("crimson")
                || path.contains("warped")
                || path.contains("soul")
                || path.contains("magma")
                || path.contains("blaze")
                || path.contains("ghast")
                || path.contains("basalt")
                || path.contains("blackstone")
                || path.contains("netherrack")
                || path.contains("glowstone")
                || path.contains("shroomlight")
                || path.contains("quartz")
                || path.contains("weeping_vines")
                || path.contains("twisting_vines"));
    }

    /**
     * Exact names only. targetHint uses this same list to send these targets to the nether-biome
     * sample position.
     */
    private static boolean isSimpleNetherTarget(String path) {
        return path.equals("netherrack")
                || path.equals("quartz")
                || path.equals("glowstone")
                || path.equals("glowstone_dust")
                || path.equals("magma_block")
                || path.equals("basalt")
                || path.equals("smooth_basalt")
                || path.equals("polished_basalt")
                || path.equals("blackstone")
                || path.equals("polished_blackstone")
                || path.equals("crimson_fungus")
                || path.equals("warped_fungus")
                || path.equals("crimson_roots")
                || path.equals("warped_roots")
                || path.equals("crimson_stem")
                || path.equals("warped_stem")
                || path.equals("stripped_crimson_stem")
                || path.equals("stripped_warped_stem");
    }

    /**
     * "end_" needs the underscore, so "end_rod" is excluded but "ender_pearl" is not.
     */
    private static boolean isEndTarget(String path) {
        return path.contains("end_stone")
                || path.startsWith("end_")
                || path.contains("chorus")
                || path.contains("purpur")
                || path.contains("dragon")
                || path.contains("shulker");
    }

    /**
     * Every path ending in "_ore" is excluded, whether or not it starts with "deepslate_". Raw
     * metal blocks are excluded but raw items are not: "raw_iron" passes, while "raw_iron_block"
     * is excluded. Coral and prismarine, including the sea lantern, depend on the flags.
     */
    private static boolean isAwkwardBlockTarget(String path, boolean includeCoralTargets, boolean includePrismarineTargets) {
        return path.endsWith("_ore")
                || (path.startsWith("deepslate_") && path.endsWith("_ore"))
                || (path.startsWith("raw_") && path.endsWith("_block"))
                || path.startsWith("infested_")
                || (!includeCoralTargets && path.contains("coral"))
                || (!includePrismarineTargets && path.contains("prismarine"))
                || (!includePrismarineTargets && path.equals("sea_lantern"))
                || path.equals("sponge")
                || path.equals("wet_sponge")
                || path.equals("ice")
                || path.equals("packed_ice")
                || path.equals("blue_ice")
                || path.equals("turtle_egg")
                || path.equals("sniffer_egg");
    }

    /**
     * Each family is excluded unless its flag is set. Substring matching also catches derived
     * items, for example "bamboo_planks" or "jungle_boat".
     */
    private static boolean isRareBiomeTarget(String path, boolean includeCherryTargets, boolean includePaleGardenTargets, boolean includeMangroveTargets, boolean includeJungleTargets, boolean includeBambooTargets) {
        return (!includeCherryTargets && path.contains("cherry"))
                || (!includePaleGardenTargets
                && (path.contains("pale_oak")
                || path.contains("pale_moss")
                || path.contains("eyeblossom")
                || path.contains("resin")))
                || (!includeMangroveTargets && path.contains("mangrove"))
                || (!includeJungleTargets && path.contains("jungle"))
                || (!includeBambooTargets && path.contains("bamboo"));
    }

    /**
     * The "honey" substring also covers honey bottles, honey blocks and honeycomb items. "bee_"
     * catches paths that start with it, such as "bee_nest".
     */
    private static boolean isBeeTarget(String path) {
        return path.startsWith("bee_")
                || path.equals("beehive")
                || path.contains("honey")
                || path.equals("honeycomb")
                || path.equals("honeycomb_block");
    }

    // Results are cached per world seed and origin chunk.
    private static EnvironmentFlags environmentFor(ServerLevel level, BlockPos origin) {
        // An arithmetic shift by 4 gives the chunk coordinate and rounds negative values down, so
        // x = -1 falls in chunk -1 and x = 16 in chunk 1. The key holds no dimension, so levels
        // that share a seed share entries.
        EnvironmentKey key = new EnvironmentKey(level.getSeed(), origin.getX() >> 4, origin.getZ() >> 4);
        // The first origin scanned in a chunk fixes the entry. A later origin in the same chunk
        // gets flags and hint positions sampled around that first origin, and any fallback
        // position equals that first origin.
        return ENVIRONMENT_CACHE.computeIfAbsent(key, ignored -> scanEnvironment(level, origin));
    }

    /**
     * Every flag starts false and every position starts at origin, so an unmatched family later
     * hints at origin. When more than one sample matches, the later sample overwrites the
     * position: ocean found at +250 x and at -500 x records the -500 x point.
     */
    private static EnvironmentFlags scanEnvironment(ServerLevel level, BlockPos origin) {
        boolean warmOcean = false;
        boolean ocean = false;
        boolean netherGateway = false;
        boolean cherryGrove = false;
        boolean paleGarden = false;
        boolean mangroveSwamp = false;
        boolean jungle = false;
        boolean bambooJungle = false;
        BlockPos warmOceanPos = origin;
        BlockPos oceanPos = origin;
        BlockPos netherGatewayPos = origin;
        BlockPos cherryGrovePos = origin;
        BlockPos paleGardenPos = origin;
        BlockPos mangroveSwampPos = origin;
        BlockPos junglePos = origin;
        BlockPos bambooJunglePos = origin;

        for (BlockPos pos : biomeSamplePositions(origin)) {
            // A biome holder without a key gives "", which matches none of the tests below.
            String biomePath = level.getBiome(pos)
                    .unwrapKey()
                    .map(key -> key.identifier().getPath())
                    .orElse("");
            // Warm ocean also counts as ocean. Other ocean variants, such as
            // "deep_lukewarm_ocean", set only the general ocean flag.
            if ("warm_ocean".equals(biomePath)) {
                warmOcean = true;
                ocean = true;
                warmOceanPos = pos;
                oceanPos = pos;
            } else if (biomePath.contains("ocean")) {
                ocean = true;
                oceanPos = pos;
            }

            // Substring tests, so any biome path that contains one of these words sets the nether
            // flag and position.
            if (biomePath.contains("nether")
                    || biomePath.contains("basalt")
                    || biomePath.contains("crimson")
                    || biomePath.contains("warped")) {
                netherGateway = true;
                netherGatewayPos = pos;
            }

            if ("cherry_grove".equals(biomePath)) {
                cherryGrove = true;
                cherryGrovePos = pos;
            }

            if ("pale_garden".equals(biomePath)) {
                paleGarden = true;
                paleGardenPos = pos;
            }

            if ("mangrove_swamp".equals(biomePath)) {
                mangroveSwamp = true;
                mangroveSwampPos = pos;
            }

            // "bamboo_jungle" also contains "jungle", so a bamboo jungle sample sets both the
            // jungle and the bamboo flags.
            if (biomePath.contains("jungle")) {
                jungle = true;
                junglePos = pos;
            }

            if ("bamboo_jungle".equals(biomePath)) {
                bambooJungle = true;
                bambooJunglePos = pos;
            }

            // Stops sampling once all eight flags are set. Positions found at that point stay
            // fixed and are not moved to later samples.
            if (warmOcean && ocean && netherGateway
                    && cherryGrove && paleGarden && mangroveSwamp && jungle && bambooJungle) {
                break;
            }
        }

        return new EnvironmentFlags(
                warmOcean,
                ocean,
                netherGateway,
                cherryGrove,
                paleGarden,
                mangroveSwamp,
                jungle,
                bambooJungle,
                warmOceanPos,
                oceanPos,
                netherGatewayPos,
                cherryGrovePos,
                paleGardenPos,
                mangroveSwampPos,
                junglePos,
                bambooJunglePos
        );
    }

    /**
     * Nine samples at the origin's y: the origin itself, then four at 250 blocks along ±x and ±z,
     * then four at 500 blocks. The scan loop takes them in this order.
     */
    private static List<BlockPos> biomeSamplePositions(BlockPos origin) {
        int inner = ENVIRONMENT_SCAN_INNER_BLOCKS;
        int outer = ENVIRONMENT_SCAN_OUTER_BLOCKS;
        return List.of(
                origin,
                origin.offset(inner, 0, 0),
                origin.offset(-inner, 0, 0),
                origin.offset(0, 0, inner),
                origin.offset(0, 0, -inner),
                origin.offset(outer, 0, 0),
                origin.offset(-outer, 0, 0),
                origin.offset(0, 0, outer),
                origin.offset(0, 0, -outer)
        );
    }

    /**
     * Checks run in this order and the first match wins. Bamboo comes before jungle, so
     * "bamboo_raft" goes to the bamboo jungle position. "minecraft:cherry_log" goes to the cherry
     * grove position, and anything unmatched goes to origin.
     */
    private static BlockPos targetHint(String targetItem, EnvironmentFlags environment, BlockPos origin) {
        String path = path(targetItem);
        if (path.contains("coral")) {
            return environment.warmOceanPos();
        }
        if (path.contains("prismarine") || path.equals("sea_lantern")) {
            return environment.oceanPos();
        }
        if (isSimpleNetherTarget(path)) {
            return environment.netherGatewayPos();
        }
        if (path.contains("cherry")) {
            return environment.cherryGrovePos();
        }
        if (path.contains("pale_oak")
                || path.contains("pale_moss")
                || path.contains("eyeblossom")
                || path.contains("resin")) {
            return environment.paleGardenPos();
        }
        if (path.contains("mangrove")) {
            return environment.mangroveSwampPos();
        }
        if (path.contains("bamboo")) {
            return environment.bambooJunglePos();
        }
        if (path.contains("jungle")) {
            return environment.junglePos();
        }
        return origin;
    }

    /**
     * Strips everything up to the first colon and lowercases the rest, so "minecraft:Sea_Lantern"
     * becomes "sea_lantern". Null gives "".
     */
    private static String path(String targetItem) {
        if (targetItem == null) {
            return "";
        }
        int separator = targetItem.indexOf(':');
        return (separator >= 0 ? targetItem.substring(separator + 1) : targetItem).toLowerCase(Locale.ROOT);
    }

    /**
     * The compact constructor copies candidates into an unmodifiable list. List.copyOf throws
     * NullPointerException for a null list or null elements. The two-argument form sets the hint
     * coordinates to 0, 0.
     */
    public record Roll(String targetItem, List<String> candidates, int targetX, int targetZ) {
        public Roll(String targetItem, List<String> candidates) {
            this(targetItem, candidates, 0, 0);
        }

        public Roll {
            candidates = List.copyOf(candidates);
        }
    }

    /**
     * Record equality on seed and chunk coordinates makes this usable as the cache key.
     */
    private record EnvironmentKey(long seed, int chunkX, int chunkZ) {
    }

    /**
     * Each flag pairs with the position of a matching sample. The position is the scan origin
     * whenever the flag is false.
     */
    private record EnvironmentFlags(
            boolean warmOcean,
            boolean ocean,
            boolean netherGateway,
            boolean cherryGrove,
            boolean paleGarden,
            boolean mangroveSwamp,
            boolean jungle,
            boolean bambooJungle,
            BlockPos warmOceanPos,
            BlockPos oceanPos,
            BlockPos netherGatewayPos,
            BlockPos cherryGrovePos,
            BlockPos paleGardenPos,
            BlockPos mangroveSwampPos,
            BlockPos junglePos,
            BlockPos bambooJunglePos
    ) {
    }
}
