/*
 * Turns a world template into a generation plan chosen by the template's id, returning either an
 * allowed Result carrying an AppliedWorldgenPlan or a blocked Result carrying messages. Several
 * ids share one builder. Most builders copy the template's biome, tree, chest and phase settings
 * unchanged and choose the mode, the three void-dimension flags and a list of string spawn
 * markers, many shaped key:value. Some builders put other template values into the numeric plan
 * slots, so a consumer must read those slots according to the mode.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.color.CantTouchColorController;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TemplateWorldgenApplier {

    private TemplateWorldgenApplier() {
    }

    /**
     * Matches the exact id string, so matching is case-sensitive. Any id not listed, including an
     * empty one, yields a blocked result naming that id instead of an exception.
     */
    public static Result plan(WorldTemplate template) {
        return switch (template.id()) {
            // Skyblock starts from the preset plan and then layers the template's island shape,
            // spawn offsets, resource-island option and structure option on top.
            case "skyblock" -> Result.allowed(withSkyblockCustomization(SkyblockPresetGenerator.plan(template), template));
            case "oneblock" -> Result.allowed(OneBlockPresetGenerator.plan(template));
            case "oneblock_randomizer" -> Result.allowed(oneBlockRandomizerPlan(template));
            case "bonus_chest" -> Result.allowed(bonusChestPlan(template));
            // This generator returns a Result itself rather than a bare plan, so these ids can
            // also come back blocked.
            case "chunk_biomes", "custom_biome_world" -> CustomBiomeWorldGenerator.plan(template);
            case "cant_touch_color" -> Result.allowed(cantTouchColorPlan(template));
            case "simon_says" -> Result.allowed(simonSaysPlan(template));
            case "random_drops" -> Result.allowed(randomDropsPlan(template));
            case "damage_chunk_delete" -> Result.allowed(damageChunkDeletePlan(template));
            case "chunk_one_block" -> Result.allowed(chunkOneBlockPlan(template));
            case "floor_is_lava", "flood", "no_crafting", "biome_locked", "gravity_chunks", "disaster", "shrinking_world" ->
                    Result.allowed(challengeRulePlan(template));
            case "speedrun_to_object", "manhunt", "mix_and_match" -> Result.allowed(speedrunToObjectPlan(template));
            case "time_control" -> Result.allowed(timeControlPlan(template));
            case "two_dimensional" -> Result.allowed(twoDimensionalPlan(template));
            case "mountaineering" -> Result.allowed(mountaineeringPlan(template));
            case "border_challenge", "chunklock", "manual_chunk_unlock", "fish_in_border" ->
                    Result.allowed(borderChallengePlan(template));
            case "survival_island" -> Result.allowed(SurvivalIslandGenerator.plan(template));
            default -> Result.blocked(List.of("Unknown template type: " + template.id()));
        };
    }

    /**
     * Only the randomizer voids all three dimensions. The chunkSize slot carries the item interval
     * in seconds, which is also echoed as a marker; an interval of 30 gives chunkSize 30 and
     * interval_seconds:30.
     */
    private static AppliedWorldgenPlan oneBlockRandomizerPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.ONE_BLOCK_RANDOMIZER,
                true,
                true,
                true,
                0,
                template.multiplayerSpacing(),
                template.oneBlockRandomizerIntervalSeconds(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("bedrock_anchor", "random_item_timer", "interval_seconds:" + template.oneBlockRandomizerIntervalSeconds())
        );
    }

    /**
     * Voids only the overworld, so the nether and the end generate normally.
     */
    private static AppliedWorldgenPlan bonusChestPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.BONUS_CHEST,
                true,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("single_bonus_chest", "lightly_stacked_chest", "all_structure_sets")
        );
    }

    /**
     * No dimension is voided. The radius slot carries the border's starting size and the chunkSize
     * slot its expansion step. The mode, as its lowercased enum name, and every goal count are
     * exposed as markers.
     */
    private static AppliedWorldgenPlan borderChallengePlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.BORDER_CHALLENGE,
                false,
                false,
                false,
                template.borderStartSize(),
                template.multiplayerSpacing(),
                template.borderExpansionSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("border_mode:" + template.borderChallengeMode().name().toLowerCase(java.util.Locale.ROOT),
                        "goal_blocks:" + template.borderGoalBlocks(),
                        "goal_mobs:" + template.borderGoalMobs(),
                        "goal_damage:" + template.borderGoalDamage(),
                        "goal_fishing:" + template.borderGoalFishing(),
                        "goal_advancements:" + template.borderGoalAdvancements())
        );
    }

    /**
     * The forbidden color is resolved from the template through the controller's enum and reaches
     * the plan only as its id inside a forbidden_color marker.
     */
    private static AppliedWorldgenPlan cantTouchColorPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.CANT_TOUCH_COLOR,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("forbidden_color:" + CantTouchColorController.ForbiddenColor.fromTemplate(template).id())
        );
    }

    private static AppliedWorldgenPlan randomDropsPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.RANDOM_DROPS,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("random_drops")
        );
    }

    /**
     * The four-second countdown is a fixed marker here, not a value read from the template.
     */
    private static AppliedWorldgenPlan damageChunkDeletePlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.DAMAGE_CHUNK_DELETE,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("damage_chunk_delete", "damage_countdown_seconds:4")
        );
    }

    /**
     * Generates a normal world; the two markers alone select the chunk conversion behavior.
     */
    private static AppliedWorldgenPlan chunkOneBlockPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.CHUNK_ONE_BLOCK,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("chunk_one_block", "convert_on_chunk_entry")
        );
    }

    /**
     * Timing comes from fixed markers (events every 5 to 10 seconds, a 30-tick grace period), not
     * from template settings.
     */
    private static AppliedWorldgenPlan simonSaysPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.SIMON_SAYS,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("simon_says", "random_events_5_to_10_seconds", "grace_ticks:30")
        );
    }

    /**
     * Seven challenge ids share this builder, so the template id itself goes first and tells them
     * apart, followed by intensity and mob evolution. A flood template with evolution off yields
     * flood, normal_world, challenge_intensity:<lowercased name>, mob_evolution:false.
     */
    private static AppliedWorldgenPlan challengeRulePlan(WorldTemplate template) {
        java.util.List<String> markers = new java.util.ArrayList<>();
        markers.add(template.id());
        markers.add("normal_world");
        markers.add("challenge_intensity:" + template.challengeIntensity().name().toLowerCase(java.util.Locale.ROOT));
        markers.add("mob_evolution:" + template.mobEvolutionEnabled());
        // Only the disaster challenge carries an interval, so every other id gets no
        // disaster_interval_seconds marker.
        if ("disaster".equals(template.id())) {
            markers.add("disaster_interval_seconds:" + template.disasterIntervalSeconds());
        }
        return new AppliedWorldgenPlan(
                GenerationMode.CHALLENGE_RULE,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                markers
        );
    }

    /**
     * Three ids share this builder and are told apart by the leading id marker. The spacing slot
     * holds the player count and the chunkSize slot holds the speedrun mode's ordinal plus one, so
     * the first mode constant maps to 1, not 0. The mix_color marker reads off when the color
     * option is disabled and otherwise carries the color's id.
     */
    private static AppliedWorldgenPlan speedrunToObjectPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.SPEEDRUN_TO_OBJECT,
                false,
                false,
                false,
                0,
                template.speedrunPlayerCount(),
                template.speedrunMode().ordinal() + 1,
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of(template.id(),
                        "speedrun_target:" + template.speedrunTargetType().name().toLowerCase(java.util.Locale.ROOT),
                        "speedrun_mode:" + template.speedrunMode().name().toLowerCase(java.util.Locale.ROOT),
                        "solo_minutes:" + template.speedrunSoloMinutes(),
                        "player_count:" + template.speedrunPlayerCount(),
                        "mix_color:" + (template.mixMatchColorEnabled() ? template.mixMatchColor().id() : "off"),
                        "mix_chaos:" + template.mixMatchChaosAttribute().name().toLowerCase(java.util.Locale.ROOT))
        );
    }

    /**
     * The spacing slot carries the night length in minutes and the chunkSize slot holds the time
     * mode's ordinal plus one. All four timing values are also listed as markers.
     */
    private static AppliedWorldgenPlan timeControlPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.TIME_CONTROL,
                false,
                false,
                false,
                0,
                template.timeControlNightMinutes(),
                template.timeControlMode().ordinal() + 1,
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("time_control",
                        "time_mode:" + template.timeControlMode().name().toLowerCase(java.util.Locale.ROOT),
                        "cycle_minutes:" + template.timeControlCycleMinutes(),
                        "day_minutes:" + template.timeControlDayMinutes(),
                        "night_minutes:" + template.timeControlNightMinutes())
        );
    }

    /**
     * Keeps vanilla generation; the side-view and single-lane behavior is signalled only through
     * the markers.
     */
    private static AppliedWorldgenPlan twoDimensionalPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.TWO_DIMENSIONAL,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("two_dimensional", "vanilla_generation", "camera_side_cutaway", "one_block_lane")
        );
    }

    /**
     * The chunk_size marker repeats the value already in the chunkSize slot.
     */
    private static AppliedWorldgenPlan mountaineeringPlan(WorldTemplate template) {
        return new AppliedWorldgenPlan(
                GenerationMode.MOUNTAINEERING,
                false,
                false,
                false,
                0,
                template.multiplayerSpacing(),
                template.chunkSize(),
                template.starterBiome(),
                template.treeType(),
                template.starterChestProfile(),
                template.oneBlockPhaseProfile(),
                Map.of(),
                List.of("mountain_biome_pool", "river_valleys", "chunk_size:" + template.chunkSize())
        );
    }

    /**
     * Rebuilds through the full constructor because the short one would reset the shape to ROUND,
     * the offsets to 0, resource islands to false and structures to true.
     */
    private static AppliedWorldgenPlan withSkyblockCustomization(AppliedWorldgenPlan plan, WorldTemplate template) {
        // Copied into a mutable list because the record's own list is immutable.
        List<String> markers = new java.util.ArrayList<>(plan.spawnMarkers());
        if (template.skyblockResourceIslands()) {
            markers.add("resource_islands");
        }
        if (!template.structuresFeatures()) {
            markers.add("structures_disabled");
        }
        // Every field except the five skyblock fields and the markers is carried over from the
        // preset plan.
        return new AppliedWorldgenPlan(
                plan.mode(),
                plan.voidOverworld(),
                plan.voidNether(),
                plan.voidEnd(),
                plan.starterIslandRadius(),
                plan.multiplayerSpacing(),
                plan.chunkSize(),
                plan.starterBiome(),
                plan.treeType(),
                plan.starterChestProfile(),
                plan.oneBlockPhaseProfile(),
                template.skyblockIslandShape(),
                template.skyblockSpawnOffsetX(),
                template.skyblockSpawnOffsetZ(),
                template.skyblockResourceIslands(),
                template.structuresFeatures(),
                plan.biomeWeights(),
                markers
        );
    }

    /**
     * Ids that share a builder share one constant; all seven challenge ids map to CHALLENGE_RULE,
     * for example.
     */
    public enum GenerationMode {
        SKYBLOCK_VOID,
        ONE_BLOCK,
        ONE_BLOCK_RANDOMIZER,
        BONUS_CHEST,
        CHUNK_BIOMES,
        CUSTOM_BIOMES,
        SURVIVAL_ISLAND,
        CANT_TOUCH_COLOR,
        SIMON_SAYS,
        RANDOM_DROPS,
        DAMAGE_CHUNK_DELETE,
        CHUNK_ONE_BLOCK,
        CHALLENGE_RULE,
        SPEEDRUN_TO_OBJECT,
        TIME_CONTROL,
        TWO_DIMENSIONAL,
        MOUNTAINEERING,
        BORDER_CHALLENGE
    }

    /**
     * Immutable description handed to world generation. In some modes chunkSize,
     * multiplayerSpacing and starterIslandRadius hold other values, as noted at each builder.
     */
    public record AppliedWorldgenPlan(
            GenerationMode mode,
            boolean voidOverworld,
            boolean voidNether,
            boolean voidEnd,
            int starterIslandRadius,
            int multiplayerSpacing,
            int chunkSize,
            Identifier starterBiome,
            WorldTemplate.TreeType treeType,
            WorldTemplate.StarterChestProfile starterChestProfile,
            WorldTemplate.OneBlockPhaseProfile oneBlockPhaseProfile,
            WorldTemplate.SkyblockIslandShape skyblockIslandShape,
            int skyblockSpawnOffsetX,
            int skyblockSpawnOffsetZ,
            boolean skyblockResourceIslands,
            boolean structuresFeatures,
            Map<Identifier, Integer> biomeWeights,
            List<String> spawnMarkers
    ) {
        /**
         * Shorthand for plans without skyblock settings: fills those fields with ROUND shape, zero
         * offsets, no resource islands and structures enabled.
         */
        public AppliedWorldgenPlan(
                GenerationMode mode,
                boolean voidOverworld,
                boolean voidNether,
                boolean voidEnd,
                int starterIslandRadius,
                int multiplayerSpacing,
                int chunkSize,
                Identifier starterBiome,
                WorldTemplate.TreeType treeType,
                WorldTemplate.StarterChestProfile starterChestProfile,
                WorldTemplate.OneBlockPhaseProfile oneBlockPhaseProfile,
                Map<Identifier, Integer> biomeWeights,
                List<String> spawnMarkers
        ) {
            this(mode, voidOverworld, voidNether, voidEnd, starterIslandRadius, multiplayerSpacing, chunkSize, starterBiome,
                    treeType, starterChestProfile, oneBlockPhaseProfile,
                    WorldTemplate.SkyblockIslandShape.ROUND, 0, 0, false, true, biomeWeights, spawnMarkers);
        }

        /**
         * Copies both collections so later changes to the caller's map or list do not reach the
         * plan. Map.copyOf and List.copyOf throw on null keys, values or elements, so weights and
         * markers must hold no nulls.
         */
        public AppliedWorldgenPlan {
            biomeWeights = Map.copyOf(biomeWeights);
            spawnMarkers = List.copyOf(spawnMarkers);
        }
    }

    /**
     * Built through the two factories, allowed is true exactly when plan is non-null, so callers
     * check allowed before reading plan.
     */
    public record Result(boolean allowed, AppliedWorldgenPlan plan, List<String> messages) {

        /**
         * A null message list or a null element in it throws here.
         */
        public Result {
            messages = List.copyOf(messages);
        }

        /**
         * An allowed result always carries an empty message list.
         */
        static Result allowed(AppliedWorldgenPlan plan) {
            return new Result(true, plan, List.of());
        }

        /**
         * A blocked result carries no plan; its messages give the reason.
         */
        static Result blocked(List<String> messages) {
            return new Result(false, null, messages);
        }
    }
}
