/*
 * An empty payload registered under the worldly:speedrun_times_book_request type; the type id is
 * the whole message.
 */
package com.norvenor.skyblock.speedrun;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Asks the server to send Times book data. Carries no fields.
 */
public record SpeedrunTimesBookRequestPayload() implements CustomPacketPayload {
    public static final SpeedrunTimesBookRequestPayload INSTANCE = new SpeedrunTimesBookRequestPayload();
    public static final Type<SpeedrunTimesBookRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "speedrun_times_book_request"));

    /**
     * Writes no bytes and decodes to the shared INSTANCE; a record with no components equals every
     * other instance, so a fresh one would compare equal too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunTimesBookRequestPayload> CODEC =
            StreamCodec.of((buffer, value) -> {}, buffer -> INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
