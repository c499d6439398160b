/*
 * Links world preset keys in the "worldly" namespace to the template ids that
 * TemplateSelectionStore understands. templateFor turns a preset into its template by asking the
 * store for that id. activateTemplateFor builds on it to save the template and mark it active.
 * customizableTemplateFor keeps only templates that offer customization controls, and presetKeys
 * lists every preset the map knows.
 */
package com.norvenor.skyblock.client;

import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class WorldgenTemplatePresets {
    public static final ResourceKey<WorldPreset> SKYBLOCK = key("skyblock");
    public static final ResourceKey<WorldPreset> ONEBLOCK = key("oneblock");
    public static final ResourceKey<WorldPreset> ONEBLOCK_RANDOMIZER = key("oneblock_randomizer");
    public static final ResourceKey<WorldPreset> BONUS_CHEST = key("bonus_chest");
    public static final ResourceKey<WorldPreset> CHUNK_BIOMES = key("chunk_biomes");
    public static final ResourceKey<WorldPreset> CHUNKLOCK = key("chunklock");
    public static final ResourceKey<WorldPreset> MANUAL_CHUNK_UNLOCK = key("manual_chunk_unlock");
    public static final ResourceKey<WorldPreset> BORDER_CHALLENGE = key("border_challenge");
    public static final ResourceKey<WorldPreset> CANT_TOUCH_COLOR = key("cant_touch_color");
    public static final ResourceKey<WorldPreset> SIMON_SAYS = key("simon_says");
    public static final ResourceKey<WorldPreset> RANDOM_DROPS = key("random_drops");
    public static final ResourceKey<WorldPreset> DAMAGE_CHUNK_DELETE = key("damage_chunk_delete");
    public static final ResourceKey<WorldPreset> CHUNK_ONE_BLOCK = key("chunk_one_block");
    public static final ResourceKey<WorldPreset> FLOOR_IS_LAVA = key("floor_is_lava");
    public static final ResourceKey<WorldPreset> FLOOD = key("flood");
    public static final ResourceKey<WorldPreset> NO_CRAFTING = key("no_crafting");
    public static final ResourceKey<WorldPreset> BIOME_LOCKED = key("biome_locked");
    public static final ResourceKey<WorldPreset> GRAVITY_CHUNKS = key("gravity_chunks");
    public static final ResourceKey<WorldPreset> DISASTER = key("disaster");
    public static final ResourceKey<WorldPreset> SHRINKING_WORLD = key("shrinking_world");
    public static final ResourceKey<WorldPreset> MOUNTAINEERING = key("mountaineering");
    public static final ResourceKey<WorldPreset> EERIE_BACKROOMS = key("eerie_backrooms");
    public static final ResourceKey<WorldPreset> FISH_IN_BORDER = key("fish_in_border");
    public static final ResourceKey<WorldPreset> SPEEDRUN_TO_OBJECT = key("speedrun_to_object");
    public static final ResourceKey<WorldPreset> MANHUNT = key("manhunt");
    public static final ResourceKey<WorldPreset> MIX_AND_MATCH = key("mix_and_match");
    public static final ResourceKey<WorldPreset> TIME_CONTROL = key("time_control");
    public static final ResourceKey<WorldPreset> TWO_DIMENSIONAL = key("two_dimensional");
    public static final ResourceKey<WorldPreset> PLOTS = key("plots");
    public static final ResourceKey<WorldPreset> CUSTOM_BIOME_WORLD = key("custom_biome_world");
    public static final ResourceKey<WorldPreset> SURVIVAL_ISLAND = key("survival_island");

    /**
     * Each entry pairs a key with the same string used as its path. A preset constant without an
     * entry here makes templateFor return empty for it. Map.ofEntries builds an immutable map that
     * rejects duplicate keys when the class initialises.
     */
    private static final Map<ResourceKey<WorldPreset>, String> TEMPLATE_IDS = Map.ofEntries(
            Map.entry(SKYBLOCK, "skyblock"),
            Map.entry(ONEBLOCK, "oneblock"),
            Map.entry(ONEBLOCK_RANDOMIZER, "oneblock_randomizer"),
            Map.entry(BONUS_CHEST, "bonus_chest"),
            Map.entry(CHUNK_BIOMES, "chunk_biomes"),
            Map.entry(CHUNKLOCK, "chunklock"),
            Map.entry(MANUAL_CHUNK_UNLOCK, "manual_chunk_unlock"),
            Map.entry(BORDER_CHALLENGE, "border_challenge"),
            Map.entry(CANT_TOUCH_COLOR, "cant_touch_color"),
            Map.entry(SIMON_SAYS, "simon_says"),
            Map.entry(RANDOM_DROPS, "random_drops"),
            Map.entry(DAMAGE_CHUNK_DELETE, "damage_chunk_delete"),
            Map.entry(CHUNK_ONE_BLOCK, "chunk_one_block"),
            Map.entry(FLOOR_IS_LAVA, "floor_is_lava"),
            Map.entry(FLOOD, "flood"),
            Map.entry(NO_CRAFTING, "no_crafting"),
            Map.entry(BIOME_LOCKED, "biome_locked"),
            Map.entry(GRAVITY_CHUNKS, "gravity_chunks"),
            Map.entry(DISASTER, "disaster"),
            Map.entry(SHRINKING_WORLD, "shrinking_world"),
            Map.entry(MOUNTAINEERING, "mountaineering"),
            Map.entry(EERIE_BACKROOMS, "eerie_backrooms"),
            Map.entry(FISH_IN_BORDER, "fish_in_border"),
            Map.entry(SPEEDRUN_TO_OBJECT, "speedrun_to_object"),
            Map.entry(MANHUNT, "manhunt"),
            Map.entry(MIX_AND_MATCH, "mix_and_match"),
            Map.entry(TIME_CONTROL, "time_control"),
            Map.entry(TWO_DIMENSIONAL, "two_dimensional"),
            Map.entry(PLOTS, "plots"),
            Map.entry(CUSTOM_BIOME_WORLD, "custom_biome_world"),
            Map.entry(SURVIVAL_ISLAND, "survival_island")
    );

    private WorldgenTemplatePresets() {
    }

    public static Optional<WorldTemplate> templateFor(ResourceKey<WorldPreset> preset) {
        // An unknown preset gives an empty result before the store is consulted. If the store
        // returns null for a known id, Optional.map also yields empty. A null preset throws,
        // because this immutable map rejects null lookups.
        return Optional.ofNullable(TEMPLATE_IDS.get(preset)).map(TemplateSelectionStore::template);
    }

    public static boolean activateTemplateFor(ResourceKey<WorldPreset> preset) {
        // The template is resolved once and then saved before its id is activated. The return
        // value tells the caller whether anything was done; for an unmapped preset, neither store
        // call happens.
        Optional<WorldTemplate> template = templateFor(preset);
        template.ifPresent(selected -> {
            TemplateSelectionStore.save(selected);
            TemplateSelectionStore.activate(selected.id());
        });
        return template.isPresent();
    }

    public static Optional<WorldTemplate> customizableTemplateFor(ResourceKey<WorldPreset> preset) {
        // A template whose customization profile has no controls is filtered out, so callers get
        // empty both for unmapped presets and for templates that offer nothing to customise.
        return templateFor(preset).filter(template -> !template.customizationProfile().allControls().isEmpty());
    }

    public static List<ResourceKey<WorldPreset>> presetKeys() {
        // Returns an immutable snapshot of the keys. Map.ofEntries does not specify an iteration
        // order, so the list need not follow the order of the constants.
        return List.copyOf(TEMPLATE_IDS.keySet());
    }

    private static ResourceKey<WorldPreset> key(String path) {
        // Every key is created in the WORLD_PRESET registry under the "worldly" namespace; for
        // example, key("flood") names worldly:flood.
        return ResourceKey.create(Registries.WORLD_PRESET, Identifier.fromNamespaceAndPath("worldly", path));
    }
}
