/*
 * Payload naming one challenge by its key, encoded as a single UTF string of at most 96
 * characters. Read and write use the same limit. The book payload sends entry keys with a tighter
 * 64-character limit, so any key it delivers fits here.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChunklockChallengeRedeemPayload(String key) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChunklockChallengeRedeemPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("worldly", "chunklock_challenge_redeem")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChunklockChallengeRedeemPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> write(buffer, payload),
            buffer -> read(buffer)
    );

    private static ChunklockChallengeRedeemPayload read(final RegistryFriendlyByteBuf buffer) {
        return new ChunklockChallengeRedeemPayload(buffer.readUtf(96));
    }

    private static void write(final RegistryFriendlyByteBuf buffer, final ChunklockChallengeRedeemPayload payload) {
        buffer.writeUtf(payload.key(), 96);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
