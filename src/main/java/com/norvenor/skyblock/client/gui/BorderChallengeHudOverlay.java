/*
 * Draws the border-challenge HUD panel after the vanilla boss bar from the latest synced challenge
 * state held by BorderChallengeClientState. render draws only when a border runtime is selected, a
 * state snapshot exists, the GUI is visible and a player is present, and it skips manual chunk
 * unlock mode. It then draws either a compact chip or a textured island panel, depending on the
 * HUD layout setting. Both layouts ask WorldlyHudPlacement for position, scale and visibility
 * under the same "border_challenge" key and draw inside a pushed pose matrix. Per-mode text,
 * colours, icons and Progress values come from the switch helpers below.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.border.BorderChallengeItems;
import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class BorderChallengeHudOverlay {
    /**
     * Key under which the element is attached to Fabric's HUD registry.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("worldly", "border_challenge_hud");
    private static final Identifier HUD_BACKGROUND = Identifier.fromNamespaceAndPath("worldly", "textures/gui/speedrun_hud_island.png");

    // Normalized UV region of the island panel inside the background texture.
    private static final int HUD_TEXTURE_WIDTH = 1376;
    private static final int HUD_TEXTURE_HEIGHT = 768;
    /**
     * Each UV is a pixel coordinate divided by the texture size; for example, 218 / 1376 ≈ 0.158.
     * The panel spans 942 x 234 pixels, so its height is about 0.248 of its width, which is the
     * factor renderIslandHud uses to keep the stretched image in proportion.
     */
    private static final float HUD_U0 = 218.0F / HUD_TEXTURE_WIDTH;
    private static final float HUD_U1 = 1160.0F / HUD_TEXTURE_WIDTH;
    private static final float HUD_V0 = 206.0F / HUD_TEXTURE_HEIGHT;
    private static final float HUD_V1 = 440.0F / HUD_TEXTURE_HEIGHT;

    private BorderChallengeHudOverlay() {
    }

    /**
     * Attaching after BOSS_BAR places this element right after the boss bar in the HUD draw order.
     * The frame delta is ignored because the panel only shows synced state.
     */
    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, ID, (graphics, deltaTracker) -> render(graphics));
    }

    private static void render(GuiGraphicsExtractor graphics) {
        // The snapshot may be null; the guard below then draws nothing. The null check comes
        // before any use of state.mode().
        BorderChallengeSyncPayload state = BorderChallengeClientState.latest();
        Minecraft minecraft = Minecraft.getInstance();
        if (!BorderChallengeClientState.borderRuntimeSelected() || state == null || ClientCompat.hideGui(minecraft) || minecraft.player == null) {
            return;
        }
        // Manual chunk unlock mode gets no panel from this overlay.
        if (state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return;
        }
        // Only MINIMAL selects the chip; every other layout falls through to the island panel.
        if (WorldlyHudElementRegistry.hudLayout() == WorldlyHudSettingsStore.HudLayout.MINIMAL) {
            renderMinimalHud(graphics, minecraft, state);
            return;
        }

        renderIslandHud(graphics, minecraft, state);
    }

    private static void renderMinimalHud(GuiGraphicsExtractor graphics, Minecraft minecraft, BorderChallengeSyncPayload state) {
        Component value = centerValue(state);
        Component label = title(state);
        Component progress = progress(state).label();
        // Uses the widest of the three text lines to size the chip.
        int textWidth = Math.max(minecraft.font.width(value), Math.max(minecraft.font.width(label), minecraft.font.width(progress)));
        // Width is the text width plus 54, clamped to 132..224. Text 100 wide gives 154, text 40
        // wide gives 132, and text 200 wide gives 224, with longer text trimmed by fitted below.
        int width = Math.max(132, Math.min(224, textWidth + 54));
        int height = 46;
        // Placement takes the unscaled size. If it is disabled, the method returns before pushing
        // the matrix, so no pop is needed.
        WorldlyHudPlacement.Placement placement = WorldlyHudPlacement.resolve(graphics, "border_challenge", width, height);
        if (!placement.enabled()) {
            return;
        }

        // Translating first and then scaling keeps placement x and y in screen units. Everything
        // drawn afterwards uses panel-local units from 0,0, scaled about the panel's top-left
        // corner.
        graphics.pose().pushMatrix();
        graphics.pose().translate(placement.x(), placement.y());
        graphics.pose().scale((float) placement.scale(), (float) placement.scale());

        HudChrome.Theme theme = HudChrome.biomeTheme(minecraft);
        HudChrome.chip(graphics, 0, 0, width, height, 8, theme);

        ItemStack icon = leftIcon(state);
        if (!icon.isEmpty()) {
            drawItemSlot(graphics, icon, 4, 10, 26);
        }
        // The text column starts past the 4 + 26 icon slot with a gap, or at 8 with no icon, and
        // keeps an 8 margin on the right. For example, width 154 with an icon leaves 154 - 38 - 8
        // = 108.
        int textLeft = icon.isEmpty() ? 8 : 38;
        int availableTextWidth = width - textLeft - 8;
        Component fittedValue = HudChrome.fitted(minecraft.font, value, availableTextWidth);
        // Centres the trimmed value inside the text column; a 30-wide value in a 108 column lands
        // at 38 + 39 = 77.
        int textX = textLeft + (availableTextWidth - minecraft.font.width(fittedValue)) / 2;
        // The three rows sit at y 7, 22 and 34 inside the 46-high chip: the value, then progress,
        // then title.
        graphics.text(minecraft.font, fittedValue, textX, 7, centerColor(state), true);
        graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, progress, availableTextWidth), textLeft, 22, progressColor(state), true);
        graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, label, availableTextWidth), textLeft, 34, 0xFFE7F4FF, true);

        // Must balance the push above, or later HUD elements inherit this translation and scale.
        graphics.pose().popMatrix();
    }

    private static void renderIslandHud(GuiGraphicsExtractor graphics, Minecraft minecraft, BorderChallengeSyncPayload state) {
        // Width follows the GUI width minus 44, clamped to 260..340. A 480-wide GUI gives 340 and
        // a 300-wide GUI gives 260. Height then becomes round(340 × 0.248) = 84 or round(260 ×
        // 0.248) = 64.
        int width = Math.min(340, Math.max(260, graphics.guiWidth() - 44));
        int height = (int) Math.round(width * 0.248D);
        WorldlyHudPlacement.Placement placement = WorldlyHudPlacement.resolve(graphics, "border_challenge", width, height);
        if (!placement.enabled()) {
            return;
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(placement.x(), placement.y());
        graphics.pose().scale((float) placement.scale(), (float) placement.scale());
        // Draws at the local origin because the translation already holds the placement offset.
        renderIslandHudAt(graphics, minecraft, state, 0, 0, width, height);
        graphics.pose().popMatrix();
    }

    private static void renderIslandHudAt(GuiGraphicsExtractor graphics, Minecraft minecraft, BorderChallengeSyncPayload state, int x, int y, int width, int height) {
        // The content row starts 6 below a line at 43% of the height. For height 84 that line is
        // round(36.12) = 36, so contentY is 42.
        int dirtTop = y + (int) Math.round(height * 0.43D);
        int contentY = dirtTop + 6;
        // Stretches the panel's UV region across the whole width x height box.
        graphics.blit(HUD_BACKGROUND, x, y, x + width, y + height, HUD_U0, HUD_U1, HUD_V0, HUD_V1);

        ItemStack leftIcon = leftIcon(state);
        if (!leftIcon.isEmpty()) {
            drawItemSlot(graphics, leftIcon, x + 14, contentY - 4, 27);
            // drawItemSlot places the item 5 in from the slot corner (x + 19, contentY + 1), so
            // the stack decorations such as the count are drawn over the item.
            graphics.itemDecorations(minecraft.font, leftIcon, x + 19, contentY + 1);
        }

        Component title = title(state);
        Progress progress = progress(state);
        int textX = leftIcon.isEmpty() ? x + 28 : x + 45;
        // Half the panel minus 78, but at least 76: width 340 gives 92, and width 260 gives 76.
        int textWidth = Math.max(76, width / 2 - 78);
        graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, title, textWidth), textX, contentY + 3, 0xFFFFE36E, true);
        graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, statusLine(state), textWidth), textX, contentY + 15, 0xFFE7F4FF, true);

        // The big value is centred on the panel's midline.
        drawBigCentered(graphics, minecraft, centerValue(state), x + width / 2, contentY + 8, centerColor(state));

        ItemStack rightIcon = rightIcon(state);
        if (!rightIcon.isEmpty()) {
            // The right slot starts 41 from the right edge, so the 27-wide slot ends 14 from that
            // edge, mirroring the left slot's 14 inset. Decorations again sit 5 inside the slot.
            drawItemSlot(graphics, rightIcon, x + width - 41, contentY - 4, 27);
            graphics.itemDecorations(minecraft.font, rightIcon, x + width - 36, contentY + 1);
        }
        // Progress width is half the panel minus 82, at least 64 (88 at width 340). The column is
        // right-aligned, leaving 45 for the right icon or 24 without one.
        int progressWidth = Math.max(64, width / 2 - 82);
        int progressX = x + width - progressWidth - (rightIcon.isEmpty() ? 24 : 45);
        graphics.text(minecraft.font, HudChrome.fitted(minecraft.font, progress.label(), progressWidth), progressX, contentY + 5, progressColor(state), true);
        // Among the modes handled in progress(), only goal-driven mode sets showBar.
        if (progress.showBar()) {
            drawProgressBar(graphics, progressX, contentY + 19, progressWidth, 5, progress.current(), progress.max(), HudChrome.biomeTheme(minecraft));
        }
    }

    private static Component tokenProgressText(BorderChallengeSyncPayload state) {
        // Builds an untranslated "Token n/m" literal from the token counters.
        return Component.literal("Token " + state.tokenProgress() + "/" + state.tokenThreshold());
    }

    /**
     * Both chunk-unlock modes show the unlocked plot count. Goal mode shows progress over a
     * threshold raised to at least 1, so 3 over 0 reads "3/1". The other modes show the border
     * size twice, so 16 reads "16x16".
     */
    private static Component centerValue(BorderChallengeSyncPayload state) {
        if (state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return Component.literal(Integer.toString(state.unlockedPlotCount()));
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return Component.literal(Integer.toString(state.unlockedPlotCount()));
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER) {
            return Component.literal(state.goalProgress() + "/" + Math.max(1, state.goalThreshold()));
        }
        return Component.literal(state.borderSize() + "x" + state.borderSize());
    }

    private static int centerColor(BorderChallengeSyncPayload state) {
        // A switch expression over the enum with no default must cover every mode, so adding a
        // mode fails compilation until it is listed here and in the other switches.
        return switch (state.mode()) {
            case CHUNK_UNLOCK_CLASSIC -> 0xFF90FF84;
            case MANUAL_CHUNK_UNLOCK -> 0xFFFFE36E;
            case GOAL_DRIVEN_BORDER -> 0xFFA7D8FF;
            case UNIQUE_BLOCKS -> 0xFFFFE36E;
            case DAILY_EXPANSION -> 0xFFFFB56E;
            case FISH_IN_BORDER -> 0xFF72E5FF;
            case CLASSIC_BORDER -> 0xFFB9FF8A;
        };
    }

    private static int progressColor(BorderChallengeSyncPayload state) {
        // Matches centerColor except in classic chunk unlock, where the progress line uses the
        // pale body-text colour.
        return switch (state.mode()) {
            case CHUNK_UNLOCK_CLASSIC -> 0xFFE7F4FF;
            case MANUAL_CHUNK_UNLOCK -> 0xFFFFE36E;
            case GOAL_DRIVEN_BORDER -> 0xFFA7D8FF;
            case UNIQUE_BLOCKS -> 0xFFFFE36E;
            case DAILY_EXPANSION -> 0xFFFFB56E;
            case FISH_IN_BORDER -> 0xFF72E5FF;
            case CLASSIC_BORDER -> 0xFFB9FF8A;
        };
    }

    /**
     * Builds a new stack on each call, one item per mode.
     */
    private static ItemStack leftIcon(BorderChallengeSyncPayload state) {
        return switch (state.mode()) {
            case CHUNK_UNLOCK_CLASSIC -> new ItemStack(CompatItems.FILLED_MAP);
            case MANUAL_CHUNK_UNLOCK -> new ItemStack(CompatItems.WRITABLE_BOOK);
            case GOAL_DRIVEN_BORDER -> new ItemStack(CompatItems.EXPERIENCE_BOTTLE);
            case UNIQUE_BLOCKS -> new ItemStack(CompatItems.GRASS_BLOCK);
            case DAILY_EXPANSION -> new ItemStack(CompatItems.CLOCK);
            case FISH_IN_BORDER -> new ItemStack(CompatItems.FISHING_ROD);
            case CLASSIC_BORDER -> new ItemStack(CompatItems.BARRIER);
        };
    }

    private static ItemStack rightIcon(BorderChallengeSyncPayload state) {
        // Classic chunk unlock shows the token stack from markerToken, which is empty when the
        // cost is 0 or less. The island layout then drops the right slot and uses the 24 inset.
        if (state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return markerToken(state);
        }
        return switch (state.mode()) {
            case CHUNK_UNLOCK_CLASSIC -> ItemStack.EMPTY;
            case MANUAL_CHUNK_UNLOCK -> new ItemStack(CompatItems.MAP);
            case GOAL_DRIVEN_BORDER -> new ItemStack(CompatItems.DIAMOND_PICKAXE);
            case UNIQUE_BLOCKS -> new ItemStack(CompatItems.BOOK);
            case DAILY_EXPANSION -> new ItemStack(CompatItems.SUNFLOWER);
            case FISH_IN_BORDER -> new ItemStack(CompatItems.COD);
            case CLASSIC_BORDER -> new ItemStack(CompatItems.COMPASS);
        };
    }

    /**
     * Draws the text scaled by 1.9 about centerX. Four dark copies offset by one unit up, down,
     * left and right form an outline, and the coloured copy is drawn last so it sits on top.
     * Offsets are in scaled units, so the outline is about 1.9 GUI pixels thick.
     */
    private static void drawBigCentered(GuiGraphicsExtractor graphics, Minecraft minecraft, Component text, int centerX, int y, int color) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, y);
        graphics.pose().scale(1.9F, 1.9F);
        graphics.centeredText(minecraft.font, text, -1, 0, 0xFF2A1C0D);
        graphics.centeredText(minecraft.font, text, 1, 0, 0xFF2A1C0D);
        graphics.centeredText(minecraft.font, text, 0, -1, 0xFF2A1C0D);
        graphics.centeredText(minecraft.font, text, 0, 1, 0xFF2A1C0D);
        graphics.centeredText(minecraft.font, text, 0, 0, color);
        graphics.pose().popMatrix();
    }

    /**
     * Layers fills in a fixed order so later ones cover earlier ones: two offset shadows, a white
     * border, a pale inner frame, a dark well, light top and left edges, then shaded right and
     * bottom edges. The 16-pixel item sits 5 in, so in a 27 slot it covers 5..21 inside the 3..24
     * well.
     */
    private static void drawItemSlot(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y, int size) {
        graphics.fill(x + 3, y + 4, x + size + 4, y + size + 5, 0x66000000);
        graphics.fill(x + 2, y + 2, x + size + 2, y + size + 2, 0x33000000);
        graphics.fill(x, y, x + size, y + size, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFEAF7FF);
        graphics.fill(x + 3, y + 3, x + size - 3, y + size - 3, 0xCC1D2328);
        graphics.fill(x + 3, y + 3, x + size - 3, y + 5, 0x88FFFFFF);
        graphics.fill(x + 3, y + 3, x + 5, y + size - 3, 0x88FFFFFF);
        graphics.fill(x + size - 5, y + 5, x + size - 3, y + size - 3, 0xAA6D7A84);
        graphics.fill(x + 5, y + size - 5, x + size - 3, y + size - 3, 0xAA6D7A84);
        graphics.fakeItem(stack, x + 5, y + 5);
    }

    private static int chunklockedWidth(BorderChallengeSyncPayload state) {
        return state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC ? 172 : 152;
    }

    /**
     * The two chunk-unlock modes each have their own title key; all other modes share the generic
     * title.
     */
    private static Component title(BorderChallengeSyncPayload state) {
        if (state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return Component.translatable("hud.skyblock.border.sidebar.chunklock_title");
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return Component.translatable("hud.skyblock.border.sidebar.manual_chunk_title");
        }
        return Component.translatable("hud.skyblock.border.sidebar.title");
    }

    /**
     * Chunk modes show the plot count and goal mode shows the next expansion size. Fish mode uses
     * its own key, and every other mode formats the classic key with the border size once for each
     * dimension.
     */
    private static Component statusLine(BorderChallengeSyncPayload state) {
        if (state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC || state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return Component.translatable("hud.skyblock.border.sidebar.plots", state.unlockedPlotCount());
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER) {
            return Component.translatable("hud.skyblock.border.sidebar.next", state.expansionSize());
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS) {
            return Component.translatable("hud.skyblock.border.sidebar.classic", state.borderSize(), state.borderSize());
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION) {
            return Component.translatable("hud.skyblock.border.sidebar.classic", state.borderSize(), state.borderSize());
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER) {
            return Component.translatable("hud.skyblock.border.sidebar.fish_in", state.borderSize(), state.borderSize());
        }
        return Component.translatable("hud.skyblock.border.sidebar.classic", state.borderSize(), state.borderSize());
    }

    /**
     * Builds the label and bar values for each mode. Goal mode passes the threshold unchanged, and
     * drawProgressBar fills the whole bar when the threshold is 0 or less. In the other modes the
     * bar is hidden, so the raised maximums and the fixed 1/1 only keep the values positive.
     */
    private static Progress progress(BorderChallengeSyncPayload state) {
        if (state.mode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER) {
            return new Progress(Component.translatable("hud.skyblock.border.sidebar.fish_in_progress"), 1, 1, false);
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER) {
            return new Progress(
                    Component.translatable("hud.skyblock.border.sidebar.goal_short", state.goalProgress(), state.goalThreshold()),
                    state.goalProgress(),
                    state.goalThreshold(),
                    true
            );
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS) {
            return new Progress(
                    Component.translatable("hud.skyblock.border.sidebar.unique_blocks", state.goalProgress()),
                    state.goalProgress(),
                    Math.max(1, state.goalThreshold()),
                    false
            );
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION) {
            return new Progress(
                    Component.translatable("hud.skyblock.border.sidebar.daily_expansion", state.goalProgress()),
                    state.goalProgress(),
                    Math.max(1, state.goalThreshold()),
                    false
            );
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return new Progress(
                    Component.translatable("hud.skyblock.border.sidebar.token_short", state.tokenProgress(), state.tokenThreshold()),
                    state.tokenProgress(),
                    state.tokenThreshold(),
                    false
            );
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return new Progress(Component.translatable("hud.skyblock.border.sidebar.manual_unlock_hint"), state.unlockedPlotCount(), Math.max(1, state.unlockedPlotCount()), false);
        }
        // Any mode not matched above gets an empty label and a 0-of-1 value.
        return new Progress(Component.empty(), 0, 1, false);
    }

    private static void drawProgressBar(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int current, int max, HudChrome.Theme theme) {
        // Fill is current × width / max, clamped to 0..width. For width 88, 3 of 8 fills 33, 10 of
        // 8 clamps to 88, and a negative value gives 0. A maximum of 0 or less fills the whole
        // bar.
        int filled = max <= 0 ? width : Math.max(0, Math.min(width, (current * width) / max));
        HudChrome.drawRoundedGradient(graphics, x, y, width, height, 3, 0xFF10151B, 0xFF18212A);
        // A zero fill leaves just the dark track; the outline is drawn last so it frames both the
        // track and the fill.
        if (filled > 0) {
            HudChrome.drawRoundedGradient(graphics, x, y, filled, height, 3, theme.outlineStart(), theme.outlineEnd());
        }
        HudChrome.drawRoundedOutline(graphics, x, y, width, height, 3, theme.timerOutline());
    }

    /**
     * Text for the progress line, the values for the bar, and whether the bar is drawn at all.
     */
    private record Progress(Component label, int current, int max, boolean showBar) {
    }

    private static ItemStack markerToken(BorderChallengeSyncPayload state) {
        if (state.mode() != WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return ItemStack.EMPTY;
        }
        // Uses the cost of the first locked chunk display, or the target chunk cost when there are
        // none. A cost of 0 or less yields an empty stack; a cost of 3 yields three tokens, and
        // itemDecorations draws that count on the right slot.
        int cost = state.lockedChunkDisplays().stream()
                .findFirst()
                .map(BorderChallengeSyncPayload.LockedChunkDisplay::cost)
                .orElse(state.targetChunkCost());
        if (cost <= 0) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BorderChallengeItems.TOKEN, Math.max(1, cost));
    }
}
