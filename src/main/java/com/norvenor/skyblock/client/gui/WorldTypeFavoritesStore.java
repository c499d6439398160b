/*
 * Holds favorite world presets as identifier strings in a static set shared by every caller. The
 * set is read lazily from config/worldly/favorite_world_types.txt in the game directory on the
 * first isFavorite or toggle call. Blank lines and lines starting with "#" are skipped on read.
 * Each toggle rewrites the whole file with the entries sorted and no comment lines.
 */
package com.norvenor.skyblock.client.gui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

final class WorldTypeFavoritesStore {
    private static final Set<String> FAVORITES = new HashSet<>();
    private static boolean loaded;
    private static boolean readFailed;

    private WorldTypeFavoritesStore() {
    }

    static boolean isFavorite(ResourceKey<WorldPreset> preset) {
        loadIfNeeded();
        return FAVORITES.contains(key(preset));
    }

    static boolean toggle(ResourceKey<WorldPreset> preset) {
        loadIfNeeded();
        String key = key(preset);
        boolean favorite;
        if (FAVORITES.contains(key)) {
            FAVORITES.remove(key);
            favorite = false;
        } else {
            FAVORITES.add(key);
            favorite = true;
        }
        save();
        // Returns the new state: true when the preset was just added.
        return favorite;
    }

    private static void loadIfNeeded() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is never retried during the session.
        loaded = true;

        Path path = favoritesPath();
        if (!Files.exists(path)) return;

        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String favorite = line.trim();
                if (!favorite.isEmpty() && !favorite.startsWith("#")) {
                    FAVORITES.add(favorite);
                }
            }
        } catch (IOException ignored) {
            // A read failure discards any entries already added from the file, and the file is
            // then left untouched by later saves.
            FAVORITES.clear();
            readFailed = true;
        }
    }

    private static void save() {
        if (readFailed) return;
        Path path = favoritesPath();
        try {
            Files.createDirectories(path.getParent());
            List<String> favorites = FAVORITES.stream().sorted().toList();
            // The file is replaced wholesale; write errors are swallowed, and the in-memory set
            // keeps the change.
            Files.write(path, favorites, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    private static Path favoritesPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("worldly")
                .resolve("favorite_world_types.txt");
    }

    private static String key(ResourceKey<WorldPreset> preset) {
        return preset.identifier().toString();
    }
}
