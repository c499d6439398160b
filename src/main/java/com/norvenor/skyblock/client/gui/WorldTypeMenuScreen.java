/*
 * Shows the create-world screen's world types one per page in a book-style panel, where the user
 * can page through them, mark favorites, select one, or open an editor for it. Each `init`
 * rebuilds the entry list from the parent's normal and alternate preset lists, adds registered
 * preset keys from `WorldgenTemplatePresets`, and sorts favorites first. `pageIndex` is the only
 * state kept across rebuilds; paging, scrolling and favorite toggles change it and then call
 * `rebuildWidgets`. Selecting writes the type into the parent's `WorldCreationUiState` and saves
 * or clears the active template in `TemplateSelectionStore` before returning to the parent or
 * opening an editor.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class WorldTypeMenuScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    private static final int PAGE_MARGIN = 24;

    private final CreateWorldScreen parent;
    /**
     * -1 means no page has been chosen yet, so the first `init` opens on the currently selected
     * world type instead of page 0.
     */
    private int pageIndex = -1;

    public WorldTypeMenuScreen(CreateWorldScreen parent) {
        super(Component.translatable("screen.skyblock.world_type_menu"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        List<WorldCreationUiState.WorldTypeEntry> entries = entries();
        // With no entries there is no page to show and `entries.get` below would fail, so the
        // screen hands control straight back to the parent.
        if (entries.isEmpty()) {
            ClientCompat.setScreen(minecraft, parent);
            return;
        }
        if (pageIndex < 0) {
            pageIndex = selectedEntryIndex(entries);
        }
        // Clamped on every rebuild because the list is recomputed each time and can differ in
        // length from when `pageIndex` was set.
        pageIndex = Math.max(0, Math.min(pageIndex, entries.size() - 1));

        // The width is held between 300 and 520 and the height between 190 and 250: a 854x480
        // screen gives 806 → 520 wide and 408 → 250 tall, while a 320 px wide screen still gets
        // 300, which is wider than the screen minus its margins.
        int bookWidth = Math.min(520, Math.max(300, width - PAGE_MARGIN * 2));
        int bookHeight = Math.min(250, Math.max(ROW_HEIGHT * 9 + 10, height - PAGE_MARGIN * 3));
        int x = (width - bookWidth) / 2;
        // The book is centered, lifted 8 px, and never placed above y = 14.
        int y = Math.max(14, (height - bookHeight) / 2 - 8);
        // `page` is the left text edge, 20 px inside the book, and `textWidth` leaves the same 20
        // px on the right.
        int page = x + 20;
        int textWidth = bookWidth - 40;
        WorldCreationUiState.WorldTypeEntry entry = entries.get(pageIndex);
        Optional<WorldTemplate> template = templateFor(entry);

        // Added as renderable only, so it draws beneath the widgets added after it and never
        // receives input.
        addRenderableOnly(new BookPage(x, y, bookWidth, bookHeight));

        // The page counter is 1-based: `pageIndex` 0 of 5 entries reads as page 1 of 5.
        addRenderableWidget(new StringWidget(page, y + 16, textWidth - 54, 20,
                Component.translatable("screen.skyblock.world_type_book.page", pageIndex + 1, entries.size()),
                font));

        Button favorite = Button.builder(favoriteLabel(entry), button -> toggleFavorite(entry))
                .bounds(page + textWidth - 46, y + 16, 46, 20)
                .build();
        // Favorites are stored by preset resource key, so an entry whose holder has no key cannot
        // be favorited and its button is disabled.
        favorite.active = presetKey(entry).isPresent();
        addRenderableWidget(favorite);

        // Only the manual_chunk_unlock template gets the 22 px "i" button, and the preset name
        // narrows by 28 px to leave room for it.
        boolean showInspiration = template.map(WorldTemplate::id).filter("manual_chunk_unlock"::equals).isPresent();
        addRenderableWidget(new StringWidget(page, y + 42, textWidth - (showInspiration ? 28 : 0), 20, entry.describePreset(), font));
        if (showInspiration) {
            addRenderableWidget(Button.builder(Component.literal("i"), button -> ClientCompat.setScreen(minecraft, new InspirationScreen(this)))
                    .bounds(page + textWidth - 22, y + 42, 22, 20)
                    .build());
        }

        // Types with no matching template, such as vanilla presets, get a single shared
        // description.
        Component description = template.map(this::templateDescription)
                .orElseGet(() -> Component.translatable("screen.skyblock.world_type_book.vanilla_description"));
        addRenderableWidget(new MultiLineTextWidget(page, y + 70, description, font)
                .setMaxWidth(textWidth)
                .setMaxRows(4));

        // At most three setting lines of 16 px each, placed so they end at or above the button row.
        int settingsY = Math.min(y + 128, y + bookHeight - ROW_HEIGHT - 12 - 3 * 16);
        // In a 250 px book the lower bound is y + 170, so `settingsY` stays at y + 128, while a
        // 190 px book pulls it up to y + 110. The loop shows only the first three settings of a
        // template.
        if (template.isPresent()) {
            WorldTemplate worldTemplate = template.get();
            int row = 0;
            for (WorldTemplate.TemplateSetting setting : worldTemplate.settings()) {
                if (row >= 3) {
                    break;
                }
                addRenderableWidget(new StringWidget(page, settingsY + row * 16, textWidth, 16,
                        Component.translatable("screen.skyblock.setting.line",
                                Component.translatable(setting.labelKey()),
                                Component.translatable(setting.valueKey())), font));
                row++;
            }
        }

        // The bottom row is 12 px above the book's lower edge.
        int buttonY = y + bookHeight - ROW_HEIGHT - 12;
        // The page arrows sit in the top row, left of the favorite button, clear of the bottom row.
        addRenderableWidget(Button.builder(Component.literal("<"), button -> changePage(-1))
                .bounds(page + textWidth - 110, y + 16, 28, ROW_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> changePage(1))
                .bounds(page + textWidth - 78, y + 16, 28, ROW_HEIGHT)
                .build());
        // The label reads as already selected when this entry's preset key matches the parent's
        // current world type.
        addRenderableWidget(Button.builder(selectLabel(entry), button -> selectAndClose(entry))
                .bounds(page, buttonY, 92, ROW_HEIGHT)
                .build());
        Button customize = Button.builder(Component.translatable("screen.skyblock.world_type_book.customize"), button -> customize(entry))
                .bounds(page + 100, buttonY, 92, ROW_HEIGHT)
                .build();
        // Disabled unless the entry maps to a customizable template or is the vanilla flat preset;
        // these are the two cases `customize` can open an editor for.
        customize.active = canCustomize(entry);
        addRenderableWidget(customize);
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> ClientCompat.setScreen(minecraft, parent))
                .bounds(page + textWidth - 72, buttonY, 72, ROW_HEIGHT)
                .build());
    }

    @Override
    public void onClose() {
        // Closing this screen, for example with Escape, returns to the create-world screen.
        ClientCompat.setScreen(minecraft, parent);
    }

    /**
     * Scrolling up goes to the previous page and scrolling down to the next; a zero vertical
     * scroll is passed to the superclass.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY > 0.0) {
            changePage(-1);
            return true;
        }
        if (scrollY < 0.0) {
            changePage(1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void changePage(int direction) {
        List<WorldCreationUiState.WorldTypeEntry> entries = entries();
        if (entries.isEmpty()) {
            return;
        }
        // `floorMod` wraps in both directions: page 0 with direction -1 and 5 entries becomes page
        // 4. `rebuildWidgets` reruns `init`, which reads the entries again.
        pageIndex = Math.floorMod(pageIndex + direction, entries.size());
        rebuildWidgets();
    }

    private void selectAndClose(WorldCreationUiState.WorldTypeEntry entry) {
        select(entry);
        ClientCompat.setScreen(minecraft, parent);
    }

    private void customize(WorldCreationUiState.WorldTypeEntry entry) {
        select(entry);
        // The entry is selected first so each editor starts from it. If the entry has a
        // customizable template, the template builder opens; otherwise the parent's preset editor
        // opens, if there is one. With neither, the selection still applies and this screen stays
        // open.
        customizableTemplateFor(entry).ifPresentOrElse(
                template -> ClientCompat.setScreen(minecraft, new TemplateBuilderScreen(this, template)),
                () -> {
                    PresetEditor editor = parent.getUiState().getPresetEditor();
                    if (editor != null) {
                        ClientCompat.setScreen(minecraft, editor.createEditScreen(parent, parent.getUiState().getSettings()));
                    }
                });
    }

    private void select(WorldCreationUiState.WorldTypeEntry entry) {
        parent.getUiState().setWorldType(entry);
        // A template type is saved and marked active. Any other type clears the active template so
        // an earlier choice does not carry over.
        templateFor(entry).ifPresentOrElse(template -> {
            TemplateSelectionStore.save(template);
            TemplateSelectionStore.activate(template.id());
        }, TemplateSelectionStore::clearActive);
    }

    private Component selectLabel(WorldCreationUiState.WorldTypeEntry entry) {
        return isSelected(entry)
                ? Component.translatable("screen.skyblock.world_type_book.selected")
                : Component.translatable("screen.skyblock.world_type_book.select");
    }

    private Component favoriteLabel(WorldCreationUiState.WorldTypeEntry entry) {
        return presetKey(entry)
                .filter(WorldTypeFavoritesStore::isFavorite)
                .<Component>map(ignored -> Component.literal("* Fav"))
                .orElseGet(() -> Component.literal("+ Fav"));
    }

    /**
     * Toggling a favorite can move the entry, because favorites sort first, so its new index is
     * looked up so the same page stays in view after the rebuild.
     */
    private void toggleFavorite(WorldCreationUiState.WorldTypeEntry entry) {
        presetKey(entry).ifPresent(WorldTypeFavoritesStore::toggle);
        List<WorldCreationUiState.WorldTypeEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            if (samePreset(entries.get(i), entry)) {
                pageIndex = i;
                break;
            }
        }
        rebuildWidgets();
    }

    /**
     * Static so the sort comparator in `entries` can use it; a keyless entry counts as not a
     * favorite.
     */
    private static boolean isFavorite(WorldCreationUiState.WorldTypeEntry entry) {
        return presetKey(entry).map(WorldTypeFavoritesStore::isFavorite).orElse(false);
    }

    private Component templateDescription(WorldTemplate template) {
        // Each known template id maps to its own description key, and any other id falls back to a
        // generic template description.
        return switch (template.id()) {
            case "skyblock" -> Component.translatable("screen.skyblock.world_type_book.skyblock");
            case "oneblock" -> Component.translatable("screen.skyblock.world_type_book.oneblock");
            case "oneblock_randomizer" -> Component.translatable("screen.skyblock.world_type_book.oneblock_randomizer");
            case "bonus_chest" -> Component.translatable("screen.skyblock.world_type_book.bonus_chest");
            case "chunk_biomes" -> Component.translatable("screen.skyblock.world_type_book.chunk_biomes");
            case "chunklock" -> Component.translatable("screen.skyblock.world_type_book.chunklock");
            case "manual_chunk_unlock" -> Component.translatable("screen.skyblock.world_type_book.manual_chunk_unlock");
            case "border_challenge" -> Component.translatable("screen.skyblock.world_type_book.border_challenge");
            case "cant_touch_color" -> Component.translatable("screen.skyblock.world_type_book.cant_touch_color");
            case "simon_says" -> Component.translatable("screen.skyblock.world_type_book.simon_says");
            case "random_drops" -> Component.translatable("screen.skyblock.world_type_book.random_drops");
            case "damage_chunk_delete" -> Component.translatable("screen.skyblock.world_type_book.damage_chunk_delete");
            case "chunk_one_block" -> Component.translatable("screen.skyblock.world_type_book.chunk_one_block");
            case "floor_is_lava" -> Component.translatable("screen.skyblock.world_type_book.floor_is_lava");
            case "flood" -> Component.translatable("screen.skyblock.world_type_book.flood");
            case "no_crafting" -> Component.translatable("screen.skyblock.world_type_book.no_crafting");
            case "biome_locked" -> Component.translatable("screen.skyblock.world_type_book.biome_locked");
            case "gravity_chunks" -> Component.translatable("screen.skyblock.world_type_book.gravity_chunks");
            case "disaster" -> Component.translatable("screen.skyblock.world_type_book.disaster");
            case "shrinking_world" -> Component.translatable("screen.skyblock.world_type_book.shrinking_world");
            case "speedrun_to_object" -> Component.translatable("screen.skyblock.world_type_book.speedrun_to_object");
            case "manhunt" -> Component.translatable("screen.skyblock.world_type_book.manhunt");
            case "mix_and_match" -> Component.translatable("screen.skyblock.world_type_book.mix_and_match");
            case "mountaineering" -> Component.translatable("screen.skyblock.world_type_book.mountaineering");
            case "eerie_backrooms" -> Component.translatable("screen.skyblock.world_type_book.eerie_backrooms");
            case "fish_in_border" -> Component.translatable("screen.skyblock.world_type_book.fish_in_border");
            case "plots" -> Component.translatable("screen.skyblock.world_type_book.plots");
            default -> Component.translatable("screen.skyblock.world_type_book.template_description");
        };
    }

    /**
     * Matched by preset key; returns 0 when nothing is selected or the selected type is not in the
     * list.
     */
    private int selectedEntryIndex(List<WorldCreationUiState.WorldTypeEntry> entries) {
        WorldCreationUiState.WorldTypeEntry selected = parent.getUiState().getWorldType();
        if (selected == null) {
            return 0;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (samePreset(entries.get(i), selected)) {
                return i;
            }
        }
        return 0;
    }

    private boolean isSelected(WorldCreationUiState.WorldTypeEntry entry) {
        WorldCreationUiState.WorldTypeEntry selected = parent.getUiState().getWorldType();
        return selected != null && samePreset(entry, selected);
    }

    private boolean canCustomize(WorldCreationUiState.WorldTypeEntry entry) {
        return customizableTemplateFor(entry).isPresent() || isVanillaFlat(entry);
    }

    private static boolean samePreset(WorldCreationUiState.WorldTypeEntry first, WorldCreationUiState.WorldTypeEntry second) {
        // Compares `Optional` keys, so two entries with no key count as the same preset.
        return first.preset().unwrapKey().equals(second.preset().unwrapKey());
    }

    private static Optional<WorldTemplate> templateFor(WorldCreationUiState.WorldTypeEntry entry) {
        return presetKey(entry).flatMap(WorldgenTemplatePresets::templateFor);
    }

    private static Optional<WorldTemplate> customizableTemplateFor(WorldCreationUiState.WorldTypeEntry entry) {
        return presetKey(entry).flatMap(WorldgenTemplatePresets::customizableTemplateFor);
    }

    private static Optional<ResourceKey<WorldPreset>> presetKey(WorldCreationUiState.WorldTypeEntry entry) {
        return entry.preset().unwrapKey();
    }

    /**
     * True only for the `minecraft:flat` preset key.
     */
    private static boolean isVanillaFlat(WorldCreationUiState.WorldTypeEntry entry) {
        return presetKey(entry)
                .map(ResourceKey::identifier)
                .filter(identifier -> "minecraft".equals(identifier.getNamespace()))
                .filter(identifier -> "flat".equals(identifier.getPath()))
                .isPresent();
    }

    private List<WorldCreationUiState.WorldTypeEntry> entries() {
        // Alternate presets are added only when the list does not already contain an equal entry,
        // so a preset present in both lists appears once.
        List<WorldCreationUiState.WorldTypeEntry> entries = new ArrayList<>(parent.getUiState().getNormalPresetList());
        for (WorldCreationUiState.WorldTypeEntry entry : parent.getUiState().getAltPresetList()) {
            if (!entries.contains(entry)) {
                entries.add(entry);
            }
        }
        appendMissingWorldlyEntries(entries);
        // `List.sort` is stable, so favorites move to the front while each group keeps its
        // original order.
        entries.sort((first, second) -> Boolean.compare(isFavorite(second), isFavorite(first)));
        return entries;
    }

    private void appendMissingWorldlyEntries(List<WorldCreationUiState.WorldTypeEntry> entries) {
        // `lookupOrThrow` throws if the settings have no world preset registry. Template preset
        // keys already present in the list are skipped, and keys missing from the registry are
        // silently left out.
        Registry<WorldPreset> registry = parent.getUiState().getSettings().worldgenLoadContext().lookupOrThrow(Registries.WORLD_PRESET);
        for (ResourceKey<WorldPreset> key : WorldgenTemplatePresets.presetKeys()) {
            if (entries.stream().anyMatch(entry -> presetKey(entry).filter(key::equals).isPresent())) {
                continue;
            }
            registry.get(key).ifPresent(holder -> entries.add(new WorldCreationUiState.WorldTypeEntry(holder)));
        }
    }

    /**
     * Draws the book background behind the page widgets and narrates the screen title.
     */
    private final class BookPage extends AbstractWidget {
        private BookPage(int x, int y, int width, int height) {
            super(x, y, width, height, WorldTypeMenuScreen.this.title);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // A parchment fill, a 2 px spine down the center inset 8 px from the top and bottom,
            // then an outer border and an inner border 4 px inside it.
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xffe8d7a8);
            graphics.fill(getX() + width / 2 - 1, getY() + 8, getX() + width / 2 + 1, getY() + height - 8, 0x55907045);
            graphics.outline(getX(), getY(), width, height, 0xff5a3a1f);
            graphics.outline(getX() + 4, getY() + 4, width - 8, height - 8, 0x886e4d2c);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Returns false so the background never consumes a click.
            return false;
        }
    }
}
