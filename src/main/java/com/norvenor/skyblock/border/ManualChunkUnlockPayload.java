/*
 * Network message carrying one chunk's X and Z coordinates under the manual_chunk_unlock channel,
 * encoded as two plain ints.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ManualChunkUnlockPayload(int chunkX, int chunkZ) implements CustomPacketPayload {
    public static final Type<ManualChunkUnlockPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("worldly", "manual_chunk_unlock")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ManualChunkUnlockPayload> CODEC = StreamCodec.of(
            ManualChunkUnlockPayload::write,
            ManualChunkUnlockPayload::read
    );

    private static ManualChunkUnlockPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads X before Z to match write; swapping the order on either side would swap the
        // coordinates.
        return new ManualChunkUnlockPayload(buffer.readInt(), buffer.readInt());
    }

    private static void write(RegistryFriendlyByteBuf buffer, ManualChunkUnlockPayload payload) {
        buffer.writeInt(payload.chunkX());
        buffer.writeInt(payload.chunkZ());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
