/*
 * A static registry of the HUD elements, the only ones being three built-ins with their default
 * settings, placed in front of a WorldlyHudSettingsStore. registerBuiltIns fills the element map,
 * creates the store for those ids and loads it from the client config directory. Every method that
 * touches settings first calls ensureStore, which runs registerBuiltIns if no store exists yet.
 * Every mutating call saves the store right away.
 */
package com.norvenor.skyblock.client.gui;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

public final class WorldlyHudElementRegistry {
    public static final String BORDER_CHALLENGE = "border_challenge";
    public static final String CHALLENGE_HINT = "challenge_hint";
    public static final String SPEEDRUN_TO_OBJECT = "speedrun_to_object";

    /**
     * LinkedHashMap keeps registration order, so the control-center grid and the editor's element
     * cycling both run border, speedrun, hint.
     */
    private static final Map<String, Element> ELEMENTS = new LinkedHashMap<>();
    private static WorldlyHudSettingsStore store;

    private WorldlyHudElementRegistry() {
    }

    public static void registerBuiltIns() {
        // Clearing first lets a repeat call start again from exactly the three built-ins.
        ELEMENTS.clear();
        register(new Element(BORDER_CHALLENGE, "hud.worldly.element.border_challenge",
                new WorldlyHudSettings(true, WorldlyHudSettings.Anchor.TOP_CENTER, 0, 0, 1.00, 1.00)));
        register(new Element(SPEEDRUN_TO_OBJECT, "hud.worldly.element.speedrun_to_object",
                new WorldlyHudSettings(true, WorldlyHudSettings.Anchor.TOP_CENTER, 0, -4, 1.00, 1.00)));
        register(new Element(CHALLENGE_HINT, "hud.worldly.element.challenge_hint",
                new WorldlyHudSettings(true, WorldlyHudSettings.Anchor.MIDDLE_LEFT, -7, -17, 1.00, 1.00)));
        // A new store replaces any earlier one and is loaded from disk, so calling this again
        // throws away unsaved in-memory changes.
        store = new WorldlyHudSettingsStore(WorldlyHudSettingsStore.clientConfigDirectory(), ELEMENTS.keySet());
        store.load();
    }

    /**
     * Unlike the settings methods, this does not call ensureStore. It returns an empty collection
     * until registerBuiltIns or one of those methods has run.
     */
    public static Collection<Element> elements() {
        return ELEMENTS.values();
    }

    public static Set<String> elementIds() {
        return ELEMENTS.keySet();
    }

    /**
     * An unknown id returns the global defaults without touching the store.
     */
    public static WorldlyHudSettings settings(String elementId) {
        Element element = ELEMENTS.get(elementId);
        if (element == null) {
            return WorldlyHudSettings.defaults();
        }
        ensureStore();
        return store.settingsFor(elementId, element.defaults());
    }

    public static void setSettings(String elementId, WorldlyHudSettings settings) {
        ensureStore();
        store.setSettings(elementId, settings);
        store.save();
    }

    /**
     * For an unknown id the updater never runs and nothing is saved. The global defaults are
     * returned instead.
     */
    public static WorldlyHudSettings updateSettings(String elementId, UnaryOperator<WorldlyHudSettings> updater) {
        Element element = ELEMENTS.get(elementId);
        if (element == null) {
            return WorldlyHudSettings.defaults();
        }
        ensureStore();
        WorldlyHudSettings updated = store.updateSettings(elementId, element.defaults(), updater);
        store.save();
        return updated;
    }

    public static void resetElement(String elementId) {
        ensureStore();
        store.resetElement(elementId);
        store.save();
    }

    public static void resetAll() {
        ensureStore();
        store.resetAll();
        store.save();
    }

    public static WorldlyHudSettingsStore.HudLayout hudLayout() {
        ensureStore();
        return store.hudLayout();
    }

    public static WorldlyHudSettingsStore.HudLayout cycleHudLayout() {
        ensureStore();
        WorldlyHudSettingsStore.HudLayout updated = store.cycleHudLayout();
        store.save();
        return updated;
    }

    public static void reload() {
        ensureStore();
        store.load();
    }

    private static void register(Element element) {
        ELEMENTS.put(element.id(), element);
    }

    /**
     * Lazy setup: the first settings call made before explicit registration builds the elements
     * and loads the store.
     */
    private static void ensureStore() {
        if (store == null) {
            registerBuiltIns();
        }
    }

    public record Element(String id, String translationKey, WorldlyHudSettings defaults) {
    }
}
