/*
 * Adds a select-all toggle and a delete-selected button to the world selection screen, both driven
 * by the shared set of level ids in the delete selection state. The head of init clears that set,
 * and the tail creates the buttons, registers a change listener and lays the row out beside the
 * search box. The listener keeps the delete button's count label and enabled flag in step with the
 * selection. Pressing delete passes the list entries whose ids are selected to a confirmation
 * screen, and every reposition re-runs the layout.
 */
package com.norvenor.skyblock.client.mixin;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.client.gui.DeleteAllWorldsScreen;
import com.norvenor.skyblock.client.gui.WorldSelectionDeleteState;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelSummary;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SelectWorldScreen.class)
public abstract class SelectWorldScreenMixin extends Screen {
    @Unique
    private static final int SELECTION_BUTTON_GAP = 8;

    @Unique
    private static final int SELECTION_BUTTON_HEIGHT = 20;

    /**
     * This is the upper bound on the row width, which covers both buttons plus the gap; the lower
     * bound of 152 lives in the row width method.
     */
    @Unique
    private static final int SELECTION_ROW_MAX_WIDTH = 360;

    /**
     * The margin is doubled when it is taken off the screen width, and three quarters of it (12)
     * is the right-hand inset.
     */
    @Unique
    private static final int SELECTION_ROW_MARGIN = 16;

    @Unique
    private Button skyblock$selectAllButton;

    @Unique
    private Button skyblock$deleteSelectedButton;

    @Shadow @Final protected Screen lastScreen;

    @Shadow private WorldSelectionList list;

    @Shadow protected EditBox searchBox;

    protected SelectWorldScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void skyblock$addDeleteSelectedWorldsButton(CallbackInfo ci) {
        // These bounds are only initial values; the positioning call at the end of init replaces
        // the x, y and width.
        this.skyblock$selectAllButton = this.addRenderableWidget(
                Button.builder(
                                Component.translatable("screen.skyblock.select_all_worlds.button"),
                                button -> this.skyblock$toggleSelectAllWorlds()
                        )
                        .bounds(0, this.skyblock$selectionButtonY(), 112, SELECTION_BUTTON_HEIGHT)
                        .build()
        );

        this.skyblock$deleteSelectedButton = this.addRenderableWidget(
                Button.builder(
                                Component.translatable("screen.skyblock.delete_selected_worlds.button", WorldSelectionDeleteState.selectedCount()),
                                button -> ClientCompat.setScreen(this.minecraft, DeleteAllWorldsScreen.confirmSelected(this, this.lastScreen, this.skyblock$selectedWorldEntries()))
                        )
                        .bounds(0, this.skyblock$selectionButtonY(), 124, SELECTION_BUTTON_HEIGHT)
                        .build()
        );

        WorldSelectionDeleteState.setChangeListener(this::skyblock$updateDeleteSelectedButton);
        this.skyblock$positionSelectionButtons();
        this.skyblock$updateDeleteSelectedButton();
    }

    /**
     * This runs before the tail hook builds the buttons, so each init starts with nothing selected
     * and the delete button disabled.
     */
    @Inject(method = "init", at = @At("HEAD"))
    private void skyblock$clearSelectedWorldsOnOpen(CallbackInfo ci) {
        WorldSelectionDeleteState.clear();
    }

    @Unique
    private void skyblock$updateDeleteSelectedButton() {
        if (this.skyblock$deleteSelectedButton == null) {
            return;
        }

        int selected = WorldSelectionDeleteState.selectedCount();
        // When nothing is selected the button is disabled. The label is rebuilt with the current
        // count as its translation argument, so three selected ids show 3.
        this.skyblock$deleteSelectedButton.active = selected > 0;
        this.skyblock$deleteSelectedButton.setMessage(Component.translatable("screen.skyblock.delete_selected_worlds.button", selected));
    }

    @Unique
    private void skyblock$toggleSelectAllWorlds() {
        List<String> deletableLevelIds = this.skyblock$deletableLevelIds();
        if (deletableLevelIds.isEmpty()) {
            return;
        }

        // If every deletable displayed world is already selected, clear empties the whole
        // selection, including any ids not in the list. Otherwise selectAll adds them all. For
        // example, 2 of 3 selected becomes 3 selected, and 3 of 3 becomes none.
        boolean allSelected = deletableLevelIds.stream().allMatch(WorldSelectionDeleteState::isSelected);
        if (allSelected) {
            WorldSelectionDeleteState.clear();
        } else {
            WorldSelectionDeleteState.selectAll(deletableLevelIds);
        }

        this.skyblock$updateDeleteSelectedButton();
    }

    @Unique
    private List<String> skyblock$deletableLevelIds() {
        if (this.list == null) {
            return List.of();
        }

        // The ids come from the list's displayed summaries when those exist and aren't empty; only
        // worlds that can be deleted contribute an id.
        List<LevelSummary> displayedLevels = ((WorldSelectionListAccessor) this.list).skyblock$currentDisplayedLevels();
        if (displayedLevels != null && !displayedLevels.isEmpty()) {
            return displayedLevels.stream()
                    .filter(LevelSummary::canDelete)
                    .map(LevelSummary::getLevelId)
                    .toList();
        }

        // This fallback reads summaries from the world entry widgets and skips null summaries and
        // worlds that can't be deleted.
        return this.skyblock$worldEntries().stream()
                .map(WorldSelectionList.Entry::getLevelSummary)
                .filter(summary -> summary != null && summary.canDelete())
                .map(LevelSummary::getLevelId)
                .toList();
    }

    @Unique
    private List<WorldSelectionList.WorldListEntry> skyblock$selectedWorldEntries() {
        // Selected ids are mapped back to the live entry widgets, and ids with no matching entry
        // are left out of what the confirmation screen receives.
        return this.skyblock$worldEntries().stream()
                .filter(entry -> {
                    LevelSummary summary = entry.getLevelSummary();
                    return summary != null && WorldSelectionDeleteState.isSelected(summary.getLevelId());
                })
                .toList();
    }

    @Unique
    private List<WorldSelectionList.WorldListEntry> skyblock$worldEntries() {
        if (this.list == null) {
            return List.of();
        }

        return this.list.children().stream()
                .filter(WorldSelectionList.WorldListEntry.class::isInstance)
                .map(WorldSelectionList.WorldListEntry.class::cast)
                .toList();
    }

    @Inject(method = "repositionElements", at = @At("TAIL"))
    private void skyblock$repositionSelectionButtons(CallbackInfo ci) {
        this.skyblock$positionSelectionButtons();
    }

    @Unique
    private void skyblock$positionSelectionButtons() {
        int y = this.skyblock$selectionButtonY();
        int totalWidth = this.skyblock$selectionRowWidth();
        // Each button takes half the row minus the gap and is never narrower than 72. For example,
        // a 360-wide row gives (360 - 8) / 2 = 176.
        int buttonWidth = Math.max(72, (totalWidth - SELECTION_BUTTON_GAP) / 2);
        int left = this.skyblock$selectionButtonLeft(totalWidth, buttonWidth);

        if (this.skyblock$selectAllButton != null) {
            this.skyblock$selectAllButton.setWidth(buttonWidth);
            this.skyblock$selectAllButton.setX(left);
            this.skyblock$selectAllButton.setY(y);
        }

        if (this.skyblock$deleteSelectedButton != null) {
            this.skyblock$deleteSelectedButton.setWidth(buttonWidth);
            this.skyblock$deleteSelectedButton.setX(left + buttonWidth + SELECTION_BUTTON_GAP);
            this.skyblock$deleteSelectedButton.setY(y);
        }
    }

    @Unique
    private int skyblock$selectionButtonY() {
        // The buttons share the search box's y so they sit on its row; 22 is used when there is no
        // search box.
        return this.searchBox == null ? 22 : this.searchBox.getY();
    }

    @Unique
    private int skyblock$selectionRowWidth() {
        // The row width is the screen width minus two margins and 240, clamped to the range 152 to
        // 360. A width of 854 gives 582, which is capped at 360; a width of 400 gives 128, which
        // is raised to 152.
        return Math.max(152, Math.min(SELECTION_ROW_MAX_WIDTH, Math.max(152, this.width - SELECTION_ROW_MARGIN * 2 - 240)));
    }

    @Unique
    private int skyblock$selectionButtonLeft(int totalWidth, int buttonWidth) {
        // Subtracting both buttons, the gap and a 12-pixel inset from the screen width gives the
        // right-aligned left edge. With a width of 854 and 176-wide buttons, that is 854 - 360 -
        // 12 = 482.
        int rightAligned = this.width - (buttonWidth * 2 + SELECTION_BUTTON_GAP) - SELECTION_ROW_MARGIN * 3 / 4;
        if (this.searchBox == null) {
            return Math.max(SELECTION_ROW_MARGIN, rightAligned);
        }

        // Fall back to centring the row when right-aligning would overlap the search box
        int minAfterSearch = this.searchBox.getRight() + SELECTION_BUTTON_GAP;
        if (rightAligned >= minAfterSearch) {
            return rightAligned;
        }

        // For example, a width of 600 with 176-wide buttons gives (600 - 360) / 2 = 120, and the
        // result is still kept at 16 or more.
        return Math.max(SELECTION_ROW_MARGIN, (this.width - (buttonWidth * 2 + SELECTION_BUTTON_GAP)) / 2);
    }
}
