/*
 * Payload with no fields that acts as a bare request for the challenge book. Its codec writes
 * nothing, and decoding ignores the buffer and returns the shared INSTANCE, so every decoded
 * request is the same object.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChunklockChallengeBookRequestPayload() implements CustomPacketPayload {
    public static final ChunklockChallengeBookRequestPayload INSTANCE = new ChunklockChallengeBookRequestPayload();
    public static final CustomPacketPayload.Type<ChunklockChallengeBookRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("worldly", "chunklock_challenge_book_request")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChunklockChallengeBookRequestPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
            },
            buffer -> INSTANCE
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
