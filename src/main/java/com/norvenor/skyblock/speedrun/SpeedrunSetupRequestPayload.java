/*
 * An empty network payload registered under the worldly:speedrun_setup_request type; the type id
 * alone is the message, and nothing else goes on the wire.
 */
package com.norvenor.skyblock.speedrun;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedrunSetupRequestPayload() implements CustomPacketPayload {
    public static final SpeedrunSetupRequestPayload INSTANCE = new SpeedrunSetupRequestPayload();
    public static final Type<SpeedrunSetupRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "speedrun_setup_request"));

    /**
     * Encoding writes nothing, and decoding ignores the buffer and returns the shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunSetupRequestPayload> CODEC =
            StreamCodec.of((buffer, value) -> {}, buffer -> INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
