/*
 * Sends Times book rows: one Entry per target, with best and average ticks, a completion count,
 * the latest winner and a short list of recent Runs. write puts each entry's fields in a fixed
 * order, and read takes them back in the same order, with VarInt counts for the entry and run
 * lists.
 */
package com.norvenor.skyblock.speedrun;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Compact Times book sync.
 */
public record SpeedrunTimesBookPayload(List<Entry> entries) implements CustomPacketPayload {
    public static final Type<SpeedrunTimesBookPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "speedrun_times_book"));

    /**
     * Stores an immutable copy, so later changes to the caller's list do not alter the payload.
     */
    public SpeedrunTimesBookPayload {
        entries = List.copyOf(entries);
    }

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunTimesBookPayload> CODEC =
            StreamCodec.of(SpeedrunTimesBookPayload::write, SpeedrunTimesBookPayload::read);

    private static SpeedrunTimesBookPayload read(RegistryFriendlyByteBuf buffer) {
        int entryCount = buffer.readVarInt();
        // Clamps the count to 0..2048, so a negative value reads as zero entries. write sends the
        // real sizes, so senders must stay within these caps or the rest of the stream is read out
        // of step.
        entryCount = Math.max(0, Math.min(2048, entryCount));
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            String targetId = buffer.readUtf(128);
            String title = buffer.readUtf(96);
            String iconItemId = buffer.readUtf(128);
            int bestTicks = buffer.readInt();
            int averageTicks = buffer.readInt();
            int completions = buffer.readInt();
            String latestWinner = buffer.readUtf(96);
            long latestCompletedAt = buffer.readLong();
            int runCount = buffer.readVarInt();
            // Reads up to 16 runs per entry, under the same rule.
            runCount = Math.max(0, Math.min(16, runCount));
            List<Run> runs = new ArrayList<>(runCount);
            for (int runIndex = 0; runIndex < runCount; runIndex++) {
                // Arguments are evaluated left to right, giving the ticks, mode, winner and
                // completedAt order that write uses.
                runs.add(new Run(
                        buffer.readInt(),
                        buffer.readUtf(64),
                        buffer.readUtf(96),
                        buffer.readLong()
                ));
            }
            entries.add(new Entry(targetId, title, iconItemId, bestTicks, averageTicks, completions, latestWinner, latestCompletedAt, runs));
        }
        return new SpeedrunTimesBookPayload(entries);
    }

    private static void write(RegistryFriendlyByteBuf buffer, SpeedrunTimesBookPayload payload) {
        // Counts go out as VarInts, while ticks and completions use fixed four-byte ints; read
        // follows the same layout.
        buffer.writeVarInt(payload.entries().size());
        for (Entry entry : payload.entries()) {
            buffer.writeUtf(entry.targetId(), 128);
            buffer.writeUtf(entry.title(), 96);
            buffer.writeUtf(entry.iconItemId(), 128);
            buffer.writeInt(entry.bestTicks());
            buffer.writeInt(entry.averageTicks());
            buffer.writeInt(entry.completions());
            buffer.writeUtf(entry.latestWinner(), 96);
            buffer.writeLong(entry.latestCompletedAt());
            buffer.writeVarInt(entry.recentRuns().size());
            for (Run run : entry.recentRuns()) {
                buffer.writeInt(run.ticks());
                buffer.writeUtf(run.mode(), 64);
                buffer.writeUtf(run.winner(), 96);
                buffer.writeLong(run.completedAt());
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Tick values and timestamps are passed through as received; the compact constructor makes
     * recentRuns immutable.
     */
    public record Entry(
            String targetId,
            String title,
            String iconItemId,
            int bestTicks,
            int averageTicks,
            int completions,
            String latestWinner,
            long latestCompletedAt,
            List<Run> recentRuns
    ) {
        public Entry {
            recentRuns = List.copyOf(recentRuns);
        }
    }

    public record Run(
            int ticks,
            String mode,
            String winner,
            long completedAt
    ) {
    }
}
