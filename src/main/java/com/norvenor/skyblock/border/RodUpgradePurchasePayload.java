/*
 * Network message naming one rod upgrade by its key string on the rod_upgrade_purchase channel.
 */
package com.norvenor.skyblock.border;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RodUpgradePurchasePayload(String key) implements CustomPacketPayload {
    public static final Type<RodUpgradePurchasePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("worldly", "rod_upgrade_purchase")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RodUpgradePurchasePayload> CODEC = StreamCodec.of(
            RodUpgradePurchasePayload::write,
            RodUpgradePurchasePayload::read
    );

    private static RodUpgradePurchasePayload read(RegistryFriendlyByteBuf buffer) {
        // The key is limited to 96 characters on both read and write, and a longer key makes the
        // codec throw.
        return new RodUpgradePurchasePayload(buffer.readUtf(96));
    }

    private static void write(RegistryFriendlyByteBuf buffer, RodUpgradePurchasePayload payload) {
        buffer.writeUtf(payload.key(), 96);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
