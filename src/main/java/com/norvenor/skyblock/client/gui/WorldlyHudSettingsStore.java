/*
 * Keeps HUD overrides and a layout choice in memory and moves them to and from a properties file
 * in the config directory. load replaces the in-memory state from disk, while the setters,
 * updateSettings and the reset methods change memory only, so nothing reaches disk until save is
 * called. Each element's defaults are looked up in WorldlyHudElementRegistry at call time, so both
 * comparisons and fallbacks depend on what that registry holds. I/O errors are swallowed: a failed
 * load leaves default state, and a failed save does not report anything.
 */
package com.norvenor.skyblock.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps per-element settings only for the ids given at construction. It stores only values that
 * differ from the element's own defaults and persists them as "<id>.<property>" keys plus an
 * optional layout key.
 */
public final class WorldlyHudSettingsStore {
    private static final String FILE_NAME = "hud_settings.properties";
    /**
     * This key is written only when the layout is not FULL; a missing or unrecognized value reads
     * back as FULL.
     */
    private static final String HUD_LAYOUT_KEY = "hud.layout";
    private static final Set<String> DEFAULT_ELEMENTS = Set.of(
            "border_challenge",
            "challenge_hint",
            "speedrun_roulette",
            "speedrun_to_object",
            "simon_says"
    );

    private final Path configDirectory;
    /**
     * This is a copy, so later changes to the caller's set do not affect which ids setSettings,
     * load and save accept.
     */
    private final Set<String> elementIds;
    /**
     * Holds only settings that differ from the element's defaults, so a missing entry means "use
     * defaults".
     */
    private final Map<String, WorldlyHudSettings> overrides = new LinkedHashMap<>();
    private HudLayout hudLayout = HudLayout.FULL;

    public WorldlyHudSettingsStore(Path configDirectory, Set<String> elementIds) {
        this.configDirectory = configDirectory;
        this.elementIds = new LinkedHashSet<>(elementIds);
    }

    public static WorldlyHudSettingsStore createClientStore() {
        return new WorldlyHudSettingsStore(clientConfigDirectory(), DEFAULT_ELEMENTS);
    }

    public static Path clientConfigDirectory() {
        return FabricLoader.getInstance().getConfigDir().resolve("worldly");
    }

    public void load() {
        // State is reset before anything is read, so a missing or unreadable file leaves defaults
        // rather than values from an earlier load.
        overrides.clear();
        hudLayout = HudLayout.FULL;
        Path file = file();
        if (!Files.exists(file)) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
        } catch (IOException ignored) {
            // Properties that were partly read before the failure are discarded; none of them are
            // applied.
            return;
        }
        // Only known ids are read and other keys in the file are ignored. Results equal to the
        // element's defaults are dropped, as setSettings does.
        for (String elementId : elementIds) {
            WorldlyHudSettings settings = readSettings(properties, elementId);
            if (!settings.equals(elementDefaults(elementId))) {
                overrides.put(elementId, settings);
            }
        }
        hudLayout = readHudLayout(properties);
    }

    public void save() {
        try {
            // The directory is created on every save so that the first save works when the config
            // folder does not exist yet.
            Files.createDirectories(configDirectory);
            Properties properties = new Properties();
            for (Map.Entry<String, WorldlyHudSettings> entry : overrides.entrySet()) {
                // Only ids in elementIds are written, whatever the map holds.
                if (!elementIds.contains(entry.getKey())) {
                    continue;
                }
                writeSettings(properties, entry.getKey(), entry.getValue());
            }
            // FULL is left out because readHudLayout already returns FULL when the key is absent.
            if (hudLayout != HudLayout.FULL) {
                properties.setProperty(HUD_LAYOUT_KEY, hudLayout.name());
            }
            // With default options the file is created or truncated, so it is rewritten in full
            // and any override removed since the last save disappears from disk.
            try (OutputStream output = Files.newOutputStream(file())) {
                properties.store(output, "Worldly HUD settings");
            }
        } catch (IOException ignored) {
        }
    }

    public WorldlyHudSettings settingsFor(String elementId) {
        return settingsFor(elementId, elementDefaults(elementId));
    }

    /**
     * A null defaults falls back to the element's defaults. Unknown ids never consult the stored
     * settings.
     */
    public WorldlyHudSettings settingsFor(String elementId, WorldlyHudSettings defaults) {
        if (!elementIds.contains(elementId)) {
            return defaults == null ? elementDefaults(elementId) : defaults;
        }
        // A stored override wins over an explicit defaults argument; that argument is returned
        // only when no override exists.
        return overrides.getOrDefault(elementId, defaults == null ? elementDefaults(elementId) : defaults);
    }

    /**
     * Unknown ids are ignored and null resets the element. Settings equal to the element's defaults
     * remove the stored entry instead of storing it.
     */
    public void setSettings(String elementId, WorldlyHudSettings settings) {
        if (!elementIds.contains(elementId)) {
            return;
        }
        WorldlyHudSettings safeSettings = settings == null ? elementDefaults(elementId) : settings;
        // The comparison is always against the element's own defaults, not against a
        // caller-supplied defaults, and uses record equality.
        if (safeSettings.equals(elementDefaults(elementId))) {
            overrides.remove(elementId);
        } else {
            overrides.put(elementId, safeSettings);
        }
    }

    public HudLayout hudLayout() {
        return hudLayout;
    }

    public void setHudLayout(HudLayout hudLayout) {
        this.hudLayout = hudLayout == null ? HudLayout.FULL : hudLayout;
    }

    public HudLayout cycleHudLayout() {
        // The layout toggles between its two values: FULL becomes MINIMAL and MINIMAL becomes
        // FULL.
        hudLayout = hudLayout == HudLayout.FULL ? HudLayout.MINIMAL : HudLayout.FULL;
        return hudLayout;
    }

    public WorldlyHudSettings updateSettings(
            String elementId,
            WorldlyHudSettings defaults,
            UnaryOperator<WorldlyHudSettings> updater
    ) {
        // The updater receives the current effective settings. For an unknown id, setSettings
        // ignores the result, so the value returned is just the defaults again.
        WorldlyHudSettings updated = updater.apply(settingsFor(elementId, defaults));
        setSettings(elementId, updated);
        // The value is re-read rather than returning updated. If updated equals the element's
        // defaults, the entry is removed and the caller gets its own defaults argument, which may
        // differ from updated.
        return settingsFor(elementId, defaults);
    }

    public void resetElement(String elementId) {
        // Unlike setSettings, this does not check the id; it affects memory only until save.
        overrides.remove(elementId);
    }

    public void resetAll() {
        // The HUD layout is left as it is.
        overrides.clear();
    }

    private Path file() {
        return configDirectory.resolve(FILE_NAME);
    }

    /**
     * The registered element's defaults; an id the registry does not hold gets defaults().
     */
    private static WorldlyHudSettings elementDefaults(String elementId) {
        // Elements are scanned linearly on every call, and if ids repeat, the first matching
        // element wins.
        return WorldlyHudElementRegistry.elements().stream()
                .filter(element -> element.id().equals(elementId))
                .map(WorldlyHudElementRegistry.Element::defaults)
                .findFirst()
                .orElse(WorldlyHudSettings.defaults());
    }

    /**
     * Each property is read on its own, so a file holding only some keys mixes stored values with
     * defaults. The constructor then clamps them, so a stored scale of 10 comes back as 3.0.
     */
    private static WorldlyHudSettings readSettings(Properties properties, String elementId) {
        WorldlyHudSettings defaults = elementDefaults(elementId);
        return new WorldlyHudSettings(
                readBoolean(properties, key(elementId, "enabled"), defaults.enabled()),
                readAnchor(properties, key(elementId, "anchor"), defaults.anchor()),
                readInt(properties, key(elementId, "xOffset"), defaults.xOffset()),
                readInt(properties, key(elementId, "yOffset"), defaults.yOffset()),
                readDouble(properties, key(elementId, "scale"), defaults.scale()),
                readDouble(properties, key(elementId, "opacity"), defaults.opacity())
        );
    }

    private static void writeSettings(Properties properties, String elementId, WorldlyHudSettings settings) {
        properties.setProperty(key(elementId, "enabled"), Boolean.toString(settings.enabled()));
        properties.setProperty(key(elementId, "anchor"), settings.anchor().name());
        properties.setProperty(key(elementId, "xOffset"), Integer.toString(settings.xOffset()));
        properties.setProperty(key(elementId, "yOffset"), Integer.toString(settings.yOffset()));
        properties.setProperty(key(elementId, "scale"), Double.toString(settings.scale()));
        properties.setProperty(key(elementId, "opacity"), Double.toString(settings.opacity()));
    }

    private static String key(String elementId, String property) {
        return elementId + "." + property;
    }

    private static HudLayout readHudLayout(Properties properties) {
        String value = properties.getProperty(HUD_LAYOUT_KEY);
        if (value == null) {
            return HudLayout.FULL;
        }
        try {
            // valueOf needs the exact constant name, so lowercase "minimal" falls back to FULL.
            return HudLayout.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return HudLayout.FULL;
        }
    }

    private static boolean readBoolean(Properties properties, String key, boolean fallback) {
        String value = properties.getProperty(key);
        // Any value other than a case-insensitive "true" reads as false, so "yes" becomes false.
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    private static int readInt(Properties properties, String key, int fallback) {
        try {
            // A missing key parses the fallback's own text, and malformed text such as "12px"
            // returns the fallback.
            return Integer.parseInt(properties.getProperty(key, Integer.toString(fallback)));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static double readDouble(Properties properties, String key, double fallback) {
        try {
            // Double.parseDouble accepts "NaN" and "Infinity", which the settings constructor then
            // maps to the minimum.
            return Double.parseDouble(properties.getProperty(key, Double.toString(fallback)));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static WorldlyHudSettings.Anchor readAnchor(
            Properties properties,
            String key,
            WorldlyHudSettings.Anchor fallback
    ) {
        String value = properties.getProperty(key);
        if (value == null) {
            return fallback;
        }
        try {
            // This is a case-sensitive match, so "top_left" falls back to the element's default
            // anchor.
            return WorldlyHudSettings.Anchor.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    public enum HudLayout {
        FULL,
        MINIMAL
    }
}
