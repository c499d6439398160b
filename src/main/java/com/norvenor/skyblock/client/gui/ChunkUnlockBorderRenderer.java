/*
 * Builds the translated HUD texts for a chunk's unlock progress and for a newly unlocked chunk,
 * passing the chunk x and z, and the progress and cost, as format arguments.
 */
package com.norvenor.skyblock.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

public final class ChunkUnlockBorderRenderer {
    private ChunkUnlockBorderRenderer() {
    }

    public static Component progressLabel(ChunkPos chunk, int progress, int cost) {
        return Component.translatable("hud.skyblock.border.chunk_progress", chunk.x(), chunk.z(), progress, cost);
    }

    public static Component unlockedTitle(ChunkPos chunk) {
        return Component.translatable("hud.skyblock.border.chunk_unlocked", chunk.x(), chunk.z());
    }
}
