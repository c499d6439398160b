/*
 * Draws the speedrun-to-object HUD from the most recent sync payload sent by the server. update
 * stores each payload and, when a running phase starts or its tick count changes, records the
 * wall-clock time and tick value so the client can count elapsed seconds between syncs; clear
 * resets that state. register hooks render in after the vanilla boss bar. render returns early
 * when there is no payload, the GUI is hidden or there is no player, then draws either a compact
 * chip or the full island-artwork layout, depending on the layout that WorldlyHudElementRegistry
 * returns. The helper methods derive every text line and colour from the phase, outcome, mode and
 * timers of the stored payload.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.speedrun.SpeedrunModifier;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.WorldTemplate;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SpeedrunToObjectHudOverlay {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("worldly", "speedrun_to_object_hud");
    private static final Identifier HUD_BACKGROUND = Identifier.fromNamespaceAndPath("worldly", "textures/gui/speedrun_hud_island.png");
    private static final int HUD_TEXTURE_WIDTH = 1376;
    private static final int HUD_TEXTURE_HEIGHT = 768;
    // UV crop of the island artwork inside the background texture
    private static final float HUD_U0 = 0.15843023F;
    private static final float HUD_U1 = 0.84302324F;
    private static final float HUD_V0 = 0.26822916F;
    private static final float HUD_V1 = 0.5416667F;
    // Height-to-width ratio of the cropped artwork
    private static final double HUD_ASPECT_RATIO = 0.2229299363057325;
    /**
     * Null until the first update and again after clear. render returns early on null, and several
     * helpers such as status and centerValueText dereference it without a check, so they depend on
     * that guard.
     */
    private static SpeedrunSyncPayload latest;
    /**
     * Used only to detect a transition into RUNNING, which forces a new timing anchor.
     */
    private static SpeedrunToObjectWorldState.Phase previousPhase;
    /**
     * Wall-clock anchor for the running timer; zero means no anchor, and runningElapsedSeconds
     * then returns 0.
     */
    private static long runningSyncedAtMillis;
    /**
     * Phase tick count at the anchor moment, at 20 ticks per second.
     */
    private static int runningPhaseTicksAtSync;

    private SpeedrunToObjectHudOverlay() {
    }

    public static void register() {
        // The tick counter passed by the registry is ignored; timing comes from the stored anchor
        // instead.
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, ID, (graphics, tickCounter) -> render(graphics));
    }

    public static void update(SpeedrunSyncPayload payload) {
        // A payload that repeats the anchored tick count keeps the old anchor, so the local clock
        // keeps advancing rather than jumping back. For example, an anchor at 200 ticks set at
        // time T followed by another 200-tick payload still reads 10 + 3 = 13 s at T+3 s; a
        // 260-tick payload re-anchors.
        if (payload.phase() == SpeedrunToObjectWorldState.Phase.RUNNING
                && (previousPhase != SpeedrunToObjectWorldState.Phase.RUNNING || payload.phaseTicks() != runningPhaseTicksAtSync)) {
            runningSyncedAtMillis = System.currentTimeMillis();
            runningPhaseTicksAtSync = payload.phaseTicks();
        }
        // The payload is stored only after the check, because the check compares against the phase
        // of the previous payload.
        latest = payload;
        previousPhase = payload.phase();
    }

    public static void clear() {
        latest = null;
        previousPhase = null;
        // A zero timestamp is what runningElapsedSeconds treats as "no anchor".
        runningSyncedAtMillis = 0L;
        runningPhaseTicksAtSync = 0;
    }

    public static SpeedrunSyncPayload latest() {
        return latest;
    }

    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        if (latest == null || ClientCompat.hideGui(minecraft) || minecraft.player == null) {
            return;
        }

        Component title = title();
        Component status = status();
        Component extra = extraLine();
        Component modifier = modifierLine();
        Component centerText = centerValueText();
        // The target stays hidden while ROLLING or when no target id is set. The empty stack also
        // makes targetName null and moves the text column left.
        ItemStack target = latest.targetItem().isBlank() || latest.phase() == SpeedrunToObjectWorldState.Phase.ROLLING
                ? ItemStack.EMPTY
                : SpeedrunTargetVisual.icon(latest.targetType(), latest.targetItem());
        Component targetName = target.isEmpty() ? null : SpeedrunTargetVisual.name(latest.targetType(), latest.targetItem());
        WorldlyHudSettingsStore.HudLayout layout = WorldlyHudElementRegistry.hudLayout();
        // The minimal path uses only the target, its name and the centre text; the other lines
        // computed above go unused there.
        if (layout == WorldlyHudSettingsStore.HudLayout.MINIMAL) {
            renderMinimalHud(graphics, minecraft, target, targetName, centerText);
            return;
        }

        ItemStack modifierStack = modifier == null ? ItemStack.EMPTY : modifierIcon(latest.activeModifier());
        // Clamped to 260..340. A GUI width of 400 gives 356, capped to 340 (height round(75.8) =
        // 76); a GUI width of 280 gives 236, raised to 260 (height 58).
        int width = Math.min(340, Math.max(260, graphics.guiWidth() - 44));
        int height = (int) Math.round(width * HUD_ASPECT_RATIO);
        // From here on, drawing uses local coordinates; the placement's translate and scale map
        // them to the screen, and a disabled placement draws nothing.
        WorldlyHudPlacement.Placement placement = WorldlyHudPlacement.resolve(graphics, "speedrun_to_object", width, height);
        if (!placement.enabled()) {
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(placement.x(), placement.y());
        graphics.pose().scale((float) placement.scale(), (float) placement.scale());
        int x = 0;
        int y = 0;
        drawIslandHud(graphics, x, y, width, height);

        int slotSize = 27;
        // The content row starts just below the vertical middle of the artwork; for a height of
        // 76, dirtTop is 38 and contentY is 44.
        int dirtTop = y + (int) Math.round(height * 0.50D);
        int contentY = dirtTop + 6;

        if (!target.isEmpty()) {
            drawItemSlot(graphics, target, x + 14, contentY - 4, slotSize);
        }
        if (centerText != null) {
            // The bubble is centred horizontally. Its width budget is a third of the HUD width,
            // but at least 70: 113 for a width of 340.
            drawBubbleText(graphics, minecraft, centerText, x + (width / 2), contentY + 6, Math.max(70, width / 3), centerTextColor());
        }
        if (!modifierStack.isEmpty()) {
            // Mirrors the left slot: a 27-pixel slot at width - 41 ends 14 pixels from the right
            // edge, just as the target slot starts 14 from the left.
            drawItemSlot(graphics, modifierStack, x + width - 41, contentY - 4, slotSize);
        }

        // With a target, the text starts at 45, just past the slot (14 + 27 + 4).
        int textX = target.isEmpty() ? x + 30 : x + 45;
        // A width of 340 gives 170 - 88 = 82; a width of 260 gives 42, raised to the 62 floor.
        int textWidth = Math.max(62, (width / 2) - 88);
        graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, title, textWidth), textX, contentY, titleColor(), true);
        // nextLineY tracks the next free 12-pixel row, so absent optional lines leave no gap.
        int nextLineY = contentY + 12;
        if (status != null) {
            graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, status, textWidth), textX, nextLineY, statusColor(), true);
            nextLineY += 12;
        }
        if (extra != null) {
            graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, extra, textWidth), textX, nextLineY, extraColor(), true);
            nextLineY += 12;
        }
        if (latest.mixColorEnabled()) {
            // ORing in 0xFF000000 forces the alpha byte to FF, so the swatch is opaque whatever
            // the top byte of the payload colour held.
            int swatch = 0xFF000000 | latest.mixColorRgb();
            int lineY = nextLineY;
            // A dark 8x8 square, then the 4x4 swatch inset 2 pixels inside it; the label begins 12
            // pixels right of the text column.
            graphics.fill(textX, lineY + 2, textX + 8, lineY + 10, 0xBB050608);
            graphics.fill(textX + 2, lineY + 4, textX + 6, lineY + 8, swatch);
            graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, Component.translatable("hud.skyblock.mix_match.forbidden_color", Component.translatable(latest.mixColorTranslationKey())), width - 86), textX + 12, lineY, 0xFFFFE082, true);
        }
        if (modifier != null) {
            // For a width of 340, the text runs from 219 for 80 pixels and ends at 299, where the
            // modifier slot begins; for a width of 260, it starts at 139 with the 58-pixel floor.
            int modifierTextX = x + width - 121;
            int modifierTextWidth = Math.max(58, (width / 2) - 90);
            graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, modifier, modifierTextWidth), modifierTextX, contentY + 2, extraColor(), true);
        }
        graphics.pose().popMatrix();
    }

    private static void renderMinimalHud(GuiGraphicsExtractor graphics, Minecraft minecraft, ItemStack target, Component targetName, Component centerText) {
        // When there is nothing to show, no placement is resolved and no chip is drawn.
        if (centerText == null && targetName == null && target.isEmpty()) {
            return;
        }
        int textWidth = Math.max(centerText == null ? 0 : minecraft.font.width(centerText), targetName == null ? 0 : minecraft.font.width(targetName));
        // Widest text plus 54 with an icon or 18 without, clamped to 122..220. For example, text
        // 80 wide with an icon gives 134; text 40 wide without an icon gives 58, raised to 122.
        int width = Math.max(122, Math.min(220, textWidth + (target.isEmpty() ? 18 : 54)));
        // A target name adds a second row at y 23; without one, the chip is 34 high and the timer
        // sits at y 13.
        int height = targetName == null ? 34 : 46;
        WorldlyHudPlacement.Placement placement = WorldlyHudPlacement.resolve(graphics, "speedrun_to_object", width, height);
        if (!placement.enabled()) {
            return;
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(placement.x(), placement.y());
        graphics.pose().scale((float) placement.scale(), (float) placement.scale());
        HudChrome.Theme theme = HudChrome.biomeTheme(minecraft);
        HudChrome.chip(graphics, 0, 0, width, height, 8, theme);
        if (!target.isEmpty()) {
            drawItemSlot(graphics, target, 4, targetName == null ? 4 : 10, 26);
        }
        int textLeft = target.isEmpty() ? 8 : 38;
        int availableTextWidth = width - textLeft - 8;
        if (centerText != null) {
            Component timer = HudChrome.fitted(minecraft.font, centerText, availableTextWidth);
            // Centres the fitted timer within the text area to the right of the icon.
            int textX = textLeft + (availableTextWidth - minecraft.font.width(timer)) / 2;
            graphics.text(minecraft.font, timer, textX, targetName == null ? 13 : 8, centerTextColor(), true);
        }
        if (targetName != null) {
            Component name = HudChrome.fitted(minecraft.font, targetName, availableTextWidth);
            graphics.text(minecraft.font, name, textLeft, 23, 0xFFE7F4FF, true);
        }
        graphics.pose().popMatrix();
    }

    private static void drawIslandHud(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // Two translucent rounded gradients act as a soft backdrop and a ground shadow. They are
        // drawn before the artwork so the blit covers them.
        HudChrome.drawRoundedGradient(graphics, x + 8, y + 8, width - 16, height - 3, 12, 0x08000000, 0x2A000000);
        HudChrome.drawRoundedGradient(graphics, x + 24, y + height - 8, width - 48, 11, 8, 0x22000000, 0x00000000);
        // The float UVs crop the blit to the island region of the texture and stretch it over the
        // HUD rectangle.
        graphics.blit(HUD_BACKGROUND, x, y, x + width, y + height, HUD_U0, HUD_U1, HUD_V0, HUD_V1);
    }

    private static void drawItemSlot(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, int size) {
        // Layers are drawn back to front: two offset shadows, a white border, a light fill, a dark
        // well, top and left highlights, then bottom and right shading. Each later fill covers
        // part of the earlier ones.
        graphics.fill(x + 3, y + 4, x + size + 4, y + size + 5, 0x66000000);
        graphics.fill(x + 2, y + 2, x + size + 2, y + size + 2, 0x33000000);
        graphics.fill(x, y, x + size, y + size, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFEAF7FF);
        graphics.fill(x + 3, y + 3, x + size - 3, y + size - 3, 0xCC1D2328);
        graphics.fill(x + 3, y + 3, x + size - 3, y + 5, 0x88FFFFFF);
        graphics.fill(x + 3, y + 3, x + 5, y + size - 3, 0x88FFFFFF);
        graphics.fill(x + size - 5, y + 5, x + size - 3, y + size - 3, 0xAA6D7A84);
        graphics.fill(x + 5, y + size - 5, x + size - 3, y + size - 3, 0xAA6D7A84);
        // The item is inset 4 pixels and scaled by 1.22, so a 16-pixel icon covers about 19.5
        // pixels inside the well.
        drawScaledItem(graphics, stack, x + 4, y + 4, 1.22F);
    }

    private static void drawScaledItem(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, float scale) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // The item is drawn at the origin after the translate, so the scale enlarges the icon
        // without moving its offset.
        graphics.fakeItem(stack, 0, 0);
        graphics.pose().popMatrix();
    }

    private static void drawSmallCentered(GuiGraphicsExtractor graphics, Minecraft minecraft, Component text, int centerX, int y, int color) {
        graphics.centeredText(minecraft.font, text, centerX, y, color);
    }

    private static void drawBubbleText(GuiGraphicsExtractor graphics, Minecraft minecraft, Component text, int centerX, int y, int maxWidth, int color) {
        // The floor of 1 prevents division by zero for empty text.
        int textWidth = Math.max(1, minecraft.font.width(text));
        // The scale fills maxWidth within 1.48..2.04. With maxWidth 113, text 30 wide gives 3.77,
        // capped to 2.04; text 70 wide gives 1.61.
        float scale = (float) Math.min(2.04D, Math.max(1.48D, maxWidth / (double) textWidth));
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(scale, scale);
        // Four copies offset by one unit form a dark outline, and the main colour is drawn last on
        // top of them.
        graphics.centeredText(minecraft.font, text, -1, 0, 0xAA3B2412);
        graphics.centeredText(minecraft.font, text, 1, 0, 0xAA3B2412);
        graphics.centeredText(minecraft.font, text, 0, -1, 0xAA3B2412);
        graphics.centeredText(minecraft.font, text, 0, 1, 0xAA3B2412);
        graphics.centeredText(minecraft.font, text, 0, 0, color);
        graphics.pose().popMatrix();
    }

    private static Component status() {
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.FINISHED) {
            if ("hunters_win".equals(latest.outcome())) {
                return Component.translatable("hud.skyblock.speedrun.hud_hunters_win");
            }
            if ("runner_win".equals(latest.outcome())) {
                return Component.translatable("hud.skyblock.speedrun.hud_runner_win");
            }
            // Any FINISHED outcome other than the three named ones yields no status line.
            return "win".equals(latest.outcome()) ? Component.literal(latest.winnerName()) : null;
        }
        // The running and rolling phases show no status, because the centre text carries the timer
        // or rolling label.
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.RUNNING) {
            return null;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.ROLLING) {
            return null;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return null;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS) {
            return Component.translatable("hud.skyblock.speedrun.hud_waiting_players");
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER) {
            return Component.translatable("hud.skyblock.speedrun.hud_hunter_wait");
        }
        // Any phase not matched above falls through to the setup label.
        return Component.translatable("hud.skyblock.speedrun.hud_setup");
    }

    private static int titleColor() {
        // Precedence: a set target wins over the modifier-rolling colour, and the default is light
        // blue.
        if (latest != null && !latest.targetItem().isBlank()) {
            return 0xFFFFE36E;
        }
        if (latest != null && latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return 0xFFFF8FD6;
        }
        return 0xFF9CEBFF;
    }

    private static int statusColor() {
        if (latest == null) {
            return 0xFFFFFFFF;
        }
        return switch (latest.phase()) {
            case RUNNING -> 0xFFB9FF8A;
            // A "runner_win" or "win" outcome counts as positive; "hunters_win" gets the red.
            case FINISHED -> positiveOutcome() ? 0xFF85FF9E : 0xFFFF7777;
            case ROLLING -> 0xFFA7D8FF;
            case MODIFIER_ROLLING -> 0xFFA7D8FF;
            case WAITING_FOR_PLAYERS, WAITING_FOR_HUNTER -> 0xFFFFCE6E;
            default -> 0xFFFFFFFF;
        };
    }

    private static int extraColor() {
        // The distance colour takes priority and applies to the modifier line too, because both
        // lines use extraColor.
        if (latest != null && latest.manhuntDistanceMeters() >= 0) {
            return 0xFFFF927D;
        }
        if (latest != null && latest.modifiersEnabled() && !latest.activeModifier().isBlank()) {
            return 0xFFFF9FE9;
        }
        return 0xFFE7F4FF;
    }

    private static int centerTextColor() {
        if (latest == null) {
            return 0xFF90FF84;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.ROLLING || latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return 0xFFA7D8FF;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.FINISHED) {
            return positiveOutcome() ? 0xFF90FF84 : 0xFFFF6D6D;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.RUNNING && hasCountdownTimer()) {
            // Estimates the full run length: in manhunt, the remaining ticks plus the elapsed
            // seconds; otherwise, the solo minutes. The floor of 1 avoids a zero total.
            int totalSeconds = Math.max(1, latest.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT
                    ? (latest.remainingRunTicks() / 20) + runningElapsedSeconds()
                    : latest.soloMinutes() * 60);
            int remaining = remainingSeconds();
            if (remaining <= 60) {
                return 0xFFFF6565;
            }
            // For a 600-second solo run, 400 seconds left is green, 250 is yellow (not above 300)
            // and 60 is red.
            if (remaining > 120 && remaining > totalSeconds / 2) {
                return 0xFF90FF84;
            }
            return 0xFFFFE36E;
        }
        return 0xFF90FF84;
    }

    private static Component title() {
        // While the modifier is rolling, it replaces the title, and modifierLine returns null so
        // it is not shown twice.
        if (latest != null && latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return modifierTitle();
        }
        if (latest != null && !latest.targetItem().isBlank() && latest.phase() != SpeedrunToObjectWorldState.Phase.ROLLING) {
            return Component.translatable("hud.skyblock.speedrun.target",
                    SpeedrunTargetVisual.name(latest.targetType(), latest.targetItem()));
        }
        return Component.translatable("hud.skyblock.speedrun.title");
    }

    private static Component extraLine() {
        if (latest == null) {
            return null;
        }
        if (latest.manhuntDistanceMeters() >= 0) {
            // A non-blank role string is appended to the role_ key prefix to pick its label.
            Component role = latest.manhuntRole().isBlank()
                    ? Component.translatable("hud.skyblock.speedrun.role_unknown")
                    : Component.translatable("hud.skyblock.speedrun.role_" + latest.manhuntRole());
            return Component.translatable("hud.skyblock.speedrun.manhunt_distance_role", role, latest.manhuntDistanceMeters());
        }
        return null;
    }

    private static Component modifierLine() {
        if (latest == null || !latest.modifiersEnabled() || latest.activeModifier().isBlank()
                || latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return null;
        }
        return modifierTitle();
    }

    private static Component modifierTitle() {
        // An id that SpeedrunModifier.byId does not resolve falls back to the unknown-modifier
        // label.
        Component modifier = SpeedrunModifier.byId(latest.activeModifier())
                .map(value -> Component.translatable(value.translationKey()))
                .orElseGet(() -> Component.translatable("hud.skyblock.speedrun.modifier.unknown"));
        return Component.translatable("hud.skyblock.speedrun.modifier_active", modifier);
    }

    private static ItemStack modifierIcon(String id) {
        Item item = switch (id) {
            case "aggressive_wildlife" -> CompatItems.WHEAT;
            case "vampirism" -> CompatItems.REDSTONE;
            case "brittle_bones" -> CompatItems.BONE;
            case "blindly_sluggish" -> CompatItems.SPYGLASS;
            case "midas_touch" -> CompatItems.GOLD_INGOT;
            case "permanent_mining_fatigue" -> CompatItems.WOODEN_PICKAXE;
            case "moon_gravity" -> CompatItems.FEATHER;
            case "explosive_sneeze" -> CompatItems.TNT;
            case "unstable_hotbar" -> CompatItems.CHEST;
            case "smelly" -> CompatItems.ROTTEN_FLESH;
            // Any unmatched id gets the structure void icon.
            default -> CompatItems.STRUCTURE_VOID;
        };
        return new ItemStack(item);
    }

    private static Component centerValueText() {
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.RUNNING) {
            // Without a countdown, the timer counts up from the anchored elapsed time.
            if (!hasCountdownTimer()) {
                return Component.literal(formattedTime(runningElapsedSeconds()));
            }
            return Component.literal(formattedTime(remainingSeconds()));
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.ROLLING) {
            return Component.literal("SPINNING");
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return Component.literal("MODIFIER");
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.FINISHED) {
            return Component.literal(positiveOutcome() ? "WIN" : "FAILED");
        }
        return null;
    }

    private static Component timerCaptionText() {
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.FINISHED && positiveOutcome()) {
            return Component.literal("FINISH");
        }
        return !hasCountdownTimer() ? Component.literal("TIME") : Component.literal("TIME LEFT");
    }

    private static int remainingSeconds() {
        if (latest.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT) {
            // Rounds ticks up to whole seconds: 21 ticks gives 40/20 = 2, 20 gives 1 and 0 gives
            // 0. Negative values clamp to 0.
            return Math.max(0, (latest.remainingRunTicks() + 19) / 20);
        }
        // The solo countdown relies on the local extrapolation, not on a server-sent remaining
        // value.
        return Math.max(0, latest.soloMinutes() * 60 - runningElapsedSeconds());
    }

    private static boolean positiveOutcome() {
        return latest != null && ("win".equals(latest.outcome()) || "runner_win".equals(latest.outcome()));
    }

    private static boolean hasCountdownTimer() {
        // A countdown needs a positive soloMinutes value and a mode other than the multiplayer
        // race; this check applies to manhunt as well.
        return latest != null && latest.soloMinutes() > 0 && latest.mode() != WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE;
    }

    private static int runningElapsedSeconds() {
        if (latest == null || runningSyncedAtMillis == 0L) {
            return 0;
        }
        // For example, 1200 anchored ticks (60 s) plus 2500 ms since the sync gives 60 + 2 = 62,
        // since both divisions truncate.
        return runningPhaseTicksAtSync / 20 + (int) ((System.currentTimeMillis() - runningSyncedAtMillis) / 1000L);
    }

    private static String formattedTime(int totalSeconds) {
        // 125 seconds gives "2:05"; larger totals keep counting minutes, so 3725 gives "62:05".
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
