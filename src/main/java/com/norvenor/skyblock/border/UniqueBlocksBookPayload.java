/*
 * Carries the unique-blocks book contents to the client: an availability flag, discovered and
 * total counts, and the missing blocks, each as an id, a title and an icon item id. The codec
 * writes the boolean, two ints, a varint entry count and then three strings per entry, and it
 * reads them back in that same order. Both sides cap the list at 2048 entries and each string at
 * 96 characters, so the read and write limits must stay equal.
 */
package com.norvenor.skyblock.border;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UniqueBlocksBookPayload(
        boolean available,
        int discovered,
        int total,
        List<UniqueBlocksBookPayload.Entry> missing
) implements CustomPacketPayload {
    public static final Type<UniqueBlocksBookPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "unique_blocks_book"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UniqueBlocksBookPayload> CODEC =
            StreamCodec.of(UniqueBlocksBookPayload::write, UniqueBlocksBookPayload::read);

    public UniqueBlocksBookPayload {
        // List.copyOf makes the record's list unmodifiable and rejects a null list or null
        // entries.
        missing = List.copyOf(missing);
    }

    private static UniqueBlocksBookPayload read(RegistryFriendlyByteBuf buffer) {
        boolean available = buffer.readBoolean();
        int discovered = buffer.readInt();
        int total = buffer.readInt();
        // The count is clamped to 0..2048 before it sizes the ArrayList, so a bad varint cannot
        // allocate more than that.
        int count = Math.max(0, Math.min(2048, buffer.readVarInt()));
        ArrayList<Entry> missing = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            missing.add(new Entry(
                    buffer.readUtf(96),
                    buffer.readUtf(96),
                    buffer.readUtf(96)
            ));
        }
        return new UniqueBlocksBookPayload(available, discovered, total, missing);
    }

    private static void write(RegistryFriendlyByteBuf buffer, UniqueBlocksBookPayload payload) {
        buffer.writeBoolean(payload.available());
        buffer.writeInt(payload.discovered());
        buffer.writeInt(payload.total());
        // Only the first 2048 entries are sent, which matches the reader's clamp.
        List<Entry> missing = payload.missing().subList(0, Math.min(2048, payload.missing().size()));
        buffer.writeVarInt(missing.size());
        for (Entry entry : missing) {
            buffer.writeUtf(entry.blockId(), 96);
            buffer.writeUtf(entry.title(), 96);
            buffer.writeUtf(entry.iconItemId(), 96);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Entry(String blockId, String title, String iconItemId) {
    }
}
