/*
 * Field-less request message on the manual_chunk_unlock_token_request channel. It writes no bytes,
 * and decoding always yields the shared INSTANCE instead of a new object.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ManualChunkUnlockTokenRequestPayload() implements CustomPacketPayload {
    public static final ManualChunkUnlockTokenRequestPayload INSTANCE = new ManualChunkUnlockTokenRequestPayload();

    public static final Type<ManualChunkUnlockTokenRequestPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("worldly", "manual_chunk_unlock_token_request")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ManualChunkUnlockTokenRequestPayload> CODEC = StreamCodec.of(
            ManualChunkUnlockTokenRequestPayload::write,
            ManualChunkUnlockTokenRequestPayload::read
    );

    private static ManualChunkUnlockTokenRequestPayload read(RegistryFriendlyByteBuf buffer) {
        // Nothing is read because write puts nothing in the buffer; the message carries meaning
        // only through its type.
        return INSTANCE;
    }

    private static void write(RegistryFriendlyByteBuf buffer, ManualChunkUnlockTokenRequestPayload payload) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
