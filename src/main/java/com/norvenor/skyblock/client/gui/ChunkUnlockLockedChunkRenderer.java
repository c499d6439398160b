/*
 * Non-instantiable holder whose static register method performs no work.
 */
package com.norvenor.skyblock.client.gui;

public final class ChunkUnlockLockedChunkRenderer {
    private ChunkUnlockLockedChunkRenderer() {
    }

    public static void register() {
    }
}
