/*
 * Network payload carrying a challenge book: an availability flag, a count of unlocked plots and a
 * list of challenge entries. CODEC routes through write and read, which must keep the same field
 * order. Each entry is four strings, three ints, a string, an int, three booleans and a long. Both
 * sides cap the list at 160 entries and give each string the same maximum length, so they must be
 * changed together.
 */
package com.norvenor.skyblock.border;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChunklockChallengeBookPayload(
        boolean available,
        int plotsUnlocked,
        List<ChunklockChallengeBookPayload.Entry> entries
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChunklockChallengeBookPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("worldly", "chunklock_challenge_book")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ChunklockChallengeBookPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> write(buffer, payload),
            buffer -> read(buffer)
    );

    /**
     * List.copyOf makes the entries immutable and rejects a null list or null elements.
     */
    public ChunklockChallengeBookPayload {
        entries = List.copyOf(entries);
    }

    private static ChunklockChallengeBookPayload read(final RegistryFriendlyByteBuf buffer) {
        final boolean available = buffer.readBoolean();
        final int plotsUnlocked = buffer.readInt();
        // A declared count above 160 is cut to 160 and a negative one to 0, which bounds the
        // allocation; only that many entries are read.
        final int count = Math.max(0, Math.min(160, buffer.readVarInt()));
        final List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            entries.add(new Entry(
                    buffer.readUtf(64),
                    buffer.readUtf(96),
                    buffer.readUtf(160),
                    buffer.readUtf(96),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readUtf(96),
                    buffer.readInt(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readLong()
            ));
        }
        return new ChunklockChallengeBookPayload(available, plotsUnlocked, entries);
    }

    private static void write(final RegistryFriendlyByteBuf buffer, final ChunklockChallengeBookPayload payload) {
        buffer.writeBoolean(payload.available());
        buffer.writeInt(payload.plotsUnlocked());
        // Entries beyond the first 160 are dropped, so the count written matches what read
        // accepts.
        final List<Entry> entries = payload.entries().subList(0, Math.min(160, payload.entries().size()));
        buffer.writeVarInt(entries.size());
        for (final Entry entry : entries) {
            buffer.writeUtf(entry.key(), 64);
            buffer.writeUtf(entry.title(), 96);
            buffer.writeUtf(entry.description(), 160);
            buffer.writeUtf(entry.iconItemId(), 96);
            buffer.writeInt(entry.iconCount());
            buffer.writeInt(entry.progress());
            buffer.writeInt(entry.target());
            buffer.writeUtf(entry.reward(), 96);
            buffer.writeInt(entry.xpReward());
            buffer.writeBoolean(entry.unlocked());
            buffer.writeBoolean(entry.completed());
            buffer.writeBoolean(entry.redeemed());
            buffer.writeLong(entry.cooldownTicks());
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One challenge row; cooldownTicks is the only 64-bit field.
     */
    public record Entry(
            String key,
            String title,
            String description,
            String iconItemId,
            int iconCount,
            int progress,
            int target,
            String reward,
            int xpReward,
            boolean unlocked,
            boolean completed,
            boolean redeemed,
            long cooldownTicks
    ) {
    }
}
