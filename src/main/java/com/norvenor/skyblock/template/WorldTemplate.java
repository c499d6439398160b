/*
 * Holds one world's creation options as an immutable record and derives each mode's settings from
 * a few shared components. Most changes go through with-methods that pass the current components,
 * with one or a few replaced, to the canonical constructor, so callers must keep the returned
 * copy. The shorter constructors fill later components with fixed defaults. Slots such as
 * chunkSize, starterIslandRadius, multiplayerSpacing, the two spawn offsets, seed and starterBiome
 * carry a meaning chosen by the template id, so one mode's setter can change what another mode's
 * getter reads. The nested enums supply translation keys, next() cycling and scaling numbers.
 */
package com.norvenor.skyblock.template;

import com.norvenor.skyblock.biome.BiomeSelection;
import com.norvenor.skyblock.color.CantTouchColorController;
import com.norvenor.skyblock.speedrun.SpeedrunObjectPool;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Components are positional, so the canonical constructor, the three shorter constructors and each
 * with-method must list all 37 in the same order; adding a component means editing every one of
 * those calls. The canonical constructor does no validation, and the range rules live in the
 * getters and a few setters.
 */
public record WorldTemplate(
        String id,
        String translationKey,
        TemplateKind kind,
        BuilderMode defaultBuilderMode,
        long seed,
        boolean advancedControls,
        boolean voidNether,
        boolean voidEnd,
        int starterIslandRadius,
        int multiplayerSpacing,
        int chunkSize,
        Identifier starterBiome,
        TreeType treeType,
        StarterChestProfile starterChestProfile,
        OneBlockPhaseProfile oneBlockPhaseProfile,
        SkyblockIslandShape skyblockIslandShape,
        int skyblockSpawnOffsetX,
        int skyblockSpawnOffsetZ,
        boolean skyblockResourceIslands,
        boolean structuresFeatures,
        boolean oneBlockStarterIsland,
        OneBlockAbundance oneBlockAbundance,
        OneBlockUnsafeHandling oneBlockUnsafeHandling,
        boolean oneBlockMobEvents,
        boolean oneBlockChestEvents,
        boolean oneBlockMilestoneMessages,
        OneBlockTeamMode oneBlockTeamMode,
        SurvivalIslandLayout survivalIslandLayout,
        SurvivalIslandResourceProfile survivalIslandResourceProfile,
        BorderChallengeMode borderChallengeMode,
        boolean borderGoalBlocks,
        boolean borderGoalMobs,
        boolean borderGoalDamage,
        boolean borderGoalFishing,
        boolean borderGoalAdvancements,
        BiomeSelection biomeSelection,
        List<TemplateSetting> settings
) {
    /**
     * Parsed once when the class loads. It is the starterBiome default for the shortest
     * constructor, the value customFallbackEnabled compares against, and what
     * withSpeedrunTargetObject stores for a null or rejected target.
     */
    public static final Identifier DEFAULT_STARTER_BIOME = Identifier.parse("minecraft:plains");

    /**
     * On mix_and_match, skyblockSpawnOffsetX holds the speedrun target type below this step and
     * the forbidden colour in multiples of it, so setting one keeps the other.
     */
    private static final int MIX_MATCH_COLOR_STEP = SpeedrunTargetType.values().length;

    /** Short constructor; every later setting gets its default and the biome selection is empty. */
    public WorldTemplate(
            String id,
            String translationKey,
            TemplateKind kind,
            BuilderMode defaultBuilderMode,
            long seed,
            boolean advancedControls,
            boolean voidNether,
            boolean voidEnd,
            int starterIslandRadius,
            int multiplayerSpacing,
            int chunkSize,
            java.util.List<TemplateSetting> settings
    ) {
        // Defaults here match those of the 17-argument constructor: spawn offsets 0, resource
        // islands off, structures on, OneBlock starter island off, all three OneBlock event flags
        // on and all five border goal sources on. With both offsets at 0, a challenge-rule
        // template reads EASY from challengeIntensity and false from mobEvolutionEnabled.
        this(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                DEFAULT_STARTER_BIOME,
                TreeType.OAK,
                StarterChestProfile.CLASSIC_SKYBLOCK,
                OneBlockPhaseProfile.CLASSIC_VANILLA,
                SkyblockIslandShape.ROUND,
                0,
                0,
                false,
                true,
                false,
                OneBlockAbundance.NORMAL,
                OneBlockUnsafeHandling.SAFE_REPLACE,
                true,
                true,
                true,
                OneBlockTeamMode.SHARED,
                SurvivalIslandLayout.SINGLE_ISLAND,
                SurvivalIslandResourceProfile.SURVIVAL_READY,
                BorderChallengeMode.CHUNK_UNLOCK_CLASSIC,
                true,
                true,
                true,
                true,
                true,
                BiomeSelection.empty(),
                settings
        );
    }

    /**
     * Takes every Skyblock and OneBlock component but none of the survival island or border
     * challenge ones; those become SINGLE_ISLAND, SURVIVAL_READY, CHUNK_UNLOCK_CLASSIC and all
     * five border goal sources on.
     */
    public WorldTemplate(
            String id,
            String translationKey,
            TemplateKind kind,
            BuilderMode defaultBuilderMode,
            long seed,
            boolean advancedControls,
            boolean voidNether,
            boolean voidEnd,
            int starterIslandRadius,
            int multiplayerSpacing,
            int chunkSize,
            Identifier starterBiome,
            TreeType treeType,
            StarterChestProfile starterChestProfile,
            OneBlockPhaseProfile oneBlockPhaseProfile,
            SkyblockIslandShape skyblockIslandShape,
            int skyblockSpawnOffsetX,
            int skyblockSpawnOffsetZ,
            boolean skyblockResourceIslands,
            boolean structuresFeatures,
            boolean oneBlockStarterIsland,
            OneBlockAbundance oneBlockAbundance,
            OneBlockUnsafeHandling oneBlockUnsafeHandling,
            boolean oneBlockMobEvents,
            boolean oneBlockChestEvents,
            boolean oneBlockMilestoneMessages,
            OneBlockTeamMode oneBlockTeamMode,
            BiomeSelection biomeSelection,
            java.util.List<TemplateSetting> settings
    ) {
        // Passing CHUNK_UNLOCK_CLASSIC as the border mode makes borderStartSize return 16 whatever
        // starterIslandRadius holds, until withBorderChallengeMode picks a mode that reads the
        // radius.
        this(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                SurvivalIslandLayout.SINGLE_ISLAND,
                SurvivalIslandResourceProfile.SURVIVAL_READY,
                BorderChallengeMode.CHUNK_UNLOCK_CLASSIC,
                true,
                true,
                true,
                true,
                true,
                biomeSelection,
                settings
        );
    }

    /**
     * Takes the starter biome, tree, chest profile and phase profile, but fills everything from
     * skyblockIslandShape onward, apart from biomeSelection and settings, with the same defaults
     * as the shortest constructor.
     */
    public WorldTemplate(
            String id,
            String translationKey,
            TemplateKind kind,
            BuilderMode defaultBuilderMode,
            long seed,
            boolean advancedControls,
            boolean voidNether,
            boolean voidEnd,
            int starterIslandRadius,
            int multiplayerSpacing,
            int chunkSize,
            Identifier starterBiome,
            TreeType treeType,
            StarterChestProfile starterChestProfile,
            OneBlockPhaseProfile oneBlockPhaseProfile,
            BiomeSelection biomeSelection,
            java.util.List<TemplateSetting> settings
    ) {
        this(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                SkyblockIslandShape.ROUND,
                0,
                0,
                false,
                true,
                false,
                OneBlockAbundance.NORMAL,
                OneBlockUnsafeHandling.SAFE_REPLACE,
                true,
                true,
                true,
                OneBlockTeamMode.SHARED,
                SurvivalIslandLayout.SINGLE_ISLAND,
                SurvivalIslandResourceProfile.SURVIVAL_READY,
                BorderChallengeMode.CHUNK_UNLOCK_CLASSIC,
                true,
                true,
                true,
                true,
                true,
                biomeSelection,
                settings
        );
    }

    /**
     * Returns a copy with only defaultBuilderMode replaced. Like the other single-field
     * with-methods, it hands all 37 current components to the canonical constructor, so the
     * receiver itself is left as it was.
     */
    public WorldTemplate withDefaultBuilderMode(BuilderMode mode) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                mode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
                borderGoalMobs,
                borderGoalDamage,
                borderGoalFishing,
                borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with advancedControls replaced; no derived getter in this record reads the flag, so
     * only the raw component changes.
     */
    public WorldTemplate withAdvancedControls(boolean enabled) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                enabled,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
                borderGoalMobs,
                borderGoalDamage,
                borderGoalFishing,
                borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Replaces biomeSelection with no cap; withSurvivalIslandBiomes applies its three-biome limit
     * before delegating here. chunkWeightingMode and requiredBiomeNamespaces read the selection on
     * each call, so they follow the new value at once.
     */
    public WorldTemplate withBiomeSelection(BiomeSelection selection) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
                borderGoalMobs,
                borderGoalDamage,
                borderGoalFishing,
                borderGoalAdvancements,
                selection,
                settings
        );
    }

    /**
     * Replaces starterBiome, which customFallbackBiome, customFallbackEnabled,
     * speedrunTargetObject and speedrunRandomObjectTarget all read. A speedrun target written here
     * therefore also shows up as the custom fallback biome.
     */
    public WorldTemplate withStarterBiome(Identifier biome) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                biome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
                borderGoalMobs,
                borderGoalDamage,
                borderGoalFishing,
                borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with treeType replaced; the tree's log, leaves and sapling ids come from the enum
     * constant.
     */
    public WorldTemplate withTreeType(TreeType type) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                type,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with oneBlockPhaseProfile replaced.
     */
    public WorldTemplate withOneBlockPhaseProfile(OneBlockPhaseProfile profile) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                profile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with starterChestProfile replaced.
     */
    public WorldTemplate withStarterChestProfile(StarterChestProfile profile) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                profile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with skyblockIslandShape replaced; SkyblockIslandShape.next() gives the usual cycling
     * order.
     */
    public WorldTemplate withSkyblockIslandShape(SkyblockIslandShape shape) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                shape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Writes starterIslandRadius unclamped. Border start size, speedrun solo minutes, time control
     * cycle and day minutes and survival island size all reach this slot through setters that pass
     * clamped or fixed values, and their getters clamp again on read.
     */
    public WorldTemplate withStarterIslandRadius(int radius) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                radius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Replaces both offsets in one copy. Setters that change one half pass the other half's
     * current value, as withChallengeIntensity does with X and withRandomDropsMode does with Z.
     */
    public WorldTemplate withSkyblockSpawnOffset(int x, int z) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                x,
                z,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Writes multiplayerSpacing unclamped. Chunklock difficulty, speedrun player count and time
     * control night minutes all decode this one slot, so setting any of them overwrites the
     * others.
     */
    public WorldTemplate withMultiplayerSpacing(int spacing) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                spacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * The only with-method that clamps as it writes: sizes below 1 become 1, so 0 or -7 store 1,
     * and there is no upper bound. Stage length, randomizer interval, border expansion, speedrun
     * mode, disaster interval and time control mode all store through here.
     */
    public WorldTemplate withChunkSize(int size) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                Math.max(1, size),
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
                borderGoalMobs,
                borderGoalDamage,
                borderGoalFishing,
                borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Clamps the shared chunkSize into 10..500 on read and leaves the stored value as it is;
     * chunkSize 5 reads as 10 and 1000 reads as 500.
     */
    public int oneBlockStageLength() {
        return Math.max(10, Math.min(500, chunkSize));
    }

    /**
     * Stores the length through withChunkSize without the 10..500 clamp, so
     * withOneBlockStageLength(3) stores 3 and oneBlockStageLength then reports 10.
     */
    public WorldTemplate withOneBlockStageLength(int stageLength) {
        return withChunkSize(stageLength);
    }

    /**
     * Reads the same chunkSize slot as the stage length but clamps to 5..60, so a stage length of
     * 100 reads here as 60 seconds.
     */
    public int oneBlockRandomizerIntervalSeconds() {
        return Math.max(5, Math.min(60, chunkSize));
    }

    /**
     * Clamps to 5..60 before storing, so 90 stores 60. Because the slot is shared, this also moves
     * oneBlockStageLength, where a stored 5 reads as 10.
     */
    public WorldTemplate withOneBlockRandomizerIntervalSeconds(int seconds) {
        return withChunkSize(Math.max(5, Math.min(60, seconds)));
    }

    /**
     * Stores the salt in the seed component, so a chunk salt and the seed are one value and
     * setting either replaces the other.
     */
    public WorldTemplate withChunkSalt(long salt) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                salt,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
            settings
        );
    }

    /**
     * Returns seed unchanged; withChunkSalt writes the same component.
     */
    public long chunkSalt() {
        return seed;
    }

    /**
     * Writes voidEnd for any template id, while chunkEndOptIn reports it only on chunk_biomes; on
     * other templates this changes the void End setting directly.
     */
    public WorldTemplate withChunkEndOptIn(boolean enabled) {
        return withVoidEnd(enabled);
    }

    /**
     * True only when id is exactly chunk_biomes and voidEnd is set. Calling equals on the literal
     * keeps a null id false instead of throwing.
     */
    public boolean chunkEndOptIn() {
        return "chunk_biomes".equals(id) && voidEnd;
    }

    /**
     * Derived from the weights on each call rather than stored: an empty selection, or one where
     * every biome has the same weight, is EQUAL. For example, biomes a and b both weighted 1 give
     * EQUAL, while weights 1 and 3 give WEIGHTED.
     */
    public ChunkWeightingMode chunkWeightingMode() {
        if (biomeSelection.weightedBiomes().isEmpty()) {
            return ChunkWeightingMode.EQUAL;
        }
        // Counts distinct weight values, not biomes, so a single-biome selection has one distinct
        // value and is EQUAL.
        long distinct = biomeSelection.weightedBiomes().values().stream().distinct().count();
        return distinct > 1 ? ChunkWeightingMode.WEIGHTED : ChunkWeightingMode.EQUAL;
    }

    /**
     * Stores into starterBiome, the same slot used for the skyblock starter biome and the speedrun
     * target object.
     */
    public WorldTemplate withCustomFallbackBiome(Identifier biome) {
        return withStarterBiome(biome);
    }

    /**
     * Returns starterBiome whatever the template id; customFallbackEnabled is the id-aware check.
     */
    public Identifier customFallbackBiome() {
        return starterBiome;
    }

    /**
     * Enabled only on custom_biome_world, and only while starterBiome differs from
     * DEFAULT_STARTER_BIOME, so picking plains as the fallback reads the same as having no
     * fallback.
     */
    public boolean customFallbackEnabled() {
        return "custom_biome_world".equals(id) && !DEFAULT_STARTER_BIOME.equals(starterBiome);
    }

    /**
     * Collects the namespace of each weighted biome, then adds the fallback biome's namespace when
     * customFallbackEnabled holds. Duplicates collapse, so two biomes from one namespace give a
     * single entry.
     */
    public Set<String> requiredBiomeNamespaces() {
        LinkedHashSet<String> namespaces = new LinkedHashSet<>();
        biomeSelection.weightedBiomes().keySet().forEach(biome -> namespaces.add(biome.getNamespace()));
        if (customFallbackEnabled()) {
            namespaces.add(starterBiome.getNamespace());
        }
        // Set.copyOf returns an unmodifiable set whose iteration order is unspecified, so the
        // LinkedHashSet's insertion order does not reach callers.
        return Set.copyOf(namespaces);
    }

    /**
     * Writes the skyblockResourceIslands flag. speedrunTargetType uses the same flag as its
     * fallback, and withSpeedrunTargetType sets it to mark STRUCTURE, so on a speedrun template
     * with X out of range this changes the reported target type.
     */
    public WorldTemplate withSkyblockResourceIslands(boolean enabled) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                enabled,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Writes structuresFeatures for any id; survivalIslandVillage reads the same flag, but only on
     * survival_island.
     */
    public WorldTemplate withStructuresFeatures(boolean enabled) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                enabled,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with voidNether replaced.
     */
    public WorldTemplate withVoidNether(boolean enabled) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                enabled,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with voidEnd replaced; withChunkEndOptIn delegates here.
     */
    public WorldTemplate withVoidEnd(boolean enabled) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                enabled,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with oneBlockStarterIsland replaced.
     */
    public WorldTemplate withOneBlockStarterIsland(boolean enabled) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                enabled,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with oneBlockAbundance replaced; the constant's multiplier travels with it.
     */
    public WorldTemplate withOneBlockAbundance(OneBlockAbundance abundance) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                abundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with oneBlockUnsafeHandling replaced.
     */
    public WorldTemplate withOneBlockUnsafeHandling(OneBlockUnsafeHandling handling) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                handling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Sets all three OneBlock event flags in one copy, so callers pass the current values of any
     * flags that should stay.
     */
    public WorldTemplate withOneBlockEvents(boolean mobEvents, boolean chestEvents, boolean milestoneMessages) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                mobEvents,
                chestEvents,
                milestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with oneBlockTeamMode replaced.
     */
    public WorldTemplate withOneBlockTeamMode(OneBlockTeamMode teamMode) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                teamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
            biomeSelection,
            settings
        );
    }

    /**
     * Id checks like this one call equals on the literal, so a null id gives false. Biome
     * selection is offered on custom_biome_world and survival_island.
     */
    public boolean supportsBiomeSelection() {
        return "custom_biome_world".equals(id) || "survival_island".equals(id);
    }

    /**
     * Offered only on the skyblock template.
     */
    public boolean supportsStarterBiomeSelection() {
        return "skyblock".equals(id);
    }

    /**
     * Offered only on the skyblock template, the same gate as starter biome selection.
     */
    public boolean supportsTreeSelection() {
        return "skyblock".equals(id);
    }

    /**
     * Offered only on the oneblock template.
     */
    public boolean supportsOneBlockPhaseSelection() {
        return "oneblock".equals(id);
    }

    /**
     * A narrower gate than supportsBiomeSelection, which also admits custom_biome_world.
     */
    public boolean supportsSurvivalIslandBiomeSelection() {
        return "survival_island".equals(id);
    }

    /**
     * These three ids share the speedrun getters, which decode chunkSize, starterIslandRadius,
     * multiplayerSpacing, skyblockSpawnOffsetX, skyblockResourceIslands and starterBiome.
     */
    public boolean supportsSpeedrunSettings() {
        return "speedrun_to_object".equals(id) || "manhunt".equals(id) || "mix_and_match".equals(id);
    }

    /**
     * Offered only on the time_control template.
     */
    public boolean supportsTimeControlSettings() {
        return "time_control".equals(id);
    }

    /**
     * Stores the constant's fixed radius, 10, 16 or 24, in starterIslandRadius; survivalIslandSize
     * maps it back using thresholds.
     */
    public WorldTemplate withSurvivalIslandSize(SurvivalIslandSize size) {
        return withStarterIslandRadius(size.radius());
    }

    /**
     * Copies with survivalIslandLayout replaced.
     */
    public WorldTemplate withSurvivalIslandLayout(SurvivalIslandLayout layout) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                layout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Copies with survivalIslandResourceProfile replaced.
     */
    public WorldTemplate withSurvivalIslandResourceProfile(SurvivalIslandResourceProfile profile) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                profile,
                borderChallengeMode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Maps any radius by thresholds rather than exact match: 10 or less is SMALL, 24 or more is
     * LARGE, and anything between, such as 12 or 16, is MEDIUM. A radius written by another mode,
     * such as a border start size of 48, reads as LARGE.
     */
    public SurvivalIslandSize survivalIslandSize() {
        if (starterIslandRadius <= SurvivalIslandSize.SMALL.radius()) {
            return SurvivalIslandSize.SMALL;
        }
        if (starterIslandRadius >= SurvivalIslandSize.LARGE.radius()) {
            return SurvivalIslandSize.LARGE;
        }
        return SurvivalIslandSize.MEDIUM;
    }

    /**
     * Caps only on survival_island, and only when more than three biomes are selected; other
     * templates and smaller selections go straight to withBiomeSelection.
     */
    public WorldTemplate withSurvivalIslandBiomes(BiomeSelection selection) {
        if (!"survival_island".equals(id) || selection.selectedCount() <= 3) {
            return withBiomeSelection(selection);
        }

        // Keeps the first three entries in the selection's iteration order, with their weights, so
        // with five biomes selected the fourth and fifth are dropped.
        LinkedHashMap<Identifier, Integer> capped = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Integer> entry : selection.weightedBiomes().entrySet()) {
            // The size is checked before each put, so the loop stops after exactly three entries.
            if (capped.size() >= 3) {
                break;
            }
            capped.put(entry.getKey(), entry.getValue());
        }
        // Builds a new BiomeSelection from the capped map and leaves the caller's selection as it
        // was.
        return withBiomeSelection(new BiomeSelection(capped));
    }

    /**
     * Reads structuresFeatures, which the shorter constructors default to true, so a
     * survival_island template built by them starts with this on.
     */
    public boolean survivalIslandVillage() {
        return "survival_island".equals(id) && structuresFeatures;
    }

    /**
     * Writes structuresFeatures for any id, the same write as withStructuresFeatures.
     */
    public WorldTemplate withSurvivalIslandVillage(boolean enabled) {
        return withStructuresFeatures(enabled);
    }

    /**
     * The two chunk unlock modes start at 16, UNIQUE_BLOCKS and DAILY_EXPANSION start at 1, and
     * the remaining modes clamp starterIslandRadius into 48..256; for example, radius 10 under
     * CLASSIC_BORDER gives 48 and radius 300 gives 256.
     */
    public int borderStartSize() {
        if (borderChallengeMode == BorderChallengeMode.CHUNK_UNLOCK_CLASSIC
                || borderChallengeMode == BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return 16;
        }
        if (borderChallengeMode == BorderChallengeMode.UNIQUE_BLOCKS) {
            return 1;
        }
        if (borderChallengeMode == BorderChallengeMode.DAILY_EXPANSION) {
            return 1;
        }
        return Math.max(48, Math.min(256, starterIslandRadius));
    }

    /**
     * Reads chunkSize clamped to 8..512, so chunkSize 1, the floor withChunkSize enforces, reads
     * as 8.
     */
    public int borderExpansionSize() {
        return Math.max(8, Math.min(512, chunkSize));
    }

    /**
     * Changing the mode can change borderStartSize without touching starterIslandRadius, because
     * the fixed starts of 16 and 1 bypass the radius.
     */
    public WorldTemplate withBorderChallengeMode(BorderChallengeMode mode) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                mode,
                borderGoalBlocks,
            borderGoalMobs,
            borderGoalDamage,
            borderGoalFishing,
            borderGoalAdvancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Clamps to 48..256 and stores the result in starterIslandRadius, so 20 stores 48. Under the
     * chunk unlock, unique blocks and daily expansion modes, borderStartSize ignores what is
     * stored here.
     */
    public WorldTemplate withBorderStartSize(int size) {
        return withStarterIslandRadius(Math.max(48, Math.min(256, size)));
    }

    /**
     * Clamps to 8..512 before withChunkSize, so 600 stores 512 and 3 stores 8.
     */
    public WorldTemplate withBorderExpansionSize(int size) {
        return withChunkSize(Math.max(8, Math.min(512, size)));
    }

    /** Stored in multiplayerSpacing as ordinal + 1; out-of-range values fall back to NORMAL. */
    public ChunklockDifficulty chunklockDifficulty() {
        // With four difficulties, stored values 1 to 4 map to EASY through EXPERT; 3 gives HARD,
        // while 0 or 5 give NORMAL.
        ChunklockDifficulty[] values = ChunklockDifficulty.values();
        if (multiplayerSpacing >= 1 && multiplayerSpacing <= values.length) {
            return values[multiplayerSpacing - 1];
        }
        return ChunklockDifficulty.NORMAL;
    }

    /**
     * HARD has ordinal 2 and stores 3. This overwrites the speedrun player count and the time
     * control night minutes, which share the slot.
     */
    public WorldTemplate withChunklockDifficulty(ChunklockDifficulty difficulty) {
        return withMultiplayerSpacing(difficulty.ordinal() + 1);
    }

    /**
     * Replaces all five border goal flags together, so callers pass the current values of any
     * flags that should stay.
     */
    public WorldTemplate withBorderGoalSources(boolean blocks, boolean mobs, boolean damage, boolean fishing, boolean advancements) {
        return new WorldTemplate(
                id,
                translationKey,
                kind,
                defaultBuilderMode,
                seed,
                advancedControls,
                voidNether,
                voidEnd,
                starterIslandRadius,
                multiplayerSpacing,
                chunkSize,
                starterBiome,
                treeType,
                starterChestProfile,
                oneBlockPhaseProfile,
                skyblockIslandShape,
                skyblockSpawnOffsetX,
                skyblockSpawnOffsetZ,
                skyblockResourceIslands,
                structuresFeatures,
                oneBlockStarterIsland,
                oneBlockAbundance,
                oneBlockUnsafeHandling,
                oneBlockMobEvents,
                oneBlockChestEvents,
                oneBlockMilestoneMessages,
                oneBlockTeamMode,
                survivalIslandLayout,
                survivalIslandResourceProfile,
                borderChallengeMode,
                blocks,
                mobs,
                damage,
                fishing,
                advancements,
                biomeSelection,
                settings
        );
    }

    /**
     * Reads chunkSize as ordinal + 1 with the index clamped: 1 is SOLO_TIMED, 2 is
     * MULTIPLAYER_RACE, 3 or more is MANHUNT, and 0 or below is SOLO_TIMED.
     */
    public SpeedrunObjectMode speedrunMode() {
        SpeedrunObjectMode[] values = SpeedrunObjectMode.values();
        int index = Math.max(0, Math.min(values.length - 1, chunkSize - 1));
        return values[index];
    }

    /**
     * On mix_and_match the step equals the number of target types, so floorMod always gives a
     * valid index and only other templates reach the flag fallback. For example, X = 13 reads 13
     * mod 4 = 1, STRUCTURE.
     */
    public SpeedrunTargetType speedrunTargetType() {
        SpeedrunTargetType[] values = SpeedrunTargetType.values();
        // skyblockSpawnOffsetX holds the target type as a plain ordinal (0 is OBJECT, 3 is COLOR),
        // below the colour on mix_and_match. Outside 0..3, for example -5 or 7, the answer comes
        // from the skyblockResourceIslands flag instead.
        int index = "mix_and_match".equals(id) ? Math.floorMod(skyblockSpawnOffsetX, MIX_MATCH_COLOR_STEP) : skyblockSpawnOffsetX;
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        // Reached when X is out of range on other templates, for example X = 9 on manhunt: a set
        // flag gives STRUCTURE, otherwise OBJECT.
        return skyblockResourceIslands ? SpeedrunTargetType.STRUCTURE : SpeedrunTargetType.OBJECT;
    }

    /**
     * Reads starterIslandRadius clamped to 2..20 minutes, so a radius of 24 reads as 20.
     */
    public int speedrunSoloMinutes() {
        return Math.max(2, Math.min(20, starterIslandRadius));
    }

    /**
     * Reads multiplayerSpacing clamped to 1..16; a chunklock difficulty stored here as 3 reads as
     * three players.
     */
    public int speedrunPlayerCount() {
        return Math.max(1, Math.min(16, multiplayerSpacing));
    }

    /**
     * Stores ordinal + 1 in chunkSize, so MANHUNT stores 3 and speedrunMode subtracts the 1 again.
     */
    public WorldTemplate withSpeedrunMode(SpeedrunObjectMode mode) {
        return withChunkSize(mode.ordinal() + 1);
    }

    public WorldTemplate withSpeedrunTargetType(SpeedrunTargetType type) {
        SpeedrunTargetType targetType = type == null ? SpeedrunTargetType.OBJECT : type;
        // Writes the ordinal and the flag together so both paths in speedrunTargetType agree.
        // STRUCTURE stores X = 1 and resource islands on. A null type is stored as OBJECT, X = 0
        // and the flag off. Z, and the colour above the type on mix_and_match, are carried over.
        int color = "mix_and_match".equals(id) ? skyblockSpawnOffsetX - speedrunTargetType().ordinal() : 0;
        // Traced on mix_and_match: X = 13 holds colour step 3 and STRUCTURE; choosing LETTER gives
        // color 13 - 1 = 12, stores 14 and turns the flag off. The second with call copies the
        // first call's result, so both writes survive.
        return withSkyblockSpawnOffset(color + targetType.ordinal(), skyblockSpawnOffsetZ)
                .withSkyblockResourceIslands(targetType == SpeedrunTargetType.STRUCTURE);
    }

    /**
     * True whenever SpeedrunObjectPool.isAllowedTarget rejects starterBiome; the record keeps no
     * separate flag for a random target.
     */
    public boolean speedrunRandomObjectTarget() {
        return !SpeedrunObjectPool.isAllowedTarget(starterBiome);
    }

    /**
     * Returns null to signal a random target; otherwise starterBiome is the chosen object.
     */
    public Identifier speedrunTargetObject() {
        return speedrunRandomObjectTarget() ? null : starterBiome;
    }

    /**
     * A null or rejected target stores DEFAULT_STARTER_BIOME, so whether the result then reads as
     * random depends on whether the pool accepts that default.
     */
    public WorldTemplate withSpeedrunTargetObject(Identifier target) {
        return withStarterBiome(target != null && SpeedrunObjectPool.isAllowedTarget(target) ? target : DEFAULT_STARTER_BIOME);
    }

    /**
     * Reported only on challenge-rule templates, and any positive X counts, so an X of 5 written
     * by another setter also reads as enabled.
     */
    public boolean mobEvolutionEnabled() {
        return challengeRuleTemplate() && skyblockSpawnOffsetX > 0;
    }

    public WorldTemplate withMobEvolutionEnabled(boolean enabled) {
        // Returns this unchanged outside challenge-rule templates; otherwise writes X as 1 or 0
        // and keeps Z, the intensity.
        return challengeRuleTemplate() ? withSkyblockSpawnOffset(enabled ? 1 : 0, skyblockSpawnOffsetZ) : this;
    }

    /**
     * Z is clamped into 0..2, so Z = 5 reads HARD and Z = -1 reads EASY; outside challenge-rule
     * templates the answer is NORMAL whatever Z holds.
     */
    public ChallengeIntensity challengeIntensity() {
        ChallengeIntensity[] values = ChallengeIntensity.values();
        int index = Math.max(0, Math.min(values.length - 1, skyblockSpawnOffsetZ));
        return challengeRuleTemplate() ? values[index] : ChallengeIntensity.NORMAL;
    }

    public WorldTemplate withChallengeIntensity(ChallengeIntensity intensity) {
        // Null becomes NORMAL, stored as ordinal 1; like withMobEvolutionEnabled, other templates
        // get this back unchanged.
        ChallengeIntensity next = intensity == null ? ChallengeIntensity.NORMAL : intensity;
        return challengeRuleTemplate() ? withSkyblockSpawnOffset(skyblockSpawnOffsetX, next.ordinal()) : this;
    }

    /**
     * Shares chunkSize with the other interval and mode readings, clamped to 15..300 seconds, so
     * chunkSize 1 reads as 15.
     */
    public int disasterIntervalSeconds() {
        return Math.max(15, Math.min(300, chunkSize));
    }

    /**
     * Clamps to 15..300 before storing, so 10 stores 15 and 400 stores 300.
     */
    public WorldTemplate withDisasterIntervalSeconds(int seconds) {
        return withChunkSize(Math.max(15, Math.min(300, seconds)));
    }

    /**
     * A switch on a String throws NullPointerException for a null id, unlike the equals checks
     * elsewhere here. These seven ids are the only ones for which mob evolution and intensity are
     * read or written.
     */
    public boolean challengeRuleTemplate() {
        return switch (id) {
            case "floor_is_lava",
                    "flood",
                    "no_crafting",
                    "biome_locked",
                    "gravity_chunks",
                    "disaster",
                    "shrinking_world" -> true;
            default -> false;
        };
    }

    /**
     * Only random_drops reads X here. X must be 0 or 1 to pick a mode; any other value, or any
     * other template, gives RANDOM_EVERY_TIME.
     */
    public RandomDropsMode randomDropsMode() {
        RandomDropsMode[] values = RandomDropsMode.values();
        if ("random_drops".equals(id) && skyblockSpawnOffsetX >= 0 && skyblockSpawnOffsetX < values.length) {
            return values[skyblockSpawnOffsetX];
        }
        return RandomDropsMode.RANDOM_EVERY_TIME;
    }

    /**
     * Writes X as the mode's ordinal for any template id and keeps Z; null is stored as
     * RANDOM_EVERY_TIME, ordinal 0.
     */
    public WorldTemplate withRandomDropsMode(RandomDropsMode mode) {
        RandomDropsMode next = mode == null ? RandomDropsMode.RANDOM_EVERY_TIME : mode;
        return withSkyblockSpawnOffset(next.ordinal(), skyblockSpawnOffsetZ);
    }

    /**
     * Clamps to 2..20 and stores in starterIslandRadius, so 30 stores 20.
     */
    public WorldTemplate withSpeedrunSoloMinutes(int minutes) {
        return withStarterIslandRadius(Math.max(2, Math.min(20, minutes)));
    }

    /**
     * Clamps to 1..16 and stores in multiplayerSpacing, so 0 stores 1.
     */
    public WorldTemplate withSpeedrunPlayerCount(int count) {
        return withMultiplayerSpacing(Math.max(1, Math.min(16, count)));
    }

    /**
     * True once X reaches one colour step; X values 0 to 3 hold only the target type and mean no
     * colour.
     */
    public boolean mixMatchColorEnabled() {
        return "mix_and_match".equals(id) && skyblockSpawnOffsetX >= MIX_MATCH_COLOR_STEP;
    }

    /**
     * Worked example with X = 13: floorDiv(13, 4) = 3, minus 1 gives colour index 2, while the low
     * part, 13 mod 4 = 1, is the STRUCTURE target type.
     */
    public CantTouchColorController.ForbiddenColor mixMatchColor() {
        CantTouchColorController.ForbiddenColor[] values = CantTouchColorController.ForbiddenColor.values();
        // skyblockSpawnOffsetX holds the color ordinal + 1 in steps of MIX_MATCH_COLOR_STEP, and 0
        // means no color (see mixMatchColorEnabled). Math.max maps 0 to the first color, so this
        // returns a value even while disabled. floorMod wraps large values: with N colors, a
        // stored N + 2 reads as index 1.
        int index = Math.floorMod(Math.max(1, Math.floorDiv(skyblockSpawnOffsetX, MIX_MATCH_COLOR_STEP)) - 1, values.length);
        return values[index];
    }

    public WorldTemplate withMixMatchColor(CantTouchColorController.ForbiddenColor color) {
        // A null color stores 0, which turns mixMatchColorEnabled off. The speedrun target type
        // stays below it. Like withRandomDropsMode, this writes X whatever the template id is.
        int colorOrdinal = color == null ? 0 : color.ordinal() + 1;
        // Example: colour ordinal 2 with target type LETTER stores (2 + 1) * 4 + 2 = 14. The low
        // part comes from speedrunTargetType(), which on other templates may come from the flag
        // fallback.
        return withSkyblockSpawnOffset(colorOrdinal * MIX_MATCH_COLOR_STEP + speedrunTargetType().ordinal(), skyblockSpawnOffsetZ);
    }

    /**
     * Z holds ordinal + 1 and wraps over the five attributes: Z of 0 or 1 is NONE, 3 is
     * RANDOM_MOBS, and 6 wraps back to NONE. It reads Z whatever the template id, the same slot
     * challenge intensity uses.
     */
    public MixMatchChaosAttribute mixMatchChaosAttribute() {
        MixMatchChaosAttribute[] values = MixMatchChaosAttribute.values();
        int index = Math.floorMod(Math.max(1, skyblockSpawnOffsetZ) - 1, values.length);
        return values[index];
    }

    public WorldTemplate withMixMatchChaosAttribute(MixMatchChaosAttribute attribute) {
        // Null becomes NONE, stored as 1; X is kept.
        MixMatchChaosAttribute next = attribute == null ? MixMatchChaosAttribute.NONE : attribute;
        return withSkyblockSpawnOffset(skyblockSpawnOffsetX, next.ordinal() + 1);
    }

    /**
     * Reads chunkSize as ordinal + 1 clamped into the four modes: 2 is ALWAYS_DAY, 9 is
     * SPLIT_DAY_NIGHT, and 0 is CUSTOM_CYCLE.
     */
    public TimeControlMode timeControlMode() {
        TimeControlMode[] values = TimeControlMode.values();
        int index = Math.max(0, Math.min(values.length - 1, chunkSize - 1));
        return values[index];
    }

    /**
     * Cycle minutes and day minutes both read starterIslandRadius clamped to 1..60, so they always
     * report the same number, and setting either sets both.
     */
    public int timeControlCycleMinutes() {
        return Math.max(1, Math.min(60, starterIslandRadius));
    }

    /**
     * Same slot and clamp as timeControlCycleMinutes.
     */
    public int timeControlDayMinutes() {
        return Math.max(1, Math.min(60, starterIslandRadius));
    }

    /**
     * Night minutes read multiplayerSpacing clamped to 1..60, the slot that chunklock difficulty
     * and speedrun player count also use.
     */
    public int timeControlNightMinutes() {
        return Math.max(1, Math.min(60, multiplayerSpacing));
    }

    /**
     * Stores ordinal + 1, so ALWAYS_NIGHT stores 3.
     */
    public WorldTemplate withTimeControlMode(TimeControlMode mode) {
        return withChunkSize(mode.ordinal() + 1);
    }

    /**
     * Clamps to 1..60 and writes the radius slot that day minutes also read, so 90 stores 60.
     */
    public WorldTemplate withTimeControlCycleMinutes(int minutes) {
        return withStarterIslandRadius(Math.max(1, Math.min(60, minutes)));
    }

    /**
     * Writes the same slot as withTimeControlCycleMinutes with the same 1..60 clamp.
     */
    public WorldTemplate withTimeControlDayMinutes(int minutes) {
        return withStarterIslandRadius(Math.max(1, Math.min(60, minutes)));
    }

    /**
     * Clamps to 1..60 and writes multiplayerSpacing, so 0 stores 1.
     */
    public WorldTemplate withTimeControlNightMinutes(int minutes) {
        return withMultiplayerSpacing(Math.max(1, Math.min(60, minutes)));
    }

    /**
     * Looks the profile up by id on each call; the record caches nothing.
     */
    public TemplateCustomizationProfile customizationProfile() {
        return TemplateCustomizationProfile.forTemplate(id);
    }

    public enum TemplateKind {
        PRESET,
        MODE
    }

    public enum BuilderMode {
        WIZARD,
        LIST_EDITOR
    }

    /**
     * Each shape carries its translation key and cycles through next().
     */
    public enum SkyblockIslandShape {
        CLASSIC_L("template.skyblock.island_shape.classic_l"),
        ROUND("template.skyblock.island_shape.round"),
        SQUARE("template.skyblock.island_shape.square");

        private final String translationKey;

        SkyblockIslandShape(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * Wraps with modulo, so the last constant, SQUARE, returns CLASSIC_L; the other cycling
         * enums below follow the same rule.
         */
        public SkyblockIslandShape next() {
            SkyblockIslandShape[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Each level carries a multiplier of 1, 2 or 4, so RICH doubles NORMAL and SPARSE halves it.
     */
    public enum OneBlockAbundance {
        SPARSE("template.skyblock.abundance.sparse", 1),
        NORMAL("template.skyblock.abundance.normal", 2),
        RICH("template.skyblock.abundance.rich", 4);

        private final String translationKey;
        private final int multiplier;

        OneBlockAbundance(String translationKey, int multiplier) {
            this.translationKey = translationKey;
            this.multiplier = multiplier;
        }

        public String translationKey() {
            return translationKey;
        }

        public int multiplier() {
            return multiplier;
        }

        /**
         * RICH wraps back to SPARSE.
         */
        public OneBlockAbundance next() {
            OneBlockAbundance[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum OneBlockUnsafeHandling {
        SAFE_REPLACE("template.skyblock.unsafe.safe_replace"),
        ALLOW_ORIGINAL("template.skyblock.unsafe.allow_original");

        private final String translationKey;

        OneBlockUnsafeHandling(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * With two constants, next() toggles between them.
         */
        public OneBlockUnsafeHandling next() {
            OneBlockUnsafeHandling[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum OneBlockTeamMode {
        SHARED("template.skyblock.team.shared"),
        PER_PLAYER("template.skyblock.team.per_player");

        private final String translationKey;

        OneBlockTeamMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * Toggles between SHARED and PER_PLAYER.
         */
        public OneBlockTeamMode next() {
            OneBlockTeamMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Has no next(); chunkWeightingMode derives it from the biome weights instead of storing it.
     */
    public enum ChunkWeightingMode {
        EQUAL("template.skyblock.chunk_weighting.equal"),
        WEIGHTED("template.skyblock.chunk_weighting.weighted");

        private final String translationKey;

        ChunkWeightingMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * The radii 10, 16 and 24 are what withSurvivalIslandSize stores and the bounds
     * survivalIslandSize compares against.
     */
    public enum SurvivalIslandSize {
        SMALL("template.skyblock.survival_island.size.small", 10),
        MEDIUM("template.skyblock.survival_island.size.medium", 16),
        LARGE("template.skyblock.survival_island.size.large", 24);

        private final String translationKey;
        private final int radius;

        SurvivalIslandSize(String translationKey, int radius) {
            this.translationKey = translationKey;
            this.radius = radius;
        }

        public String translationKey() {
            return translationKey;
        }

        public int radius() {
            return radius;
        }

        /**
         * LARGE wraps back to SMALL.
         */
        public SurvivalIslandSize next() {
            SurvivalIslandSize[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum SurvivalIslandLayout {
        SINGLE_ISLAND("template.skyblock.survival_island.layout.single"),
        RESOURCE_ISLETS("template.skyblock.survival_island.layout.resource_islets"),
        ARCHIPELAGO("template.skyblock.survival_island.layout.archipelago");

        private final String translationKey;

        SurvivalIslandLayout(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * ARCHIPELAGO wraps back to SINGLE_ISLAND.
         */
        public SurvivalIslandLayout next() {
            SurvivalIslandLayout[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum SurvivalIslandResourceProfile {
        MINIMAL_CHALLENGE("template.skyblock.survival_island.resources.minimal"),
        SURVIVAL_READY("template.skyblock.survival_island.resources.survival_ready"),
        VANILLAISH("template.skyblock.survival_island.resources.vanillaish");

        private final String translationKey;

        SurvivalIslandResourceProfile(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * VANILLAISH wraps back to MINIMAL_CHALLENGE.
         */
        public SurvivalIslandResourceProfile next() {
            SurvivalIslandResourceProfile[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * borderStartSize groups these: the two chunk unlock modes start at 16, UNIQUE_BLOCKS and
     * DAILY_EXPANSION at 1, and CLASSIC_BORDER, GOAL_DRIVEN_BORDER and FISH_IN_BORDER use the
     * clamped radius.
     */
    public enum BorderChallengeMode {
        CLASSIC_BORDER("template.skyblock.border.mode.classic"),
        GOAL_DRIVEN_BORDER("template.skyblock.border.mode.goal_driven"),
        UNIQUE_BLOCKS("template.skyblock.border.mode.unique_blocks"),
        DAILY_EXPANSION("template.skyblock.border.mode.daily_expansion"),
        FISH_IN_BORDER("template.skyblock.border.mode.fish_in"),
        CHUNK_UNLOCK_CLASSIC("template.skyblock.border.mode.chunk_unlock"),
        MANUAL_CHUNK_UNLOCK("template.skyblock.border.mode.manual_chunk_unlock");

        private final String translationKey;

        BorderChallengeMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * MANUAL_CHUNK_UNLOCK wraps back to CLASSIC_BORDER.
         */
        public BorderChallengeMode next() {
            BorderChallengeMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Stored as ordinal + 1 in chunkSize; speedrunMode maps values past the end to MANHUNT.
     */
    public enum SpeedrunObjectMode {
        SOLO_TIMED("template.skyblock.speedrun.mode.solo_timed"),
        MULTIPLAYER_RACE("template.skyblock.speedrun.mode.multiplayer_race"),
        MANHUNT("template.skyblock.speedrun.mode.manhunt");

        private final String translationKey;

        SpeedrunObjectMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * MANHUNT wraps back to SOLO_TIMED.
         */
        public SpeedrunObjectMode next() {
            SpeedrunObjectMode[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Order matters: ordinals are stored in skyblockSpawnOffsetX and the number of constants sets
     * MIX_MATCH_COLOR_STEP, so adding a constant changes how stored mix_and_match values decode.
     */
    public enum SpeedrunTargetType {
        OBJECT("template.skyblock.speedrun.target_type.object"),
        STRUCTURE("template.skyblock.speedrun.target_type.structure"),
        LETTER("template.skyblock.speedrun.target_type.letter"),
        COLOR("template.skyblock.speedrun.target_type.color");

        private final String translationKey;

        SpeedrunTargetType(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * Stored as ordinal + 1 in chunkSize, so reordering the constants changes what stored values
     * decode to.
     */
    public enum TimeControlMode {
        CUSTOM_CYCLE("template.skyblock.time_control.mode.custom_cycle"),
        ALWAYS_DAY("template.skyblock.time_control.mode.always_day"),
        ALWAYS_NIGHT("template.skyblock.time_control.mode.always_night"),
        SPLIT_DAY_NIGHT("template.skyblock.time_control.mode.split_day_night");

        private final String translationKey;

        TimeControlMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * Ordinals 0 and 1 are the only X values randomDropsMode accepts.
     */
    public enum RandomDropsMode {
        RANDOM_EVERY_TIME("template.skyblock.random_drops.mode.random_every_time"),
        STABLE_PER_ITEM("template.skyblock.random_drops.mode.stable_per_item");

        private final String translationKey;

        RandomDropsMode(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * The ordinal is stored in Z and clamped on read; level is a separate number from 1 to 3
     * carried with each constant.
     */
    public enum ChallengeIntensity {
        EASY("template.skyblock.challenge.intensity.easy", 1),
        NORMAL("template.skyblock.challenge.intensity.normal", 2),
        HARD("template.skyblock.challenge.intensity.hard", 3);

        private final String translationKey;
        private final int level;

        ChallengeIntensity(String translationKey, int level) {
            this.translationKey = translationKey;
            this.level = level;
        }

        public String translationKey() {
            return translationKey;
        }

        public int level() {
            return level;
        }
    }

    /**
     * Stored in Z as ordinal + 1; NONE must stay first because Z values of 0 and 1 both decode to
     * it.
     */
    public enum MixMatchChaosAttribute {
        NONE("template.skyblock.mix_match.chaos.none"),
        TNT_RAIN("template.skyblock.mix_match.chaos.tnt_rain"),
        RANDOM_MOBS("template.skyblock.mix_match.chaos.random_mobs"),
        RANDOM("template.skyblock.mix_match.chaos.random"),
        ALL("template.skyblock.mix_match.chaos.all");

        private final String translationKey;

        MixMatchChaosAttribute(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * Each level carries a token cost bonus and a resource multiplier. It is stored as ordinal + 1
     * in multiplayerSpacing, so reordering the constants changes decoding.
     */
    public enum ChunklockDifficulty {
        EASY("screen.skyblock.chunklock.difficulty.easy", -1, 0.75D),
        NORMAL("screen.skyblock.chunklock.difficulty.normal", 0, 1.0D),
        HARD("screen.skyblock.chunklock.difficulty.hard", 1, 1.50D),
        EXPERT("screen.skyblock.chunklock.difficulty.expert", 2, 2.0D);

        private final String translationKey;
        private final int tokenCostBonus;
        private final double resourceMultiplier;

        ChunklockDifficulty(String translationKey, int tokenCostBonus, double resourceMultiplier) {
            this.translationKey = translationKey;
            this.tokenCostBonus = tokenCostBonus;
            this.resourceMultiplier = resourceMultiplier;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * Adds the bonus and floors at 1: EASY turns a base cost of 1 into 1, not 0, and HARD
         * turns 5 into 6.
         */
        public int scaleTokenCost(int baseCost) {
            return Math.max(1, baseCost + tokenCostBonus);
        }

        public int scaleResourceAmount(int baseAmount) {
            // Rounds up after scaling and floors at 1: a base of 3 gives 3 on EASY (2.25 rounded
            // up) and 5 on HARD (4.5 rounded up), and a base of 0 gives 1.
            return Math.max(1, (int) Math.ceil(baseAmount * resourceMultiplier));
        }
    }

    /**
     * Each tree names its log block, leaves block and sapling item as namespaced ids parsed once
     * when the enum initialises; MANGROVE's sapling item is the propagule.
     */
    public enum TreeType {
        OAK("template.skyblock.tree.oak", "minecraft:oak_log", "minecraft:oak_leaves", "minecraft:oak_sapling"),
        BIRCH("template.skyblock.tree.birch", "minecraft:birch_log", "minecraft:birch_leaves", "minecraft:birch_sapling"),
        SPRUCE("template.skyblock.tree.spruce", "minecraft:spruce_log", "minecraft:spruce_leaves", "minecraft:spruce_sapling"),
        JUNGLE("template.skyblock.tree.jungle", "minecraft:jungle_log", "minecraft:jungle_leaves", "minecraft:jungle_sapling"),
        ACACIA("template.skyblock.tree.acacia", "minecraft:acacia_log", "minecraft:acacia_leaves", "minecraft:acacia_sapling"),
        DARK_OAK("template.skyblock.tree.dark_oak", "minecraft:dark_oak_log", "minecraft:dark_oak_leaves", "minecraft:dark_oak_sapling"),
        CHERRY("template.skyblock.tree.cherry", "minecraft:cherry_log", "minecraft:cherry_leaves", "minecraft:cherry_sapling"),
        MANGROVE("template.skyblock.tree.mangrove", "minecraft:mangrove_log", "minecraft:mangrove_leaves", "minecraft:mangrove_propagule");

        private final String translationKey;
        private final Identifier logBlock;
        private final Identifier leavesBlock;
        private final Identifier saplingItem;

        TreeType(String translationKey, String logBlock, String leavesBlock, String saplingItem) {
            this.translationKey = translationKey;
            this.logBlock = Identifier.parse(logBlock);
            this.leavesBlock = Identifier.parse(leavesBlock);
            this.saplingItem = Identifier.parse(saplingItem);
        }

        public String translationKey() {
            return translationKey;
        }

        public Identifier logBlock() {
            return logBlock;
        }

        public Identifier leavesBlock() {
            return leavesBlock;
        }

        public Identifier saplingItem() {
            return saplingItem;
        }

        /**
         * MANGROVE wraps back to OAK.
         */
        public TreeType next() {
            TreeType[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum StarterChestProfile {
        CLASSIC_SKYBLOCK("template.skyblock.chest.classic"),
        MINIMAL("template.skyblock.chest.minimal");

        private final String translationKey;

        StarterChestProfile(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * With two profiles, next() toggles between them.
         */
        public StarterChestProfile next() {
            StarterChestProfile[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    public enum OneBlockPhaseProfile {
        CLASSIC_VANILLA("template.skyblock.phase.classic_vanilla"),
        SHORT_VANILLA("template.skyblock.phase.short_vanilla");

        private final String translationKey;

        OneBlockPhaseProfile(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }

        /**
         * With two profiles, next() toggles between them.
         */
        public OneBlockPhaseProfile next() {
            OneBlockPhaseProfile[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * Pairs a label translation key with a value translation key; the enclosing record only
     * carries the list and reads neither key.
     */
    public record TemplateSetting(String labelKey, String valueKey) {
    }
}
