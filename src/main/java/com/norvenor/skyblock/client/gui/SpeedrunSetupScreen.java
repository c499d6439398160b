/*
 * A client-side settings screen for a speedrun lobby, built from a SpeedrunSetupPayload received
 * from the server, that sends every edit back as a new payload. The constructor copies the payload
 * into instance fields, and init lays out rows that depend on the current mode. Each button press
 * or slider release calls send, which packs all fields into a payload with a start flag. Two
 * static flags outlive screen instances so that openFromPayload can keep a hidden waiting lobby
 * closed until it fills or a forced open is asked for. Each slider maps its 0..1 position to an
 * integer setting through a pair of helpers: one gives the index, the other reads the value back.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.template.WorldTemplate;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class SpeedrunSetupScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    /**
     * Static so it survives screen instances. It is set when the player hides a multiplayer lobby
     * that is still waiting for players. It is cleared when a payload arrives for solo mode or a
     * full lobby, or when forceNextOpen is called.
     */
    private static boolean dismissedWaitingLobby;
    /**
     * One-shot flag that the next openFromPayload call reads and clears, so it affects exactly one
     * payload.
     */
    private static boolean forceNextOpen;

    private WorldTemplate.SpeedrunObjectMode mode;
    private int soloMinutes;
    private int playerCount;
    private int joinedCount;
    private SpeedrunSetupPayload.RolePreference rolePreference;
    private boolean modifiersEnabled;
    private int hunterCount;
    private int manhuntKillMinutes;
    private Button startButton;
    /**
     * Assigned only when init builds the manhunt rows. PlayerCountSlider uses it to move the
     * hunter slider when the player count changes its scale.
     */
    private HunterCountSlider hunterSlider;

    public SpeedrunSetupScreen(SpeedrunSetupPayload payload) {
        super(Component.translatable("screen.skyblock.speedrun_setup.title"));
        this.mode = payload.mode();
        this.soloMinutes = payload.soloMinutes();
        this.playerCount = payload.playerCount();
        this.joinedCount = payload.joinedCount();
        this.rolePreference = payload.rolePreference();
        this.modifiersEnabled = payload.modifiersEnabled();
        this.hunterCount = payload.hunterCount();
        this.manhuntKillMinutes = payload.manhuntKillMinutes();
    }

    @Override
    protected void init() {
        // The panel is at most 420 wide and leaves 24 pixels of margin on each side. For example,
        // a 300-wide window gives a 252-wide panel. The top roughly centres the block but never
        // goes above y = 30.
        int width = Math.min(420, this.width - 48);
        int left = (this.width - width) / 2;
        int top = Math.max(30, this.height / 2 - 110);

        this.addRenderableWidget(new StringWidget(left, top, width, 20, this.title, this.font));
        this.addRenderableWidget(new MultiLineTextWidget(left, top + 24, subtitle(), this.font)
                .setMaxWidth(width)
                .setMaxRows(2));

        // Cycling the mode sends an update without starting. It then calls rebuildWidgets, which
        // runs init again, so the rows that depend on the mode appear or disappear.
        this.addRenderableWidget(Button.builder(modeLabel(), button -> {
                    this.mode = this.mode.next();
                    send(false, false);
                    this.rebuildWidgets();
                })
                .bounds(left, top + 64, width, ROW_HEIGHT)
                .build());

        // The same row shows a minutes slider for solo runs and a player-count slider for every
        // other mode.
        if (this.mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED) {
            this.addRenderableWidget(new SoloMinutesSlider(left, top + 92, width, ROW_HEIGHT));
        } else {
            this.addRenderableWidget(new PlayerCountSlider(left, top + 92, width, ROW_HEIGHT));
        }

        int actionY = top + 126;
        this.addRenderableWidget(Button.builder(modifierLabel(), button -> {
                    this.modifiersEnabled = !this.modifiersEnabled;
                    send(false, false);
                    this.rebuildWidgets();
                })
                .bounds(left, actionY, width, ROW_HEIGHT)
                .build());
        actionY += 28;

        // Manhunt adds three more rows. Each one moves actionY down by 28: a 20-pixel row plus an
        // 8-pixel gap.
        if (this.mode == WorldTemplate.SpeedrunObjectMode.MANHUNT) {
            this.hunterSlider = this.addRenderableWidget(new HunterCountSlider(left, actionY, width, ROW_HEIGHT));
            actionY += 28;
            this.addRenderableWidget(new ManhuntKillMinutesSlider(left, actionY, width, ROW_HEIGHT));
            actionY += 28;
            this.addRenderableWidget(Button.builder(roleLabel(), button -> {
                        this.rolePreference = this.rolePreference.next();
                        send(false, false);
                        this.rebuildWidgets();
                    })
                    .bounds(left, actionY, width, ROW_HEIGHT)
                    .build());
            actionY += 28;
        }

        // Only this button passes true for both flags, so send both requests the start and closes
        // the screen.
        this.startButton = Button.builder(startLabel(), button -> send(true, true))
                .bounds(left, actionY, width, ROW_HEIGHT)
                .build();
        // startButton is already assigned here, so the null guard in updateStartButton passes and
        // the label and enabled state match canStart.
        updateStartButton();
        this.addRenderableWidget(this.startButton);
        actionY += 28;

        // The hide button is shown only while a multiplayer lobby is still short of players.
        if (canDismissWaitingLobby()) {
            this.addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.speedrun_setup.hide_lobby"),
                            button -> dismissWaitingLobby())
                    .bounds(left, actionY, width, ROW_HEIGHT)
                    .build());
        }
    }

    public static void openFromPayload(Minecraft minecraft, SpeedrunSetupPayload payload) {
        // The flag is read and cleared before any early return, so a forced open is used up even
        // when the screen would have opened anyway.
        boolean forceOpen = forceNextOpen;
        forceNextOpen = false;
        // A solo payload or a full lobby clears an earlier dismissal, so a later lobby that is
        // waiting again will be shown.
        if (payload.mode() == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED
                || payload.joinedCount() >= payload.playerCount()) {
            dismissedWaitingLobby = false;
        }
        // The open is skipped only when every condition holds. If this screen is already showing,
        // it is replaced by a fresh instance, so the joined and needed counts refresh.
        if (!forceOpen
                && dismissedWaitingLobby
                && payload.mode() != WorldTemplate.SpeedrunObjectMode.SOLO_TIMED
                && payload.joinedCount() < payload.playerCount()
                && !(com.norvenor.skyblock.client.compat.ClientCompat.currentScreen(minecraft) instanceof SpeedrunSetupScreen)) {
            return;
        }
        com.norvenor.skyblock.client.compat.ClientCompat.setScreen(minecraft, new SpeedrunSetupScreen(payload));
    }

    public static void forceNextOpen() {
        dismissedWaitingLobby = false;
        forceNextOpen = true;
    }

    /**
     * Escape closes the screen only while a multiplayer lobby is waiting. In solo mode or a full
     * lobby, the player leaves through the start button.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        return canDismissWaitingLobby();
    }

    @Override
    public void onClose() {
        // Closing a waiting lobby by any route counts as hiding it, so openFromPayload will not
        // reopen it until it fills or forceNextOpen is called.
        if (canDismissWaitingLobby()) {
            dismissedWaitingLobby = true;
        }
        super.onClose();
    }

    private Component modeLabel() {
        return Component.translatable("screen.skyblock.speedrun_to_object.mode",
                Component.translatable(this.mode.translationKey()));
    }

    private Component subtitle() {
        if (this.mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED) {
            return Component.translatable("screen.skyblock.speedrun_setup.subtitle.solo");
        }
        return Component.translatable("screen.skyblock.speedrun_setup.subtitle.multiplayer",
                this.joinedCount, this.playerCount);
    }

    private Component roleLabel() {
        return Component.translatable("screen.skyblock.speedrun_setup.role",
                Component.translatable(this.rolePreference.translationKey()));
    }

    private Component modifierLabel() {
        return Component.translatable("screen.skyblock.speedrun_setup.modifiers",
                Component.translatable(this.modifiersEnabled
                        ? "screen.skyblock.speedrun_setup.on"
                        : "screen.skyblock.speedrun_setup.off"));
    }

    /**
     * While waiting, the label shows joined and needed counts in place of the start text.
     */
    private Component startLabel() {
        if (this.mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED || canStart()) {
            return Component.translatable("screen.skyblock.speedrun_setup.start");
        }
        return Component.translatable("screen.skyblock.speedrun_setup.waiting",
                this.joinedCount, this.playerCount);
    }

    private boolean canStart() {
        return this.mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED
                || this.joinedCount >= this.playerCount;
    }

    private boolean canDismissWaitingLobby() {
        return this.mode != WorldTemplate.SpeedrunObjectMode.SOLO_TIMED && !canStart();
    }

    /**
     * onClose would set the flag as well, because the hide button only exists while
     * canDismissWaitingLobby holds.
     */
    private void dismissWaitingLobby() {
        dismissedWaitingLobby = true;
        this.onClose();
    }

    /**
     * Returns without effect when the start button has not been created yet.
     */
    private void updateStartButton() {
        if (this.startButton == null) {
            return;
        }
        this.startButton.setMessage(startLabel());
        this.startButton.active = canStart();
    }

    private void send(boolean startRequested, boolean closeAfterSend) {
        // Nothing is sent if the server has not registered the payload channel, and the edits then
        // stay only on this screen.
        if (ClientPlayNetworking.canSend(SpeedrunSetupPayload.TYPE)) {
            ClientPlayNetworking.send(new SpeedrunSetupPayload(
                    this.mode,
                    this.soloMinutes,
                    this.playerCount,
                    this.joinedCount,
                    this.rolePreference,
                    this.modifiersEnabled,
                    this.hunterCount,
                    this.manhuntKillMinutes,
                    startRequested
            ));
        }
        // Closing needs closeAfterSend, and then either startRequested or solo mode. Every slider
        // and toggle passes false, so they never close the screen.
        if (closeAfterSend && (startRequested || this.mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED)) {
            onClose();
        }
    }

    /**
     * The solo slider has 20 steps, 0..19. Index 0 means 0 minutes, and index i ≥ 1 means i + 1
     * minutes, so values run 0 or 2..20. A stored 1 maps to index 1, which reads back as 2. For
     * example, 10 minutes gives index 9, then a slider value of 9/19, and then 10 again.
     */
    private int soloIndex() {
        return this.soloMinutes <= 0 ? 0 : Math.max(1, Math.min(19, this.soloMinutes - 1));
    }

    /**
     * The position is rounded to the nearest of the 19 intervals and clamped before the
     * index-to-minutes rule is applied.
     */
    private int soloFromSlider(double value) {
        int index = Math.max(0, Math.min(19, (int) Math.round(value * 19.0)));
        return index == 0 ? 0 : index + 1;
    }

    /**
     * Player counts run 2..16 on 15 steps. For example, 5 players gives index 3, or 3/14 of the
     * slider.
     */
    private int playerIndex() {
        return Math.max(0, Math.min(14, this.playerCount - 2));
    }

    private int playersFromSlider(double value) {
        return 2 + Math.max(0, Math.min(14, (int) Math.round(value * 14.0)));
    }

    /**
     * The index runs from 0 to playerCount − 2 and matches hunter counts of 1..playerCount − 1.
     */
    private int hunterIndex() {
        return Math.max(0, Math.min(Math.max(0, this.playerCount - 2), this.hunterCount - 1));
    }

    /**
     * For 5 players, max is 4 and the position is scaled by 3, so it gives 1..4 hunters. With 2 or
     * fewer players, the scale is 0 and the result is always 1.
     */
    private int huntersFromSlider(double value) {
        int max = Math.max(1, this.playerCount - 1);
        return 1 + Math.max(0, Math.min(max - 1, (int) Math.round(value * (max - 1))));
    }

    /**
     * Kill time runs 1..60 minutes, so its index is minutes − 1 over 59 steps.
     */
    private int killMinutesIndex() {
        return Math.max(0, Math.min(59, this.manhuntKillMinutes - 1));
    }

    private int killMinutesFromSlider(double value) {
        return 1 + Math.max(0, Math.min(59, (int) Math.round(value * 59.0)));
    }

    private final class SoloMinutesSlider extends AbstractSliderButton {
        private SoloMinutesSlider(int x, int y, int width, int height) {
            // The starting position is the stored value's index divided by the step count, so
            // reopening the screen keeps the slider where it was.
            super(x, y, width, height, Component.empty(), SpeedrunSetupScreen.this.soloIndex() / 19.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int minutes = SpeedrunSetupScreen.this.soloFromSlider(this.value);
            this.setMessage(minutes <= 0
                    ? Component.translatable("screen.skyblock.speedrun_to_object.solo_minutes.none")
                    : Component.translatable("screen.skyblock.speedrun_to_object.solo_minutes", minutes));
        }

        @Override
        protected void applyValue() {
            SpeedrunSetupScreen.this.soloMinutes = SpeedrunSetupScreen.this.soloFromSlider(this.value);
            this.updateMessage();
        }

        /**
         * Sending happens once, when the drag ends, not on every applyValue during it.
         */
        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            SpeedrunSetupScreen.this.send(false, false);
        }
    }

    private final class PlayerCountSlider extends AbstractSliderButton {
        private PlayerCountSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), SpeedrunSetupScreen.this.playerIndex() / 14.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("screen.skyblock.speedrun_to_object.player_count",
                    SpeedrunSetupScreen.this.playersFromSlider(this.value)));
        }

        @Override
        protected void applyValue() {
            // Changing the player count clamps the hunters to 1..playerCount − 1. For example, 6
            // hunters with 4 players becomes 3. The hunter slider is then resynced to the new
            // scale, and the start button is refreshed because canStart depends on playerCount.
            SpeedrunSetupScreen.this.playerCount = SpeedrunSetupScreen.this.playersFromSlider(this.value);
            SpeedrunSetupScreen.this.hunterCount = Math.max(1, Math.min(
                    SpeedrunSetupScreen.this.playerCount - 1,
                    SpeedrunSetupScreen.this.hunterCount));
            if (SpeedrunSetupScreen.this.hunterSlider != null) {
                SpeedrunSetupScreen.this.hunterSlider.syncFromScreen();
            }
            this.updateMessage();
            SpeedrunSetupScreen.this.updateStartButton();
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            SpeedrunSetupScreen.this.send(false, false);
        }
    }

    private final class HunterCountSlider extends AbstractSliderButton {
        private HunterCountSlider(int x, int y, int width, int height) {
            // With 2 or fewer players there is only one hunter choice, so the slider starts at 0.0
            // and never divides by zero.
            super(x, y, width, height, Component.empty(),
                    SpeedrunSetupScreen.this.playerCount <= 2
                            ? 0.0
                            : SpeedrunSetupScreen.this.hunterIndex() / (double) (SpeedrunSetupScreen.this.playerCount - 2));
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int hunters = SpeedrunSetupScreen.this.huntersFromSlider(this.value);
            this.setMessage(Component.translatable("screen.skyblock.speedrun_setup.hunter_count", hunters));
        }

        @Override
        protected void applyValue() {
            SpeedrunSetupScreen.this.hunterCount = SpeedrunSetupScreen.this.huntersFromSlider(this.value);
            this.updateMessage();
        }

        private void syncFromScreen() {
            int players = SpeedrunSetupScreen.this.playerCount;
            // The value is set directly, without applyValue, so hunterCount, which was already
            // clamped by the caller, is left unchanged.
            this.value = players <= 2
                    ? 0.0
                    : SpeedrunSetupScreen.this.hunterIndex() / (double) (players - 2);
            this.updateMessage();
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            SpeedrunSetupScreen.this.send(false, false);
        }
    }

    private final class ManhuntKillMinutesSlider extends AbstractSliderButton {
        private ManhuntKillMinutesSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), SpeedrunSetupScreen.this.killMinutesIndex() / 59.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int minutes = SpeedrunSetupScreen.this.killMinutesFromSlider(this.value);
            this.setMessage(Component.translatable("screen.skyblock.speedrun_setup.kill_minutes", minutes));
        }

        @Override
        protected void applyValue() {
            // The stored minutes are updated during the drag. The server hears about them only
            // when onRelease sends.
            SpeedrunSetupScreen.this.manhuntKillMinutes = SpeedrunSetupScreen.this.killMinutesFromSlider(this.value);
            this.updateMessage();
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            super.onRelease(event);
            SpeedrunSetupScreen.this.send(false, false);
        }
    }
}
