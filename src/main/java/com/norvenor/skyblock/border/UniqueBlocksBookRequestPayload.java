/*
 * A request for the unique-blocks book that carries no data. Its codec writes nothing, and every
 * decode returns the shared INSTANCE, so the type alone carries the message.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UniqueBlocksBookRequestPayload() implements CustomPacketPayload {
    public static final UniqueBlocksBookRequestPayload INSTANCE = new UniqueBlocksBookRequestPayload();
    public static final Type<UniqueBlocksBookRequestPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("worldly", "unique_blocks_book_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UniqueBlocksBookRequestPayload> CODEC =
            StreamCodec.of((buffer, payload) -> {
            }, buffer -> INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
