/*
 * Describes, for each template id, which customization controls the template exposes. Each control
 * has an id, a translation label key and a ControlKind. forTemplate maps an id to a basic section
 * holding that template's controls, plus an advanced section from deferred(), which has no
 * controls in every branch. Callers read activeSection for the controls to show, or use
 * allControls and hasControl to test whether a template offers a given control id. Profiles are
 * plain records built from fixed keys, and a new one is created on each forTemplate call.
 */
package com.norvenor.skyblock.template;

import java.util.ArrayList;
import java.util.List;

public record TemplateCustomizationProfile(Section basic, Section advanced) {
    public enum ControlKind { BIOME_POOL, CHOICE, FILTER, METADATA, NUMBER, TOGGLE, WARNING, WEIGHTS }

    /**
     * When built through section(), the controls list comes from List.of, so it is unmodifiable
     * and holds no null entries.
     */
    public record Section(String id, String titleKey, List<Control> controls) {}

    /**
     * Every control id below takes the form templateId.name, so one id never appears under two
     * templates. Label keys are shared, however: screen.skyblock.control.speedrun_type is used by
     * speedrun_to_object, manhunt and mix_and_match.
     */
    public record Control(String id, String labelKey, ControlKind kind) {}

    /**
     * A switch on a String throws NullPointerException for a null id. Any unknown id, including a
     * case variant such as "Skyblock", falls to default. Each basic section has the id "basic" and
     * a title key of screen.skyblock.customization.basic. followed by the template id, or generic
     * for the default branch.
     */
    public static TemplateCustomizationProfile forTemplate(String id) {
        return switch (id) {
            // The first four branches each expose a single NUMBER control: skyblock, oneblock,
            // oneblock_randomizer and chunk_biomes.
            case "skyblock" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.skyblock", control("skyblock.tree_type", "screen.skyblock.control.tree_type", ControlKind.NUMBER)),
                    deferred()
            );
            case "oneblock" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.oneblock", control("oneblock.stage_length", "screen.skyblock.control.stage_length", ControlKind.NUMBER)),
                    deferred()
            );
            case "oneblock_randomizer" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.oneblock_randomizer", control("oneblock_randomizer.interval", "screen.skyblock.control.randomizer_interval", ControlKind.NUMBER)),
                    deferred()
            );
            // A METADATA control carries only an id and a label key; the Control record holds no
            // value, here and in every fixed_rules entry further down.
            case "bonus_chest" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.bonus_chest", control("bonus_chest.fixed_rules", "screen.skyblock.bonus_chest.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            case "chunk_biomes" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.chunk_biomes", control("chunk_biomes.chunk_size", "screen.skyblock.control.chunk_size", ControlKind.NUMBER)),
                    deferred()
            );
            // The longest fixed list: a mode CHOICE, two size NUMBERs, then five goal TOGGLEs. The
            // goals are in the same order as the borderGoal fields that TemplateCodec stores, and
            // allControls returns them in this order.
            case "border_challenge" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.border_challenge",
                            control("border_challenge.mode", "screen.skyblock.control.border_mode", ControlKind.CHOICE),
                            control("border_challenge.start_size", "screen.skyblock.control.border_start_size", ControlKind.NUMBER),
                            control("border_challenge.expansion_size", "screen.skyblock.control.border_expansion_size", ControlKind.NUMBER),
                            control("border_challenge.goal_blocks", "screen.skyblock.control.goal_blocks", ControlKind.TOGGLE),
                            control("border_challenge.goal_mobs", "screen.skyblock.control.goal_mobs", ControlKind.TOGGLE),
                            control("border_challenge.goal_damage", "screen.skyblock.control.goal_damage", ControlKind.TOGGLE),
                            control("border_challenge.goal_fishing", "screen.skyblock.control.goal_fishing", ControlKind.TOGGLE),
                            control("border_challenge.goal_advancements", "screen.skyblock.control.goal_advancements", ControlKind.TOGGLE)),
                    deferred()
            );
            // The fixed_rules label key lives under screen.skyblock.border.chunk_unlock rather
            // than a chunklock namespace, so that translation key is shared with the border
            // wording.
            case "chunklock" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.chunklock",
                            control("chunklock.difficulty", "screen.skyblock.control.chunklock_difficulty", ControlKind.CHOICE),
                            control("chunklock.fixed_rules", "screen.skyblock.border.chunk_unlock.fixed_start", ControlKind.METADATA)),
                    deferred()
            );
            // This branch and fish_in_border each show one METADATA row, and both take their label
            // keys from the screen.skyblock.border namespace.
            case "manual_chunk_unlock" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.manual_chunk_unlock",
                            control("manual_chunk_unlock.fixed_rules", "screen.skyblock.border.manual_chunk_unlock.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            case "fish_in_border" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.fish_in_border",
                            control("fish_in_border.fixed_rules", "screen.skyblock.border.fish_in_hint", ControlKind.METADATA)),
                    deferred()
            );
            // Lists the four speedrun controls that manhunt and mix_and_match draw from. manhunt
            // keeps only type and player_count, while mix_and_match keeps all four and adds color
            // and chaos choices after them.
            case "speedrun_to_object" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.speedrun_to_object",
                            control("speedrun_to_object.type", "screen.skyblock.control.speedrun_type", ControlKind.CHOICE),
                            control("speedrun_to_object.mode", "screen.skyblock.control.speedrun_mode", ControlKind.CHOICE),
                            control("speedrun_to_object.solo_minutes", "screen.skyblock.control.speedrun_solo_minutes", ControlKind.NUMBER),
                            control("speedrun_to_object.player_count", "screen.skyblock.control.speedrun_player_count", ControlKind.NUMBER)),
                    deferred()
            );
            case "manhunt" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.manhunt",
                            control("manhunt.type", "screen.skyblock.control.speedrun_type", ControlKind.CHOICE),
                            control("manhunt.player_count", "screen.skyblock.control.speedrun_player_count", ControlKind.NUMBER)),
                    deferred()
            );
            case "mix_and_match" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.mix_and_match",
                            control("mix_and_match.type", "screen.skyblock.control.speedrun_type", ControlKind.CHOICE),
                            control("mix_and_match.mode", "screen.skyblock.control.speedrun_mode", ControlKind.CHOICE),
                            control("mix_and_match.solo_minutes", "screen.skyblock.control.speedrun_solo_minutes", ControlKind.NUMBER),
                            control("mix_and_match.player_count", "screen.skyblock.control.speedrun_player_count", ControlKind.NUMBER),
                            control("mix_and_match.color", "screen.skyblock.control.mix_match_color", ControlKind.CHOICE),
                            control("mix_and_match.chaos", "screen.skyblock.control.mix_match_chaos", ControlKind.CHOICE)),
                    deferred()
            );
            // A mode CHOICE followed by three minute NUMBERs: cycle, day and night.
            case "time_control" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.time_control",
                            control("time_control.mode", "screen.skyblock.control.time_mode", ControlKind.CHOICE),
                            control("time_control.cycle_minutes", "screen.skyblock.control.time_cycle_minutes", ControlKind.NUMBER),
                            control("time_control.day_minutes", "screen.skyblock.control.time_day_minutes", ControlKind.NUMBER),
                            control("time_control.night_minutes", "screen.skyblock.control.time_night_minutes", ControlKind.NUMBER)),
                    deferred()
            );
            // two_dimensional, eerie_backrooms and random_drops each expose only a METADATA row
            // with a label key in their own namespace.
            case "two_dimensional" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.two_dimensional",
                            control("two_dimensional.fixed_rules", "screen.skyblock.two_dimensional.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            case "eerie_backrooms" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.eerie_backrooms",
                            control("eerie_backrooms.fixed_rules", "screen.skyblock.backrooms.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            // A forbidden-color CHOICE, a rotation CHOICE and a NUMBER for the rotation interval
            // in minutes.
            case "cant_touch_color" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.cant_touch_color",
                            control("cant_touch_color.color", "screen.skyblock.control.forbidden_color", ControlKind.CHOICE),
                            control("cant_touch_color.rotation", "screen.skyblock.control.color_rotation", ControlKind.CHOICE),
                            control("cant_touch_color.minutes", "screen.skyblock.control.color_rotation_minutes", ControlKind.NUMBER)),
                    deferred()
            );
            case "random_drops" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.random_drops",
                            control("random_drops.fixed_rules", "screen.skyblock.random_drops.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            // damage_chunk_delete and chunk_one_block each have a single METADATA row, in the same
            // way as simon_says, mountaineering and plots further down.
            case "damage_chunk_delete" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.damage_chunk_delete",
                            control("damage_chunk_delete.fixed_rules", "screen.skyblock.damage_chunk_delete.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            case "chunk_one_block" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.chunk_one_block",
                            control("chunk_one_block.fixed_rules", "screen.skyblock.chunk_one_block.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            // One branch serves six ids, and its keys are joined from the id. For example, "flood"
            // yields flood.intensity, flood.fixed_rules and flood.mob_evolution, with title
            // screen.skyblock.customization.basic.flood and label
            // screen.skyblock.flood.fixed_rules. Each of the six ids therefore needs its own title
            // and fixed_rules translation keys.
            case "floor_is_lava", "flood", "no_crafting", "biome_locked", "gravity_chunks", "shrinking_world" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic." + id,
                            control(id + ".intensity", "screen.skyblock.control.challenge_intensity", ControlKind.CHOICE),
                            control(id + ".fixed_rules", "screen.skyblock." + id + ".fixed_rules", ControlKind.METADATA),
                            control(id + ".mob_evolution", "screen.skyblock.control.mob_evolution", ControlKind.TOGGLE)),
                    deferred()
            );
            // Reuses the intensity and mob_evolution label keys from the group above, but has a
            // timer NUMBER where that group has a fixed_rules row.
            case "disaster" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.disaster",
                            control("disaster.intensity", "screen.skyblock.control.challenge_intensity", ControlKind.CHOICE),
                            control("disaster.timer", "screen.skyblock.control.disaster_timer", ControlKind.NUMBER),
                            control("disaster.mob_evolution", "screen.skyblock.control.mob_evolution", ControlKind.TOGGLE)),
                    deferred()
            );
            case "simon_says" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.simon_says",
                            control("simon_says.fixed_rules", "screen.skyblock.simon_says.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            case "mountaineering" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.mountaineering",
                            control("mountaineering.fixed_rules", "screen.skyblock.mountaineering.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            case "plots" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.plots",
                            control("plots.fixed_rules", "screen.skyblock.plots.fixed_rules", ControlKind.METADATA)),
                    deferred()
            );
            // The only branch using BIOME_POOL: separate overworld and nether pools, then an end
            // opt-in TOGGLE.
            case "custom_biome_world" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.custom_biome_world",
                            control("custom_biome_world.overworld_pool", "screen.skyblock.control.overworld_pool", ControlKind.BIOME_POOL),
                            control("custom_biome_world.nether_pool", "screen.skyblock.control.nether_pool", ControlKind.BIOME_POOL),
                            control("custom_biome_world.end_opt_in", "screen.skyblock.control.end_opt_in", ControlKind.TOGGLE)),
                    deferred()
            );
            // Size and land biome are CHOICEs; ocean_world is a METADATA row.
            case "survival_island" -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.survival_island",
                            control("survival_island.size", "screen.skyblock.control.island_size", ControlKind.CHOICE),
                            control("survival_island.land_biome", "screen.skyblock.control.land_biome", ControlKind.CHOICE),
                            control("survival_island.ocean_world", "screen.skyblock.control.ocean_world", ControlKind.METADATA)),
                    deferred()
            );
            // The generic section has no controls, so allControls is empty and hasControl returns
            // false for every id.
            default -> new TemplateCustomizationProfile(
                    section("basic", "screen.skyblock.customization.basic.generic"),
                    deferred()
            );
        };
    }

    /**
     * Returns basic for either flag value, so the advanced section is reached only through the
     * advanced() accessor or allControls.
     */
    public Section activeSection(boolean advancedControlsEnabled) {
        return basic;
    }

    /**
     * Joins the basic controls and then the advanced ones into an unmodifiable copy. Duplicate ids
     * would be kept, but forTemplate profiles have an empty advanced section, so the result equals
     * the basic list.
     */
    public List<Control> allControls() {
        List<Control> controls = new ArrayList<>(basic.controls());
        controls.addAll(advanced.controls());
        return List.copyOf(controls);
    }

    /**
     * Rebuilds the combined list on every call and compares ids with case-sensitive equals; a null
     * id gives false rather than throwing. For example,
     * forTemplate("manhunt").hasControl("manhunt.type") is true, while
     * hasControl("speedrun_to_object.type") on the same profile is false.
     */
    public boolean hasControl(String id) {
        return allControls().stream().anyMatch(control -> control.id().equals(id));
    }

    /**
     * Builds an advanced section with id "advanced", a fixed title key and zero controls; each
     * forTemplate branch uses it.
     */
    private static Section deferred() {
        return section("advanced", "screen.skyblock.customization.advanced.deferred");
    }

    /**
     * List.of turns the varargs into an unmodifiable list. Calling with no controls gives an empty
     * list, and a null control throws NullPointerException.
     */
    private static Section section(String id, String titleKey, Control... controls) {
        return new Section(id, titleKey, List.of(controls));
    }

    private static Control control(String id, String labelKey, ControlKind kind) {
        return new Control(id, labelKey, kind);
    }
}
