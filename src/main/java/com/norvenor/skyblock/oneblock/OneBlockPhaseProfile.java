/*
 * Holds an ordered list of one-block phases and maps a count of mined blocks to the phase whose
 * weighted block entries apply. The compact constructor sorts the phases by start and clamps the
 * stage length. classicVanilla builds a fixed catalogue in which only plains starts at break 0,
 * and every other phase shares start 50, which puts it in the pool for random picks. phaseFor
 * returns the lowest-start phase during the first stage, and after that a seeded pick from that
 * pool for each stage. nextPhaseAfter and breaksUntilNextStage work out the next stage boundary
 * from the same stage length, so all three agree on where a stage ends.
 */
package com.norvenor.skyblock.oneblock;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.SplittableRandom;

/**
 * stageLength is the number of mined blocks per stage after clamping to 10..500. phases is kept
 * sorted ascending by startsAtBreak in an unmodifiable list from Stream.toList, so its first
 * element has the lowest start.
 */
public record OneBlockPhaseProfile(List<OneBlockPhase> phases, int stageLength) {
    /**
     * Serves both as the default stage length and as the start break that puts a phase into the
     * random pool, both in the phase helper and in the phaseFor filter, so changing it moves both.
     */
    public static final int DEFAULT_STAGE_LENGTH = 50;

    /**
     * Runs for every construction path, including the one-argument constructor and classicVanilla,
     * so the sorted order and the clamped length hold for every instance.
     */
    public OneBlockPhaseProfile {
        // Sorting an ordered stream is stable, so phases with the same start keep their given
        // order, as all phases but plains do in classicVanilla. A null list fails here with
        // NullPointerException.
        phases = phases.stream()
                .sorted(Comparator.comparingInt(OneBlockPhase::startsAtBreak))
                .toList();
        // Clamps instead of rejecting, so 5 becomes 10 and 1000 becomes 500; the stage arithmetic
        // below therefore never divides by zero or by a negative length.
        stageLength = normalizeStageLength(stageLength);
    }

    /**
     * Uses the default stage length of 50.
     */
    public OneBlockPhaseProfile(List<OneBlockPhase> phases) {
        this(phases, DEFAULT_STAGE_LENGTH);
    }

    public static OneBlockPhaseProfile classicVanilla() {
        return classicVanilla(DEFAULT_STAGE_LENGTH);
    }

    /**
     * Any stageLength is accepted and clamped by the constructor. It changes how many breaks each
     * stage lasts but not the phase starts, which stay 0 for plains and 50 for every other phase.
     */
    public static OneBlockPhaseProfile classicVanilla(int stageLength) {
        // Plains is the only phase given an explicit start of 0, so after sorting it comes first
        // and is what phaseFor returns during the first stage. Each later phase goes through the
        // two-argument helper, gets start 50 and so joins the random pool. Each entry pairs a
        // block name without namespace with a weight, and the entry helpers add the minecraft:
        // prefix.
        return new OneBlockPhaseProfile(List.of(
                phase("plains", 0,
                        safe("grass_block", 10),
                        safe("dirt", 10),
                        safe("coarse_dirt", 3),
                        safe("oak_log", 4),
                        safe("moss_block", 2),
                        safe("birch_log", 2),
                        safe("pumpkin", 2),
                        safe("hay_block", 1),
                        safe("melon", 1),
                        safe("oak_planks", 1),
                        safe("chest", 1),
                        falling("sand", 1)
                ),
                phase("village",
                        safe("cobblestone", 5),
                        safe("oak_planks", 5),
                        safe("oak_log", 3),
                        safe("hay_block", 3),
                        safe("barrel", 2),
                        safe("crafting_table", 2),
                        safe("furnace", 2),
                        safe("bookshelf", 1),
                        safe("lantern", 1),
                        safe("bell", 1),
                        safe("chest", 2),
                        safe("smooth_stone", 2)
                ),
                phase("forest",
                        safe("grass_block", 5),
                        safe("dirt", 5),
                        safe("oak_log", 5),
                        safe("birch_log", 4),
                        safe("moss_block", 4),
                        safe("podzol", 3),
                        safe("mossy_cobblestone", 2),
                        safe("pumpkin", 2),
                        safe("brown_mushroom_block", 1),
                        safe("bee_nest", 1),
                        safe("chest", 1),
                        safe("pumpkin", 1)
                ),
                phase("birch_forest",
                        safe("grass_block", 5),
                        safe("dirt", 5),
                        safe("birch_log", 7),
                        safe("moss_block", 3),
                        safe("oak_log", 2),
                        safe("pumpkin", 2),
                        safe("bee_nest", 1),
                        safe("mossy_cobblestone", 1),
                        safe("white_wool", 1),
                        safe("yellow_wool", 1),
                        safe("chest", 1),
                        safe("pumpkin", 1)
                ),
                phase("dark_forest",
                        safe("grass_block", 4),
                        safe("dirt", 4),
                        safe("dark_oak_log", 7),
                        safe("podzol", 4),
                        safe("brown_mushroom_block", 2),
                        safe("red_mushroom_block", 2),
                        safe("mushroom_stem", 1),
                        safe("moss_block", 1),
                        safe("podzol", 2),
                        safe("mossy_cobblestone", 2),
                        safe("chest", 1),
                        safe("bookshelf", 1)
                ),
                phase("taiga",
                        safe("podzol", 5),
                        safe("dirt", 5),
                        safe("coarse_dirt", 3),
                        safe("spruce_log", 6),
                        safe("moss_block", 4),
                        safe("mossy_cobblestone", 2),
                        safe("fern", 1),
                        safe("large_fern", 1),
                        safe("brown_mushroom_block", 1),
                        safe("stone", 2),
                        safe("chest", 1),
                        safe("pumpkin", 1)
                ),
                phase("snowy_taiga",
                        safe("snow_block", 5),
                        safe("podzol", 4),
                        safe("dirt", 3),
                        safe("spruce_log", 6),
                        safe("moss_block", 3),
                        safe("ice", 3),
                        safe("packed_ice", 2),
                        safe("blue_ice", 1),
                        safe("stone", 2),
                        safe("mossy_cobblestone", 1),
                        safe("chest", 1),
                        fluid("water", 1)
                ),
                phase("swamp",
                        safe("mud", 5),
                        safe("clay", 4),
                        safe("dirt", 3),
                        safe("oak_log", 4),
                        safe("mossy_cobblestone", 3),
                        safe("mangrove_roots", 2),
                        safe("moss_block", 2),
                        safe("lily_pad", 1),
                        safe("brown_mushroom_block", 1),
                        safe("slime_block", 1),
                        safe("chest", 1),
                        fluid("water", 1)
                ),
                phase("river",
                        falling("sand", 4),
                        falling("gravel", 4),
                        safe("clay", 4),
                        safe("dirt", 3),
                        safe("grass_block", 2),
                        safe("stone", 2),
                        safe("moss_block", 1),
                        safe("kelp", 1),
                        safe("seagrass", 1),
                        safe("prismarine", 1),
                        safe("chest", 1),
                        fluid("water", 1)
                ),
                phase("savanna",
                        safe("grass_block", 5),
                        safe("coarse_dirt", 4),
                        safe("dirt", 3),
                        safe("acacia_log", 5),
                        safe("orange_terracotta", 3),
                        safe("terracotta", 2),
                        safe("hay_block", 2),
                        safe("melon", 1),
                        safe("pumpkin", 1),
                        safe("orange_terracotta", 1),
                        safe("chest", 1),
                        falling("sand", 1)
                ),
                phase("badlands",
                        safe("red_sand", 5),
                        safe("terracotta", 6),
                        safe("red_terracotta", 3),
                        safe("orange_terracotta", 3),
                        safe("yellow_terracotta", 2),
                        safe("white_terracotta", 2),
                        safe("brown_terracotta", 2),
                        safe("stone", 2),
                        safe("gold_ore", 2),
                        safe("copper_ore", 1),
                        safe("chest", 1),
                        falling("sand", 1)
                ),
                phase("wooded_badlands",
                        safe("red_sand", 4),
                        safe("terracotta", 5),
                        safe("oak_log", 3),
                        safe("coarse_dirt", 2),
                        safe("coarse_dirt", 2),
                        safe("red_terracotta", 2),
                        safe("orange_terracotta", 2),
                        safe("yellow_terracotta", 1),
                        safe("gold_ore", 1),
                        safe("copper_ore", 1),
                        safe("chest", 1),
                        safe("dead_bush", 1)
                ),
                phase("mountains",
                        safe("stone", 8),
                        safe("andesite", 4),
                        safe("granite", 3),
                        safe("diorite", 3),
                        falling("gravel", 2),
                        safe("calcite", 2),
                        safe("coal_ore", 2),
                        safe("iron_ore", 2),
                        safe("copper_ore", 1),
                        safe("emerald_ore", 1),
                        safe("chest", 1),
                        safe("snow_block", 1)
                ),
                phase("meadow",
                        safe("grass_block", 6),
                        safe("dirt", 4),
                        safe("oak_log", 2),
                        safe("moss_block", 2),
                        safe("allium", 2),
                        safe("cornflower", 2),
                        safe("dandelion", 2),
                        safe("poppy", 2),
                        safe("bee_nest", 1),
                        safe("emerald_ore", 1),
                        safe("chest", 1),
                        safe("hay_block", 1)
                ),
                phase("stony_peaks",
                        safe("stone", 8),
                        safe("calcite", 3),
                        safe("andesite", 3),
                        safe("granite", 2),
                        safe("diorite", 2),
                        falling("gravel", 2),
                        safe("iron_ore", 2),
                        safe("coal_ore", 2),
                        safe("copper_ore", 1),
                        safe("emerald_ore", 1),
                        safe("chest", 1),
                        safe("snow_block", 1)
                ),
                phase("mushroom_fields",
                        safe("mycelium", 6),
                        safe("dirt", 4),
                        safe("red_mushroom_block", 3),
                        safe("brown_mushroom_block", 3),
                        safe("mushroom_stem", 2),
                        safe("moss_block", 2),
                        safe("clay", 1),
                        safe("grass_block", 1),
                        safe("red_wool", 1),
                        safe("brown_wool", 1),
                        safe("chest", 1),
                        safe("pumpkin", 1)
                ),
                phase("cherry_grove",
                        safe("grass_block", 5),
                        safe("dirt", 4),
                        safe("cherry_log", 5),
                        safe("moss_block", 3),
                        safe("pink_petals", 3),
                        safe("moss_block", 2),
                        safe("bee_nest", 1),
                        safe("pink_wool", 1),
                        safe("white_wool", 1),
                        safe("flowering_azalea", 1),
                        safe("chest", 1),
                        safe("hay_block", 1)
                ),
                phase("mangrove_swamp",
                        safe("mud", 6),
                        safe("mangrove_log", 5),
                        safe("moss_block", 3),
                        safe("mangrove_roots", 2),
                        safe("muddy_mangrove_roots", 2),
                        safe("clay", 3),
                        safe("moss_block", 2),
                        safe("lily_pad", 1),
                        safe("slime_block", 1),
                        safe("chest", 1),
                        safe("dirt", 2),
                        fluid("water", 1)
                ),
                phase("beach",
                        falling("sand", 7),
                        safe("sandstone", 4),
                        safe("clay", 2),
                        falling("gravel", 2),
                        safe("turtle_egg", 1),
                        safe("seagrass", 1),
                        safe("kelp", 1),
                        safe("prismarine", 1),
                        safe("smooth_sandstone", 2),
                        safe("chest", 1),
                        safe("dirt", 1),
                        fluid("water", 1)
                ),
                phase("underground",
                        safe("stone", 10),
                        safe("cobblestone", 6),
                        safe("andesite", 3),
                        safe("granite", 3),
                        safe("diorite", 3),
                        safe("tuff", 2),
                        safe("coal_ore", 3),
                        safe("iron_ore", 2),
                        safe("copper_ore", 2),
                        safe("lapis_ore", 1),
                        safe("redstone_ore", 1),
                        falling("gravel", 1)
                ),
                phase("deep_caves",
                        safe("deepslate", 10),
                        safe("cobbled_deepslate", 5),
                        safe("tuff", 3),
                        safe("deepslate_coal_ore", 2),
                        safe("deepslate_iron_ore", 2),
                        safe("deepslate_copper_ore", 2),
                        safe("deepslate_gold_ore", 2),
                        safe("deepslate_redstone_ore", 2),
                        safe("deepslate_lapis_ore", 1),
                        safe("deepslate_diamond_ore", 1),
                        safe("obsidian", 1),
                        safe("chest", 1)
                ),
                phase("dripstone_caves",
                        safe("stone", 6),
                        safe("dripstone_block", 5),
                        safe("pointed_dripstone", 3),
                        safe("copper_ore", 3),
                        safe("iron_ore", 2),
                        safe("clay", 2),
                        safe("tuff", 2),
                        safe("andesite", 2),
                        safe("calcite", 1),
                        safe("chest", 1),
                        falling("gravel", 1),
                        fluid("water", 1)
                ),
                phase("lush_caves",
                        safe("moss_block", 5),
                        safe("clay", 4),
                        safe("rooted_dirt", 3),
                        safe("mossy_cobblestone", 3),
                        safe("azalea", 2),
                        safe("glow_lichen", 2),
                        safe("moss_carpet", 2),
                        safe("big_dripleaf", 1),
                        safe("spore_blossom", 1),
                        safe("chest", 1),
                        safe("stone", 2),
                        fluid("water", 1)
                ),
                phase("desert",
                        falling("sand", 8),
                        safe("sandstone", 6),
                        safe("smooth_sandstone", 3),
                        safe("cut_sandstone", 3),
                        safe("chiseled_sandstone", 2),
                        safe("terracotta", 3),
                        safe("cactus", 2),
                        safe("dead_bush", 1),
                        safe("bone_block", 1),
                        safe("gold_ore", 1),
                        safe("chest", 1),
                        safe("red_sand", 1)
                ),
                phase("snowy",
                        safe("snow_block", 5),
                        safe("ice", 4),
                        safe("packed_ice", 2),
                        safe("blue_ice", 1),
                        safe("spruce_log", 3),
                        safe("moss_block", 2),
                        safe("powder_snow", 1),
                        safe("stone", 2),
                        safe("coal_ore", 1),
                        safe("chest", 1),
                        safe("white_wool", 1),
                        fluid("water", 1)
                ),
                phase("jungle",
                        safe("jungle_log", 5),
                        safe("moss_block", 4),
                        safe("mossy_cobblestone", 3),
                        safe("melon", 2),
                        safe("bamboo_block", 2),
                        safe("bamboo_mosaic", 1),
                        safe("cocoa", 1),
                        safe("vine", 1),
                        safe("moss_block", 2),
                        safe("oak_log", 1),
                        safe("chest", 1),
                        safe("pumpkin", 1)
                ),
                phase("ocean",
                        falling("sand", 4),
                        safe("clay", 4),
                        falling("gravel", 3),
                        safe("prismarine", 2),
                        safe("prismarine_bricks", 1),
                        safe("dark_prismarine", 1),
                        safe("sea_lantern", 1),
                        safe("kelp", 2),
                        safe("seagrass", 2),
                        safe("sponge", 1),
                        safe("chest", 1),
                        fluid("water", 1)
                ),
                phase("fun_blocks",
                        safe("white_wool", 2),
                        safe("red_wool", 2),
                        safe("blue_wool", 2),
                        safe("lime_wool", 2),
                        safe("yellow_wool", 2),
                        safe("purple_wool", 2),
                        safe("orange_wool", 2),
                        safe("cyan_wool", 2),
                        safe("red_concrete", 2),
                        safe("blue_concrete", 2),
                        safe("lime_concrete", 2),
                        safe("yellow_concrete", 2),
                        safe("purple_concrete", 2),
                        safe("orange_concrete", 2),
                        safe("pink_concrete", 2),
                        safe("light_blue_concrete", 2)
                )
        ), stageLength);
    }

    /**
     * A phase built without an explicit start begins at 50, the threshold phaseFor uses to put a
     * phase in the random pool.
     */
    private static OneBlockPhase phase(String id, OneBlockPhase.Entry... entries) {
        return phase(id, DEFAULT_STAGE_LENGTH, entries);
    }

    /**
     * List.of copies the varargs array into an unmodifiable list and throws NullPointerException
     * on a null entry.
     */
    private static OneBlockPhase phase(String id, int startsAtBreak, OneBlockPhase.Entry... entries) {
        return new OneBlockPhase(id, startsAtBreak, List.of(entries));
    }

    /**
     * This helper and the two after it differ only in which Entry factory they call. Each prefixes
     * the minecraft: namespace, so sand becomes minecraft:sand.
     */
    private static OneBlockPhase.Entry safe(String blockId, int weight) {
        return OneBlockPhase.Entry.safe("minecraft:" + blockId, weight);
    }

    private static OneBlockPhase.Entry falling(String blockId, int weight) {
        return OneBlockPhase.Entry.falling("minecraft:" + blockId, weight);
    }

    private static OneBlockPhase.Entry fluid(String blockId, int weight) {
        return OneBlockPhase.Entry.fluid("minecraft:" + blockId, weight);
    }

    /**
     * Always passes seed 0, so every caller of this overload sees the same phase for a given mined
     * count.
     */
    public OneBlockPhase phaseFor(int minedCount) {
        return phaseFor(minedCount, 0L);
    }

    // After the first stage, each stage picks one of the later phases at random, seeded per stage.
    public OneBlockPhase phaseFor(int minedCount, long seed) {
        // The first stage covers counts 0 to stageLength-1 (0 to 49 with the default), and
        // negative counts fall in here as well. With an empty phase list, getFirst throws
        // NoSuchElementException.
        if (minedCount < stageLength) {
            // After sorting this is the phase with the lowest start, which is plains in
            // classicVanilla.
            return phases.getFirst();
        }
        // The pool is every phase that starts at break 50 or later, chosen by the constant and not
        // by stageLength, so a profile with a stage length of 100 uses the same pool as one with
        // 50. The pool must not be empty, since nextInt(0) below throws IllegalArgumentException.
        List<OneBlockPhase> randomPhases = phases.stream()
                .filter(phase -> phase.startsAtBreak() >= DEFAULT_STAGE_LENGTH)
                .toList();
        // Counts the stages after the first. With stageLength 50, counts 50 to 99 give index 0 and
        // 100 to 149 give index 1; for example, 120 gives (120-50)/50 = 1. Math.max keeps the
        // index at 0 or above.
        int stageIndex = Math.max(0, (minedCount - stageLength) / stageLength);
        // The int index is widened before the multiply, so the product wraps as a long. Each stage
        // gets its own generator, so the same seed and stage always give the same phase and
        // repeated calls within a stage agree. Stage 0 uses the seed unchanged because its product
        // is 0, and two neighbouring stages can still draw the same phase.
        SplittableRandom random = new SplittableRandom(seed ^ (stageIndex * 7146057691288625177L));
        // The pool keeps the sorted order, so an index maps to a phase only for this exact list.
        // Reordering or inserting phases in classicVanilla changes which phase a given seed and
        // stage produce.
        OneBlockPhase selected = randomPhases.get(random.nextInt(randomPhases.size()));
        // Returns a new phase with the chosen id and entries, but its start is set to stageLength
        // and not to where the current stage began. To find stage boundaries, use nextPhaseAfter.
        return new OneBlockPhase(selected.id(), stageLength, selected.entries());
    }

    /**
     * Always returns a value: a phase named random_biome whose start is the next multiple of
     * stageLength above minedCount. With stageLength 50, counts 0 to 49 give 50, a count of 50
     * gives 100, and 120 gives (120/50 + 1) * 50 = 150. These boundaries match the points where
     * phaseFor changes its stage index.
     */
    public Optional<OneBlockPhase> nextPhaseAfter(int minedCount) {
        // For counts 0 to 49 the formula would also give 50, but a count of -50 or lower would
        // give 0 or less. This branch keeps every count below one stage at stageLength.
        int nextStart = minedCount < stageLength
                ? stageLength
                : ((minedCount / stageLength) + 1) * stageLength;
        // The entry list is empty, so this phase carries only the boundary and holds no blocks to
        // place.
        return Optional.of(new OneBlockPhase("random_biome", nextStart, List.of()));
    }

    /**
     * Returns the distance to the next boundary, for example 150 - 120 = 30 breaks, or 50 at a
     * count of 0 with the default length.
     */
    public int breaksUntilNextStage(int minedCount) {
        // Math.max keeps the result at 0 or above even if the boundary were not ahead of
        // minedCount.
        return nextPhaseAfter(minedCount)
                .map(phase -> Math.max(0, phase.startsAtBreak() - minedCount))
                .orElse(0);
    }

    private static int normalizeStageLength(int value) {
        // The bounds are 10 and 500, both inclusive.
        return Math.max(10, Math.min(500, value));
    }
}
