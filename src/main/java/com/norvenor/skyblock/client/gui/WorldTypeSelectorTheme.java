/*
 * Keeps one process-wide HSV accent color for the world type selector and derives palettes from
 * it: a `Theme` of five ARGB colors for panels and buttons, and a `HudChrome.Theme`. All state is
 * static; each getter and `hudTheme` first call `loadIfNeeded`, so
 * config/worldly/world_type_theme.txt in the game directory is read once, on first use. Setting a
 * color wraps the hue into [0, 1), clamps saturation and brightness to [0, 1], rebuilds `current`,
 * then writes the file when customized or deletes it when not. I/O errors are ignored, leaving the
 * values in memory as they were.
 */
package com.norvenor.skyblock.client.gui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;

public final class WorldTypeSelectorTheme {
    private static double hue = 0.32;
    private static double saturation = 0.38;
    private static double brightness = 0.58;
    /**
     * Built from the defaults during class initialization, so a palette exists even when no saved
     * file is ever loaded.
     */
    private static Theme current = createTheme(hue, saturation, brightness);
    private static boolean customized;
    /**
     * Set before the file is read, so a missing or unreadable file is not tried again on later
     * calls.
     */
    private static boolean loaded;

    private WorldTypeSelectorTheme() {
    }

    public static Theme current() {
        loadIfNeeded();
        return current;
    }

    static boolean customized() {
        loadIfNeeded();
        return customized;
    }

    public static double hue() {
        loadIfNeeded();
        return hue;
    }

    public static double saturation() {
        loadIfNeeded();
        return saturation;
    }

    public static double brightness() {
        loadIfNeeded();
        return brightness;
    }

    public static void setColor(double nextHue, double nextSaturation, double nextBrightness) {
        setColor(nextHue, nextSaturation, nextBrightness, true);
    }

    /**
     * Unlike `setColor`, the caller chooses the customized flag; passing false deletes the saved
     * file instead of writing it.
     */
    static void restoreColor(double nextHue, double nextSaturation, double nextBrightness, boolean nextCustomized) {
        setColor(nextHue, nextSaturation, nextBrightness, nextCustomized);
    }

    private static void setColor(double nextHue, double nextSaturation, double nextBrightness, boolean nextCustomized) {
        hue = wrap(nextHue);
        saturation = clamp(nextSaturation);
        brightness = clamp(nextBrightness);
        customized = nextCustomized;
        current = createTheme(hue, saturation, brightness);
        if (customized) {
            save();
        } else {
            deleteSavedTheme();
        }
    }

    static HudChrome.Theme hudTheme() {
        loadIfNeeded();
        // Recomputed on every call rather than cached. Each color ORs a fixed alpha byte onto the
        // blended RGB.
        int accent = hsvToRgb(hue, saturation, brightness);
        int accentDark = hsvToRgb(hue, saturation * 0.86, brightness * 0.44);
        int accentGlow = hsvToRgb(hue, saturation * 0.72, Math.min(1.0, brightness * 1.18));
        return HudChrome.Theme.of(
                0xdd000000 | mix(0x00d9_f0b1, accent, 0.78),
                0xdd000000 | mix(0x0055_d6ff, accentGlow, 0.72),
                0xc0000000 | mix(0x0005_100a, accentDark, 0.42),
                0xc0000000 | mix(0x0006_1620, accentDark, 0.52),
                0x88000000 | mix(0x008a_f0b1, accentGlow, 0.72),
                0x33000000 | mix(0x0055_d6ff, accent, 0.72));
    }

    public static int colorFor(double hue, double saturation, double brightness) {
        // Builds an opaque color without changing the stored theme.
        return 0xff000000 | hsvToRgb(wrap(hue), clamp(saturation), clamp(brightness));
    }

    private static Theme createTheme(double hue, double saturation, double brightness) {
        int accent = hsvToRgb(hue, saturation, brightness);
        int accentDark = hsvToRgb(hue, saturation * 0.78, brightness * 0.52);
        int accentSoft = hsvToRgb(hue, saturation * 0.56, Math.min(1.0, brightness * 1.12));
        // Each color starts from a fixed dark base and moves toward an accent variant by the given
        // fraction before getting its alpha; for example, `border` covers 56% of the distance from
        // its base to `accent`.
        int outer = 0xee000000 | mix(0x0010_1214, accentDark, 0.16);
        int panel = 0xdd000000 | mix(0x0020_2428, accentDark, 0.24);
        int border = 0xff000000 | mix(0x005f_6862, accent, 0.56);
        int button = 0xff000000 | mix(0x004a_584b, accentDark, 0.62);
        int buttonHover = 0xff000000 | mix(0x006f_7f68, accentSoft, 0.68);
        return new Theme(outer, panel, border, button, buttonHover);
    }

    private static void loadIfNeeded() {
        if (loaded) {
            return;
        }
        loaded = true;
        Path path = themePath();
        if (!Files.exists(path)) {
            return;
        }
        try {
            List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
            OptionalDouble loadedHue = value(lines, "hue");
            OptionalDouble loadedSaturation = value(lines, "saturation");
            OptionalDouble loadedBrightness = value(lines, "brightness");
            // All three keys must parse. A file missing any of them is ignored, so the defaults
            // stay in place and `customized` stays false.
            if (loadedHue.isPresent() && loadedSaturation.isPresent() && loadedBrightness.isPresent()) {
                hue = wrap(loadedHue.getAsDouble());
                saturation = clamp(loadedSaturation.getAsDouble());
                brightness = clamp(loadedBrightness.getAsDouble());
                customized = true;
                current = createTheme(hue, saturation, brightness);
            }
        } catch (IOException | NumberFormatException ignored) {
            current = createTheme(hue, saturation, brightness);
        }
    }

    private static OptionalDouble value(List<String> lines, String key) {
        String prefix = key + "=";
        // Takes the first trimmed line that starts with "key=", such as "hue=0.5". Only that line
        // is parsed, and an unparsable value throws `NumberFormatException` to the caller.
        return lines.stream()
                .map(String::trim)
                .filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length()))
                .mapToDouble(Double::parseDouble)
                .findFirst();
    }

    private static void save() {
        Path path = themePath();
        try {
            Files.createDirectories(path.getParent());
            // Writes one key=value line per component, the format `value` reads back.
            Files.write(path, List.of(
                    "hue=" + hue,
                    "saturation=" + saturation,
                    "brightness=" + brightness
            ), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    private static void deleteSavedTheme() {
        try {
            Files.deleteIfExists(themePath());
        } catch (IOException ignored) {
        }
    }

    private static Path themePath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("worldly")
                .resolve("world_type_theme.txt");
    }

    private static double wrap(double value) {
        // Java's `%` keeps the sign, so -0.25 becomes 0.75 after adding 1, and 1.0 wraps to 0.0.
        double wrapped = value % 1.0;
        return wrapped < 0.0 ? wrapped + 1.0 : wrapped;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private static int hsvToRgb(double hue, double saturation, double value) {
        // Standard six-sector HSV to RGB conversion. For the defaults (0.32, 0.38, 0.58): h =
        // 1.92, sector 1, f = 0.92, p ≈ 0.360, q ≈ 0.377, giving rgb(q, value, p) ≈ (96, 148, 92).
        double h = wrap(hue) * 6.0;
        int sector = (int) Math.floor(h);
        double f = h - sector;
        double p = value * (1.0 - saturation);
        double q = value * (1.0 - f * saturation);
        double t = value * (1.0 - (1.0 - f) * saturation);
        return switch (Math.floorMod(sector, 6)) {
            case 0 -> rgb(value, t, p);
            case 1 -> rgb(q, value, p);
            case 2 -> rgb(p, value, t);
            case 3 -> rgb(p, q, value);
            case 4 -> rgb(t, p, value);
            default -> rgb(value, p, q);
        };
    }

    private static int rgb(double red, double green, double blue) {
        // Each channel is clamped, scaled to 0..255 and rounded, then packed as 0xRRGGBB with no
        // alpha.
        int r = (int) Math.round(clamp(red) * 255.0);
        int g = (int) Math.round(clamp(green) * 255.0);
        int b = (int) Math.round(clamp(blue) * 255.0);
        return (r << 16) | (g << 8) | b;
    }

    private static int mix(int base, int accent, double amount) {
        int r = channel(base, accent, amount, 16);
        int g = channel(base, accent, amount, 8);
        int b = channel(base, accent, amount, 0);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Linear blend of one 8-bit channel: amount 0 gives the base and 1 gives the accent. Blending
     * 95 toward 200 at 0.56 gives 95 + 105 × 0.56 = 153.8, which rounds to 154.
     */
    private static int channel(int start, int end, double amount, int shift) {
        int from = (start >> shift) & 0xff;
        int to = (end >> shift) & 0xff;
        return (int) Math.round(from + (to - from) * amount);
    }

    public record Theme(int outer, int panel, int border, int button, int buttonHover) {
    }
}
