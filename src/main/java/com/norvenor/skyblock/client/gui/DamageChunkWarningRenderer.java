package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.damage.DamageChunkWarningPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Client HUD list of the chunks marked for deletion in the player's level. It shows the last
 * warning payload as it came, one line per chunk with its countdown, and keeps no timer of its
 * own: the server sends a fresh list every tick while chunks are pending.
 */
public final class DamageChunkWarningRenderer {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("worldly", "damage_chunk_warning");
    private static final int LINE_HEIGHT = 11;
    private static List<DamageChunkWarningPayload.Entry> entries = List.of();

    private DamageChunkWarningRenderer() {
    }

    public static void register() {
        HudElementRegistry.attachElementAfter(VanillaHudElements.BOSS_BAR, ID, (graphics, deltaTracker) -> render(graphics));
    }

    /**
     * Each payload is the whole list for the level, so it replaces the last one. An empty payload
     * clears the list.
     */
    public static void update(DamageChunkWarningPayload payload) {
        entries = payload.entries();
    }

    public static void clear() {
        entries = List.of();
    }

    /**
     * Lines are drawn in payload order in a dark panel at the top right.
     */
    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        List<DamageChunkWarningPayload.Entry> shown = entries;
        if (shown.isEmpty() || ClientCompat.hideGui(minecraft) || minecraft.player == null) {
            return;
        }

        int width = 0;
        for (DamageChunkWarningPayload.Entry entry : shown) {
            width = Math.max(width, minecraft.font.width(line(entry)));
        }
        width += 8;
        int height = shown.size() * LINE_HEIGHT + 5;
        int x = graphics.guiWidth() - width - 4;
        int y = 4;
        graphics.fill(x, y, x + width, y + height, 0xaa000000);
        for (int index = 0; index < shown.size(); index++) {
            DamageChunkWarningPayload.Entry entry = shown.get(index);
            graphics.text(minecraft.font, line(entry), x + 4, y + 4 + index * LINE_HEIGHT, color(seconds(entry)), true);
        }
    }

    private static Component line(DamageChunkWarningPayload.Entry entry) {
        return Component.translatable("hud.worldly.damage_chunk_delete.warning", entry.chunkX(), entry.chunkZ(), seconds(entry));
    }

    /**
     * Rounded up like the server's bossbar, e.g. 21 ticks shows as 2 seconds.
     */
    private static int seconds(DamageChunkWarningPayload.Entry entry) {
        return Math.max(0, (int) Math.ceil(entry.remainingTicks() / 20.0));
    }

    /**
     * Same thresholds as the server's bossbar and particles: more than 2 seconds green, exactly 2
     * yellow, 1 or 0 red.
     */
    private static int color(int seconds) {
        if (seconds <= 1) {
            return 0xffff2020;
        }
        if (seconds <= 2) {
            return 0xffffe600;
        }
        return 0xff19ff19;
    }
}
