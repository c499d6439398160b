/*
 * Draws a full-screen HUD roulette for the speedrun mode from sync payloads that update() stores
 * in static fields and the registered HUD callback reads each frame. update() reacts to phase
 * transitions: entering or changing a rolling phase restarts the spin clock, a MODIFIER_ROLLING to
 * ROLLING step starts a modifier reveal flash, and a ROLLING to RUNNING step shows the target with
 * the item-activation effect. render() draws only during the two rolling phases, as either a
 * rotating wheel of modifier segments or a vertical reel of items, letters or 3D blocks, then
 * curtains that slide open over the stage. Animation is computed from wall-clock milliseconds
 * since stored start times, with a few latches for sounds and the curtain. clear() returns every
 * field to its initial value.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.client.mixin.FallingBlockEntityAccessor;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.speedrun.SpeedrunModifier;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds only static state, so the client has a single overlay that is driven through update(),
 * clear() and the registered HUD callback.
 */
public final class SpeedrunRouletteOverlay {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("worldly", "speedrun_to_object_roulette");
    /**
     * Length of the target reel spin; from this point on targetSpinIndex returns exactly the
     * target index.
     */
    private static final long TARGET_SPIN_MILLIS = 4_200L;
    private static final long TARGET_LOCK_MILLIS = 0L;
    /**
     * Length of the modifier wheel spin, over which the wheel makes five full turns plus its final
     * offset.
     */
    private static final long MODIFIER_SPIN_MILLIS = 3_800L;
    /**
     * Curtain opening time, measured from the roll start, so the curtains open during the first
     * 850 ms of a spin unless capeOpened has already latched.
     */
    private static final long CAPE_OPEN_MILLIS = 850L;
    /**
     * Window after a modifier reveal during which the expanding flash is drawn; after it
     * renderModifierReveal draws nothing.
     */
    private static final long MODIFIER_REVEAL_MILLIS = 2_200L;
    /**
     * Extra hold before the target reel moves, applied only when the target roll begins right
     * after a modifier reveal.
     */
    private static final long TARGET_AFTER_MODIFIER_DELAY_MILLIS = 650L;
    /**
     * Number of reel slots drawn around the centre: offsets -2 through 2 from the rounded scroll
     * position.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Base scale for flat item icons: 16 px icons become 64 px, or 80 px for the centred one,
     * which gets one step more.
     */
    private static final int ICON_SCALE = 4;
    private static final float DEGREES_TO_RADIANS = (float) Math.PI / 180.0F;
    private static final double TWO_PI = Math.PI * 2.0;
    /**
     * Wheel angle under the pointer; -π/2 is straight up because GUI y grows downward, matching
     * where drawPointer sits above the wheel.
     */
    private static final double POINTER_ANGLE = -Math.PI / 2.0;
    /**
     * Most recent payload; null before the first update and after clear(), which makes render draw
     * nothing.
     */
    private static SpeedrunSyncPayload latest;
    /**
     * Phase of the previous payload, compared with the new one so resets and reveals fire on
     * transitions rather than on every repeated payload.
     */
    private static SpeedrunToObjectWorldState.Phase previousPhase;
    /**
     * Wall-clock start of the current spin; both spin renderers derive their progress from now
     * minus this value.
     */
    private static long rollStartedAtMillis;
    private static long revealStartedAtMillis;
    private static long modifierRevealStartedAtMillis;
    /**
     * Index that last played a tick; -1 matches no index, so the first frame of a new roll always
     * ticks.
     */
    private static int lastSoundStep = -1;
    /**
     * Keeps a repeated RUNNING payload from replaying the target reveal; reset to blank on each
     * new roll.
     */
    private static String lastRevealedTarget = "";
    /**
     * Keeps a repeated payload from replaying the reveal of the same modifier id.
     */
    private static String lastRevealedModifier = "";
    /**
     * Set once the curtain easing reaches its end and kept until clear(), after which the curtains
     * are drawn fully open without recomputing the easing.
     */
    private static boolean capeOpened;

    private SpeedrunRouletteOverlay() {
    }

    /**
     * Hooks render into the HUD after the vanilla boss bar; the delta tracker is ignored because
     * timing comes from System.currentTimeMillis.
     */
    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, ID, (graphics, deltaTracker) -> render(graphics));
    }

    /**
     * Compares against the stored payload, so latest must only be replaced at the end; the clock
     * reset, target reveal and modifier reveal checks run in that order for each payload.
     */
    public static void update(SpeedrunSyncPayload payload) {
        // A roll restarts when the phase enters a rolling state or when target, modifier or either
        // candidate list changed; an identical repeated payload keeps the running clock so the
        // animation does not jump back.
        if ((payload.phase() == SpeedrunToObjectWorldState.Phase.ROLLING || payload.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING)
                && (previousPhase != payload.phase() || !sameRoll(payload))) {
            rollStartedAtMillis = System.currentTimeMillis();
            lastSoundStep = -1;
            // Clearing the last revealed target lets the same target id be revealed again after
            // this new roll.
            lastRevealedTarget = "";
        }
        // The target reveal fires only on the direct ROLLING to RUNNING step, and only for a
        // non-blank target not yet shown.
        if (payload.phase() == SpeedrunToObjectWorldState.Phase.RUNNING
                && previousPhase == SpeedrunToObjectWorldState.Phase.ROLLING
                && !payload.targetItem().isBlank()
                && !payload.targetItem().equals(lastRevealedTarget)) {
            revealStartedAtMillis = System.currentTimeMillis();
            // revealTarget reads latest before it is replaced below, so the icon uses the previous
            // payload's target type.
            revealTarget(payload.targetItem());
            lastRevealedTarget = payload.targetItem();
        }
        // Because the first check has already set rollStartedAtMillis for this same payload, the
        // roll start and the reveal time end up within a few milliseconds of each other, which
        // switches on the pre-roll delay in renderRolling.
        if (payload.phase() == SpeedrunToObjectWorldState.Phase.ROLLING
                && previousPhase == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING
                && !payload.activeModifier().isBlank()
                && !payload.activeModifier().equals(lastRevealedModifier)) {
            modifierRevealStartedAtMillis = System.currentTimeMillis();
            lastRevealedModifier = payload.activeModifier();
            playModifierRevealSound();
        }
        latest = payload;
        previousPhase = payload.phase();
    }

    /**
     * Resets every field to its initial value so the next payload is treated as a fresh first
     * roll.
     */
    public static void clear() {
        latest = null;
        previousPhase = null;
        rollStartedAtMillis = 0L;
        revealStartedAtMillis = 0L;
        modifierRevealStartedAtMillis = 0L;
        lastSoundStep = -1;
        lastRevealedTarget = "";
        lastRevealedModifier = "";
        capeOpened = false;
    }

    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Skips drawing with no payload, with the GUI hidden, or with no local player.
        if (latest == null || ClientCompat.hideGui(client) || client.player == null) {
            return;
        }
        if (latest.phase() != SpeedrunToObjectWorldState.Phase.ROLLING && latest.phase() != SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            return;
        }
        if (latest.phase() == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING) {
            renderModifierRolling(graphics, client);
        } else {
            renderRolling(graphics, client);
        }
        // The reveal flash is drawn after either spin so it sits on top; it appears only inside
        // its window after a reveal.
        renderModifierReveal(graphics, client);
    }

    /**
     * Candidate order sets the segment order around the wheel, and the wheel stops with the active
     * modifier's segment centred under the pointer.
     */
    private static void renderModifierRolling(GuiGraphicsExtractor graphics, Minecraft client) {
        // Clamped at zero in case the wall clock steps backwards.
        long elapsed = Math.max(0L, System.currentTimeMillis() - rollStartedAtMillis);
        int screenCenterX = graphics.guiWidth() / 2;
        int screenCenterY = graphics.guiHeight() / 2;
        HudChrome.Theme theme = HudChrome.biomeTheme(client);

        // Returning on an empty list avoids dividing by zero for the segment angle below.
        if (latest.modifierCandidates().isEmpty()) {
            return;
        }
        // indexOf gives -1 when the active modifier is not among the candidates, and max turns
        // that into segment 0.
        int targetIndex = Math.max(0, latest.modifierCandidates().indexOf(latest.activeModifier()));
        drawRouletteStage(graphics, screenCenterX, screenCenterY, 124, elapsed, theme);
        double progress = Math.min(1.0, elapsed / (double) MODIFIER_SPIN_MILLIS);
        double eased = easeOutCubic(progress);
        double segmentAngle = TWO_PI / latest.modifierCandidates().size();
        // Segment i has its centre at rotation + i × segmentAngle, so ending at this rotation puts
        // the target on the pointer. Example with 4 candidates and target 1: segmentAngle is π/2,
        // finalRotation is -π, the full rotation ends at 9π, and segment 1 sits at 9.5π, which is
        // -π/2 modulo 2π.
        double finalRotation = POINTER_ANGLE - targetIndex * segmentAngle;
        // Five full turns come before the final offset, and easeOutCubic snaps to 1.0 from
        // progress 0.995 so the wheel lands exactly.
        double rotation = (TWO_PI * 5.0 + finalRotation) * eased;
        int activeIndex = modifierIndexAtPointer(rotation, latest.modifierCandidates().size());
        // The tick follows the segment under the pointer, so ticks slow down along with the wheel.
        playRollingSound(client, activeIndex, progress);

        // The wheel grows about ten percent while spinning: the radius is 88 at the start (92 ×
        // 0.96) and 98 at the end (92 × 1.06 rounded).
        double zoom = 0.96 + (0.10 * easeOutCubic(progress));
        int radius = (int) Math.round(92 * zoom);
        drawWheelShell(graphics, screenCenterX, screenCenterY, radius, theme);
        for (int index = 0; index < latest.modifierCandidates().size(); index++) {
            String modifierId = latest.modifierCandidates().get(index);
            double centerAngle = rotation + index * segmentAngle;
            // Each segment spans 96 percent of its share, 0.48 on either side of its centre,
            // leaving thin gaps; the inner radius 28 tucks under the hub disc drawn next.
            drawWheelSegment(
                    graphics,
                    screenCenterX,
                    screenCenterY,
                    28,
                    radius - 5,
                    centerAngle - (segmentAngle * 0.48),
                    centerAngle + (segmentAngle * 0.48),
                    modifierColor(modifierId, index == activeIndex)
            );
        }
        // The hub is drawn after the segments so it covers their inner ends.
        drawDisc(graphics, screenCenterX, screenCenterY, 32, theme.panelStart(), theme.panelEnd());
        // Starting 14 px above the rim puts the pointer's white tip 1 to 3 px inside the wheel at
        // the pointer angle.
        drawPointer(graphics, screenCenterX, screenCenterY - radius - 14, theme.timerOutline());

        // Icons are drawn in a second pass so no segment painted later covers an earlier icon.
        for (int index = 0; index < latest.modifierCandidates().size(); index++) {
            String modifierId = latest.modifierCandidates().get(index);
            double angle = rotation + index * segmentAngle;
            boolean active = index == activeIndex;
            drawModifierWheelIcon(graphics, modifierId, screenCenterX, screenCenterY, angle, active, radius);
        }
        // The label names the segment currently under the pointer, so it runs through names while
        // spinning and settles on the final one.
        drawSelectedModifierLabel(graphics, client, screenCenterX, screenCenterY + radius + 20, latest.modifierCandidates().get(activeIndex), theme);

        // Curtains come last so they overlap the stage and wheel edges as they slide open.
        drawOpenCape(graphics, screenCenterX, screenCenterY, 124, elapsed, theme);
    }

    /**
     * The active tile is larger and sits 4 px further out along the segment's centre line; the 16
     * px item is centred by offsetting 8 px from the tile centre.
     */
    private static void drawModifierWheelIcon(GuiGraphicsExtractor graphics, String modifierId, int x, int y, double angle, boolean active, int wheelRadius) {
        int radius = active ? wheelRadius - 14 : wheelRadius - 18;
        int size = active ? 44 : 38;
        int iconX = x + (int) Math.round(Math.cos(angle) * radius) - size / 2;
        int iconY = y + (int) Math.round(Math.sin(angle) * radius) - size / 2;
        int accent = modifierColor(modifierId, active);
        HudChrome.drawRoundedGradient(graphics, iconX, iconY, size, size, 12, accent, darken(accent));
        HudChrome.drawRoundedOutline(graphics, iconX, iconY, size, size, 12, active ? 0xFFFFFFFF : 0x99FFFFFF);
        ItemStack icon = modifierIcon(modifierId);
        graphics.fakeItem(icon, iconX + size / 2 - 8, iconY + size / 2 - 8);
    }

    private static void drawSelectedModifierLabel(GuiGraphicsExtractor graphics, Minecraft client, int centerX, int y, String modifierId, HudChrome.Theme theme) {
        int width = 156;
        int height = 24;
        int x = centerX - width / 2;
        HudChrome.drawRoundedGradient(graphics, x, y, width, height, 9, theme.panelStart(), theme.panelEnd());
        HudChrome.drawRoundedOutline(graphics, x, y, width, height, 9, theme.timerOutline());
        // Fitted to 18 px less than the 156 px plate so the name stays inside the padding.
        Component name = HudChrome.fitted(client.font, modifierName(modifierId), width - 18);
        graphics.centeredText(client.font, name, centerX, y + 8, 0xFFFFFFFF);
    }

    private static void renderModifierReveal(GuiGraphicsExtractor graphics, Minecraft client) {
        // Both checks are needed: zero means no reveal since the last clear, and a blank id has
        // nothing to show.
        if (modifierRevealStartedAtMillis == 0L || lastRevealedModifier.isBlank()) {
            return;
        }
        long elapsed = Math.max(0L, System.currentTimeMillis() - modifierRevealStartedAtMillis);
        if (elapsed > MODIFIER_REVEAL_MILLIS) {
            return;
        }
        // Progress from 0 to 1 drives both growth and fade; at 1100 ms the disc radius is round(24
        // + 0.5 × 58) = 53 and its alpha round(170 × 0.5) = 85.
        double progress = elapsed / (double) MODIFIER_REVEAL_MILLIS;
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;
        int radius = (int) Math.round(24 + progress * 58);
        int accent = modifierColor(lastRevealedModifier, true);
        int alpha = (int) Math.round(170 * (1.0 - progress));
        // A bottom colour of 0 makes the disc fade to fully transparent toward its lower edge.
        drawDisc(graphics, centerX, centerY, radius, (alpha << 24) | (accent & 0x00FFFFFF), 0);
        drawEffectRays(graphics, centerX, centerY, radius + 10, (alpha << 24) | 0x00FFFFFF);
        drawChosenModifierIcon(graphics, client, centerX, centerY, lastRevealedModifier, progress);
    }

    /**
     * The item scales between 2.0 and 2.25, peaking halfway through the reveal; at scale 2 it is
     * 32 px wide, so translating by 16 centres it, and the extra growth spreads right and down
     * from that corner.
     */
    private static void drawChosenModifierIcon(GuiGraphicsExtractor graphics, Minecraft client, int centerX, int centerY, String modifierId, double progress) {
        int size = 54;
        int x = centerX - size / 2;
        int y = centerY - size / 2;
        int accent = modifierColor(modifierId, true);
        HudChrome.drawRoundedGradient(graphics, x, y, size, size, 14, accent, darken(accent));
        HudChrome.drawRoundedOutline(graphics, x, y, size, size, 14, 0xFFFFFFFF);
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX - 16f, centerY - 18f);
        float scale = (float) (2.0 + Math.sin(progress * Math.PI) * 0.25);
        graphics.pose().scale(scale, scale);
        graphics.fakeItem(modifierIcon(modifierId), 0, 0);
        graphics.pose().popMatrix();
        Component name = HudChrome.fitted(client.font, modifierName(modifierId), 170);
        graphics.centeredText(client.font, name, centerX, centerY + 38, 0xFFFFFFFF);
        // The description is limited to two wrapped lines under the name, 280 px wide or narrower
        // on small screens.
        drawCenteredWrapped(graphics, client, modifierDescription(modifierId), centerX, centerY + 52, 280, 2, 0xFFFFE4A8);
    }

    /**
     * Wrap width is the requested width, but no more than the screen minus 40 px and no less than
     * 120 px; a 300 px GUI gives max(120, 260) = 260, then min(280, 260) = 260. Extra lines are
     * dropped and each kept line is centred by its own width at 11 px spacing.
     */
    private static void drawCenteredWrapped(GuiGraphicsExtractor graphics, Minecraft client, Component text, int centerX, int y, int width, int maxLines, int color) {
        int wrapWidth = Math.min(width, Math.max(120, graphics.guiWidth() - 40));
        List<FormattedCharSequence> lines = client.font.split(text, wrapWidth);
        int visibleLines = Math.min(maxLines, lines.size());
        for (int index = 0; index < visibleLines; index++) {
            FormattedCharSequence line = lines.get(index);
            int lineWidth = client.font.width(line);
            graphics.text(client.font, line, centerX - lineWidth / 2, y + index * 11, color, true);
        }
    }

    /**
     * Twelve 5 × 5 squares spaced 30 degrees apart around the circle.
     */
    private static void drawEffectRays(GuiGraphicsExtractor graphics, int x, int y, int radius, int color) {
        for (int index = 0; index < 12; index++) {
            double angle = (Math.PI / 6.0) * index;
            int rayX = x + (int) Math.round(Math.cos(angle) * radius);
            int rayY = y + (int) Math.round(Math.sin(angle) * radius);
            graphics.fill(rayX - 2, rayY - 2, rayX + 3, rayY + 3, color);
        }
    }

    /**
     * Three stacked discs: a 7 px rim in the theme outline colour, a dark face 3 px inside the
     * rim, and a 30 px hub backing the segments' inner ends.
     */
    private static void drawWheelShell(GuiGraphicsExtractor graphics, int x, int y, int radius, HudChrome.Theme theme) {
        drawDisc(graphics, x, y, radius + 7, theme.timerOutline(), darken(theme.timerOutline()));
        drawDisc(graphics, x, y, radius + 3, 0xCC05070A, 0xCC10151A);
        drawDisc(graphics, x, y, 30, 0xE010141A, 0xE004070A);
    }

    // Fills the ring slice between the two angles row by row, merging horizontal runs into single fills.
    private static void drawWheelSegment(GuiGraphicsExtractor graphics, int x, int y, int innerRadius, int outerRadius, double startAngle, double endAngle, int color) {
        int outer = outerRadius;
        int inner = innerRadius;
        int outerSquared = outer * outer;
        int innerSquared = inner * inner;
        double startX = Math.cos(startAngle);
        double startY = Math.sin(startAngle);
        double endX = Math.cos(endAngle);
        double endY = Math.sin(endAngle);

        // Rows are two pixels tall to halve the fill calls; sampleY tests the row's lower pixel
        // and sampleHeight trims the last row so it never passes the bottom of the circle.
        int rowStep = 2;
        for (int dy = -outer; dy <= outer; dy += rowStep) {
            int sampleY = Math.min(outer, dy + 1);
            int sampleHeight = Math.min(rowStep, Math.max(1, outer - dy + 1));
            // maxX bounds the scan to the outer circle for this row, and the inner radius and
            // angle tests below carve the slice out of it.
            int maxX = (int) Math.sqrt(Math.max(0, outerSquared - sampleY * sampleY));
            int start = Integer.MIN_VALUE;
            // shade is 0 at the top and 1 at the bottom, and only up to 0.45 of it weights the
            // blend, so rows run from a 12 percent lightened colour partway toward the darkened
            // one.
            double shade = (sampleY + outer) / (double) Math.max(1, outer * 2);
            int rowColor = HudChrome.blend(lighten(color, 0.12), darken(color), shade * 0.45);
            for (int dx = -maxX; dx <= maxX; dx++) {
                int distanceSquared = dx * dx + sampleY * sampleY;
                boolean inArc = distanceSquared >= innerSquared
                        && distanceSquared <= outerSquared
                        && insideMinorSegment(dx, sampleY, startX, startY, endX, endY);
                // A run opens at the first in-arc pixel and is filled when the first pixel outside
                // closes it, so each contiguous stretch costs one fill call.
                if (inArc && start == Integer.MIN_VALUE) {
                    start = dx;
                } else if (!inArc && start != Integer.MIN_VALUE) {
                    graphics.fill(x + start, y + dy, x + dx, y + dy + sampleHeight, rowColor);
                    start = Integer.MIN_VALUE;
                }
            }
            // Closes a run that reaches the right edge of the circle.
            if (start != Integer.MIN_VALUE) {
                graphics.fill(x + start, y + dy, x + maxX + 1, y + dy + sampleHeight, rowColor);
            }
        }
    }

    /**
     * The first cross product is non-negative when the point is at or past the start direction,
     * the second when it is at or before the end direction, and the point is inside when both
     * hold. The test assumes the slice spans less than half a turn; the -0.01 tolerance keeps
     * pixels lying exactly on an edge.
     */
    private static boolean insideMinorSegment(int x, int y, double startX, double startY, double endX, double endY) {
        double crossStart = startX * y - startY * x;
        double crossEnd = x * endY - y * endX;
        return crossStart >= -0.01 && crossEnd >= -0.01;
    }

    /**
     * Scanline disc: each row's half width is sqrt(r² − dy²) truncated, and its colour blends from
     * topColor at the top row to bottomColor at the bottom row.
     */
    private static void drawDisc(GuiGraphicsExtractor graphics, int x, int y, int radius, int topColor, int bottomColor) {
        for (int dy = -radius; dy <= radius; dy++) {
            int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            int color = HudChrome.blend(topColor, bottomColor, (dy + radius) / (double) (radius * 2));
            graphics.fill(x - halfWidth, y + dy, x + halfWidth + 1, y + dy + 1, color);
        }
    }

    /**
     * Downward triangle: row 0 is 17 px wide (half width 8) and narrows by one pixel each side
     * every two rows to 3 px at row 14, with a 3 px white tip below.
     */
    private static void drawPointer(GuiGraphicsExtractor graphics, int x, int top, int color) {
        for (int row = 0; row < 15; row++) {
            int width = Math.max(0, 8 - row / 2);
            graphics.fill(x - width, top + row, x + width + 1, top + row + 1, color);
        }
        graphics.fill(x - 1, top + 15, x + 2, top + 18, 0xFFFFFFFF);
    }

    private static void drawRouletteStage(GuiGraphicsExtractor graphics, int centerX, int centerY, int capeWidth, long elapsed, HudChrome.Theme theme) {
        // The backdrop must come first so the spotlight's light bands are painted over the dimmed
        // screen.
        drawStageBackdrop(graphics);
        drawSpotlight(graphics, centerX, centerY, capeWidth);
    }

    private static void drawStageBackdrop(GuiGraphicsExtractor graphics) {
        // Black at alpha 0xB8, 184 of 255.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xB8000000);
    }

    /**
     * 14 px bands form a light cone widening downward, with half width from 18 px at the top to 18
     * + capeWidth + 90 at the bottom. Alpha peaks at 88 two thirds of the way down: the top band
     * gets round(88 × (1 − 0.66 × 0.82)) = 40, the bottom about 63, never below 8.
     */
    private static void drawSpotlight(GuiGraphicsExtractor graphics, int centerX, int centerY, int capeWidth) {
        int top = 0;
        int bottom = graphics.guiHeight();
        int height = Math.max(1, bottom - top);
        for (int row = 0; row < height; row += 14) {
            double progress = row / (double) height;
            int width = 18 + (int) Math.round((capeWidth + 90) * progress);
            int alpha = (int) Math.round(88 * (1.0 - Math.abs(progress - 0.66) * 0.82));
            int color = (Math.max(8, alpha) << 24) | 0x00FFF0B8;
            graphics.fill(centerX - width, top + row, centerX + width, Math.min(bottom, top + row + 14), color);
        }
    }

    /**
     * The gap is measured from the centre, so each panel ends minimumGap wide. Example: a 480 px
     * GUI has hinge 240, minimumGap max(42, 60) = 60 and final gap 180, leaving panels from 0 to
     * 60 and from 420 to 480.
     */
    private static void drawOpenCape(GuiGraphicsExtractor graphics, int centerX, int centerY, int capeWidth, long elapsed, HudChrome.Theme theme) {
        double progress = capeOpened ? 1.0 : easeOutQuint(Math.min(1.0, elapsed / (double) CAPE_OPEN_MILLIS));
        // Once latched, later frames skip the easing; only clear() resets it, so later rolls draw
        // the curtains already open.
        if (progress >= 1.0) {
            capeOpened = true;
        }
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        int hingeX = screenWidth / 2;
        int minimumGap = Math.max(42, screenWidth / 8);
        int gap = (int) Math.round((hingeX - minimumGap) * progress);
        int leftOuter = 0;
        int leftInner = hingeX - gap;
        int rightInner = hingeX + gap;
        int rightOuter = screenWidth;

        drawCapePanel(graphics, leftOuter, leftInner, 0, screenHeight, true, theme);
        drawCapePanel(graphics, rightInner, rightOuter, 0, screenHeight, false, theme);
        drawCurtainValance(graphics, screenWidth, theme);
        // A 4 px gold seam at the top centre, 42 px tall or the screen height if that is shorter.
        graphics.fill(hingeX - 2, 0, hingeX + 2, Math.min(screenHeight, 42), 0xCCFFF0B8);
    }

    /**
     * Bands of 28 px blend from red to dark red top to bottom; folds repeat every 48 px, with
     * those at multiples of 96 from the panel edge wider. The shadow and trim mark the edge facing
     * the opening, which is the right edge for the left panel (openLeft) and the left edge
     * otherwise.
     */
    private static void drawCapePanel(GuiGraphicsExtractor graphics, int left, int right, int top, int bottom, boolean openLeft, HudChrome.Theme theme) {
        int width = Math.max(0, right - left);
        if (width <= 0) {
            return;
        }
        int bandHeight = 28;
        for (int y = 0; y < bottom; y += bandHeight) {
            double progress = y / (double) Math.max(1, bottom - 1);
            int color = HudChrome.blend(0xF0B91524, 0xF0470610, progress);
            graphics.fill(left, top + y, right, Math.min(top + bottom, top + y + bandHeight), color);
        }
        int spacing = 48;
        for (int x = left; x < right; x += spacing) {
            int localX = x - left;
            int foldWidth = localX % (spacing * 2) == 0 ? 8 : 5;
            int lipWidth = localX % (spacing * 2) == 0 ? 4 : 3;
            graphics.fill(x, top, Math.min(right, x + foldWidth), top + bottom, 0xAA2C0208);
            graphics.fill(Math.min(right, x + foldWidth + 2), top, Math.min(right, x + foldWidth + lipWidth + 5), top + bottom, 0x35FF6D5E);
        }

        // Shadow width is an eighth of the panel, clamped to 10–36 px.
        int edgeWidth = Math.min(36, Math.max(10, width / 8));
        if (openLeft) {
            graphics.fill(Math.max(left, right - edgeWidth), top, right, top + bottom, 0x5A260208);
        } else {
            graphics.fill(left, top, Math.min(right, left + edgeWidth), top + bottom, 0x5A260208);
        }
        int trimColor = HudChrome.blend(theme.timerOutline(), 0xFFFFF0B8, 0.35);
        if (openLeft) {
            graphics.fill(right - 4, top + 4, right + 1, top + bottom - 4, trimColor);
        } else {
            graphics.fill(left - 1, top + 4, left + 4, top + bottom - 4, trimColor);
        }
    }

    /**
     * Height is a sixteenth of the screen but at least 34 px; the rounded gradient extends 8 px
     * past each side and 6 px above the top so its rounded corners fall off screen, and pleats
     * every 64 px wave by up to 4 px with sin(x / 32).
     */
    private static void drawCurtainValance(GuiGraphicsExtractor graphics, int width, HudChrome.Theme theme) {
        int valanceHeight = Math.max(34, graphics.guiHeight() / 16);
        HudChrome.drawRoundedGradient(graphics, -8, -6, width + 16, valanceHeight + 8, 10, 0xF0C21928, 0xF05A0712);
        for (int x = 0; x < width; x += 64) {
            int bottom = valanceHeight + (int) Math.round(Math.sin(x / 32.0) * 4.0);
            graphics.fill(x, 0, Math.min(width, x + 30), bottom, 0x662C0208);
            graphics.fill(x + 30, 0, Math.min(width, x + 36), bottom, 0x45FF6D5E);
        }
        int trimColor = HudChrome.blend(theme.timerOutline(), 0xFFFFF0B8, 0.45);
        graphics.fill(0, valanceHeight - 3, width, valanceHeight + 1, trimColor);
    }

    /**
     * Inverse of the wheel placement: picks the segment i whose centre rotation + i × segmentAngle
     * is nearest POINTER_ANGLE. positiveModulo brings the difference into [0, 2π), round picks the
     * nearest centre, and floorMod wraps a rounding up to candidateCount back to 0. Example:
     * rotation 9π with four candidates gives relative 0.5π, which divided by π/2 is 1.
     */
    private static int modifierIndexAtPointer(double rotation, int candidateCount) {
        double segmentAngle = TWO_PI / candidateCount;
        double relative = positiveModulo(POINTER_ANGLE - rotation, TWO_PI);
        return Math.floorMod((int) Math.round(relative / segmentAngle), candidateCount);
    }

    /**
     * Both ease-outs snap to exactly 1.0 from 0.995 so final positions land exactly instead of a
     * hair short.
     */
    private static double easeOutQuint(double value) {
        return value >= 0.995 ? 1.0 : 1.0 - Math.pow(1.0 - value, 5.0);
    }

    /**
     * Gentler than the quint curve; it drives the wheel spin and its zoom.
     */
    private static double easeOutCubic(double value) {
        return value >= 0.995 ? 1.0 : 1.0 - Math.pow(1.0 - value, 3.0);
    }

    /**
     * Accelerates up to the midpoint and decelerates after it; at 0.5 it returns 1 − 1/2 = 0.5.
     */
    private static double easeInOutCubic(double value) {
        if (value <= 0.0) {
            return 0.0;
        }
        if (value >= 0.995) {
            return 1.0;
        }
        return value < 0.5 ? 4.0 * value * value * value : 1.0 - Math.pow(-2.0 * value + 2.0, 3.0) / 2.0;
    }

    /**
     * Linear for the first 96 percent of time, covering 96 percent of travel, then the remaining 4
     * percent uses easeInOutCubic. Example: 0.48 maps to 0.48, and 0.98 gives slowdown 0.5, eased
     * to 0.5, so 0.96 + 0.04 × 0.5 = 0.98.
     */
    private static double rouletteEase(double value) {
        if (value <= 0.0) {
            return 0.0;
        }
        if (value >= 0.995) {
            return 1.0;
        }
        double coastEnd = 0.96;
        double coastTravel = 0.96;
        if (value <= coastEnd) {
            return (value / coastEnd) * coastTravel;
        }
        double slowdown = (value - coastEnd) / (1.0 - coastEnd);
        return coastTravel + (1.0 - coastTravel) * easeInOutCubic(slowdown);
    }

    /**
     * Scroll position in candidate units, moving from targetIndex − traversal up to targetIndex;
     * traversal is the candidate count minus three but at least 12. Example: 20 candidates and
     * target 10 give traversal 17, so the reel starts at −7, is at 1.5 after 2100 ms, and is
     * exactly 10 from 4200 ms on.
     */
    private static double targetSpinIndex(long elapsed, int targetIndex, int candidateCount) {
        if (elapsed >= TARGET_SPIN_MILLIS) {
            return targetIndex;
        }
        double progress = Math.min(1.0, elapsed / (double) TARGET_SPIN_MILLIS);
        double traversal = Math.max(12.0, candidateCount - 3.0);
        return targetIndex - traversal + traversal * rouletteEase(progress);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are shifted up by one modulus
     * into [0, modulus).
     */
    private static double positiveModulo(double value, double modulus) {
        double result = value % modulus;
        return result < 0.0 ? result + modulus : result;
    }

    /**
     * Block reels get more room: a ±210 px visible box instead of ±176, 124 px spacing instead of
     * 94, and a wider spotlight value of 112 instead of 76.
     */
    private static void renderRolling(GuiGraphicsExtractor graphics, Minecraft client) {
        long elapsed = Math.max(0L, System.currentTimeMillis() - rollStartedAtMillis);
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        boolean block = isBlockWheel();
        int boxTop = Math.max(12, centerY - (block ? 210 : 176));
        int boxBottom = Math.min(height - 12, centerY + (block ? 210 : 176));

        HudChrome.Theme theme = HudChrome.biomeTheme(client);
        // Guards the floorMod and indexing by the candidate count below.
        if (latest.rollCandidates().isEmpty()) {
            return;
        }
        // The age is Long.MAX_VALUE when no modifier has been revealed, so the delay applies only
        // to a roll that starts within 900 ms of a reveal.
        long modifierRevealAge = modifierRevealStartedAtMillis == 0L
                ? Long.MAX_VALUE
                : rollStartedAtMillis - modifierRevealStartedAtMillis;
        // Hold the target spin briefly when a modifier was just revealed.
        long preRollDelay = modifierRevealAge <= 900L ? TARGET_AFTER_MODIFIER_DELAY_MILLIS : 0L;
        // During the hold only the stage and curtains are drawn, and the curtains keep opening
        // because they use elapsed rather than rollElapsed.
        if (elapsed < preRollDelay) {
            drawRouletteStage(graphics, centerX, centerY, block ? 112 : 76, elapsed, theme);
            drawOpenCape(graphics, centerX, centerY, block ? 112 : 76, elapsed, theme);
            return;
        }
        long rollElapsed = elapsed - preRollDelay;
        // The reel always stops on the middle entry of rollCandidates (size / 2); targetItem
        // itself is not looked up here.
        int targetIndex = Math.max(0, latest.rollCandidates().size() / 2);
        drawRouletteStage(graphics, centerX, centerY, block ? 112 : 76, elapsed, theme);
        double progress = Math.min(1.0, rollElapsed / (double) TARGET_SPIN_MILLIS);
        double scroll = targetSpinIndex(rollElapsed, targetIndex, latest.rollCandidates().size());
        // floorMod wraps the negative scroll values of the run-up into valid indexes, so the reel
        // appears to loop.
        int activeIndex = Math.floorMod((int) Math.round(scroll), latest.rollCandidates().size());
        playRollingSound(client, activeIndex, progress);
        double itemSpacing = block ? 124.0 : 94.0;
        if (!block) {
            drawLockFrame(graphics, centerX, centerY, theme);
        }
        int firstIndex = (int) Math.round(scroll);
        // Slots are laid out around the rounded scroll; an entry whose logical index is below
        // scroll sits above the centre, so entries travel upward as scroll rises.
        for (int offset = -(VISIBLE_ITEMS / 2); offset <= VISIBLE_ITEMS / 2; offset++) {
            int logicalIndex = firstIndex + offset;
            int index = Math.floorMod(logicalIndex, latest.rollCandidates().size());
            String item = latest.rollCandidates().get(index);
            ItemStack icon = SpeedrunTargetVisual.icon(latest.targetType(), item);
            // The offset check matters when there are fewer candidates than slots: with two
            // candidates, offsets −2, 0 and 2 share an index, and only the centre slot is
            // highlighted.
            boolean active = index == activeIndex && offset == 0;
            int iconSize = visualSize(icon, ICON_SCALE, active);
            int iconY = centerY + (int) Math.round((logicalIndex - scroll) * itemSpacing);
            // Slots outside the box are skipped, with the box padded by the slot's own size so a
            // partly visible slot is still drawn.
            if (iconY < boxTop - iconSize || iconY > boxBottom + iconSize) {
                continue;
            }
            if (isLetterWheel()) {
                drawBigLetter(graphics, item, centerX, iconY, active);
            } else {
                drawBigItem(graphics, client, icon, centerX, iconY, ICON_SCALE, active, elapsed);
            }
        }
        drawOpenCape(graphics, centerX, centerY, block ? 112 : 76, elapsed, theme);
    }

    private static void drawLockFrame(GuiGraphicsExtractor graphics, int centerX, int centerY, HudChrome.Theme theme) {
        // The outline is a 110 px square (92 + 18) around the centre slot, with a chip on each
        // side.
        int frameSize = scaledIconSize() + 18;
        int x0 = centerX - frameSize / 2;
        int y0 = centerY - frameSize / 2;
        HudChrome.drawRoundedOutline(graphics, x0, y0, frameSize, frameSize, 12, theme.timerOutline());
        HudChrome.chip(graphics, x0 - 16, centerY - 3, 13, 6, 3, theme);
        HudChrome.chip(graphics, x0 + frameSize + 3, centerY - 3, 13, 6, 3, theme);
    }

    private static int scaledIconSize() {
        return 92;
    }

    /**
     * Used only for culling: block items take the 148 or 104 px entity box, and flat items 16 px
     * times the scale, 64 px or 80 px when centred.
     */
    private static int visualSize(ItemStack stack, int configuredScale, boolean active) {
        if (stack.getItem() instanceof BlockItem) {
            return active ? 148 : 104;
        }
        return 16 * visualScale(stack, configuredScale, active);
    }

    /**
     * The active slot is one scale step larger whether or not the item places a block.
     */
    private static int visualScale(ItemStack stack, int configuredScale, boolean active) {
        if (stack.getItem() instanceof BlockItem) {
            return active ? configuredScale + 1 : configuredScale;
        }
        return active ? configuredScale + 1 : configuredScale;
    }

    /**
     * Block items are drawn as 3D models; other items are translated so the scaled icon is
     * centred, then scaled about that corner.
     */
    private static void drawBigItem(GuiGraphicsExtractor graphics, Minecraft client, ItemStack stack, int centerX, int centerY, int scale, boolean active, long elapsed) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            drawBlockObject(graphics, client, blockItem, centerX, centerY, active, elapsed);
            return;
        }
        int actualScale = visualScale(stack, scale, active);
        int size = 16 * actualScale;
        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX - size / 2f, centerY - size / 2f);
        graphics.pose().scale(actualScale, actualScale);
        graphics.fakeItem(stack, 0, 0);
        graphics.pose().popMatrix();
    }

    private static void drawBigLetter(GuiGraphicsExtractor graphics, String targetItem, int centerX, int centerY, boolean active) {
        // Active letters are 108 px squares, the others 76 px.
        int size = active ? 108 : 76;
        int x = centerX - size / 2;
        int y = centerY - size / 2;
        Identifier texture = letterTexture(targetItem);
        graphics.blit(texture, x, y, x + size, y + size, 0F, 1F, 0F, 1F);
    }

    private static Identifier letterTexture(String targetItem) {
        String letter = letterSuffix(targetItem);
        return Identifier.fromNamespaceAndPath("worldly", "textures/gui/speedrun_letters/" + letter + ".png");
    }

    /**
     * Keeps the text after the last slash and accepts it only when it is a single letter a–z in
     * either case, lower-cased; null, blank, longer or non-letter values fall back to "a".
     * Example: "x/Q" gives "q", and "x/10" gives "a".
     */
    private static String letterSuffix(String value) {
        if (value == null || value.isBlank()) {
            return "a";
        }
        int slash = value.lastIndexOf('/');
        String suffix = slash >= 0 ? value.substring(slash + 1) : value;
        if (suffix.length() != 1) {
            return "a";
        }
        char letter = Character.toLowerCase(suffix.charAt(0));
        return letter >= 'a' && letter <= 'z' ? Character.toString(letter) : "a";
    }

    /**
     * Builds a temporary falling-block entity holding the item's default block state and lets the
     * entity renderer draw it inside a GUI box; a loaded level is needed to construct the entity.
     */
    private static void drawBlockObject(GuiGraphicsExtractor graphics, Minecraft client, BlockItem blockItem, int centerX, int centerY, boolean active, long elapsed) {
        if (client.level == null) {
            return;
        }
        BlockState state = blockItem.getBlock().defaultBlockState();
        // A new entity is made each frame for each visible block and is kept nowhere after this
        // call.
        FallingBlockEntity entity = new FallingBlockEntity(CompatEntityTypes.cast(CompatEntityTypes.FALLING_BLOCK), client.level);
        ((FallingBlockEntityAccessor) entity).skyblock$blockState(state);
        // Placed at the player's position, or at the origin when there is no player.
        entity.setPos(client.player == null ? 0.0 : client.player.getX(), client.player == null ? 0.0 : client.player.getY(), client.player == null ? 0.0 : client.player.getZ());
        // A game tick is 50 ms, so tickCount advances 20 per second with the animation clock.
        entity.tickCount = (int) (elapsed / 50L);

        EntityRenderState renderState = client.getEntityRenderDispatcher().extractEntity(entity, client.getDeltaTracker().getGameTimeDeltaPartialTick(false));
        int boxSize = active ? 148 : 104;
        int liftedY = active ? -9 : 0;
        // A ±4 degree yaw sway with a period of 2π × 720 ms, about 4.5 seconds.
        float wobble = (float) Math.sin(elapsed / 720.0) * 4.0F;
        // Turned 180 degrees about Z, then tilted 12 degrees about X and yawed about −18 degrees
        // plus the sway.
        Quaternionf pose = new Quaternionf()
                .rotateZ(180.0F * DEGREES_TO_RADIANS)
                .rotateX(12.0F * DEGREES_TO_RADIANS)
                .rotateY((-18.0F + wobble) * DEGREES_TO_RADIANS);
        Quaternionf camera = new Quaternionf().rotateX(6.0F * DEGREES_TO_RADIANS);
        Vector3f translation = new Vector3f(0.0F, 0.58F, 0.0F);
        // The active block uses scale 92 in a 148 px box raised 9 px; the others use scale 68 in a
        // 104 px box.
        graphics.entity(
                renderState,
                active ? 92.0F : 68.0F,
                translation,
                pose,
                camera,
                centerX - boxSize / 2,
                centerY - boxSize / 2 + liftedY,
                centerX + boxSize / 2,
                centerY + boxSize / 2 + liftedY
        );
    }

    /**
     * A reel counts as a block reel when any one candidate's icon is a block item; letter reels
     * never do.
     */
    private static boolean isBlockWheel() {
        if (isLetterWheel()) {
            return false;
        }
        return latest != null && latest.rollCandidates().stream()
                .map(id -> SpeedrunTargetVisual.icon(latest.targetType(), id))
                .anyMatch(icon -> icon.getItem() instanceof BlockItem);
    }

    private static boolean isLetterWheel() {
        return latest != null && latest.targetType() == WorldTemplate.SpeedrunTargetType.LETTER;
    }

    /**
     * Plays a hi-hat tick whenever the highlighted index changes, with pitch rising linearly from
     * 0.75 to 1.5, so half progress gives 1.125; ticks stop from progress 0.985 so the final
     * settle is silent.
     */
    private static void playRollingSound(Minecraft client, int activeIndex, double progress) {
        if (activeIndex == lastSoundStep || progress >= 0.985) {
            return;
        }
        lastSoundStep = activeIndex;
        float pitch = 0.75F + (float) Math.min(0.75, progress * 0.75);
        client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_HAT.value(), pitch));
    }

    /**
     * The icon is resolved on the calling thread, while the item-activation animation and totem
     * sound are queued onto the client thread with execute.
     */
    private static void revealTarget(String targetItem) {
        Minecraft client = Minecraft.getInstance();
        ItemStack icon = SpeedrunTargetVisual.icon(latest == null ? WorldTemplate.SpeedrunTargetType.OBJECT : latest.targetType(), targetItem);
        client.execute(() -> {
            client.gameRenderer.displayItemActivation(icon);
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.TOTEM_USE, 1.0F));
        });
    }

    /**
     * Queues two UI sounds together on the client thread: the challenge toast and a low pling at
     * pitch 0.65.
     */
    private static void playModifierRevealSound() {
        Minecraft client = Minecraft.getInstance();
        client.execute(() -> {
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F));
            client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING.value(), 0.65F));
        });
    }

    /**
     * False with no stored payload, so the first rolling payload always starts a fresh clock;
     * otherwise all four roll fields must be equal.
     */
    private static boolean sameRoll(SpeedrunSyncPayload payload) {
        return latest != null
                && latest.targetItem().equals(payload.targetItem())
                && latest.rollCandidates().equals(payload.rollCandidates())
                && latest.activeModifier().equals(payload.activeModifier())
                && latest.modifierCandidates().equals(payload.modifierCandidates());
    }

    /**
     * Unknown ids fall back to a generic translation key.
     */
    private static Component modifierName(String id) {
        return SpeedrunModifier.byId(id)
                .map(modifier -> Component.translatable(modifier.translationKey()))
                .orElseGet(() -> Component.translatable("hud.skyblock.speedrun.modifier.unknown"));
    }

    /**
     * The key is built from the raw id without a lookup, so any id yields a key.
     */
    private static Component modifierDescription(String id) {
        return Component.translatable("hud.skyblock.speedrun.modifier." + id + ".description");
    }

    /**
     * Maps each known modifier id to a representative item; unmatched ids get a structure void
     * icon.
     */
    private static ItemStack modifierIcon(String id) {
        return new ItemStack(switch (id) {
            case "moon_gravity" -> CompatItems.FEATHER;
            case "permanent_mining_fatigue" -> CompatItems.WOODEN_PICKAXE;
            case "explosive_sneeze" -> CompatItems.TNT;
            case "smelly" -> CompatItems.ROTTEN_FLESH;
            case "aggressive_wildlife" -> CompatItems.WHEAT;
            case "unstable_hotbar" -> CompatItems.CHEST;
            case "midas_touch" -> CompatItems.GOLD_INGOT;
            case "vampirism" -> CompatItems.REDSTONE;
            case "blindly_sluggish" -> CompatItems.SPYGLASS;
            case "brittle_bones" -> CompatItems.BONE;
            default -> CompatItems.STRUCTURE_VOID;
        });
    }

    /**
     * RGB per modifier, with alpha 0xEE when highlighted and 0xB8 otherwise; unknown ids get a
     * pale grey-blue.
     */
    private static int modifierColor(String id, boolean active) {
        int base = switch (id) {
            case "moon_gravity" -> 0x73D7FF;
            case "permanent_mining_fatigue" -> 0xB98545;
            case "explosive_sneeze" -> 0xFF5A3D;
            case "smelly" -> 0x8CCF5A;
            case "aggressive_wildlife" -> 0x74D067;
            case "unstable_hotbar" -> 0xF7C744;
            case "midas_touch" -> 0xFFD447;
            case "vampirism" -> 0xD42F4A;
            case "blindly_sluggish" -> 0x53606D;
            case "brittle_bones" -> 0xE8E0CF;
            default -> 0xD7E3EA;
        };
        return (active ? 0xEE000000 : 0xB8000000) | base;
    }

    /**
     * Scales each colour channel to 55 percent, truncating, and keeps alpha; for example 0xFF5A3D
     * becomes red 140, green 49, blue 33.
     */
    private static int darken(int color) {
        int alpha = color & 0xFF000000;
        int r = (int) (((color >> 16) & 0xFF) * 0.55);
        int g = (int) (((color >> 8) & 0xFF) * 0.55);
        int b = (int) ((color & 0xFF) * 0.55);
        return alpha | (r << 16) | (g << 8) | b;
    }

    /**
     * Moves each channel the given fraction of the way toward 255 and keeps alpha.
     */
    private static int lighten(int color, double amount) {
        int alpha = color & 0xFF000000;
        int r = lightenChannel((color >> 16) & 0xFF, amount);
        int g = lightenChannel((color >> 8) & 0xFF, amount);
        int b = lightenChannel(color & 0xFF, amount);
        return alpha | (r << 16) | (g << 8) | b;
    }

    /**
     * Example: channel 100 with amount 0.12 becomes round(100 + 155 × 0.12) = 119; the cap holds
     * for amounts above 1.
     */
    private static int lightenChannel(int channel, double amount) {
        return Math.min(255, (int) Math.round(channel + (255 - channel) * amount));
    }
}
