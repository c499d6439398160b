/*
 * Builds the client settings screen for one world template and keeps the chosen template up to
 * date while the player edits it. The screen holds a single immutable WorldTemplate in selected;
 * every button and slider swaps in a modified copy and then either calls rebuildWidgets, which
 * re-runs init so each label reads the new state, or only refreshes its own label. Most edits also
 * go through persistSelectedTemplate, which normalizes the template, stores it in
 * TemplateSelectionStore and marks its id active. init picks a compact centered layout for five
 * template ids, or a general layout with a summary, id-specific controls, compatibility warnings
 * and a save/export footer. Closing the screen persists once more and returns to the screen that
 * opened it.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.biome.BiomeCatalog;
import com.norvenor.skyblock.biome.BiomeSelection;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.color.CantTouchColorController;
import com.norvenor.skyblock.compat.CompatibilitySignal;
import com.norvenor.skyblock.compat.CompatibilityWarningService;
import com.norvenor.skyblock.speedrun.SpeedrunObjectPool;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateCodec;
import com.norvenor.skyblock.template.TemplateRepository;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.TemplateValidation;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldgen.TemplateWorldgenApplier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Fields set in the constructor or by callbacks (selected, biomeBrowser, statusMessage, the
 * acknowledgement flag) live on the screen object, so they outlast every rebuildWidgets pass;
 * widgets themselves are rebuilt from scratch each time.
 */
public final class TemplateBuilderScreen extends Screen {
    private static final int SIDE_MARGIN = 24;
    private static final int ROW_HEIGHT = 20;
    /**
     * Sixteen stops for the color-rotation slider. The first three are sub-minute values in the
     * encoding CantTouchColorController uses; the other thirteen are plain minute counts, which is
     * why they sit at indexes 3 to 15 and a minute value n from 1 to 10 lands at index n + 2.
     */
    private static final int[] COLOR_ROTATION_INTERVALS = {
            CantTouchColorController.encodeSubMinuteIntervalSeconds(20),
            CantTouchColorController.encodeSubMinuteIntervalSeconds(30),
            CantTouchColorController.encodeSubMinuteIntervalSeconds(45),
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20
    };
    /**
     * Read once when the class loads; the target-object cycle walks this list in order and treats
     * one extra position before it as the random target.
     */
    private static final List<Identifier> SPEEDRUN_TARGET_OBJECTS = SpeedrunObjectPool.obtainableVanillaItems();
    /**
     * Only nextStarterBiome cycles through these six. An id missing from the list is treated as
     * the first entry, so the next pick after it is forest.
     */
    private static final List<Identifier> STARTER_BIOMES = List.of(
            Identifier.parse("minecraft:plains"),
            Identifier.parse("minecraft:forest"),
            Identifier.parse("minecraft:desert"),
            Identifier.parse("minecraft:snowy_plains"),
            Identifier.parse("minecraft:jungle"),
            Identifier.parse("minecraft:beach")
    );
    /**
     * Choices for the survival-island land biome, which is stored as the template's starter biome.
     */
    private static final List<Identifier> ISLAND_LAND_BIOMES = List.of(
            Identifier.parse("minecraft:plains"),
            Identifier.parse("minecraft:forest"),
            Identifier.parse("minecraft:birch_forest"),
            Identifier.parse("minecraft:dark_forest"),
            Identifier.parse("minecraft:taiga"),
            Identifier.parse("minecraft:old_growth_pine_taiga"),
            Identifier.parse("minecraft:jungle"),
            Identifier.parse("minecraft:sparse_jungle"),
            Identifier.parse("minecraft:savanna"),
            Identifier.parse("minecraft:desert"),
            Identifier.parse("minecraft:meadow"),
            Identifier.parse("minecraft:cherry_grove"),
            Identifier.parse("minecraft:snowy_plains")
    );
    /**
     * Choices for the survival-island ocean biome, which is stored as a one-entry biome selection
     * rather than a separate field.
     */
    private static final List<Identifier> ISLAND_OCEAN_BIOMES = List.of(
            Identifier.parse("minecraft:ocean"),
            Identifier.parse("minecraft:warm_ocean"),
            Identifier.parse("minecraft:lukewarm_ocean"),
            Identifier.parse("minecraft:deep_lukewarm_ocean"),
            Identifier.parse("minecraft:cold_ocean"),
            Identifier.parse("minecraft:deep_cold_ocean"),
            Identifier.parse("minecraft:frozen_ocean"),
            Identifier.parse("minecraft:deep_frozen_ocean")
    );

    /**
     * Screen shown again by onClose.
     */
    private final Screen parent;
    private WorldTemplate selected;
    private BiomeBrowserWidget biomeBrowser;
    /**
     * Replaced by save, export and world-plan results; addFooter renders whatever is here on each
     * rebuild.
     */
    private Component statusMessage = Component.translatable("screen.skyblock.template_store.ready");
    /**
     * Set once the player accepts the non-blocking warnings in the compatibility panel, and read
     * by the panel and by createWorldFromTemplate.
     */
    private boolean acknowledgedCompatibilityWarnings;

    /**
     * Opens the editor on the built-in skyblock template.
     */
    public TemplateBuilderScreen(Screen parent) {
        this(parent, BuiltInTemplates.skyblock());
    }

    public TemplateBuilderScreen(Screen parent, WorldTemplate selected) {
        super(Component.translatable("screen.skyblock.template_builder"));
        this.parent = parent;
        // Advanced controls are switched off before normalizing, so the screen always starts from
        // the basic profile of the given template.
        this.selected = normalizeTemplate(selected.withAdvancedControls(false));
    }

    @Override
    protected void init() {
        // Normalizing on every init keeps the forced values in place even after callbacks from
        // other screens replaced selected without persisting it.
        selected = normalizeTemplate(selected);
        // Each of these five ids gets its own compact layout and skips the summary, compatibility
        // panel and save/export footer of the general layout.
        if ("skyblock".equals(selected.id())) {
            initSkyblockOnly();
            return;
        }
        if ("oneblock".equals(selected.id())) {
            initOneBlockOnly();
            return;
        }
        if ("oneblock_randomizer".equals(selected.id())) {
            initOneBlockRandomizerOnly();
            return;
        }
        if ("random_drops".equals(selected.id())) {
            initRandomDropsOnly();
            return;
        }
        if ("chunk_biomes".equals(selected.id())) {
            initChunkBiomesOnly();
            return;
        }

        // General layout: content width is the screen width minus both margins but never below
        // 260, so very narrow windows overflow instead of squeezing controls.
        int fullWidth = Math.max(260, this.width - SIDE_MARGIN * 2);
        int left = SIDE_MARGIN;
        int top = 12;

        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.translationKey()), font));
        addRenderableWidget(new MultiLineTextWidget(left, top + 24,
                Component.translatable("screen.skyblock.template_builder.subtitle.basic"), font)
                .setMaxWidth(fullWidth).setMaxRows(2));

        // Two columns only when the content is at least 620 wide. Example: width 1000 gives
        // fullWidth 952, primaryWidth (952 - 12) / 2 = 470, secondaryLeft 24 + 470 + 12 = 506 and
        // secondaryWidth 470. In one column both widths equal fullWidth.
        boolean wideLayout = fullWidth >= 620;
        int gutter = wideLayout ? 12 : 0;
        int primaryWidth = wideLayout ? (fullWidth - gutter) / 2 : fullWidth;
        int secondaryLeft = wideLayout ? left + primaryWidth + gutter : left;
        int secondaryWidth = wideLayout ? fullWidth - primaryWidth - gutter : fullWidth;
        // Leaves room for the title row and the two-row subtitle above the summary.
        int contentTop = top + 58;

        addTemplateSummary(left, contentTop, primaryWidth);
        addBasicControls(left, contentTop + 118, primaryWidth);
        // In a single column the warnings are pushed 338 below the summary start to clear the
        // controls; with contentTop 70 that puts them at 408.
        int secondaryTop = wideLayout ? contentTop : contentTop + 338;
        addCompatibilityWarnings(secondaryLeft, secondaryTop, secondaryWidth);
        addFooter(left, fullWidth);
    }

    /**
     * Compact layouts clamp width to 260..420 and center it. Example: width 854 gives min(420,
     * 806) = 420 and left (854 - 420) / 2 = 217.
     */
    private void initSkyblockOnly() {
        int fullWidth = Math.max(260, Math.min(420, this.width - SIDE_MARGIN * 2));
        int left = (this.width - fullWidth) / 2;
        // Places the block slightly above mid-screen but at least 24 from the top on short
        // windows.
        int top = Math.max(24, this.height / 2 - 52);
        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.customizationProfile().basic().titleKey()), font));
        addRenderableWidget(new MultiLineTextWidget(left, top + 24,
                Component.translatable("screen.skyblock.skyblock.fixed_l_shape"), font)
                .setMaxWidth(fullWidth)
                .setMaxRows(2));
        // Only the tree type is editable here; normalizeTemplate resets the other skyblock layout
        // fields.
        addSkyblockTreeSelector(left, top + 62, fullWidth);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(this.width / 2 - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * OneBlock only exposes the stage-length slider, which writes and persists on each change.
     */
    private void initOneBlockOnly() {
        int fullWidth = Math.max(260, Math.min(420, this.width - SIDE_MARGIN * 2));
        int left = (this.width - fullWidth) / 2;
        int top = Math.max(24, this.height / 2 - 40);
        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.customizationProfile().basic().titleKey()), font));
        addRenderableWidget(new OneBlockStageLengthSlider(left, top + 30, fullWidth, ROW_HEIGHT));
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(this.width / 2 - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * Same compact frame as the OneBlock layout, with the randomizer interval slider instead.
     */
    private void initOneBlockRandomizerOnly() {
        int fullWidth = Math.max(260, Math.min(420, this.width - SIDE_MARGIN * 2));
        int left = (this.width - fullWidth) / 2;
        int top = Math.max(24, this.height / 2 - 40);
        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.customizationProfile().basic().titleKey()), font));
        addRenderableWidget(new OneBlockRandomizerIntervalSlider(left, top + 30, fullWidth, ROW_HEIGHT));
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(this.width / 2 - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * Extra top room because the mode button is followed by a three-row hint.
     */
    private void initRandomDropsOnly() {
        int fullWidth = Math.max(260, Math.min(420, this.width - SIDE_MARGIN * 2));
        int left = (this.width - fullWidth) / 2;
        int top = Math.max(24, this.height / 2 - 58);
        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.customizationProfile().basic().titleKey()), font));
        // One button cycles forward through the drop modes; there are no back arrows in this
        // layout.
        addRenderableWidget(Button.builder(randomDropsModeLabel(), button -> cycleRandomDropsMode())
                .bounds(left, top + 30, fullWidth, ROW_HEIGHT).build());
        addRenderableWidget(new MultiLineTextWidget(left, top + 58,
                Component.translatable("screen.skyblock.random_drops.mode_hint"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(this.width / 2 - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * Chunk-biome layout reuses the same chunk-size slider as the general layout.
     */
    private void initChunkBiomesOnly() {
        int fullWidth = Math.max(260, Math.min(420, this.width - SIDE_MARGIN * 2));
        int left = (this.width - fullWidth) / 2;
        int top = Math.max(24, this.height / 2 - 40);
        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.customizationProfile().basic().titleKey()), font));
        addRenderableWidget(new ChunkSizeSlider(left, top + 30, fullWidth, ROW_HEIGHT));
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(this.width / 2 - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * Lists the template's title and one line per setting, then the selected-biome count when the
     * template supports biome selection.
     */
    private void addTemplateSummary(int left, int top, int fullWidth) {
        addRenderableWidget(new StringWidget(left, top, fullWidth, ROW_HEIGHT,
                Component.translatable(selected.customizationProfile().basic().titleKey()), font));
        int y = top + ROW_HEIGHT + 4;
        for (WorldTemplate.TemplateSetting setting : selected.settings()) {
            addRenderableWidget(new StringWidget(left, y, fullWidth, ROW_HEIGHT,
                    Component.translatable("screen.skyblock.setting.line",
                            Component.translatable(setting.labelKey()),
                            Component.translatable(setting.valueKey())), font));
            // Rows step by 18 instead of the full 20, packing the summary lines slightly tighter
            // than buttons.
            y += ROW_HEIGHT - 2;
        }
        if (selected.supportsBiomeSelection()) {
            addRenderableWidget(new MultiLineTextWidget(left, y + 6,
                    Component.translatable("screen.skyblock.biomes.selected_count",
                            selected.biomeSelection().selectedCount()), font)
                    .setMaxWidth(fullWidth).setMaxRows(2));
        }
    }

    /**
     * Chooses the control set by template id; ids not listed fall back to a single generic text
     * line. The compact-layout ids never reach here because init returns before calling it.
     */
    private void addBasicControls(int left, int top, int fullWidth) {
        int y = top;
        switch (selected.id()) {
            case "skyblock" -> addSkyblockControls(left, y, fullWidth);
            case "oneblock" -> addOneBlockControls(left, y, fullWidth);
            case "chunk_biomes" -> addChunkBiomeControls(left, y, fullWidth);
            case "chunklock" -> addChunklockControls(left, y, fullWidth);
            case "border_challenge" -> addBorderChallengeControls(left, y, fullWidth);
            case "cant_touch_color" -> addCantTouchColorControls(left, y, fullWidth);
            case "fish_in_border" -> addFishInBorderControls(left, y, fullWidth);
            case "speedrun_to_object" -> addSpeedrunToObjectControls(left, y, fullWidth);
            case "manhunt" -> addManhuntControls(left, y, fullWidth);
            case "mix_and_match" -> addMixAndMatchControls(left, y, fullWidth);
            case "time_control" -> addTimeControlControls(left, y, fullWidth);
            // These seven challenge templates share one control set; the rules text key is built
            // from the id inside addChallengeRuleControls.
            case "floor_is_lava", "flood", "no_crafting", "biome_locked", "gravity_chunks",
                    "disaster", "shrinking_world" -> addChallengeRuleControls(left, y, fullWidth);
            case "custom_biome_world" -> addCustomBiomeWorldControls(left, y, fullWidth);
            case "survival_island" -> addSurvivalIslandControls(left, y, fullWidth);
            default -> addRenderableWidget(new StringWidget(left, y, fullWidth, ROW_HEIGHT,
                    Component.translatable("screen.skyblock.customization.basic.generic"), font));
        }
    }

    private void addSkyblockControls(int left, int y, int fullWidth) {
        addSkyblockTreeSelector(left, y, fullWidth);
    }

    /**
     * Three-part selector: a back arrow, a wide label that also steps forward, and a forward
     * arrow. Label width is fullWidth minus two arrows and gaps (64) but at least 80; at 420 it is
     * 356, placing the right arrow at left + 392 so it ends exactly at left + 420.
     */
    private void addSkyblockTreeSelector(int left, int y, int fullWidth) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleSkyblockTree(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(skyblockTreeLabel(), button -> cycleSkyblockTree(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleSkyblockTree(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
    }

    private Component skyblockTreeLabel() {
        return Component.translatable("screen.skyblock.tree_type",
                Component.translatable(selected.treeType().translationKey()));
    }

    /**
     * floorMod keeps the index in range in both directions, so -1 from the first tree type wraps
     * to the last.
     */
    private void cycleSkyblockTree(int direction) {
        WorldTemplate.TreeType[] values = WorldTemplate.TreeType.values();
        int next = Math.floorMod(selected.treeType().ordinal() + direction, values.length);
        // The tree type survives normalization because normalizeTemplate does not touch it.
        selected = normalizeTemplate(selected.withTreeType(values[next]));
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * Builds a column of cycling buttons at 24-pixel steps. These handlers only swap selected and
     * rebuild; nothing is stored until a later persist, which for skyblock normalizes the biome,
     * chest profile, resource islands, spawn offset and void flags back to fixed values.
     */
    private void addStarterBiomeTreeAndChest(int left, int y, int fullWidth) {
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.starter_biome",
                        Component.literal(selected.starterBiome().toString())), button -> {
                    selected = selected.withStarterBiome(nextStarterBiome());
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
        y += 24;
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.tree_type",
                        Component.translatable(selected.treeType().translationKey())), button -> {
                    selected = selected.withTreeType(selected.treeType().next());
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
        y += 24;
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.chest_profile",
                        Component.translatable(selected.starterChestProfile().translationKey())), button -> {
                    selected = selected.withStarterChestProfile(selected.starterChestProfile().next());
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
        y += 24;
        addRenderableWidget(Button.builder(Component.translatable(selected.skyblockResourceIslands()
                        ? "screen.skyblock.resource_islands.on"
                        : "screen.skyblock.resource_islands.off"), button -> {
                    selected = selected.withSkyblockResourceIslands(!selected.skyblockResourceIslands());
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
        y += 24;
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.spawn_offset",
                        selected.skyblockSpawnOffsetX(), selected.skyblockSpawnOffsetZ()), button -> {
                    // Cycles the X offset 0 → 1 → -1 → 0; any other current X goes to 0, and Z is
                    // always written as 0.
                    int next = selected.skyblockSpawnOffsetX() == 0
                            ? 1
                            : selected.skyblockSpawnOffsetX() == 1 ? -1 : 0;
                    selected = selected.withSkyblockSpawnOffset(next, 0);
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
        y += 24;
        // Void-dimension buttons sit on the last row below the spawn-offset button.
        addVoidDimensionButtons(left, y, fullWidth);
    }

    /**
     * OneBlock adds no controls in the general layout; its slider is only placed by
     * initOneBlockOnly.
     */
    private void addOneBlockControls(int left, int y, int fullWidth) {
    }

    private void addChunkBiomeControls(int left, int y, int fullWidth) {
        addRenderableWidget(new ChunkSizeSlider(left, y, fullWidth, ROW_HEIGHT));
    }

    /**
     * Difficulty selector followed by a fixed-start note 28 below it.
     */
    private void addChunklockControls(int left, int y, int fullWidth) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleChunklockDifficulty(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(chunklockDifficultyLabel(), button -> cycleChunklockDifficulty(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleChunklockDifficulty(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 28;
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock.border.chunk_unlock.fixed_start"), font)
                .setMaxWidth(fullWidth).setMaxRows(2));
    }

    private Component chunklockDifficultyLabel() {
        return Component.translatable("screen.skyblock.chunklock.difficulty",
                Component.translatable(selected.chunklockDifficulty().translationKey()));
    }

    /**
     * Steps the difficulty with wrap-around in both directions, persists and rebuilds so the label
     * shows the new value.
     */
    private void cycleChunklockDifficulty(int direction) {
        WorldTemplate.ChunklockDifficulty[] values = WorldTemplate.ChunklockDifficulty.values();
        int next = Math.floorMod(selected.chunklockDifficulty().ordinal() + direction, values.length);
        selected = selected.withChunklockDifficulty(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private void addFishInBorderControls(int left, int y, int fullWidth) {
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock.border.fish_in_hint"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
    }

    /**
     * The rules text depends on the target type: structure targets get their own rules key, every
     * other type uses the object key.
     */
    private void addSpeedrunToObjectControls(int left, int y, int fullWidth) {
        y = addSpeedrunCoreControls(left, y, fullWidth);
        addRenderableWidget(new MultiLineTextWidget(left, y,
                selected.speedrunTargetType() == WorldTemplate.SpeedrunTargetType.STRUCTURE
                        ? Component.translatable("screen.skyblock.speedrun_to_structure.fixed_rules")
                        : Component.translatable("screen.skyblock.speedrun_to_object.fixed_rules"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
    }

    /**
     * Forces MANHUNT mode on selected while laying out, before any control reads it; the change is
     * stored on the next persist, and normalizeTemplate forces the same mode anyway.
     */
    private void addManhuntControls(int left, int y, int fullWidth) {
        selected = selected.withSpeedrunMode(WorldTemplate.SpeedrunObjectMode.MANHUNT);
        y = addSpeedrunTargetControls(left, y, fullWidth);
        // Manhunt always shows the player-count slider, with no mode selector and no solo timer.
        addRenderableWidget(new SpeedrunPlayerCountSlider(left, y, fullWidth, ROW_HEIGHT));
        y += 28;
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock.manhunt.fixed_rules"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
    }

    /**
     * Adds the shared speedrun rows, then two selectors for the rotating color and the chaos
     * attribute, each 28 below the previous row.
     */
    private void addMixAndMatchControls(int left, int y, int fullWidth) {
        y = addSpeedrunCoreControls(left, y, fullWidth);
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleMixMatchColor(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(mixMatchColorLabel(), button -> cycleMixMatchColor(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleMixMatchColor(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 28;
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleMixMatchChaos(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(mixMatchChaosLabel(), button -> cycleMixMatchChaos(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleMixMatchChaos(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 28;
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock.mix_and_match.fixed_rules"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
    }

    /**
     * Lays out target controls, then the mode selector, then one slider chosen by mode: SOLO_TIMED
     * gets the minutes slider, every other mode gets the player count. Returns the y just below
     * the last row so callers can stack more widgets.
     */
    private int addSpeedrunCoreControls(int left, int y, int fullWidth) {
        y = addSpeedrunTargetControls(left, y, fullWidth);
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleSpeedrunMode(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(speedrunModeLabel(), button -> cycleSpeedrunMode(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleSpeedrunMode(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 28;
        if (selected.speedrunMode() == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED) {
            addRenderableWidget(new SpeedrunSoloMinutesSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 28;
        } else {
            addRenderableWidget(new SpeedrunPlayerCountSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 28;
        }
        return y;
    }

    /**
     * The object-picker button appears only for the OBJECT target type, so the returned y is 28
     * lower in that case.
     */
    private int addSpeedrunTargetControls(int left, int y, int fullWidth) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleSpeedrunTargetType(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(speedrunTargetTypeLabel(), button -> cycleSpeedrunTargetType(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleSpeedrunTargetType(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 28;
        if (selected.speedrunTargetType() == WorldTemplate.SpeedrunTargetType.OBJECT) {
            addRenderableWidget(Button.builder(speedrunTargetObjectLabel(), button -> openSpeedrunTargetPicker())
                    .bounds(left, y, fullWidth, ROW_HEIGHT).build());
            y += 28;
        }
        return y;
    }

    private Component speedrunTargetTypeLabel() {
        return Component.translatable("screen.skyblock.speedrun.target_type",
                Component.translatable(selected.speedrunTargetType().translationKey()));
    }

    /**
     * Changing the type rebuilds so the object-picker row appears or disappears.
     */
    private void cycleSpeedrunTargetType(int direction) {
        WorldTemplate.SpeedrunTargetType[] values = WorldTemplate.SpeedrunTargetType.values();
        int next = Math.floorMod(selected.speedrunTargetType().ordinal() + direction, values.length);
        selected = selected.withSpeedrunTargetType(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * The random flag wins over any stored object. Otherwise a null id, or a lookup that yields
     * null, is also shown with the literal Random name.
     */
    private Component speedrunTargetObjectLabel() {
        if (selected.speedrunRandomObjectTarget()) {
            return Component.translatable("screen.skyblock.speedrun.target_object",
                    Component.translatable("screen.skyblock.speedrun.target_object.random"));
        }
        Identifier target = selected.speedrunTargetObject();
        Item item = target == null ? null : BuiltInRegistries.ITEM.getValue(target);
        Component name = item == null ? Component.literal("Random") : new ItemStack(item).getHoverName();
        return Component.translatable("screen.skyblock.speedrun.target_object", name);
    }

    /**
     * Treats random as position -1 and cycles over size + 1 positions. With 3 objects, random plus
     * 1 gives floorMod(1, 4) - 1 = 0, the first object; from the last object (2) it gives
     * floorMod(4, 4) - 1 = -1, which is stored as null. A current object not in the list also
     * counts as random.
     */
    private void cycleSpeedrunTargetObject(int direction) {
        int currentIndex = selected.speedrunRandomObjectTarget()
                ? -1
                : SPEEDRUN_TARGET_OBJECTS.indexOf(selected.speedrunTargetObject());
        int next = Math.floorMod(currentIndex + direction + 1, SPEEDRUN_TARGET_OBJECTS.size() + 1) - 1;
        selected = selected.withSpeedrunTargetObject(next < 0 ? null : SPEEDRUN_TARGET_OBJECTS.get(next));
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private Component speedrunModeLabel() {
        return Component.translatable("screen.skyblock.speedrun_to_object.mode",
                Component.translatable(selected.speedrunMode().translationKey()));
    }

    /**
     * Rebuild is needed because the mode decides which slider addSpeedrunCoreControls shows.
     */
    private void cycleSpeedrunMode(int direction) {
        WorldTemplate.SpeedrunObjectMode[] values = WorldTemplate.SpeedrunObjectMode.values();
        int next = Math.floorMod(selected.speedrunMode().ordinal() + direction, values.length);
        selected = selected.withSpeedrunMode(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private Component mixMatchColorLabel() {
        Component value = selected.mixMatchColorEnabled()
                ? Component.translatable("template.skyblock.mix_match.color.rotating")
                : Component.translatable("template.skyblock.mix_match.color.off");
        return Component.translatable("screen.skyblock.mix_match.color", value);
    }

    /**
     * Toggles between off (null) and rotating (RANDOM); the direction argument only exists to
     * match the arrow handlers and both arrows do the same thing.
     */
    private void cycleMixMatchColor(int direction) {
        selected = selected.withMixMatchColor(selected.mixMatchColorEnabled()
                ? null
                : CantTouchColorController.ForbiddenColor.RANDOM);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private Component mixMatchChaosLabel() {
        return Component.translatable("screen.skyblock.mix_match.chaos",
                Component.translatable(selected.mixMatchChaosAttribute().translationKey()));
    }

    private void cycleMixMatchChaos(int direction) {
        WorldTemplate.MixMatchChaosAttribute[] values = WorldTemplate.MixMatchChaosAttribute.values();
        int next = Math.floorMod(selected.mixMatchChaosAttribute().ordinal() + direction, values.length);
        selected = selected.withMixMatchChaosAttribute(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * Persists before leaving so the current edits are stored even if the picker never calls back.
     * The callback stores the chosen target, persists and rebuilds this screen's widgets.
     */
    private void openSpeedrunTargetPicker() {
        persistSelectedTemplate();
        ClientCompat.setScreen(this.minecraft, new SpeedrunTargetPickerScreen(this,
                selected.speedrunTargetObject(),
                target -> {
                    selected = selected.withSpeedrunTargetObject(target);
                    persistSelectedTemplate();
                    this.rebuildWidgets();
                }));
    }

    /**
     * Mode selector, then zero, one or two minute sliders depending on mode, then the rules text
     * placed below whatever was added.
     */
    private void addTimeControlControls(int left, int y, int fullWidth) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleTimeControlMode(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(timeControlModeLabel(), button -> cycleTimeControlMode(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleTimeControlMode(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 28;
        if (selected.timeControlMode() == WorldTemplate.TimeControlMode.CUSTOM_CYCLE) {
            addRenderableWidget(new TimeControlCycleMinutesSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 28;
        } else if (selected.timeControlMode() == WorldTemplate.TimeControlMode.SPLIT_DAY_NIGHT) {
            addRenderableWidget(new TimeControlDayMinutesSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 28;
            addRenderableWidget(new TimeControlNightMinutesSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 28;
        }
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock.time_control.fixed_rules"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
    }

    /**
     * Intensity button, an interval slider only for the disaster template, a mob-evolution toggle,
     * then rules text whose key is built from the id, for example
     * screen.skyblock.flood.fixed_rules.
     */
    private void addChallengeRuleControls(int left, int y, int fullWidth) {
        addRenderableWidget(Button.builder(challengeIntensityLabel(), button -> cycleChallengeIntensity())
                .bounds(left, y, fullWidth, ROW_HEIGHT).build());
        y += 28;
        if ("disaster".equals(selected.id())) {
            addRenderableWidget(new DisasterIntervalSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 28;
        }
        // Flips mob evolution, persists and rebuilds so the on/off key updates.
        addRenderableWidget(Button.builder(mobEvolutionLabel(), button -> {
                    selected = selected.withMobEvolutionEnabled(!selected.mobEvolutionEnabled());
                    persistSelectedTemplate();
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT).build());
        y += 28;
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock." + selected.id() + ".fixed_rules"), font)
                .setMaxWidth(fullWidth).setMaxRows(3));
    }

    private Component mobEvolutionLabel() {
        return Component.translatable(selected.mobEvolutionEnabled()
                ? "screen.skyblock.mob_evolution.on"
                : "screen.skyblock.mob_evolution.off");
    }

    private Component challengeIntensityLabel() {
        return Component.translatable("screen.skyblock.challenge_intensity",
                Component.translatable(selected.challengeIntensity().translationKey()));
    }

    /**
     * Forward-only cycle; the modulo wraps the last intensity back to the first.
     */
    private void cycleChallengeIntensity() {
        WorldTemplate.ChallengeIntensity[] values = WorldTemplate.ChallengeIntensity.values();
        int next = (selected.challengeIntensity().ordinal() + 1) % values.length;
        selected = selected.withChallengeIntensity(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private Component timeControlModeLabel() {
        return Component.translatable("screen.skyblock.time_control.mode",
                Component.translatable(selected.timeControlMode().translationKey()));
    }

    private void cycleTimeControlMode(int direction) {
        WorldTemplate.TimeControlMode[] values = WorldTemplate.TimeControlMode.values();
        int next = Math.floorMod(selected.timeControlMode().ordinal() + direction, values.length);
        selected = selected.withTimeControlMode(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private Component randomDropsModeLabel() {
        return Component.translatable("screen.skyblock.random_drops.mode",
                Component.translatable(selected.randomDropsMode().translationKey()));
    }

    /**
     * Forward-only cycle used by the single random-drops mode button.
     */
    private void cycleRandomDropsMode() {
        WorldTemplate.RandomDropsMode[] values = WorldTemplate.RandomDropsMode.values();
        int next = (selected.randomDropsMode().ordinal() + 1) % values.length;
        selected = selected.withRandomDropsMode(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * The mode button swaps selected and rebuilds without persisting; the value is stored on
     * close, save or the next persisting control.
     */
    private void addBorderChallengeControls(int left, int y, int fullWidth) {
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.border.mode",
                        Component.translatable(selected.borderChallengeMode().translationKey())), button -> {
                    selected = selected.withBorderChallengeMode(nextBorderChallengeMode(selected.borderChallengeMode()));
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
        y += 24;
        // Three modes show only a hint and return, so the size sliders below never appear for
        // them.
        if (selected.borderChallengeMode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            addRenderableWidget(new MultiLineTextWidget(left, y,
                    Component.translatable("screen.skyblock.border.chunk_unlock.fixed_start"), font)
                    .setMaxWidth(fullWidth).setMaxRows(2));
            return;
        }
        if (selected.borderChallengeMode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS) {
            addRenderableWidget(new MultiLineTextWidget(left, y,
                    Component.translatable("screen.skyblock.border.unique_blocks_hint"), font)
                    .setMaxWidth(fullWidth).setMaxRows(3));
            return;
        }
        if (selected.borderChallengeMode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION) {
            addRenderableWidget(new MultiLineTextWidget(left, y,
                    Component.translatable("screen.skyblock.border.daily_expansion_hint"), font)
                    .setMaxWidth(fullWidth).setMaxRows(3));
            return;
        }
        // Remaining modes get the start-size slider; goal-driven also gets the expansion slider
        // and one toggle per goal source, each row 24 below the last.
        addRenderableWidget(new BorderStartSizeSlider(left, y, fullWidth, ROW_HEIGHT));
        y += 24;
        if (selected.borderChallengeMode() == WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER) {
            addRenderableWidget(new BorderExpansionSizeSlider(left, y, fullWidth, ROW_HEIGHT));
            y += 24;
            addGoalToggle(left, y, fullWidth, "screen.skyblock.border.goal.blocks", 0);
            y += 24;
            addGoalToggle(left, y, fullWidth, "screen.skyblock.border.goal.mobs", 1);
            y += 24;
            addGoalToggle(left, y, fullWidth, "screen.skyblock.border.goal.damage", 2);
            y += 24;
            addGoalToggle(left, y, fullWidth, "screen.skyblock.border.goal.fishing", 3);
            y += 24;
            addGoalToggle(left, y, fullWidth, "screen.skyblock.border.goal.advancements", 4);
        }
    }

    /**
     * Forbidden-color selector, then a rotation button, then an interval slider only when rotation
     * is in minute mode (positive spacing value).
     */
    private void addCantTouchColorControls(int left, int y, int fullWidth) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleForbiddenColor(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(forbiddenColorLabel(), button -> cycleForbiddenColor(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleForbiddenColor(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
        y += 24;
        addRenderableWidget(Button.builder(rotationLabel(), button -> cycleColorRotation())
                .bounds(left, y, fullWidth, ROW_HEIGHT).build());
        if (selected.multiplayerSpacing() > 0) {
            y += 24;
            addRenderableWidget(new ColorRotationMinutesSlider(left, y, fullWidth, ROW_HEIGHT));
        }
    }

    private Component forbiddenColorLabel() {
        return Component.translatable("screen.skyblock.forbidden_color",
                Component.translatable(CantTouchColorController.ForbiddenColor.fromTemplate(selected).translationKey()));
    }

    /**
     * Steps from the color currently read from the template and stores the new color's ordinal
     * plus one through withChunkSize, so the first color is written as 1.
     */
    private void cycleForbiddenColor(int direction) {
        CantTouchColorController.ForbiddenColor[] values = CantTouchColorController.ForbiddenColor.values();
        int next = Math.floorMod(CantTouchColorController.ForbiddenColor.fromTemplate(selected).ordinal() + direction, values.length);
        selected = selected.withChunkSize(next + 1);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    private Component rotationLabel() {
        return Component.translatable("screen.skyblock.cant_touch_color.rotation",
                Component.translatable(rotationKey()));
    }

    /**
     * The multiplayer spacing field carries the rotation setting here: 0 is fixed, negative is
     * daily, positive is a timed interval.
     */
    private String rotationKey() {
        if (selected.multiplayerSpacing() == 0) {
            return "screen.skyblock.cant_touch_color.rotation.fixed";
        }
        if (selected.multiplayerSpacing() < 0) {
            return "screen.skyblock.cant_touch_color.rotation.daily";
        }
        return "screen.skyblock.cant_touch_color.rotation.minutes";
    }

    /**
     * Cycles fixed (0) → daily (-1) → timed at 5 → fixed. Starting timed at 5 matches the slider's
     * fallback stop at index 7.
     */
    private void cycleColorRotation() {
        int next = selected.multiplayerSpacing() == 0
                ? -1
                : selected.multiplayerSpacing() < 0 ? 5 : 0;
        selected = selected.withMultiplayerSpacing(next);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * Finds the slider stop for the stored interval. An exact match returns its index; other
     * values from 1 to 20 map to value + 2 capped at 15, so 11 lands on index 13, the 12-minute
     * stop; anything else, including daily, gives index 7, the 5-minute stop.
     */
    private int colorRotationIntervalIndex() {
        int current = selected.multiplayerSpacing();
        for (int index = 0; index < COLOR_ROTATION_INTERVALS.length; index++) {
            if (COLOR_ROTATION_INTERVALS[index] == current) {
                return index;
            }
        }
        return current > 0 && current <= 20
                ? Math.max(0, Math.min(COLOR_ROTATION_INTERVALS.length - 1, current + 2))
                : 7;
    }

    /**
     * Maps slider position 0..1 to one of the sixteen stops. Example: 0.5 × 15 = 7.5 rounds to 8,
     * which is the 6-minute stop.
     */
    private int colorRotationIntervalFromSlider(double value) {
        int index = Math.max(0, Math.min(COLOR_ROTATION_INTERVALS.length - 1,
                (int) Math.round(value * (COLOR_ROTATION_INTERVALS.length - 1))));
        return COLOR_ROTATION_INTERVALS[index];
    }

    private Component colorRotationIntervalLabel(int interval) {
        // Sub-minute values are shown in seconds by subtracting 1000 from the encoded number; all
        // others are shown as minutes.
        Component value = CantTouchColorController.subMinuteInterval(interval)
                ? Component.literal((interval - 1000) + " seconds")
                : Component.literal(interval + " minute(s)");
        return Component.translatable("screen.skyblock.cant_touch_color.interval", value);
    }

    /**
     * Source index picks the goal flag: 0 blocks, 1 mobs, 2 damage, 3 fishing, and any other value
     * advancements. The handler flips only that flag and passes the other four unchanged, then
     * rebuilds without persisting.
     */
    private void addGoalToggle(int left, int y, int fullWidth, String labelKey, int source) {
        boolean enabled = switch (source) {
            case 0 -> selected.borderGoalBlocks();
            case 1 -> selected.borderGoalMobs();
            case 2 -> selected.borderGoalDamage();
            case 3 -> selected.borderGoalFishing();
            default -> selected.borderGoalAdvancements();
        };
        addRenderableWidget(Button.builder(Component.translatable(labelKey,
                        Component.translatable(enabled ? "options.on" : "options.off")), button -> {
                    selected = switch (source) {
                        case 0 -> selected.withBorderGoalSources(
                                !selected.borderGoalBlocks(),
                                selected.borderGoalMobs(),
                                selected.borderGoalDamage(),
                                selected.borderGoalFishing(),
                                selected.borderGoalAdvancements());
                        case 1 -> selected.withBorderGoalSources(
                                selected.borderGoalBlocks(),
                                !selected.borderGoalMobs(),
                                selected.borderGoalDamage(),
                                selected.borderGoalFishing(),
                                selected.borderGoalAdvancements());
                        case 2 -> selected.withBorderGoalSources(
                                selected.borderGoalBlocks(),
                                selected.borderGoalMobs(),
                                !selected.borderGoalDamage(),
                                selected.borderGoalFishing(),
                                selected.borderGoalAdvancements());
                        case 3 -> selected.withBorderGoalSources(
                                selected.borderGoalBlocks(),
                                selected.borderGoalMobs(),
                                selected.borderGoalDamage(),
                                !selected.borderGoalFishing(),
                                selected.borderGoalAdvancements());
                        default -> selected.withBorderGoalSources(
                                selected.borderGoalBlocks(),
                                selected.borderGoalMobs(),
                                selected.borderGoalDamage(),
                                selected.borderGoalFishing(),
                                !selected.borderGoalAdvancements());
                    };
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
    }

    /**
     * Opens the biome toggle menu with the live or fallback catalog. Its callback only replaces
     * selected; the new count shows when this screen rebuilds on return, and it is stored on the
     * next persist.
     */
    private void addCustomBiomeWorldControls(int left, int y, int fullWidth) {
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.custom_biome_world.biomes",
                        selected.biomeSelection().selectedCount()), button ->
                ClientCompat.setScreen(this.minecraft, new BiomeToggleMenuScreen(
                        this,
                        Component.translatable("screen.skyblock.custom_biome_world.biome_menu"),
                        Component.translatable("screen.skyblock.custom_biome_world.biome_menu.subtitle",
                                selected.biomeSelection().selectedCount()),
                        selected,
                        biomeCatalog(),
                        0,
                        template -> template,
                        updated -> selected = updated
                ))).bounds(left, y, fullWidth, ROW_HEIGHT).build());
        y += 24;
        // Flips the End opt-in and rebuilds without persisting.
        addRenderableWidget(Button.builder(Component.translatable(selected.chunkEndOptIn()
                        ? "screen.skyblock.custom_biome_world.end.on"
                        : "screen.skyblock.custom_biome_world.end.off"), button -> {
                    selected = selected.withChunkEndOptIn(!selected.chunkEndOptIn());
                    this.rebuildWidgets();
                }).bounds(left, y, fullWidth, ROW_HEIGHT)
                .build());
    }

    /**
     * Size selector, land-biome selector, then a hint; the ocean selector is not placed in this
     * layout.
     */
    private void addSurvivalIslandControls(int left, int y, int fullWidth) {
        addSurvivalIslandSizeSelector(left, y, fullWidth);
        y += 24;
        addIslandBiomeSelector(left, y, fullWidth, false);
        y += 24;
        addRenderableWidget(new MultiLineTextWidget(left, y,
                Component.translatable("screen.skyblock.survival_island.ocean_world_hint"), font)
                .setMaxWidth(fullWidth).setMaxRows(2));
    }

    private void addSurvivalIslandSizeSelector(int left, int y, int fullWidth) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleSurvivalIslandSize(-1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.survival_island.size",
                        Component.translatable(selected.survivalIslandSize().translationKey())),
                button -> cycleSurvivalIslandSize(1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleSurvivalIslandSize(1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
    }

    /**
     * The ocean flag is captured by the handlers, so the same builder drives either biome list.
     */
    private void addIslandBiomeSelector(int left, int y, int fullWidth, boolean ocean) {
        int arrowWidth = 28;
        int gap = 4;
        int labelWidth = Math.max(80, fullWidth - (arrowWidth + gap) * 2);
        addRenderableWidget(Button.builder(Component.literal("<"), button -> cycleIslandBiome(ocean, -1))
                .bounds(left, y, arrowWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(islandBiomeLabel(ocean), button -> cycleIslandBiome(ocean, 1))
                .bounds(left + arrowWidth + gap, y, labelWidth, ROW_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal(">"), button -> cycleIslandBiome(ocean, 1))
                .bounds(left + arrowWidth + gap + labelWidth + gap, y, arrowWidth, ROW_HEIGHT).build());
    }

    private Component islandBiomeLabel(boolean ocean) {
        return Component.translatable(ocean
                        ? "screen.skyblock.survival_island.ocean_biome"
                        : "screen.skyblock.survival_island.land_biome",
                Component.literal(readableBiomeName(ocean ? survivalIslandOceanBiome() : selected.starterBiome())));
    }

    /**
     * Turns an id path into a label, for example minecraft:snowy_plains into Snowy plains. An
     * empty path falls back to the full id string.
     */
    private String readableBiomeName(Identifier biome) {
        String value = biome.getPath().replace('_', ' ');
        return value.isEmpty() ? biome.toString() : Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Reads the first key of the weighted selection; with no entries it reports minecraft:ocean.
     */
    private Identifier survivalIslandOceanBiome() {
        return selected.biomeSelection().weightedBiomes().keySet().stream().findFirst()
                .orElse(Identifier.parse("minecraft:ocean"));
    }

    private void cycleSurvivalIslandSize(int direction) {
        WorldTemplate.SurvivalIslandSize[] values = WorldTemplate.SurvivalIslandSize.values();
        int next = Math.floorMod(selected.survivalIslandSize().ordinal() + direction, values.length);
        selected = selected.withSurvivalIslandSize(values[next]);
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * An unknown current biome is treated as index 0, so the next step from it lands on the second
     * entry. The ocean case writes a one-entry selection with weight 1 in a LinkedHashMap, keeping
     * that biome first for survivalIslandOceanBiome.
     */
    private void cycleIslandBiome(boolean ocean, int direction) {
        List<Identifier> choices = ocean ? ISLAND_OCEAN_BIOMES : ISLAND_LAND_BIOMES;
        Identifier current = ocean ? survivalIslandOceanBiome() : selected.starterBiome();
        int index = Math.max(0, choices.indexOf(current));
        Identifier next = choices.get(Math.floorMod(index + direction, choices.size()));
        if (ocean) {
            selected = selected.withSurvivalIslandBiomes(new BiomeSelection(new LinkedHashMap<>(Map.of(next, 1))));
        } else {
            selected = selected.withStarterBiome(next);
        }
        persistSelectedTemplate();
        this.rebuildWidgets();
    }

    /**
     * Two side-by-side toggles with an 8-pixel gap: at width 420 each is 206 wide and the second
     * starts at left + 214.
     */
    private void addVoidDimensionButtons(int left, int y, int fullWidth) {
        int half = (fullWidth - 8) / 2;
        addRenderableWidget(Button.builder(Component.translatable(selected.voidNether()
                        ? "screen.skyblock.void_nether.on"
                        : "screen.skyblock.void_nether.off"), button -> {
                    selected = selected.withVoidNether(!selected.voidNether());
                    this.rebuildWidgets();
                }).bounds(left, y, half, ROW_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.translatable(selected.voidEnd()
                        ? "screen.skyblock.void_end.on"
                        : "screen.skyblock.void_end.off"), button -> {
                    selected = selected.withVoidEnd(!selected.voidEnd());
                    this.rebuildWidgets();
                }).bounds(left + half + 8, y, half, ROW_HEIGHT)
                .build());
    }

    /**
     * The browser is created once and kept in a field so it keeps its own state across rebuilds;
     * later calls only relabel it and re-add its widgets. Its update callback writes to the
     * survival-island selection or the shared biome selection depending on the template.
     */
    private void addBiomeBrowser(int left, int top, int fullWidth) {
        BiomeSelection selection = selected.biomeSelection();
        if (biomeBrowser == null) {
            biomeBrowser = new BiomeBrowserWidget(
                    minecraft.level == null ? com.norvenor.skyblock.biome.BiomeCatalog.fallback()
                            : com.norvenor.skyblock.biome.BiomeCatalog.fromRegistryAccess(minecraft.level.registryAccess()),
                    selection,
                    updated -> selected = selected.supportsSurvivalIslandBiomeSelection()
                            ? selected.withSurvivalIslandBiomes(updated)
                            : selected.withBiomeSelection(updated),
                    this::rebuildWidgets
            );
        }
        biomeBrowser.setPoolLabelKey(selected.supportsSurvivalIslandBiomeSelection()
                ? "screen.skyblock.biomes.pool.survival_island"
                : "screen.skyblock.biomes.pool.shared");
        // The search box comes back focused after a keystroke; the screen must hold that focus too.
        biomeBrowser.addWidgets(widget -> {
            addRenderableWidget(widget);
            if (widget.isFocused()) {
                setFocused(widget);
            }
        }, font, left, top, fullWidth);
    }

    /**
     * Uses the loaded level's registries when a level exists, otherwise the built-in fallback
     * catalog.
     */
    private com.norvenor.skyblock.biome.BiomeCatalog biomeCatalog() {
        return minecraft.level == null ? com.norvenor.skyblock.biome.BiomeCatalog.fallback()
                : com.norvenor.skyblock.biome.BiomeCatalog.fromRegistryAccess(minecraft.level.registryAccess());
    }

    /**
     * Radius cycle: 3 or 4 → 6 → 8 → 4; any other radius goes to 4.
     */
    private int nextIslandRadius() {
        return switch (selected.starterIslandRadius()) {
            case 3, 4 -> 6;
            case 6 -> 8;
            default -> 4;
        };
    }

    /**
     * Spacing cycle 512 → 768 → 1024 → 512; any other value starts at 512.
     */
    private int nextSpacing() {
        return switch (selected.multiplayerSpacing()) {
            case 512 -> 768;
            case 768 -> 1024;
            default -> 512;
        };
    }

    /**
     * Steps by 8 and wraps past 256 back to 8.
     */
    private int nextChunkSize() {
        int next = selected.chunkSize() + 8;
        return next > 256 ? 8 : next;
    }

    /**
     * Chunk size maps to 32 slider stops from 8 to 256 in steps of 8. Example: 64 gives (64 - 8) /
     * 8 = 7, a slider position of 7/31. Values outside the range are clamped to the end stops.
     */
    private int chunkSizeIndex() {
        return Math.max(0, Math.min(31, (selected.chunkSize() - 8) / 8));
    }

    /**
     * Inverse of chunkSizeIndex: position 0.5 gives round(15.5) = 16, so 8 + 16 × 8 = 136.
     */
    private int chunkSizeFromSlider(double value) {
        return 8 + Math.max(0, Math.min(31, (int) Math.round(value * 31))) * 8;
    }

    /**
     * Stage length uses 50 stops, 10 to 500 in steps of 10.
     */
    private int oneBlockStageLengthIndex() {
        return Math.max(0, Math.min(49, (selected.oneBlockStageLength() - 10) / 10));
    }

    private int oneBlockStageLengthFromSlider(double value) {
        return 10 + Math.max(0, Math.min(49, (int) Math.round(value * 49))) * 10;
    }

    /**
     * Randomizer interval uses 56 stops, 5 to 60 seconds in steps of 1.
     */
    private int oneBlockRandomizerIntervalIndex() {
        return Math.max(0, Math.min(55, selected.oneBlockRandomizerIntervalSeconds() - 5));
    }

    private int oneBlockRandomizerIntervalFromSlider(double value) {
        return 5 + Math.max(0, Math.min(55, (int) Math.round(value * 55)));
    }

    /**
     * Start size is stored in blocks but moves in whole chunks of 16, from 3 chunks (48) to 16
     * chunks (256). A stored 100 gives 100 / 16 - 3 = 3, so the slider shows 96 until the player
     * moves it.
     */
    private int borderStartSizeIndex() {
        return Math.max(0, Math.min(13, (selected.borderStartSize() / 16) - 3));
    }

    private int borderStartSizeFromSlider(double value) {
        return (3 + Math.max(0, Math.min(13, (int) Math.round(value * 13)))) * 16;
    }

    /**
     * Expansion size uses 64 stops, 8 to 512 in steps of 8.
     */
    private int borderExpansionSizeIndex() {
        return Math.max(0, Math.min(63, (selected.borderExpansionSize() - 8) / 8));
    }

    private int borderExpansionSizeFromSlider(double value) {
        return 8 + Math.max(0, Math.min(63, (int) Math.round(value * 63))) * 8;
    }

    /**
     * Solo time limit runs 2 to 20 minutes.
     */
    private int speedrunSoloMinutesIndex() {
        return Math.max(0, Math.min(18, selected.speedrunSoloMinutes() - 2));
    }

    private int speedrunSoloMinutesFromSlider(double value) {
        return 2 + Math.max(0, Math.min(18, (int) Math.round(value * 18)));
    }

    /**
     * Player count runs 2 to 16.
     */
    private int speedrunPlayerCountIndex() {
        return Math.max(0, Math.min(14, selected.speedrunPlayerCount() - 2));
    }

    private int speedrunPlayerCountFromSlider(double value) {
        return 2 + Math.max(0, Math.min(14, (int) Math.round(value * 14)));
    }

    /**
     * Shared by the three time-control sliders: 1 to 60 minutes, with the current value passed in
     * so each slider reads its own field.
     */
    private int timeControlMinutesIndex(int minutes) {
        return Math.max(0, Math.min(59, minutes - 1));
    }

    private int timeControlMinutesFromSlider(double value) {
        return 1 + Math.max(0, Math.min(59, (int) Math.round(value * 59)));
    }

    /**
     * Disaster interval uses 58 stops, 15 to 300 seconds in steps of 5.
     */
    private int disasterIntervalIndex() {
        return Math.max(0, Math.min(57, (selected.disasterIntervalSeconds() - 15) / 5));
    }

    private int disasterIntervalFromSlider(double value) {
        return 15 + Math.max(0, Math.min(57, (int) Math.round(value * 57))) * 5;
    }

    /**
     * Cycle goes classic → goal-driven → unique blocks → daily expansion → classic; any other
     * mode, including chunk-unlock classic, goes to classic.
     */
    private static WorldTemplate.BorderChallengeMode nextBorderChallengeMode(
            WorldTemplate.BorderChallengeMode mode) {
        return switch (mode) {
            case CLASSIC_BORDER -> WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER;
            case GOAL_DRIVEN_BORDER -> WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS;
            case UNIQUE_BLOCKS -> WorldTemplate.BorderChallengeMode.DAILY_EXPANSION;
            default -> WorldTemplate.BorderChallengeMode.CLASSIC_BORDER;
        };
    }

    /**
     * Wraps from the last entry back to plains.
     */
    private Identifier nextStarterBiome() {
        int index = STARTER_BIOMES.indexOf(selected.starterBiome());
        return STARTER_BIOMES.get((Math.max(0, index) + 1) % STARTER_BIOMES.size());
    }

    /**
     * Save at the left, Done centered on the content, Export at the right, with the status text
     * two rows above them.
     */
    private void addFooter(int left, int fullWidth) {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + fullWidth / 2 - 50, this.height - 30, 100, ROW_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.template_store.save"),
                        button -> saveTemplate())
                .bounds(left, this.height - 30, 70, ROW_HEIGHT)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.template_store.export"),
                        button -> exportTemplate())
                .bounds(left + fullWidth - 70, this.height - 30, 70, ROW_HEIGHT)
                .build());
        addRenderableWidget(new MultiLineTextWidget(left, this.height - 82, statusMessage, font)
                .setMaxWidth(fullWidth)
                .setMaxRows(2));
    }

    /**
     * The panel gets the current signals and acknowledgement state; its accept callback sets the
     * flag and rebuilds so the panel redraws as acknowledged.
     */
    private void addCompatibilityWarnings(int left, int top, int fullWidth) {
        CompatibilityWarningsPanel panel = new CompatibilityWarningsPanel(
                compatibilitySignals(),
                acknowledgedCompatibilityWarnings,
                () -> {
                    acknowledgedCompatibilityWarnings = true;
                    this.rebuildWidgets();
                }
        );
        panel.addWidgets(this::addRenderableWidget, font, left, top, fullWidth);
    }

    /**
     * Persists first so the selection store and the saved file hold the same template. Any
     * exception becomes a failed status carrying its message, and the rebuild shows the new status
     * either way.
     */
    private void saveTemplate() {
        try {
            persistSelectedTemplate();
            TemplateRepository repository = new TemplateRepository(this.minecraft.gameDirectory.toPath());
            repository.save(selected.id(), exportedTemplate());
            statusMessage = Component.translatable("screen.skyblock.template_store.saved");
        } catch (Exception error) {
            statusMessage = Component.translatable("screen.skyblock.template_store.failed",
                    error.getMessage());
        }
        this.rebuildWidgets();
    }

    /**
     * Writes to <id>-export.json in the repository's templates directory; unlike save it does not
     * persist the selection first.
     */
    private void exportTemplate() {
        try {
            TemplateRepository repository = new TemplateRepository(this.minecraft.gameDirectory.toPath());
            repository.exportTo(repository.templatesDirectory().resolve(selected.id() + "-export.json"),
                    exportedTemplate());
            statusMessage = Component.translatable("screen.skyblock.template_store.exported");
        } catch (Exception error) {
            statusMessage = Component.translatable("screen.skyblock.template_store.failed",
                    error.getMessage());
        }
        this.rebuildWidgets();
    }

    /**
     * Bundles the template with the running game version, the Fabric Loader version (or "unknown"
     * when its container is absent), a required list naming only fabric-api and an empty second
     * list.
     */
    private TemplateCodec.ExportedTemplate exportedTemplate() {
        return new TemplateCodec.ExportedTemplate(
                selected,
                minecraft.getLaunchedVersion(),
                FabricLoader.getInstance().getModContainer("fabricloader")
                        .map(container -> container.getMetadata().getVersion().getFriendlyString())
                        .orElse("unknown"),
                java.util.List.of("fabric-api"),
                java.util.List.of()
        );
    }

    /**
     * Validates against the installed mod ids and the biome ids of the current selection.
     */
    private TemplateValidation.Report validateExport(TemplateCodec.ExportedTemplate exportedTemplate) {
        Set<String> installedMods = FabricLoader.getInstance().getAllMods().stream()
                .map(container -> container.getMetadata().getId())
                .collect(Collectors.toSet());
        Set<Identifier> biomes = selected.biomeSelection().weightedBiomes().keySet();
        return TemplateValidation.validate(exportedTemplate, new TemplateValidation.Environment(
                minecraft.getLaunchedVersion(),
                FabricLoader.getInstance().getModContainer("fabricloader")
                        .map(container -> container.getMetadata().getVersion().getFriendlyString())
                        .orElse("unknown"),
                installedMods,
                biomes
        ));
    }

    /**
     * Stops if any signal is blocking, or if any non-blocking signal exists and has not been
     * acknowledged. Otherwise it persists and asks TemplateWorldgenApplier for a plan, showing
     * either the joined refusal messages or the planned mode name.
     */
    private void createWorldFromTemplate() {
        List<CompatibilitySignal> signals = compatibilitySignals();
        boolean hasBlockingWarnings = signals.stream().anyMatch(CompatibilitySignal::blocking);
        boolean hasUnacknowledgedWarnings = signals.stream()
                .anyMatch(signal -> !signal.blocking())
                && !acknowledgedCompatibilityWarnings;
        if (hasBlockingWarnings || hasUnacknowledgedWarnings) {
            statusMessage = Component.translatable("screen.skyblock.compat.blocked");
            this.rebuildWidgets();
            return;
        }

        persistSelectedTemplate();
        TemplateWorldgenApplier.Result result = TemplateWorldgenApplier.plan(selected);
        if (!result.allowed()) {
            statusMessage = Component.literal(String.join(" ", result.messages()));
        } else {
            statusMessage = Component.translatable("screen.skyblock.create.ready", result.plan().mode().name());
        }
        this.rebuildWidgets();
    }

    /**
     * Re-evaluated on every call, so warnings follow the latest edits to selected.
     */
    private List<CompatibilitySignal> compatibilitySignals() {
        return CompatibilityWarningService.evaluate(exportedTemplate(), compatibilityEnvironment());
    }

    /**
     * Starts from the fallback catalog's namespaces and replaces them with the live registry's
     * when a level is loaded.
     */
    private CompatibilityWarningService.Environment compatibilityEnvironment() {
        Set<String> installedMods = FabricLoader.getInstance().getAllMods().stream()
                .map(container -> container.getMetadata().getId())
                .collect(Collectors.toSet());
        Set<String> namespaces = com.norvenor.skyblock.biome.BiomeCatalog.fallback().entries().stream()
                .map(entry -> entry.namespace())
                .collect(Collectors.toSet());
        if (minecraft.level != null) {
            namespaces = com.norvenor.skyblock.biome.BiomeCatalog.fromRegistryAccess(minecraft.level.registryAccess())
                    .entries().stream()
                    .map(entry -> entry.namespace())
                    .collect(Collectors.toSet());
        }
        return new CompatibilityWarningService.Environment(
                minecraft.getLaunchedVersion(),
                FabricLoader.getInstance().getModContainer("fabricloader")
                        .map(container -> container.getMetadata().getVersion().getFriendlyString())
                        .orElse("unknown"),
                installedMods,
                namespaces
        );
    }

    @Override
    public void onClose() {
        // Stores the last state before handing control back to the parent screen.
        persistSelectedTemplate();
        ClientCompat.setScreen(this.minecraft, parent);
    }

    /**
     * Every stored template goes through normalization, and activation makes the edited template
     * the current selection.
     */
    private void persistSelectedTemplate() {
        selected = normalizeTemplate(selected);
        TemplateSelectionStore.save(selected);
        TemplateSelectionStore.activate(selected.id());
    }

    /**
     * Manhunt always gets MANHUNT mode. Skyblock gets a fixed layout: radius 4, plains, classic L
     * shape, classic chest, spawn offset (-2, -1), no resource islands, void Nether and End, and
     * structures on; these override whatever the buttons chose, so only other fields such as the
     * tree type carry through.
     */
    private static WorldTemplate normalizeTemplate(WorldTemplate template) {
        if ("manhunt".equals(template.id())) {
            return template.withSpeedrunMode(WorldTemplate.SpeedrunObjectMode.MANHUNT);
        }
        if (!"skyblock".equals(template.id())) {
            return template;
        }
        return template
                .withStarterIslandRadius(4)
                .withStarterBiome(Identifier.parse("minecraft:plains"))
                .withSkyblockIslandShape(WorldTemplate.SkyblockIslandShape.CLASSIC_L)
                .withStarterChestProfile(WorldTemplate.StarterChestProfile.CLASSIC_SKYBLOCK)
                .withSkyblockSpawnOffset(-2, -1)
                .withSkyblockResourceIslands(false)
                .withVoidNether(true)
                .withVoidEnd(true)
                .withStructuresFeatures(true);
    }

    /**
     * Sliders share one pattern: the constructor turns the stored value into a 0..1 position,
     * updateMessage labels the snapped value, and applyValue writes it to selected and persists on
     * each change. Moving a slider does not rebuild the screen.
     */
    private final class ChunkSizeSlider extends AbstractSliderButton {
        private ChunkSizeSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), chunkSizeIndex() / 31.0);
            // The superclass starts with an empty message, so the label is filled in immediately.
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.chunk_size", chunkSizeFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            // Writes on every value change while dragging, so each step is persisted.
            selected = selected.withChunkSize(chunkSizeFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class OneBlockStageLengthSlider extends AbstractSliderButton {
        private OneBlockStageLengthSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), oneBlockStageLengthIndex() / 49.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.stage_length",
                    oneBlockStageLengthFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withOneBlockStageLength(oneBlockStageLengthFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class OneBlockRandomizerIntervalSlider extends AbstractSliderButton {
        private OneBlockRandomizerIntervalSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), oneBlockRandomizerIntervalIndex() / 55.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.randomizer_interval",
                    oneBlockRandomizerIntervalFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withOneBlockRandomizerIntervalSeconds(
                    oneBlockRandomizerIntervalFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class BorderStartSizeSlider extends AbstractSliderButton {
        private BorderStartSizeSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), borderStartSizeIndex() / 13.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int size = borderStartSizeFromSlider(this.value);
            int chunks = size / 16;
            // The label shows the side length twice in chunks and once in blocks, for example 6, 6
            // and 96.
            setMessage(Component.translatable("screen.skyblock.border.start_size", chunks, chunks, size));
        }

        @Override
        protected void applyValue() {
            selected = selected.withBorderStartSize(borderStartSizeFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class BorderExpansionSizeSlider extends AbstractSliderButton {
        private BorderExpansionSizeSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), borderExpansionSizeIndex() / 63.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.border.expansion_size",
                    borderExpansionSizeFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withBorderExpansionSize(borderExpansionSizeFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class SpeedrunSoloMinutesSlider extends AbstractSliderButton {
        private SpeedrunSoloMinutesSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), speedrunSoloMinutesIndex() / 18.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.speedrun_to_object.solo_minutes",
                    speedrunSoloMinutesFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withSpeedrunSoloMinutes(speedrunSoloMinutesFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class SpeedrunPlayerCountSlider extends AbstractSliderButton {
        private SpeedrunPlayerCountSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), speedrunPlayerCountIndex() / 14.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.speedrun_to_object.player_count",
                    speedrunPlayerCountFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withSpeedrunPlayerCount(speedrunPlayerCountFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class TimeControlCycleMinutesSlider extends AbstractSliderButton {
        private TimeControlCycleMinutesSlider(int x, int y, int width, int height) {
            // Reads the cycle-minutes field for its start position.
            super(x, y, width, height, Component.empty(), timeControlMinutesIndex(selected.timeControlCycleMinutes()) / 59.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.time_control.cycle_minutes",
                    timeControlMinutesFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withTimeControlCycleMinutes(timeControlMinutesFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class TimeControlDayMinutesSlider extends AbstractSliderButton {
        private TimeControlDayMinutesSlider(int x, int y, int width, int height) {
            // Reads the day-minutes field, so day and night sliders stay independent.
            super(x, y, width, height, Component.empty(), timeControlMinutesIndex(selected.timeControlDayMinutes()) / 59.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.time_control.day_minutes",
                    timeControlMinutesFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withTimeControlDayMinutes(timeControlMinutesFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class TimeControlNightMinutesSlider extends AbstractSliderButton {
        private TimeControlNightMinutesSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), timeControlMinutesIndex(selected.timeControlNightMinutes()) / 59.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.time_control.night_minutes",
                    timeControlMinutesFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withTimeControlNightMinutes(timeControlMinutesFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class DisasterIntervalSlider extends AbstractSliderButton {
        private DisasterIntervalSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), disasterIntervalIndex() / 57.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("screen.skyblock.disaster.interval",
                    disasterIntervalFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            selected = selected.withDisasterIntervalSeconds(disasterIntervalFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }

    private final class ColorRotationMinutesSlider extends AbstractSliderButton {
        private ColorRotationMinutesSlider(int x, int y, int width, int height) {
            // Divides by 15 so the sixteen interval stops spread evenly over the slider.
            super(x, y, width, height, Component.empty(),
                    colorRotationIntervalIndex() / (double) (COLOR_ROTATION_INTERVALS.length - 1));
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(colorRotationIntervalLabel(colorRotationIntervalFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            // Stores the chosen stop straight into the spacing field; positive values keep
            // rotationKey on the timed setting.
            selected = selected.withMultiplayerSpacing(colorRotationIntervalFromSlider(this.value));
            persistSelectedTemplate();
            this.updateMessage();
        }
    }
}
