/*
 * Adds an ultra hardcore step to the create-world game mode button, placed after hardcore in the
 * cycle. register ties a button to its screen, handlePress decides on each press whether to
 * replace the normal cycling, and refresh rewrites the label and tooltip. Ultra hardcore is not
 * its own game mode: it is HARDCORE plus the flag in UltraHardcoreSelectionStore, with difficulty
 * set to HARD and commands disabled when it is chosen.
 */
package com.norvenor.skyblock.client.uhc;

import com.norvenor.skyblock.uhc.UltraHardcoreSelectionStore;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

public final class UltraHardcoreGameModeButtonState {
    private static final Component GAME_MODE_LABEL = Component.translatable("selectWorld.gameMode");
    private static final Component ULTRA_HARDCORE_LABEL = Component.translatable("screen.skyblock.ultra_hardcore.game_mode");
    private static final Component ULTRA_HARDCORE_INFO = Component.translatable("screen.skyblock.ultra_hardcore.info");
    /**
     * Weak keys mean the map does not keep a button alive. A button missing from the map makes
     * handlePress return false and refresh do nothing.
     */
    private static final Map<CycleButton<?>, CreateWorldScreen> GAME_MODE_BUTTONS = new WeakHashMap<>();

    private UltraHardcoreGameModeButtonState() {
    }

    public static void register(CycleButton<?> button, CreateWorldScreen screen) {
        GAME_MODE_BUTTONS.put(button, screen);
        // Refreshed at once, so a flag that is already set shows as ultra hardcore on a newly
        // registered button.
        refresh(button);
    }

    /**
     * Inserts ultra hardcore into the game mode cycle right after hardcore.
     * Returns true when the press was handled here and the normal cycling must be skipped.
     */
    public static boolean handlePress(CycleButton<?> button, InputWithModifiers input) {
        CreateWorldScreen screen = GAME_MODE_BUTTONS.get(button);
        // Debug world creation keeps the normal cycle untouched.
        if (screen == null || screen.getUiState().isDebug()) {
            return false;
        }

        WorldCreationUiState uiState = screen.getUiState();
        // Counts as ultra hardcore only when the flag is set and the mode is HARDCORE; a leftover
        // flag with another mode reads as not selected.
        boolean ultraHardcore = UltraHardcoreSelectionStore.selectedForNextWorld()
                && uiState.getGameMode() == WorldCreationUiState.SelectedGameMode.HARDCORE;

        // Shift cycles backwards
        if (input.hasShiftDown()) {
            // Going backwards from CREATIVE lands on ultra hardcore, and the next backward press
            // goes to plain HARDCORE, which places ultra hardcore just before CREATIVE in the
            // backward direction.
            if (uiState.getGameMode() == WorldCreationUiState.SelectedGameMode.CREATIVE) {
                selectUltraHardcore(uiState);
                refresh(button);
                return true;
            }

            if (ultraHardcore) {
                UltraHardcoreSelectionStore.setSelectedForNextWorld(false);
                uiState.setGameMode(WorldCreationUiState.SelectedGameMode.HARDCORE);
                refresh(button);
                return true;
            }

            // Any other backward press clears the flag and lets the button cycle normally.
            UltraHardcoreSelectionStore.setSelectedForNextWorld(false);
            return false;
        }

        // Moving forward from ultra hardcore clears the flag and lets the normal cycle move on
        // from HARDCORE. The forward order is therefore HARDCORE, ultra hardcore, then whatever
        // normally follows HARDCORE.
        if (ultraHardcore) {
            UltraHardcoreSelectionStore.setSelectedForNextWorld(false);
            return false;
        }

        // Moving forward from plain HARDCORE keeps the mode but sets the flag, which turns this
        // press into the ultra hardcore step.
        if (uiState.getGameMode() == WorldCreationUiState.SelectedGameMode.HARDCORE) {
            selectUltraHardcore(uiState);
            refresh(button);
            return true;
        }

        UltraHardcoreSelectionStore.setSelectedForNextWorld(false);
        return false;
    }

    public static void refresh(CycleButton<?> button) {
        CreateWorldScreen screen = GAME_MODE_BUTTONS.get(button);
        if (screen == null) {
            return;
        }

        WorldCreationUiState uiState = screen.getUiState();
        // The text is overridden only when ultra hardcore is active. Otherwise the button keeps
        // whatever message and tooltip it already has.
        if (UltraHardcoreSelectionStore.selectedForNextWorld()
                && uiState.getGameMode() == WorldCreationUiState.SelectedGameMode.HARDCORE) {
            button.setMessage(Component.translatable(
                    "options.generic_value",
                    GAME_MODE_LABEL,
                    ULTRA_HARDCORE_LABEL
            ));
            button.setTooltip(Tooltip.create(ULTRA_HARDCORE_INFO));
        }
    }

    private static void selectUltraHardcore(WorldCreationUiState uiState) {
        UltraHardcoreSelectionStore.setSelectedForNextWorld(true);
        uiState.setGameMode(WorldCreationUiState.SelectedGameMode.HARDCORE);
        // HARD difficulty and disabled commands are applied on each selection. Nothing in this
        // class restores them when ultra hardcore is left.
        uiState.setDifficulty(Difficulty.HARD);
        uiState.setAllowCommands(false);
    }
}
