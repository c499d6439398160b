/*
 * Carries a one-shot world-creation request across screens. request records a template id, reduced
 * to one of three known ids, and an optional speedrun mode; applyIfPending consumes the request
 * when handed a CreateWorldScreen. Applying it selects the matching worldgen preset in the UI,
 * then saves and activates the template from the selection store, and resets the request to its
 * defaults. The state is static and shared, so a later request overwrites an earlier one that was
 * never applied.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.WorldgenTemplatePresets;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;

public final class SpeedrunAutoCreateWorld {
    private static boolean pending;
    /**
     * The default id, used until a request sets another and restored after one is applied.
     */
    private static String requestedTemplateId = "speedrun_to_object";
    private static WorldTemplate.SpeedrunObjectMode requestedMode;

    private SpeedrunAutoCreateWorld() {
    }

    public static void request() {
        request("speedrun_to_object");
    }

    public static void request(String templateId) {
        pending = true;
        // Any unrecognised id falls to the default, so "foo" becomes "speedrun_to_object".
        requestedTemplateId = switch (templateId) {
            case "manhunt" -> "manhunt";
            case "mix_and_match" -> "mix_and_match";
            default -> "speedrun_to_object";
        };
        // Clears the mode so a plain request never inherits one from an earlier call.
        requestedMode = null;
    }

    public static void request(String templateId, WorldTemplate.SpeedrunObjectMode mode) {
        request(templateId);
        requestedMode = mode;
    }

    public static boolean applyIfPending(CreateWorldScreen screen) {
        if (!pending) {
            return false;
        }

        // Cleared before any work so the request is consumed once even if a later step throws.
        pending = false;
        WorldCreationUiState uiState = screen.getUiState();
        // Picks the first preset whose registry key matches the requested template; if none
        // matches, the world type is left unchanged but the template is still saved and activated.
        uiState.getNormalPresetList().stream()
                .filter(entry -> entry.preset().unwrapKey().filter(key -> {
                    if ("manhunt".equals(requestedTemplateId)) {
                        return WorldgenTemplatePresets.MANHUNT.equals(key);
                    } else if ("mix_and_match".equals(requestedTemplateId)) {
                        return WorldgenTemplatePresets.MIX_AND_MATCH.equals(key);
                    } else {
                        return WorldgenTemplatePresets.SPEEDRUN_TO_OBJECT.equals(key);
                    }
                }).isPresent())
                .findFirst()
                .ifPresent(uiState::setWorldType);

        WorldTemplate template = TemplateSelectionStore.template(requestedTemplateId);
        if (requestedMode != null) {
            // The mode is overridden only when one was given; otherwise the stored template keeps
            // its own.
            template = template.withSpeedrunMode(requestedMode);
        }
        TemplateSelectionStore.save(template);
        TemplateSelectionStore.activate(template.id());
        requestedTemplateId = "speedrun_to_object";
        requestedMode = null;
        return true;
    }
}
