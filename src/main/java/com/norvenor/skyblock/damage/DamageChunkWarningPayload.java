/*
 * Carries the pending chunk warnings from server to client, one entry of five ints per chunk. The
 * codec writes a VarInt count and then the five ints of each entry in record order. Both reading
 * and writing cap the count at 64. The constructor turns null into an empty list and stores an
 * unmodifiable copy.
 */
package com.norvenor.skyblock.damage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DamageChunkWarningPayload(List<Entry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DamageChunkWarningPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("worldly", "damage_chunk_warning"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DamageChunkWarningPayload> CODEC = StreamCodec.of(
            DamageChunkWarningPayload::write,
            DamageChunkWarningPayload::read);

    public DamageChunkWarningPayload {
        // List.copyOf also rejects null elements, so entries added later to the caller's list are
        // not seen.
        entries = entries == null ? List.of() : List.copyOf(entries);
    }

    private static DamageChunkWarningPayload read(RegistryFriendlyByteBuf buffer) {
        // A negative count reads as zero. A count above 64 reads only 64 entries and leaves the
        // rest of the buffer unread.
        int size = Math.max(0, Math.min(64, buffer.readVarInt()));
        List<Entry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            entries.add(new Entry(
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt()));
        }
        return new DamageChunkWarningPayload(entries);
    }

    private static void write(RegistryFriendlyByteBuf buffer, DamageChunkWarningPayload payload) {
        // Entries beyond the first 64 are dropped, and the written count matches, so the reader
        // stays aligned.
        List<Entry> entries = payload.entries().subList(0, Math.min(64, payload.entries().size()));
        buffer.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buffer.writeInt(entry.chunkX());
            buffer.writeInt(entry.chunkZ());
            buffer.writeInt(entry.remainingTicks());
            buffer.writeInt(entry.minY());
            buffer.writeInt(entry.maxY());
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * minY and maxY are the level's bottom and inclusive top block rows. remainingTicks is already
     * clamped at zero by the sender.
     */
    public record Entry(int chunkX, int chunkZ, int remainingTicks, int minY, int maxY) {
    }
}
