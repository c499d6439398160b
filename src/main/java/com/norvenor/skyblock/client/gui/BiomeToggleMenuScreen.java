/*
 * Shows a full-screen, scrollable list of toggle buttons for the biomes of a WorldTemplate, with a
 * title, subtitle, search box and Done button. Typing, wheel scrolling and toggling each change
 * query, scrollOffset or template and then call rebuildWidgets, which runs init again to lay
 * everything out from that state. A toggle sends the updated template through normalize before
 * storing it and reporting it through onChanged. Done and onClose both return to the parent screen
 * through ClientCompat.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.biome.BiomeCatalog;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BiomeToggleMenuScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    private static final int SIDE_MARGIN = 24;

    private final Screen parent;
    private final Consumer<WorldTemplate> onChanged;
    private final Function<WorldTemplate, WorldTemplate> normalize;
    private final BiomeCatalog catalog;
    private final Component subtitle;
    /**
     * Zero or a negative value means no cap on selections.
     */
    private final int maxSelections;
    private WorldTemplate template;
    private String query = "";
    /**
     * Index of the first visible entry, clamped in both init and mouseScrolled against the current
     * filtered list.
     */
    private int scrollOffset;
    /**
     * Set by the search responder and never cleared, so once typing has started every later
     * rebuild puts focus back on the search box.
     */
    private boolean focusSearch;

    public BiomeToggleMenuScreen(
            Screen parent,
            Component title,
            Component subtitle,
            WorldTemplate template,
            BiomeCatalog catalog,
            int maxSelections,
            Function<WorldTemplate, WorldTemplate> normalize,
            Consumer<WorldTemplate> onChanged
    ) {
        super(title);
        this.parent = parent;
        this.subtitle = subtitle;
        this.template = template;
        this.catalog = catalog;
        this.maxSelections = maxSelections;
        this.normalize = normalize;
        this.onChanged = onChanged;
    }

    @Override
    protected void init() {
        int contentWidth = Math.max(260, this.width - SIDE_MARGIN * 2);
        int left = SIDE_MARGIN;
        int y = 12;
        this.addRenderableWidget(new StringWidget(left, y, contentWidth, ROW_HEIGHT, this.title, this.font));
        this.addRenderableWidget(new MultiLineTextWidget(left, y + 22, this.subtitle, this.font).setMaxWidth(contentWidth).setMaxRows(2));

        EditBox searchBox = new EditBox(this.font, left, y + 58, contentWidth, ROW_HEIGHT, Component.translatable("screen.skyblock.biomes.search"));
        searchBox.setValue(query);
        searchBox.setHint(Component.translatable("screen.skyblock.biomes.search_hint"));
        // Keeps the search box from dropping focus when other widgets are clicked.
        searchBox.setCanLoseFocus(false);
        searchBox.setResponder(value -> {
            query = value;
            // A new query changes the list length, so scrolling restarts at the top.
            scrollOffset = 0;
            focusSearch = true;
            this.rebuildWidgets();
        });
        this.addRenderableWidget(searchBox);
        if (focusSearch) {
            this.setFocused(searchBox);
            searchBox.setFocused(true);
            this.setInitialFocus(searchBox);
        }

        List<BiomeCatalog.Entry> entries = filteredEntries();
        // About 136 pixels go to the header area and the Done button, and each row takes 24:
        // height 240 gives 4 rows, height 400 gives 11, and 4 is the minimum.
        int rowCapacity = Math.max(4, (this.height - 136) / 24);
        // With 20 entries and 11 rows the offset stays within 0 to 9; with fewer entries than rows
        // it is forced to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, entries.size() - rowCapacity)));
        int currentY = y + 88;
        for (int index = scrollOffset; index < entries.size() && index < scrollOffset + rowCapacity; index++) {
            BiomeCatalog.Entry entry = entries.get(index);
            boolean selected = template.biomeSelection().contains(entry.id());
            Button button = Button.builder(
                    Component.translatable(
                            selected ? "screen.skyblock.biomes.selected" : "screen.skyblock.biomes.unselected",
                            entry.displayName()
                    ),
                    b -> {
                        // The template is rebuilt with the toggled selection and then normalized,
                        // so the stored and reported template may differ from the plain toggle
                        // result.
                        template = normalize.apply(template.withBiomeSelection(template.biomeSelection().toggle(entry.id())));
                        onChanged.accept(template);
                        this.rebuildWidgets();
                    }
            ).bounds(left, currentY, contentWidth, ROW_HEIGHT).build();
            // With a cap of 3 and 3 biomes selected, unselected rows turn inactive while selected
            // rows stay active, so a biome can still be removed.
            button.active = selected || maxSelections <= 0 || template.biomeSelection().selectedCount() < maxSelections;
            this.addRenderableWidget(button);
            currentY += 24;
        }

        // The empty message appears only when the filtered list itself is empty, not when
        // scrolling shows no rows.
        if (entries.isEmpty()) {
            this.addRenderableWidget(new StringWidget(left, currentY, contentWidth, ROW_HEIGHT, Component.translatable("screen.skyblock.biomes.empty"), this.font));
        }

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> ClientCompat.setScreen(this.minecraft, this.parent))
                .bounds(left + (contentWidth / 2) - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
    }

    @Override
    public void onClose() {
        ClientCompat.setScreen(this.minecraft, this.parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int previousOffset = scrollOffset;
        // Uses the same capacity formula as init so both clamp to the same maximum offset.
        int rowCapacity = Math.max(4, (this.height - 136) / 24);
        int maxOffset = Math.max(0, filteredEntries().size() - rowCapacity);
        // Only the sign of scrollY counts, so each wheel event moves one row; scrolling up
        // (positive) lowers the offset. The event is consumed only when the offset actually
        // changed.
        scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) Math.signum(scrollY)));
        if (previousOffset != scrollOffset) {
            this.rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private List<BiomeCatalog.Entry> filteredEntries() {
        // Templates that support survival-island biome selection use the overworld list; others
        // flatten the namespace groups in the order the catalog returns them.
        if (template.supportsSurvivalIslandBiomeSelection()) {
            return catalog.overworldEntries(query);
        }
        return catalog.groupedByNamespace(query).entrySet().stream()
                .map(Map.Entry::getValue)
                .flatMap(Collection::stream)
                .toList();
    }
}
