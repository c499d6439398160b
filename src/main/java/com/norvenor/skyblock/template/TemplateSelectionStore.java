/*
 * Holds process-wide template selection state in static fields: a cache of templates keyed by id,
 * the id of the active template, and a one-shot flag confirming world creation. template(id) fills
 * the cache lazily from the built-in switch, and save replaces an entry so later lookups return
 * the saved copy. The active id and the confirmation flag are separate from the cache. clearActive
 * resets only those two, while clear also drops every cached or saved template, so the next lookup
 * rebuilds the built-in one.
 */
package com.norvenor.skyblock.template;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class TemplateSelectionStore {
    /**
     * A ConcurrentHashMap shared across threads. A template put by save takes precedence over the
     * built-in one, because computeIfAbsent only builds a template when the id has no entry yet.
     */
    private static final Map<String, WorldTemplate> SELECTED_TEMPLATES = new ConcurrentHashMap<>();
    private static volatile String activeTemplateId;
    private static volatile boolean worldCreationConfirmed;

    private TemplateSelectionStore() {
    }

    /**
     * For an unknown id, builtInTemplate throws IllegalArgumentException, which passes out of
     * computeIfAbsent with nothing cached. Callers can catch it to test whether an id resolves.
     */
    public static WorldTemplate template(String id) {
        return SELECTED_TEMPLATES.computeIfAbsent(id, TemplateSelectionStore::builtInTemplate);
    }

    public static void save(WorldTemplate template) {
        SELECTED_TEMPLATES.put(template.id(), template);
    }

    /**
     * Stores the id as given without resolving it, so an id that template() would reject can still
     * become active.
     */
    public static void activate(String id) {
        activeTemplateId = id;
    }

    public static void markWorldCreationConfirmed() {
        worldCreationConfirmed = true;
    }

    public static boolean worldCreationConfirmed() {
        return worldCreationConfirmed;
    }

    /**
     * Returns the current flag and resets it to false, so a second call with no
     * markWorldCreationConfirmed in between returns false.
     */
    public static boolean consumeWorldCreationConfirmation() {
        boolean confirmed = worldCreationConfirmed;
        worldCreationConfirmed = false;
        return confirmed;
    }

    public static Optional<String> activeTemplateId() {
        return Optional.ofNullable(activeTemplateId);
    }

    /**
     * Returns false while no template is active, because equals with a null argument is false.
     */
    public static boolean isActive(String id) {
        return id.equals(activeTemplateId);
    }

    public static void clearActive() {
        activeTemplateId = null;
        worldCreationConfirmed = false;
    }

    public static void clear() {
        SELECTED_TEMPLATES.clear();
        activeTemplateId = null;
        worldCreationConfirmed = false;
    }

    /**
     * Runs only on a cache miss; after that, template() returns the cached instance instead of
     * building a new one.
     */
    private static WorldTemplate builtInTemplate(String id) {
        return switch (id) {
            case "skyblock" -> BuiltInTemplates.skyblock();
            case "oneblock" -> BuiltInTemplates.oneBlock();
            case "oneblock_randomizer" -> BuiltInTemplates.oneBlockRandomizer();
            case "bonus_chest" -> BuiltInTemplates.bonusChest();
            case "chunk_biomes" -> BuiltInTemplates.chunkBiomes();
            case "chunklock" -> BuiltInTemplates.chunklock();
            case "manual_chunk_unlock" -> BuiltInTemplates.manualChunkUnlock();
            case "border_challenge" -> BuiltInTemplates.borderChallenge();
            case "speedrun_to_object" -> BuiltInTemplates.speedrunToObject();
            case "manhunt" -> BuiltInTemplates.manhunt();
            case "mix_and_match" -> BuiltInTemplates.mixAndMatch();
            case "time_control" -> BuiltInTemplates.timeControl();
            case "two_dimensional" -> BuiltInTemplates.twoDimensional();
            case "cant_touch_color" -> BuiltInTemplates.cantTouchColor();
            case "simon_says" -> BuiltInTemplates.simonSays();
            case "random_drops" -> BuiltInTemplates.randomDrops();
            case "damage_chunk_delete" -> BuiltInTemplates.damageChunkDelete();
            case "chunk_one_block" -> BuiltInTemplates.chunkOneBlock();
            case "floor_is_lava" -> BuiltInTemplates.floorIsLava();
            case "flood" -> BuiltInTemplates.flood();
            case "no_crafting" -> BuiltInTemplates.noCrafting();
            case "biome_locked" -> BuiltInTemplates.biomeLocked();
            case "gravity_chunks" -> BuiltInTemplates.gravityChunks();
            case "disaster" -> BuiltInTemplates.disaster();
            case "shrinking_world" -> BuiltInTemplates.shrinkingWorld();
            case "mountaineering" -> BuiltInTemplates.mountaineering();
            case "eerie_backrooms" -> BuiltInTemplates.eerieBackrooms();
            case "fish_in_border" -> BuiltInTemplates.fishInBorder();
            case "plots" -> BuiltInTemplates.plots();
            case "custom_biome_world" -> BuiltInTemplates.customBiomeWorld();
            case "survival_island" -> BuiltInTemplates.survivalIsland();
            default -> throw new IllegalArgumentException("Unknown template id: " + id);
        };
    }
}
