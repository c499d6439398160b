/*
 * Builds a compact biome picker into a host screen: addWidgets lays out a title with the selected
 * count, a search box, and up to six biome rows grouped under namespace headers, each row with a
 * toggle button and weight minus/plus buttons. Query, selection and a search-focus flag live in
 * this object, so they survive the host throwing away and re-adding widgets. Every edit stores the
 * new state first and then runs onRefreshRequested so the host can call addWidgets again.
 * Selection changes are also reported through onSelectionChanged.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.biome.BiomeCatalog;
import com.norvenor.skyblock.biome.BiomeSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public final class BiomeBrowserWidget {
    /**
     * Rows advance by 24 or 18 pixels, so each 20-pixel widget leaves a small gap below it.
     */
    private static final int ROW_HEIGHT = 20;
    /**
     * The cap counts biome rows across all namespace groups together, not per group.
     */
    private static final int VISIBLE_BIOME_LIMIT = 6;

    private final BiomeCatalog catalog;
    private final Consumer<BiomeSelection> onSelectionChanged;
    private final Runnable onRefreshRequested;
    /**
     * Replaced by update whenever a row button returns a new selection; addWidgets reads it for
     * the title count and for each row's state.
     */
    private BiomeSelection selection;
    private String query = "";
    /**
     * Read only inside addWidgets, so a change through setPoolLabelKey shows up on the next
     * rebuild.
     */
    private String poolLabelKey = "screen.skyblock.biomes.pool.shared";
    /**
     * Set by the search responder and cleared by the next addWidgets, so only the rebuild caused
     * by typing focuses the new search box.
     */
    private boolean refocusSearch;

    public BiomeBrowserWidget(BiomeCatalog catalog, BiomeSelection selection, Consumer<BiomeSelection> onSelectionChanged, Runnable onRefreshRequested) {
        this.catalog = catalog;
        this.selection = selection;
        this.onSelectionChanged = onSelectionChanged;
        this.onRefreshRequested = onRefreshRequested;
    }

    /**
     * Vertical layout from y: title at y, search box at y + 24, list from y + 52, with each
     * namespace header taking 18 pixels and each biome row 24.
     */
    public void addWidgets(Consumer<AbstractWidget> addWidget, Font font, int x, int y, int width) {
        addWidget.accept(new StringWidget(x, y, width, ROW_HEIGHT, Component.translatable("screen.skyblock.biomes.title_with_pool", Component.translatable(poolLabelKey), selection.selectedCount()), font));
        EditBox searchBox = new EditBox(font, x, y + 24, width, ROW_HEIGHT, Component.translatable("screen.skyblock.biomes.search"));
        searchBox.setValue(query);
        searchBox.setHint(Component.translatable("screen.skyblock.biomes.search_hint"));
        searchBox.setFocused(refocusSearch);
        // Clearing right after use stops later rebuilds, such as those from button presses, from
        // taking focus back to the search box.
        refocusSearch = false;
        // Each keystroke stores the query and asks for a rebuild, so the list filters live while
        // typing.
        searchBox.setResponder(value -> {
            query = value;
            refocusSearch = true;
            onRefreshRequested.run();
        });
        addWidget.accept(searchBox);

        int rowY = y + 52;
        int shown = 0;
        // With groups of 4 and 5 matching entries, the first group shows all 4 rows and the second
        // its header plus 2 rows, reaching the limit of 6.
        for (Map.Entry<String, List<BiomeCatalog.Entry>> grouped : catalog.groupedByNamespace(query).entrySet()) {
            addWidget.accept(new StringWidget(x, rowY, width, ROW_HEIGHT, Component.translatable("screen.skyblock.biomes.namespace", grouped.getKey()), font));
            rowY += 18;
            for (BiomeCatalog.Entry entry : grouped.getValue()) {
                if (shown >= VISIBLE_BIOME_LIMIT) {
                    break;
                }
                addBiomeRow(addWidget, x, rowY, width, entry);
                rowY += 24;
                shown++;
            }

            // Stops the outer loop as well, so no header is added for a group that would have no
            // rows under it.
            if (shown >= VISIBLE_BIOME_LIMIT) {
                break;
            }
        }
        // Only reached when no biome row was added, so the empty message sits where the first row
        // would be.
        if (shown == 0) {
            addWidget.accept(new StringWidget(x, rowY, width, ROW_HEIGHT, Component.translatable("screen.skyblock.biomes.empty"), font));
        }
    }

    private void addBiomeRow(Consumer<AbstractWidget> addWidget, int x, int y, int width, BiomeCatalog.Entry entry) {
        // For width 300 the label is 228 wide, minus starts at x + 232 and plus at x + 260, ending
        // at x + 284. The 120 floor keeps the label usable on narrow widths even if the buttons
        // then run past width.
        int labelWidth = Math.max(120, width - 72);
        boolean selected = selection.contains(entry.id());
        Component label = Component.translatable(
                selected ? "screen.skyblock.biomes.selected" : "screen.skyblock.biomes.unselected",
                entry.displayName()
        );
        addWidget.accept(Button.builder(label, button -> update(selection.toggle(entry.id())))
                .bounds(x, y, labelWidth, ROW_HEIGHT)
                .build());
        Button minus = Button.builder(Component.literal("-"), button -> update(selection.changeWeight(entry.id(), -1)))
                .bounds(x + labelWidth + 4, y, 24, ROW_HEIGHT)
                .build();
        // Weight buttons stay disabled until the biome is selected.
        minus.active = selected;
        addWidget.accept(minus);
        Button plus = Button.builder(Component.literal("+"), button -> update(selection.changeWeight(entry.id(), 1)))
                .bounds(x + labelWidth + 32, y, 24, ROW_HEIGHT)
                .build();
        plus.active = selected;
        addWidget.accept(plus);
    }

    /**
     * The field is stored before the refresh runs, so the rebuilt rows read the updated selection.
     */
    private void update(BiomeSelection updatedSelection) {
        selection = updatedSelection;
        onSelectionChanged.accept(updatedSelection);
        onRefreshRequested.run();
    }

    /**
     * Each weighted biome becomes the id followed by " x" and its weight, so weight 3 gives "<id>
     * x3"; the order follows weightedBiomes.
     */
    public List<String> selectedBiomeIds() {
        List<String> ids = new ArrayList<>();
        selection.weightedBiomes().forEach((id, weight) -> ids.add(id + " x" + weight));
        return ids;
    }

    public void setPoolLabelKey(String poolLabelKey) {
        this.poolLabelKey = poolLabelKey;
    }
}
