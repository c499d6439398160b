/*
 * Network message listing rod upgrade entries, with a flag for whether the book is available. Each
 * entry carries text fields, item ids, a cost, current, next and max levels, and affordable and
 * maxed flags. write sends at most 32 entries, read accepts at most 32, and each string has a
 * fixed length limit. Both sides must therefore keep the same field order and limits.
 */
package com.norvenor.skyblock.border;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RodUpgradeBookPayload(boolean available, List<Entry> entries) implements CustomPacketPayload {
    public static final Type<RodUpgradeBookPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("worldly", "rod_upgrade_book")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RodUpgradeBookPayload> CODEC = StreamCodec.of(
            RodUpgradeBookPayload::write,
            RodUpgradeBookPayload::read
    );

    public RodUpgradeBookPayload {
        // Makes the list immutable, so the payload cannot change after it is created.
        entries = List.copyOf(entries);
    }

    private static RodUpgradeBookPayload read(RegistryFriendlyByteBuf buffer) {
        boolean available = buffer.readBoolean();
        // Clamps the received count into 0..32, so a count of 50 reads only 32 entries.
        int count = Math.max(0, Math.min(32, buffer.readVarInt()));
        List<Entry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // The arguments follow the Entry component order and match write field for field.
            entries.add(new Entry(
                    buffer.readUtf(96),
                    buffer.readUtf(96),
                    buffer.readUtf(160),
                    buffer.readUtf(96),
                    buffer.readInt(),
                    buffer.readUtf(96),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readBoolean()
            ));
        }
        return new RodUpgradeBookPayload(available, entries);
    }

    private static void write(RegistryFriendlyByteBuf buffer, RodUpgradeBookPayload payload) {
        buffer.writeBoolean(payload.available());
        // Entries past the 32nd are silently dropped; for example, 40 entries send 32.
        List<Entry> entries = payload.entries().subList(0, Math.min(32, payload.entries().size()));
        buffer.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buffer.writeUtf(entry.key(), 96);
            buffer.writeUtf(entry.title(), 96);
            // The description allows 160 characters and the other strings allow 96; writeUtf
            // throws on a longer string.
            buffer.writeUtf(entry.description(), 160);
            buffer.writeUtf(entry.costItemId(), 96);
            buffer.writeInt(entry.cost());
            buffer.writeUtf(entry.iconItemId(), 96);
            buffer.writeInt(entry.currentLevel());
            buffer.writeInt(entry.nextLevel());
            buffer.writeInt(entry.maxLevel());
            buffer.writeBoolean(entry.affordable());
            buffer.writeBoolean(entry.maxed());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Entry(String key,
                        String title,
                        String description,
                        String costItemId,
                        int cost,
                        String iconItemId,
                        int currentLevel,
                        int nextLevel,
                        int maxLevel,
                        boolean affordable,
                        boolean maxed) {
    }
}
