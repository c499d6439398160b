/*
 * Turns a generated preview map into GUI widgets. These are a title with the map dimensions, a
 * text grid with one character per tile, and a warning line when compatibility signals are
 * present. Widgets are passed to a caller-supplied consumer, so the owning screen decides how they
 * are registered.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.compat.CompatibilitySignal;
import com.norvenor.skyblock.preview.PreviewMapGenerator;
import com.norvenor.skyblock.preview.PreviewTile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public final class PreviewMapWidget {
    private final PreviewMapGenerator.PreviewMap previewMap;
    private final List<CompatibilitySignal> signals;

    public PreviewMapWidget(PreviewMapGenerator.PreviewMap previewMap) {
        this(previewMap, List.of());
    }

    public PreviewMapWidget(PreviewMapGenerator.PreviewMap previewMap, List<CompatibilitySignal> signals) {
        this.previewMap = previewMap;
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list have
        // no effect. It also rejects null elements.
        this.signals = List.copyOf(signals);
    }

    public void addWidgets(Consumer<AbstractWidget> addWidget, Font font, int left, int top, int width) {
        addWidget.accept(new StringWidget(left, top, width, 20,
                Component.translatable("screen.skyblock.preview.title", this.previewMap.width(), this.previewMap.height()), font));
        // The grid is capped at 6 rows, so taller maps are truncated in the widget.
        addWidget.accept(new MultiLineTextWidget(left, top + 22, Component.literal(renderTextPreview()), font)
                .setMaxWidth(width)
                .setMaxRows(6));

        // The warning line shows the total number of signals alongside how many of them are
        // blocking.
        long blockingWarnings = this.signals.stream().filter(CompatibilitySignal::blocking).count();
        if (!this.signals.isEmpty()) {
            addWidget.accept(new StringWidget(left, top + 96, width, 20,
                    Component.translatable("screen.skyblock.preview.warning_overlay", this.signals.size(), blockingWarnings), font));
        }
    }

    private String renderTextPreview() {
        // Each distinct biome gets the next letter, capped at 'Z'
        Map<String, Character> legend = new LinkedHashMap<>();
        StringBuilder map = new StringBuilder();

        for (PreviewTile tile : this.previewMap.tiles()) {
            // Tiles are read in row order. A line break goes before the first tile of every row
            // except row 0.
            if (tile.x() == 0 && tile.z() > 0) {
                map.append('\n');
            }

            // Markers take precedence in this order: one-block 'O', then spawn 'S', then chunk
            // boundary '#'. Only unmarked tiles show a biome letter.
            if (tile.oneBlockMarker()) {
                map.append('O');
            } else if (tile.spawnMarker()) {
                map.append('S');
            } else if (tile.chunkBoundary()) {
                map.append('#');
            } else {
                String biome = tile.biomeId().toString();
                // The letter is computed from the legend size before insertion: the first biome
                // gets 'A', the second 'B', and every biome from the 26th onward shares 'Z'.
                legend.computeIfAbsent(biome, ignored -> (char) ('A' + Math.min(legend.size(), 25)));
                map.append(legend.get(biome));
            }
        }

        return map.toString();
    }
}
