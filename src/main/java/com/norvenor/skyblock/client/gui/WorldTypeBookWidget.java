/*
 * Shows one world preset at a time on the create-world screen, with arrow buttons to browse, a
 * list button, a select button and a customize button. On every render and click, entries()
 * rebuilds the list from the parent's UI state and adds any template presets it lacks.
 * syncBrowseIndex then fixes browseIndex before any entry is read. Rendering and clicking both
 * take button rectangles from the same position helpers, so the drawn buttons and their hit areas
 * match. Selecting writes the world type into the parent UI state and updates
 * TemplateSelectionStore to match.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState.WorldTypeEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public final class WorldTypeBookWidget extends AbstractWidget {
    private static final int BUTTON_HEIGHT = 20;
    private static final int TEXT = 0xFFEAF2E6;
    private static final int MUTED = 0xFFB9C5B3;
    private static final int BUTTON_DISABLED = 0xFF555A52;
    /**
     * A key missing from this set shows the placeholder text instead of a texture, so both
     * spellings such as border_challenge and borderchallenge are listed.
     */
    private static final Set<String> SCREENSHOT_KEYS = Set.of(
            "amplified", "bonus_chest", "border_challenge", "borderchallenge", "cant_touch_color", "chunk_biomes",
            "chunklock", "manual_chunk_unlock", "custom_biome_world", "damage_chunk_delete", "chunk_one_block",
            "debug", "default", "eerie_backrooms", "fish_in_border", "fishinborder", "floor_is_lava", "flood",
            "no_crafting", "biome_locked", "gravity_chunks", "disaster", "shrinking_world", "large_biomes",
            "manual_chunk", "mix_and_match", "mountaineering", "oneblock", "oneblock_randomizer", "plots",
            "random_drops", "single_biome_surface", "simon_says", "skyblock", "speedrun_to_object", "superflat",
            "time_control", "two_dimensional", "survival_island"
    );

    private final CreateWorldScreen parent;
    /**
     * -1 fails the range check in syncBrowseIndex, so the first render or click always resolves
     * the index from the current selection.
     */
    private int browseIndex = -1;
    /**
     * The selected preset as of the last sync; when the parent's selection differs from it, the
     * browsed entry jumps to the new selection.
     */
    private Optional<ResourceKey<WorldPreset>> lastSelectedPreset = Optional.empty();

    public WorldTypeBookWidget(CreateWorldScreen parent, int width, int height) {
        super(0, 0, width, height, Component.translatable("screen.skyblock.world_type_selector.title"));
        this.parent = parent;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Called every frame, but WorldTypeGridAutoOpen only acts on the first request for each
        // parent screen.
        WorldTypeGridAutoOpen.request(this.parent);
        List<WorldTypeEntry> entries = this.entries();
        if (entries.isEmpty()) return;

        // Must run before entries.get, because browseIndex may still be -1 or beyond the end of a
        // list that has shrunk.
        this.syncBrowseIndex(entries);
        WorldTypeEntry entry = entries.get(this.browseIndex);
        Optional<WorldTemplate> template = templateFor(entry);
        Font font = Minecraft.getInstance().font;
        int x = this.getX();
        int y = this.getY();

        this.drawPanel(graphics, x, y);
        // The frame spans x+8 to x+90, so the text column at x+98 leaves an 8px gap after it.
        this.drawScreenshotFrame(graphics, font, x + 8, y + 9, 82, 54, entry, template);

        int textX = x + 98;
        // The 98px left offset plus an 8px right margin.
        int textW = this.width - 106;
        graphics.text(font, entry.describePreset(), textX, y + 8, TEXT, true);
        // At most two lines spaced 11px from y+23, so the description ends before the tag row at
        // y+53.
        this.drawWrapped(graphics, font, this.description(template), textX, y + 23, textW, 2, MUTED);
        if (this.hasInspiration(entry)) {
            this.drawButton(graphics, font, this.inspirationButtonX(), this.inspirationButtonY(), 20, BUTTON_HEIGHT, Component.literal("i"), mouseX, mouseY, true);
        }

        int tagY = y + 53;
        int tagX = textX;
        // Each tag is capped at 74px with a 4px gap. The width check comes after drawing, so it
        // only stops later tags: with width 300 and 60px tags, tagX goes x+98, x+162, x+226, and
        // the break fires once tagX passes x+242.
        for (Component tag : this.tags(template)) {
            int tagW = Math.min(74, font.width(tag) + 10);
            graphics.fill(tagX, tagY, tagX + tagW, tagY + 14, 0xAA303B31);
            graphics.outline(tagX, tagY, tagW, 14, 0x886C7A67);
            graphics.text(font, tag, tagX + 5, tagY + 4, 0xFFDDE8D6, false);
            tagX += tagW + 4;
            if (tagX > x + this.width - 58) break;
        }
        if (this.isSelected(entry)) {
            Component current = Component.translatable("screen.skyblock.world_type_selector.current");
            // 34 clears the 20px inspiration button placed 28px from the right edge.
            int rightInset = this.hasInspiration(entry) ? 34 : 9;
            graphics.text(font, current, x + this.width - font.width(current) - rightInset, y + 8, 0xFFB8F49D, true);
        }

        this.drawButton(graphics, font, this.leftButtonX(), this.buttonY(), 24, BUTTON_HEIGHT, Component.literal("<"), mouseX, mouseY, true);
        this.drawButton(graphics, font, this.rightButtonX(), this.buttonY(), 24, BUTTON_HEIGHT, Component.literal(">"), mouseX, mouseY, true);
        this.drawButton(graphics, font, this.listButtonX(), this.buttonY(), 70, BUTTON_HEIGHT, Component.translatable("screen.skyblock.world_type_selector.list"), mouseX, mouseY, true);
        this.drawButton(graphics, font, this.selectButtonX(), this.buttonY(), 62, BUTTON_HEIGHT, Component.translatable("screen.skyblock.world_type_selector.select"), mouseX, mouseY, true);
        // The same check gates the click in mouseClicked, so a disabled customize button never
        // responds.
        boolean canCustomize = this.canCustomize(entry);
        this.drawButton(graphics, font, this.customizeButtonX(), this.buttonY(), 74,
                BUTTON_HEIGHT, Component.translatable("screen.skyblock.world_type_selector.customize"), mouseX, mouseY, canCustomize);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks outside the widget are not consumed; every click inside returns true, even when
        // it hits no button.
        if (!isMouseOver(event.x(), event.y())) return false;
        List<WorldTypeEntry> entries = this.entries();
        if (entries.isEmpty()) return true;

        // Repeated here because a click can arrive before any render, or after the preset lists
        // changed.
        this.syncBrowseIndex(entries);
        if (inRect(event.x(), event.y(), this.leftButtonX(), this.buttonY(), 24, BUTTON_HEIGHT)) {
            // floorMod wraps backwards: at index 0 with 5 entries, floorMod(-1, 5) gives 4, the
            // last entry.
            this.browseIndex = Math.floorMod(this.browseIndex - 1, entries.size());
            return true;
        }
        if (inRect(event.x(), event.y(), this.rightButtonX(), this.buttonY(), 24, BUTTON_HEIGHT)) {
            this.browseIndex = Math.floorMod(this.browseIndex + 1, entries.size());
            return true;
        }
        if (inRect(event.x(), event.y(), this.listButtonX(), this.buttonY(), 70, BUTTON_HEIGHT)) {
            // Left and right arrows only move browseIndex, while this opens the full list over the
            // parent screen.
            ClientCompat.setScreen(Minecraft.getInstance(), new WorldTypeJumpScreen(this.parent));
            return true;
        }

        WorldTypeEntry entry = entries.get(this.browseIndex);
        if (this.hasInspiration(entry) && inRect(event.x(), event.y(), this.inspirationButtonX(), this.inspirationButtonY(), 20, BUTTON_HEIGHT)) {
            Minecraft minecraft = Minecraft.getInstance();
            // The screen that was current when the button was clicked is passed as the screen the
            // inspiration screen returns to.
            ClientCompat.setScreen(minecraft, new InspirationScreen(ClientCompat.currentScreen(minecraft)));
            return true;
        }
        // Checks run in a fixed order, so on a narrow widget where button rectangles overlap, the
        // earlier check wins.
        if (inRect(event.x(), event.y(), this.selectButtonX(), this.buttonY(), 62, BUTTON_HEIGHT)) {
            this.select(entry);
            return true;
        }
        if (this.canCustomize(entry) && inRect(event.x(), event.y(), this.customizeButtonX(), this.buttonY(), 74, BUTTON_HEIGHT)) {
            this.customize(entry);
            return true;
        }
        // Consumed so the click does not fall through to widgets behind the panel.
        return true;
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }

    /**
     * Each nested fill is inset by 1px, which leaves an outer edge and a border ring. A 3px strip
     * is then drawn across the top of the panel.
     */
    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y) {
        WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
        graphics.fill(x, y, x + this.width, y + this.height, theme.outer());
        graphics.fill(x + 1, y + 1, x + this.width - 1, y + this.height - 1, theme.border());
        graphics.fill(x + 2, y + 2, x + this.width - 2, y + this.height - 2, theme.panel());
        graphics.fill(x + 2, y + 2, x + this.width - 2, y + 5, 0x774E6642);
    }

    private void drawScreenshotFrame(GuiGraphicsExtractor graphics, Font font, int x, int y, int frameWidth, int frameHeight, WorldTypeEntry entry, Optional<WorldTemplate> template) {
        graphics.fill(x, y, x + frameWidth, y + frameHeight, 0xFF0F120F);
        graphics.fill(x + 2, y + 2, x + frameWidth - 2, y + frameHeight - 2, 0xFF252B25);
        graphics.outline(x, y, frameWidth, frameHeight, 0xFF6B7567);

        Optional<String> screenshotKey = screenshotKey(entry, template);
        if (screenshotKey.isPresent()) {
            Identifier texture = Identifier.fromNamespaceAndPath("worldly", "textures/gui/world_type_screenshots/" + screenshotKey.get() + ".png");
            // The four fractions pick a sub-rectangle of the texture and stretch it over the frame
            // interior, 2px inside the outline.
            graphics.blit(texture, x + 2, y + 2, x + frameWidth - 2, y + frameHeight - 2, 0.14F, 0.86F, 0.12F, 0.84F);
            // A darkened 10px strip along the bottom of the image.
            graphics.fill(x + 2, y + frameHeight - 12, x + frameWidth - 2, y + frameHeight - 2, 0x88000000);
        } else {
            Component label = Component.translatable("screen.skyblock.world_type_selector.screenshot_soon");
            List<FormattedCharSequence> lines = font.split(label, frameWidth - 12);
            // Centers up to two lines at 10px spacing. With frameHeight 54 and two lines, lineY is
            // y+27-10 = y+17, so the lines sit at y+17 and y+27.
            int lineY = y + frameHeight / 2 - Math.min(lines.size(), 2) * 5;
            for (int index = 0; index < Math.min(lines.size(), 2); index++) {
                FormattedCharSequence line = lines.get(index);
                graphics.text(font, line, x + frameWidth / 2 - font.width(line) / 2, lineY + index * 10, 0xFFBFC7BC, false);
            }
        }
    }

    // Only keys with a bundled screenshot texture are returned.
    private Optional<String> screenshotKey(WorldTypeEntry entry, Optional<WorldTemplate> template) {
        // Template presets are named by their template id, and other presets by their registry
        // path.
        String key = template
                .map(worldTemplate -> screenshotKeyForTemplate(worldTemplate.id()))
                .orElseGet(() -> vanillaScreenshotKey(entry));
        return SCREENSHOT_KEYS.contains(key) ? Optional.of(key) : Optional.empty();
    }

    private static String screenshotKeyForTemplate(String templateId) {
        // Several template ids share one screenshot; every other id is used unchanged.
        return switch (templateId) {
            case "manual_chunk_unlock" -> "manual_chunk";
            case "manhunt", "mix_and_match" -> "speedrun_to_object";
            default -> templateId;
        };
    }

    private static String vanillaScreenshotKey(WorldTypeEntry entry) {
        // Only the path is used, so a "flat" preset from any namespace maps to superflat. Unknown
        // paths pass through unchanged, and a preset without a registry key falls back to
        // "default".
        return entry.preset().unwrapKey().map(key -> switch (key.identifier().getPath()) {
            case "normal" -> "default";
            case "flat" -> "superflat";
            case "large_biomes" -> "large_biomes";
            case "amplified" -> "amplified";
            case "single_biome_surface" -> "single_biome_surface";
            case "debug_all_block_states" -> "debug";
            default -> key.identifier().getPath();
        }).orElse("default");
    }

    private void drawButton(GuiGraphicsExtractor graphics, Font font, int x, int y, int buttonWidth, int buttonHeight,
                            Component label, int mouseX, int mouseY, boolean active) {
        // A disabled button never shows hover, whatever the mouse position.
        boolean hovered = active && inRect(mouseX, mouseY, x, y, buttonWidth, buttonHeight);
        WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
        // Disabled buttons use a fixed grey; enabled buttons take their colours from the current
        // theme.
        int color = !active ? BUTTON_DISABLED : hovered ? theme.buttonHover() : theme.button();
        graphics.fill(x, y, x + buttonWidth, y + buttonHeight, 0xFF0D100D);
        graphics.fill(x + 1, y + 1, x + buttonWidth - 1, y + buttonHeight - 1, color);
        graphics.fill(x + 1, y + 1, x + buttonWidth - 1, y + 4, active ? 0x66E1F2CF : 0x44444444);
        graphics.outline(x, y, buttonWidth, buttonHeight, active ? 0xFF27301F : 0xFF2B2E2A);
        // The label is centered horizontally and placed 6px below the top, which centers 8px-tall
        // text in the 20px button.
        graphics.text(font, label, x + buttonWidth / 2 - font.width(label) / 2, y + 6, active ? 0xFFFFFFFF : 0xFFB8B8B8, true);
    }

    private void drawWrapped(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int lineWidth, int maxLines, int color) {
        List<FormattedCharSequence> lines = font.split(text, lineWidth);
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            graphics.text(font, lines.get(index), x, y + index * 11, color, false);
        }
    }

    private Component description(Optional<WorldTemplate> template) {
        // The translation key is built from the template id, so every template needs its own
        // description key; non-template presets share the vanilla one.
        return template
                .map(worldTemplate -> Component.translatable("screen.skyblock.world_type_selector.description." + worldTemplate.id()))
                .orElse(Component.translatable("screen.skyblock.world_type_selector.description.vanilla"));
    }

    private List<Component> tags(Optional<WorldTemplate> template) {
        String id = template.map(WorldTemplate::id).orElse("vanilla");
        // Always returns three keys suffixed .1 to .3, with "vanilla" as the id for non-template
        // presets.
        return List.of(
                Component.translatable("screen.skyblock.world_type_selector.tag." + id + ".1"),
                Component.translatable("screen.skyblock.world_type_selector.tag." + id + ".2"),
                Component.translatable("screen.skyblock.world_type_selector.tag." + id + ".3")
        );
    }

    private void select(WorldTypeEntry entry) {
        // The world type is set first; then the matching template is saved and activated, or
        // TemplateSelectionStore.clearActive runs for presets without a template.
        this.parent.getUiState().setWorldType(entry);
        templateFor(entry).ifPresentOrElse(template -> {
            TemplateSelectionStore.save(template);
            TemplateSelectionStore.activate(template.id());
        }, TemplateSelectionStore::clearActive);
    }

    private void customize(WorldTypeEntry entry) {
        // Selects first, so the builder or editor opens on the entry being customized rather than
        // on the previous selection.
        this.select(entry);
        customizableTemplateFor(entry).ifPresentOrElse(
                template -> ClientCompat.setScreen(Minecraft.getInstance(), new TemplateBuilderScreen(this.parent, template)),
                () -> {
                    // The fallback path is the vanilla preset editor from the UI state; if there
                    // is none, the click only selects the entry.
                    PresetEditor editor = this.parent.getUiState().getPresetEditor();
                    if (editor != null) {
                        ClientCompat.setScreen(Minecraft.getInstance(), editor.createEditScreen(this.parent, this.parent.getUiState().getSettings()));
                    }
                }
        );
    }

    private boolean canCustomize(WorldTypeEntry entry) {
        // Mirrors the two branches of customize: a customizable template, or exactly
        // minecraft:flat.
        if (customizableTemplateFor(entry).isPresent()) return true;
        return isVanillaFlat(entry);
    }

    // Keeps the browsed entry until the selected preset changes or the index falls out of range.
    private void syncBrowseIndex(List<WorldTypeEntry> entries) {
        Optional<ResourceKey<WorldPreset>> selectedPreset = this.selectedPreset();
        if (this.browseIndex >= 0 && this.browseIndex < entries.size() && selectedPreset.equals(this.lastSelectedPreset)) {
            return;
        }

        // Falls back to the selected entry's position, or 0 when nothing is selected or the
        // selection is not in the list.
        this.browseIndex = this.selectedEntryIndex(entries);
        this.lastSelectedPreset = selectedPreset;
    }

    private Optional<ResourceKey<WorldPreset>> selectedPreset() {
        WorldTypeEntry selected = this.parent.getUiState().getWorldType();
        // No selection becomes Optional.empty, which syncBrowseIndex compares like any other
        // value.
        return selected == null ? Optional.empty() : presetKey(selected);
    }

    private int selectedEntryIndex(List<WorldTypeEntry> entries) {
        WorldTypeEntry selected = this.parent.getUiState().getWorldType();
        if (selected == null) return 0;

        // A linear search by preset key; the first matching entry wins.
        for (int index = 0; index < entries.size(); index++) {
            if (samePreset(entries.get(index), selected)) return index;
        }
        return 0;
    }

    private boolean isSelected(WorldTypeEntry entry) {
        WorldTypeEntry selected = this.parent.getUiState().getWorldType();
        return selected != null && samePreset(entry, selected);
    }

    private List<WorldTypeEntry> entries() {
        // A copy, so the parent's list is never changed. The order is normal presets, then
        // alternate presets not already present, then missing template presets.
        List<WorldTypeEntry> entries = new ArrayList<>(this.parent.getUiState().getNormalPresetList());
        for (WorldTypeEntry entry : this.parent.getUiState().getAltPresetList()) {
            // Entries are deduplicated by registry key. Keyless entries compare equal to each
            // other, so only the first of them is kept.
            if (entries.stream().noneMatch(existing -> samePreset(existing, entry))) {
                entries.add(entry);
            }
        }
        this.appendMissingWorldlyEntries(entries);
        return entries;
    }

    private void appendMissingWorldlyEntries(List<WorldTypeEntry> entries) {
        // lookupOrThrow throws if the worldgen context has no world-preset registry.
        Registry<WorldPreset> registry = this.parent.getUiState().getSettings().worldgenLoadContext().lookupOrThrow(Registries.WORLD_PRESET);
        for (ResourceKey<WorldPreset> key : WorldgenTemplatePresets.presetKeys()) {
            // Keys already in the list are skipped, and keys absent from the registry are silently
            // left out.
            if (entries.stream().anyMatch(entry -> presetKey(entry).filter(key::equals).isPresent())) continue;
            registry.get(key).ifPresent(holder -> entries.add(new WorldTypeEntry(holder)));
        }
    }

    private int buttonY() {
        // The bottom button row sits 7px above the widget's lower edge.
        return this.getY() + this.height - BUTTON_HEIGHT - 7;
    }

    private int leftButtonX() {
        // The left arrow spans x+8 to x+32, the right arrow x+36 to x+60 and the list button x+64
        // to x+134, each separated by a 4px gap.
        return this.getX() + 8;
    }

    private int rightButtonX() {
        return this.getX() + 36;
    }

    private int listButtonX() {
        return this.getX() + 64;
    }

    private int inspirationButtonX() {
        return this.getX() + this.width - 28;
    }

    private int inspirationButtonY() {
        return this.getY() + 7;
    }

    private int selectButtonX() {
        // Select spans width-144 to width-82, and customize spans width-78 to width-4, so there is
        // a 4px gap between them and a 4px margin on the right.
        return this.getX() + this.width - 144;
    }

    private int customizeButtonX() {
        return this.getX() + this.width - 78;
    }

    private boolean hasInspiration(WorldTypeEntry entry) {
        // Only the manual_chunk_unlock template gets the "i" button.
        return templateFor(entry)
                .map(WorldTemplate::id)
                .filter("manual_chunk_unlock"::equals)
                .isPresent();
    }

    private static boolean inRect(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: a point on the right or bottom edge counts as outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static boolean samePreset(WorldTypeEntry first, WorldTypeEntry second) {
        // Compares registry keys, so two keyless entries count as the same preset.
        return first.preset().unwrapKey().equals(second.preset().unwrapKey());
    }

    private static Optional<WorldTemplate> templateFor(WorldTypeEntry entry) {
        return presetKey(entry).flatMap(WorldgenTemplatePresets::templateFor);
    }

    private static Optional<WorldTemplate> customizableTemplateFor(WorldTypeEntry entry) {
        return presetKey(entry).flatMap(WorldgenTemplatePresets::customizableTemplateFor);
    }

    private static Optional<ResourceKey<WorldPreset>> presetKey(WorldTypeEntry entry) {
        return entry.preset().unwrapKey();
    }

    private static boolean isVanillaFlat(WorldTypeEntry entry) {
        // Both namespace and path must match, so a "flat" preset from another namespace is not
        // treated as vanilla flat.
        return presetKey(entry)
                .map(ResourceKey::identifier)
                .filter(identifier -> "minecraft".equals(identifier.getNamespace()))
                .filter(identifier -> "flat".equals(identifier.getPath()))
                .isPresent();
    }
}
