/*
 * Shows every world preset available to a world creation screen as a paged grid of clickable
 * tiles, with a search box, filter chips and per-preset favorites. The entry list combines the
 * parent's normal presets, its alternate presets not already listed, and template presets found in
 * the worldgen registry, and is then filtered, sorted and sliced into the current page. Page,
 * query, filter and search focus live in fields, so each rebuildWidgets call recreates every
 * widget from that state. Picking a tile sets the parent's world type, saves and activates or
 * clears the template selection, and returns to the parent.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class WorldTypeJumpScreen extends Screen {
    private static final int TILE_WIDTH = 116;
    private static final int TILE_HEIGHT = 72;
    private static final int TILE_GAP = 6;
    private static final int MARGIN = 24;
    /**
     * Screenshot names that have a texture. screenshotKey returns empty for any name not in this
     * set, so the tile shows the fallback text instead of loading a texture. A new screenshot
     * appears only once its key is added here.
     */
    private static final Set<String> SCREENSHOT_KEYS = Set.of(
        "amplified", "bonus_chest", "border_challenge", "borderchallenge", "cant_touch_color",
        "chunk_biomes", "chunklock", "manual_chunk_unlock", "custom_biome_world", "damage_chunk_delete",
        "chunk_one_block", "debug", "default", "eerie_backrooms", "fish_in_border", "fishinborder",
        "floor_is_lava", "flood", "no_crafting", "biome_locked", "gravity_chunks", "disaster",
        "shrinking_world", "large_biomes", "manual_chunk", "mix_and_match", "mountaineering", "oneblock",
        "oneblock_randomizer", "plots", "random_drops", "single_biome_surface", "simon_says", "skyblock",
        "speedrun_to_object", "superflat", "time_control", "two_dimensional", "survival_island"
    );

    private final CreateWorldScreen parent;
    /**
     * Zero-based page index; init clamps it to the current page count and changePage wraps it.
     */
    private int page;
    private String query = "";
    private Filter filter = Filter.ALL;
    /**
     * Set once the user has typed, so each rebuild after a keystroke gives focus to the new search
     * box; rebuildWidgets throws the old one away.
     */
    private boolean focusSearch;

    public WorldTypeJumpScreen(CreateWorldScreen parent) {
        super(Component.translatable("screen.skyblock.world_type_jump.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        List<WorldCreationUiState.WorldTypeEntry> allEntries = allEntries();
        // With no presets at all there is nothing to show, so the screen hands back to the parent
        // at once without building any widgets.
        if (allEntries.isEmpty()) {
            ClientCompat.setScreen(minecraft, parent);
            return;
        }

        List<WorldCreationUiState.WorldTypeEntry> entries = filteredEntries(allEntries);
        // Worked example for an 854 by 480 screen: panelWidth is min(620, 806) = 620, columns is
        // (620 - 24 + 6) / 122 = 4, rows is (480 - 118 + 6) / 78 = 4, so one page holds 16 tiles.
        // Columns are capped at 5 and rows at 4.
        int panelWidth = Math.min(620, Math.max(300, width - MARGIN * 2));
        int columns = Math.max(1, Math.min(5, (panelWidth - MARGIN + TILE_GAP) / (TILE_WIDTH + TILE_GAP)));
        int rows = Math.max(1, Math.min(4, (height - 118 + TILE_GAP) / (TILE_HEIGHT + TILE_GAP)));
        int pageSize = Math.max(1, columns * rows);
        // Ceiling division, which still gives one page when the list is empty; 17 entries at 16
        // per page gives 2 pages.
        int pageCount = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // Clamping keeps the page valid after a filter or search shrinks the list, or after a
        // resize lowers the page size.
        page = Math.max(0, Math.min(page, pageCount - 1));

        int gridWidth = columns * TILE_WIDTH + (columns - 1) * TILE_GAP;
        // The panel height is 62 pixels of header space, the grid, and 34 pixels of footer; four
        // rows give 62 + 288 + 18 + 34 = 402.
        int panelHeight = 62 + rows * TILE_HEIGHT + (rows - 1) * TILE_GAP + 34;
        int left = (width - panelWidth) / 2;
        // The top edge never goes above 16, so a panel taller than the screen runs off the bottom
        // and not the top.
        int top = Math.max(16, (height - panelHeight) / 2);
        int gridLeft = left + (panelWidth - gridWidth) / 2;

        addRenderableOnly(new Panel(left, top, panelWidth, panelHeight));
        // The title narrows by 330 pixels to leave room for the toolbar, but stays at least 80
        // wide.
        addRenderableWidget(new StringWidget(left + 12, top + 12, Math.max(80, panelWidth - 330), 18, title, font));

        int toolbarRight = left + panelWidth - 12;
        int filterY = top + 10;
        int colorWidth = 58;
        int importWidth = 68;
        // The import and color buttons sit at the right edge of the toolbar. Each new screen is
        // given this screen, and the import screen also gets the parent, for navigating back.
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.world_type_jump.import_map"),
                button -> ClientCompat.setScreen(minecraft, new MapImportScreen(this, parent)))
            .bounds(toolbarRight - importWidth, filterY, importWidth, 18)
            .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.world_type_jump.color"),
                button -> ClientCompat.setScreen(minecraft, new WorldTypeThemeColorScreen(this)))
            .bounds(toolbarRight - importWidth - 4 - colorWidth, filterY, colorWidth, 18)
            .build());

        // The search box and filter chips end 4 pixels left of the color button. With the four
        // filters the chips take 36 + 42 + 54 + 54 + 3 gaps of 4 = 198 pixels. On a 620-wide panel
        // toolbarWidth is min(596, 298) = 298, which leaves a 96-pixel search box.
        int controlsRight = toolbarRight - importWidth - 4 - colorWidth - 4;
        int totalFilterWidth = 0;
        for (Filter option : Filter.values()) {
            totalFilterWidth += option.width();
        }
        totalFilterWidth += Math.max(0, Filter.values().length - 1) * 4;
        int toolbarWidth = Math.min(panelWidth - MARGIN, 100 + totalFilterWidth);
        int toolbarLeft = controlsRight - toolbarWidth;
        int searchWidth = toolbarWidth - totalFilterWidth - 4;
        EditBox search = new EditBox(font, toolbarLeft, filterY, searchWidth, 18,
            Component.translatable("screen.skyblock.world_type_jump.search"));
        // The value is restored before the responder is attached, so putting back the saved query
        // does not itself trigger another rebuild.
        search.setValue(query);
        search.setHint(Component.translatable("screen.skyblock.world_type_jump.search_hint"));
        search.setCanLoseFocus(false);
        // Each keystroke stores the text, goes back to the first page and rebuilds the whole
        // screen from the new query.
        search.setResponder(value -> {
            query = value;
            page = 0;
            focusSearch = true;
            rebuildWidgets();
        });
        addRenderableWidget(search);
        if (focusSearch) {
            setFocused(search);
            search.setFocused(true);
            setInitialFocus(search);
        }

        int chipX = toolbarLeft + searchWidth + 4;
        for (Filter option : Filter.values()) {
            // Each chip's lambda captures its own option. The chip for the current filter is made
            // inactive, which marks which filter is in use.
            Button chip = Button.builder(option.label(), button -> {
                    filter = option;
                    page = 0;
                    rebuildWidgets();
                })
                .bounds(chipX, filterY, option.width(), 18)
                .build();
            chip.active = filter != option;
            addRenderableWidget(chip);
            chipX += option.width() + 4;
        }

        // Maps list positions to grid cells row by row; on page 1 with 16 tiles and 4 columns,
        // index 21 becomes cell 5, which is column 1 of row 1.
        int start = page * pageSize;
        int end = Math.min(entries.size(), start + pageSize);
        for (int index = start; index < end; index++) {
            WorldCreationUiState.WorldTypeEntry entry = entries.get(index);
            int gridIndex = index - start;
            int column = gridIndex % columns;
            int row = gridIndex / columns;
            addRenderableWidget(new WorldTypeTile(
                gridLeft + column * (TILE_WIDTH + TILE_GAP),
                top + 42 + row * (TILE_HEIGHT + TILE_GAP),
                TILE_WIDTH,
                TILE_HEIGHT,
                entry
            ));
        }

        // The message only shows when presets exist but the filter or search matches none of them.
        if (entries.isEmpty()) {
            addRenderableWidget(new StringWidget(left + 12, top + 58, panelWidth - 24, 20,
                Component.translatable("screen.skyblock.world_type_jump.empty"), font));
        }

        int buttonY = top + panelHeight - 28;
        Button previous = Button.builder(Component.literal("<"), button -> changePage(-1))
            .bounds(left + 12, buttonY, 32, 20)
            .build();
        // The arrow buttons are disabled at the first and last page, while mouse scrolling through
        // changePage wraps around.
        previous.active = page > 0;
        addRenderableWidget(previous);
        addRenderableWidget(new StringWidget(left + 48, buttonY, panelWidth - 96, 20,
            Component.translatable("screen.skyblock.world_type_jump.page", page + 1, pageCount), font));
        Button next = Button.builder(Component.literal(">"), button -> changePage(1))
            .bounds(left + panelWidth - 122, buttonY, 32, 20)
            .build();
        next.active = page < pageCount - 1;
        addRenderableWidget(next);
        addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                button -> ClientCompat.setScreen(minecraft, parent))
            .bounds(left + panelWidth - 86, buttonY, 74, 20)
            .build());
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, returns to the world creation screen instead of
        // leaving it.
        ClientCompat.setScreen(minecraft, parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up goes back one page and scrolling down goes forward, and either consumes the
        // event; a purely horizontal scroll falls through to the default handling.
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
        // Repeats init's layout formulas to learn the page count, so these must stay in step with
        // init, or paging would wrap at the wrong page.
        List<WorldCreationUiState.WorldTypeEntry> entries = filteredEntries(allEntries());
        int panelWidth = Math.min(620, Math.max(300, width - MARGIN * 2));
        int columns = Math.max(1, Math.min(5, (panelWidth - MARGIN + TILE_GAP) / (TILE_WIDTH + TILE_GAP)));
        int rows = Math.max(1, Math.min(4, (height - 118 + TILE_GAP) / (TILE_HEIGHT + TILE_GAP)));
        int pageSize = Math.max(1, columns * rows);
        int pageCount = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // floorMod wraps in both directions: from page 0 with 3 pages, -1 gives page 2, and from
        // page 2, +1 gives page 0.
        page = Math.floorMod(page + direction, pageCount);
        rebuildWidgets();
    }

    private void selectAndClose(WorldCreationUiState.WorldTypeEntry entry) {
        // The world type is set first. A template preset then has its template saved and activated
        // by id, while any other preset clears the active template, so a template chosen earlier
        // does not stay active.
        parent.getUiState().setWorldType(entry);
        templateFor(entry).ifPresentOrElse(template -> {
            TemplateSelectionStore.save(template);
            TemplateSelectionStore.activate(template.id());
        }, TemplateSelectionStore::clearActive);
        ClientCompat.setScreen(minecraft, parent);
    }

    private boolean isSelected(WorldCreationUiState.WorldTypeEntry entry) {
        // Matching is by preset registry key, not by entry identity, so an entry rebuilt from the
        // registry still shows as selected.
        WorldCreationUiState.WorldTypeEntry selected = parent.getUiState().getWorldType();
        return selected != null && samePreset(entry, selected);
    }

    private List<WorldCreationUiState.WorldTypeEntry> allEntries() {
        // Normal presets keep their order first, and alternate presets are appended only when no
        // listed entry has the same key, so a preset in both lists shows once.
        List<WorldCreationUiState.WorldTypeEntry> entries = new ArrayList<>(parent.getUiState().getNormalPresetList());
        for (WorldCreationUiState.WorldTypeEntry entry : parent.getUiState().getAltPresetList()) {
            if (entries.stream().noneMatch(existing -> samePreset(existing, entry))) {
                entries.add(entry);
            }
        }
        appendMissingWorldlyEntries(entries);
        return entries;
    }

    private void appendMissingWorldlyEntries(List<WorldCreationUiState.WorldTypeEntry> entries) {
        // lookupOrThrow throws if the world preset registry is absent from the worldgen context.
        Registry<WorldPreset> registry = parent.getUiState().getSettings()
            .worldgenLoadContext()
            .lookupOrThrow(Registries.WORLD_PRESET);
        for (ResourceKey<WorldPreset> key : WorldgenTemplatePresets.presetKeys()) {
            // Template presets already listed by the parent are skipped, and keys missing from the
            // registry are silently left out.
            if (entries.stream().anyMatch(entry -> presetKey(entry).filter(key::equals).isPresent())) {
                continue;
            }
            registry.get(key).ifPresent(holder -> entries.add(new WorldCreationUiState.WorldTypeEntry(holder)));
        }
    }

    private List<WorldCreationUiState.WorldTypeEntry> filteredEntries(List<WorldCreationUiState.WorldTypeEntry> entries) {
        // The query is trimmed and lower-cased to match the lower-cased searchable text; a blank
        // query keeps every entry the filter allows.
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        return entries.stream()
            .filter(entry -> filter.matches(entry))
            .filter(entry -> normalizedQuery.isEmpty() || searchableText(entry).contains(normalizedQuery))
            // Favorites are listed first
            .sorted((first, second) -> Boolean.compare(isFavorite(second), isFavorite(first)))
            .toList();
    }

    private static String searchableText(WorldCreationUiState.WorldTypeEntry entry) {
        // The searchable text is the display name plus the template id or vanilla screenshot name
        // with underscores as spaces; for example, "floor_is_lava" becomes "floor is lava", so the
        // query "is lava" matches.
        String name = entry.describePreset().getString().toLowerCase(Locale.ROOT);
        String id = templateFor(entry)
            .map(WorldTemplate::id)
            .orElseGet(() -> vanillaScreenshotKey(entry));
        return name + " " + id.replace('_', ' ');
    }

    private static boolean samePreset(WorldCreationUiState.WorldTypeEntry first, WorldCreationUiState.WorldTypeEntry second) {
        // Compares the Optional keys, so two entries that both lack a key count as the same
        // preset.
        return first.preset().unwrapKey().equals(second.preset().unwrapKey());
    }

    private static Optional<WorldTemplate> templateFor(WorldCreationUiState.WorldTypeEntry entry) {
        return presetKey(entry).flatMap(WorldgenTemplatePresets::templateFor);
    }

    private static Optional<String> screenshotKey(WorldCreationUiState.WorldTypeEntry entry) {
        // Template ids go through the template mapping first; for example, "manhunt" becomes
        // "speedrun_to_object", which is in the set, so that texture is used.
        String key = templateFor(entry)
            .map(worldTemplate -> screenshotKeyForTemplate(worldTemplate.id()))
            .orElseGet(() -> vanillaScreenshotKey(entry));
        return SCREENSHOT_KEYS.contains(key) ? Optional.of(key) : Optional.empty();
    }

    private static String screenshotKeyForTemplate(String templateId) {
        return switch (templateId) {
            case "manual_chunk_unlock" -> "manual_chunk";
            case "manhunt", "mix_and_match" -> "speedrun_to_object";
            default -> templateId;
        };
    }

    /**
     * Only the key's path is used, with the namespace ignored; a few vanilla paths are renamed
     * ("flat" becomes "superflat"), other paths pass through unchanged, and an entry without a key
     * falls back to "default".
     */
    private static String vanillaScreenshotKey(WorldCreationUiState.WorldTypeEntry entry) {
        return entry.preset().unwrapKey()
            .map(key -> switch (key.identifier().getPath()) {
                case "normal" -> "default";
                case "flat" -> "superflat";
                case "debug_all_block_states" -> "debug";
                case "large_biomes" -> "large_biomes";
                case "amplified" -> "amplified";
                case "single_biome_surface" -> "single_biome_surface";
                default -> key.identifier().getPath();
            })
            .orElse("default");
    }

    private static Optional<ResourceKey<WorldPreset>> presetKey(WorldCreationUiState.WorldTypeEntry entry) {
        return entry.preset().unwrapKey();
    }

    private static boolean isFavorite(WorldCreationUiState.WorldTypeEntry entry) {
        // Entries without a registry key can never be favorites.
        return presetKey(entry).map(WorldTypeFavoritesStore::isFavorite).orElse(false);
    }

    private final class WorldTypeTile extends AbstractWidget {
        private final WorldCreationUiState.WorldTypeEntry entry;

        private WorldTypeTile(int x, int y, int width, int height, WorldCreationUiState.WorldTypeEntry entry) {
            super(x, y, width, height, entry.describePreset());
            this.entry = entry;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean selected = WorldTypeJumpScreen.this.isSelected(entry);
            boolean hovered = isMouseOver(mouseX, mouseY);
            boolean favorite = WorldTypeJumpScreen.isFavorite(entry);
            WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
            // Blends the border and panel colors, keeps the blended color channels and forces full
            // alpha, so the idle border is never translucent.
            int quietBorder = 0xFF000000 | (HudChrome.blend(theme.border(), theme.panel(), 0.55) & 0x00FFFFFF);
            // Selection wins over hover for the border color, while the fill follows hover alone.
            int border = selected ? theme.buttonHover() : hovered ? theme.border() : quietBorder;
            int fill = hovered ? theme.buttonHover() : theme.panel();
            Font font = Minecraft.getInstance().font;

            // Three fills, each inset by one pixel, draw an outer line, a border ring and the tile
            // body.
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF0D100D);
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, border);
            graphics.fill(getX() + 2, getY() + 2, getX() + width - 2, getY() + height - 2, fill);

            int imageX = getX() + 5;
            int imageY = getY() + 5;
            int imageW = width - 10;
            int imageH = 44;
            graphics.fill(imageX, imageY, imageX + imageW, imageY + imageH, 0xFF111511);

            screenshotKey(entry).ifPresentOrElse(key -> {
                Identifier texture = Identifier.fromNamespaceAndPath("worldly", "textures/gui/world_type_screenshots/" + key + ".png");
                // The texture coordinates 0.14 to 0.86 and 0.12 to 0.84 crop the screenshot's
                // edges and draw only its central part.
                graphics.blit(texture, imageX + 1, imageY + 1, imageX + imageW - 1, imageY + imageH - 1, 0.14f, 0.86f, 0.12f, 0.84f);
            }, () -> {
                Component fallback = Component.translatable("screen.skyblock.world_type_selector.screenshot_soon");
                graphics.text(font, fallback, imageX + imageW / 2 - font.width(fallback) / 2, imageY + 18, 0xFFBFC7BC, false);
            });
            // Draws a translucent strip over the bottom 12 pixels of the image, under the star
            // button.
            graphics.fill(imageX + 1, imageY + imageH - 13, imageX + imageW - 1, imageY + imageH - 1, 0x99000000);
            drawFavoriteButton(graphics, font, favorite, mouseX, mouseY);

            Component label = entry.describePreset();
            // Only the first wrapped line of the name is drawn, so longer names are cut at the
            // wrap point.
            List<FormattedCharSequence> lines = font.split(label, width - 14);
            if (!lines.isEmpty()) {
                graphics.text(font, lines.get(0), getX() + 7, getY() + height - 19, selected ? theme.buttonHover() : 0xFFEAF2E6, true);
            }
            if (selected) {
                graphics.text(font, Component.literal("S"), getX() + 8, getY() + 7, theme.buttonHover(), true);
            }
        }

        private void drawFavoriteButton(GuiGraphicsExtractor graphics, Font font, boolean favorite, double mouseX, double mouseY) {
            // The star is a 14-pixel square 19 pixels in from the right edge; isFavoriteMouseOver
            // uses the same numbers, and both must change together.
            int starX = getX() + width - 19;
            int starY = getY() + 6;
            int fill = favorite ? 0xFFE0B942 : isFavoriteMouseOver(mouseX, mouseY) ? 0xCC202820 : 0x99111612;
            int text = favorite ? 0xFF2A2107 : 0xFFFFE36E;
            graphics.fill(starX, starY, starX + 14, starY + 14, 0xDD0D100D);
            graphics.fill(starX + 1, starY + 1, starX + 13, starY + 13, fill);
            graphics.text(font, Component.literal("*"), starX + 4, starY + 3, text, false);
        }

        private boolean isFavoriteMouseOver(double mouseX, double mouseY) {
            int starX = getX() + width - 19;
            int starY = getY() + 6;
            return mouseX >= starX && mouseX < starX + 14 && mouseY >= starY && mouseY < starY + 14;
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Clicks outside the tile return false so other widgets can take them.
            if (!isMouseOver(event.x(), event.y())) {
                return false;
            }
            // The star toggles the favorite and rebuilds, so the list re-sorts and the Fav filter
            // updates right away; any other click on the tile selects the preset.
            if (isFavoriteMouseOver(event.x(), event.y())) {
                presetKey(entry).ifPresent(WorldTypeFavoritesStore::toggle);
                rebuildWidgets();
                return true;
            }
            selectAndClose(entry);
            return true;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }
    }

    /**
     * Each filter's width is used both to size its chip and to work out the toolbar layout in
     * init.
     */
    private enum Filter {
        ALL("All", 36) {
            @Override
            boolean matches(WorldCreationUiState.WorldTypeEntry entry) {
                return true;
            }
        },
        FAVORITES("Fav", 42) {
            @Override
            boolean matches(WorldCreationUiState.WorldTypeEntry entry) {
                return isFavorite(entry);
            }
        },
        VANILLA("Vanilla", 54) {
            @Override
            boolean matches(WorldCreationUiState.WorldTypeEntry entry) {
                // Vanilla and Modded split entries on whether a world template is linked to the
                // preset key, so every entry falls into exactly one of the two.
                return templateFor(entry).isEmpty();
            }
        },
        MODDED("Modded", 54) {
            @Override
            boolean matches(WorldCreationUiState.WorldTypeEntry entry) {
                return templateFor(entry).isPresent();
            }
        };

        private final String label;
        private final int width;

        Filter(String label, int width) {
            this.label = label;
            this.width = width;
        }

        abstract boolean matches(WorldCreationUiState.WorldTypeEntry entry);

        Component label() {
            return Component.literal(label);
        }

        int width() {
            return width;
        }
    }

    private final class Panel extends AbstractWidget {
        private Panel(int x, int y, int width, int height) {
            // Added with addRenderableOnly in init, so the panel is only drawn behind the other
            // widgets.
            super(x, y, width, height, WorldTypeJumpScreen.this.title);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
            graphics.fill(getX(), getY(), getX() + width, getY() + height, theme.outer());
            graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, theme.border());
            graphics.fill(getX() + 2, getY() + 2, getX() + width - 2, getY() + height - 2, theme.panel());
            drawBackgroundSymbols(graphics);
            // The outline is drawn last so it stays on top of the symbols.
            graphics.outline(getX(), getY(), width, height, 0xFF101510);
        }

        // Scatters faint symbols in a pattern derived from the panel size, so it stays stable between frames
        private void drawBackgroundSymbols(GuiGraphicsExtractor graphics) {
            // Symbols sit on a 54 by 38 pixel grid inside the panel margins. The seed is width *
            // 31 + height, for example 620 * 31 + 402 = 19622. The symbol index also depends on
            // the cell's screen position, and the offsets shift each symbol by -6 to 6 pixels
            // across and -4 to 4 down.
            Font font = Minecraft.getInstance().font;
            String[] symbols = {"#", "*", "+", "x", "<>", "[]", "^", "."};
            int color = 0x22EAF2E6;
            int stepX = 54;
            int stepY = 38;
            int seed = width * 31 + height;
            for (int y = getY() + 34; y < getY() + height - 26; y += stepY) {
                for (int x = getX() + 18; x < getX() + width - 20; x += stepX) {
                    int index = Math.floorMod(seed + x * 7 + y * 11, symbols.length);
                    int offsetX = Math.floorMod(seed + y, 13) - 6;
                    int offsetY = Math.floorMod(seed + x, 9) - 4;
                    Component symbol = Component.literal(symbols[index]);
                    graphics.text(font, symbol, x + offsetX, y + offsetY, color, false);
                }
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Always returns false, so the panel never consumes a click.
            return false;
        }
    }
}
