/*
 * Shows a result screen after a speedrun ends, driven by sync payloads. openIfNeeded holds results
 * back: each result is keyed by outcome, winner, target item and phase ticks, and a new key starts
 * a pending timer. tickPending re-offers the held payload until that key has waited five seconds;
 * the screen then opens and the key is remembered so the same result is not shown twice. The two
 * buttons depend on whether the run came from the world type: new world and back to menu, or
 * replay in place and stop the runtime mode. Every button action clears both the remembered and
 * the pending state.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.speedrun.SpeedrunReplayPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.network.chat.Component;

public final class SpeedrunPostGameScreen extends Screen {
    private static final long OPEN_DELAY_MILLIS = 5_000L;
    private static String lastShownKey = "";
    private static SpeedrunSyncPayload pendingPayload;
    private static String pendingKey = "";
    private static long pendingOpenedAtMillis;
    private final SpeedrunSyncPayload payload;

    private SpeedrunPostGameScreen(SpeedrunSyncPayload payload) {
        super(title(payload));
        this.payload = payload;
    }

    public static void openIfNeeded(SpeedrunSyncPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // The key includes phaseTicks, so a payload with a different tick count counts as a new
        // result and restarts the delay.
        String key = payload.outcome() + "|" + payload.winnerName() + "|" + payload.targetItem() + "|" + payload.phaseTicks();
        // If the screen is already open or this result was already shown, nothing changes,
        // including any pending state.
        if (ClientCompat.currentScreen(minecraft) instanceof SpeedrunPostGameScreen || key.equals(lastShownKey)) {
            return;
        }
        // A new result is held back first; the screen opens once the same result has been pending for the delay.
        if (!key.equals(pendingKey)) {
            pendingPayload = payload;
            pendingKey = key;
            pendingOpenedAtMillis = System.currentTimeMillis();
            return;
        }
        // The delay is checked only when openIfNeeded runs again; for example, if a result went
        // pending at 10000 ms, a call at 14999 does nothing and one at 15000 opens the screen.
        if (System.currentTimeMillis() - pendingOpenedAtMillis >= OPEN_DELAY_MILLIS) {
            lastShownKey = key;
            pendingPayload = null;
            pendingKey = "";
            pendingOpenedAtMillis = 0L;
            ClientCompat.setScreen(minecraft, new SpeedrunPostGameScreen(payload));
        }
    }

    public static void clearSeen() {
        lastShownKey = "";
        pendingPayload = null;
        pendingKey = "";
        pendingOpenedAtMillis = 0L;
    }

    /**
     * Re-offers the held result; without repeated calls, it would open only when another payload
     * with the same key arrived after the delay.
     */
    public static void tickPending() {
        if (pendingPayload != null) {
            openIfNeeded(pendingPayload);
        }
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(360, this.width - 48);
        int left = (this.width - panelWidth) / 2;
        // The panel starts 74 pixels above the vertical centre but never less than 36 from the
        // top.
        int top = Math.max(36, this.height / 2 - 74);

        addRenderableWidget(new StringWidget(left, top, panelWidth, 20, this.title, this.font));
        addRenderableWidget(new MultiLineTextWidget(left, top + 28, body(), this.font)
                .setMaxWidth(panelWidth)
                .setMaxRows(3));
        // Each button is half the panel width minus 4, leaving an 8-pixel gap between the two.
        addRenderableWidget(Button.builder(primaryActionLabel(), button -> primaryAction())
                .bounds(left, top + 82, panelWidth / 2 - 4, 20)
                .build());
        addRenderableWidget(Button.builder(secondaryActionLabel(), button -> secondaryAction())
                .bounds(left + panelWidth / 2 + 4, top + 82, panelWidth / 2 - 4, 20)
                .build());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen instead of pausing a
        // single-player world.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with a translucent black fill over the whole window.
        graphics.fill(0, 0, this.width, this.height, 0xaa000000);
    }

    private Component body() {
        if ("win".equals(this.payload.outcome())) {
            // Dividing by 20 turns ticks into whole seconds; for example, 2530 ticks gives 126
            // seconds, shown as "2:06".
            return Component.translatable("screen.skyblock.speedrun_postgame.win_body", this.payload.winnerName(), formattedTime(this.payload.phaseTicks() / 20));
        }
        return Component.translatable("screen.skyblock.speedrun_postgame.loss_body");
    }

    private void playAgainInCurrentWorld() {
        if (ClientPlayNetworking.canSend(SpeedrunReplayPayload.TYPE)) {
            ClientPlayNetworking.send(SpeedrunReplayPayload.INSTANCE);
        }
        // Clearing lets the same result key be shown again after the replay.
        clearSeen();
        ClientCompat.setScreen(this.minecraft, null);
    }

    private void startNewWorld() {
        // The request is stored before disconnecting so applyIfPending can use it when the
        // create-world screen opens.
        SpeedrunAutoCreateWorld.request(templateIdForNewWorld(), this.payload.mode());
        clearSeen();
        this.minecraft.disconnect(new TitleScreen(), false);
        // If world creation is cancelled, the callback returns to the title screen.
        CreateWorldScreen.openFresh(this.minecraft, () -> ClientCompat.setScreen(this.minecraft, new TitleScreen()));
    }

    private void stopPlaying() {
        if (ClientPlayNetworking.canSend(WorldlyControlPayload.Request.TYPE)) {
            ClientPlayNetworking.send(new WorldlyControlPayload.Request(
                    WorldlyRuntimeModeController.ControlAction.STOP,
                    runtimeModeId(this.payload.mode())
            ));
        }
        clearSeen();
        ClientCompat.setScreen(this.minecraft, null);
    }

    private void backToMenu() {
        clearSeen();
        this.minecraft.disconnect(new TitleScreen(), false);
    }

    private void primaryAction() {
        if (isWorldTypeRun()) {
            startNewWorld();
        } else {
            playAgainInCurrentWorld();
        }
    }

    private void secondaryAction() {
        if (isWorldTypeRun()) {
            backToMenu();
        } else {
            stopPlaying();
        }
    }

    private Component primaryActionLabel() {
        return isWorldTypeRun()
                ? Component.translatable("screen.skyblock.speedrun_postgame.new_world")
                : Component.translatable("screen.skyblock.speedrun_postgame.play_again");
    }

    private Component secondaryActionLabel() {
        return isWorldTypeRun()
                ? Component.translatable("screen.skyblock.speedrun_postgame.back_to_menu")
                : Component.translatable("screen.skyblock.speedrun_postgame.stop_playing");
    }

    private boolean isWorldTypeRun() {
        return this.payload.source() == SpeedrunToObjectWorldState.Source.WORLD_TYPE;
    }

    /**
     * Only MANHUNT maps to the manhunt template; every other mode uses the speedrun template, and
     * the mode itself is passed separately.
     */
    private String templateIdForNewWorld() {
        return this.payload.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT
                ? "manhunt"
                : "speedrun_to_object";
    }

    private static String runtimeModeId(WorldTemplate.SpeedrunObjectMode mode) {
        return switch (mode) {
            case MANHUNT -> "manhunt";
            case MULTIPLAYER_RACE -> "race";
            default -> "speedrun";
        };
    }

    private static Component title(SpeedrunSyncPayload payload) {
        return "win".equals(payload.outcome())
                ? Component.translatable("screen.skyblock.speedrun_postgame.win_title")
                : Component.translatable("screen.skyblock.speedrun_postgame.loss_title");
    }

    private static String formattedTime(int seconds) {
        // Negative seconds clamp to 0, giving "0:00"; the seconds are zero-padded, so 65 becomes
        // "1:05".
        int minutes = Math.max(0, seconds) / 60;
        int remainder = Math.max(0, seconds) % 60;
        return minutes + ":" + (remainder < 10 ? "0" : "") + remainder;
    }
}
