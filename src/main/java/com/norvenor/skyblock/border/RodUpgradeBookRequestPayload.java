/*
 * Empty request message on the rod_upgrade_book_request channel; its codec writes nothing and
 * decodes to the shared INSTANCE.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RodUpgradeBookRequestPayload() implements CustomPacketPayload {
    public static final RodUpgradeBookRequestPayload INSTANCE = new RodUpgradeBookRequestPayload();
    public static final Type<RodUpgradeBookRequestPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("worldly", "rod_upgrade_book_request")
    );
    /**
     * The encoder and decoder are inline lambdas because the message has no fields to carry.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RodUpgradeBookRequestPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
            },
            buffer -> INSTANCE
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
