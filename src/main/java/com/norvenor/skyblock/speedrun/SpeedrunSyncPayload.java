/*
 * Carries a speedrun state snapshot as one custom payload. The fromState factories copy fields
 * from a SpeedrunToObjectWorldState; the shorter ones delegate to longer ones and fill the manhunt
 * and mix-color fields with defaults. The codec writes and reads every component in one fixed
 * order. write and read must list the same fields, with the same types and length limits, or every
 * later field is misread.
 */
package com.norvenor.skyblock.speedrun;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedrunSyncPayload(
        SpeedrunToObjectWorldState.Phase phase,
        WorldTemplate.SpeedrunObjectMode mode,
        WorldTemplate.SpeedrunTargetType targetType,
        String targetItem,
        List<String> rollCandidates,
        int soloMinutes,
        int playerCount,
        int phaseTicks,
        int remainingRunTicks,
        String outcome,
        String winnerName,
        int targetX,
        int targetZ,
        int manhuntDistanceMeters,
        int hunterCount,
        String manhuntRole,
        boolean modifiersEnabled,
        String activeModifier,
        List<String> modifierCandidates,
        boolean mixColorEnabled,
        String mixColorTranslationKey,
        int mixColorRgb,
        SpeedrunToObjectWorldState.Source source
) implements CustomPacketPayload {
    public static final Type<SpeedrunSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "speedrun_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunSyncPayload> CODEC =
            StreamCodec.of(SpeedrunSyncPayload::write, SpeedrunSyncPayload::read);

    /**
     * Copies both lists into immutable ones and turns a null manhunt role or active modifier into
     * an empty string so write can encode them; the other strings are kept as given.
     */
    public SpeedrunSyncPayload {
        rollCandidates = List.copyOf(rollCandidates);
        manhuntRole = manhuntRole == null ? "" : manhuntRole;
        activeModifier = activeModifier == null ? "" : activeModifier;
        modifierCandidates = List.copyOf(modifierCandidates);
    }

    /**
     * Fills the fields the state does not hold with fixed values: distance -1, an empty manhunt
     * role, and mix color off with an empty key and rgb 0.
     */
    public static SpeedrunSyncPayload fromState(SpeedrunToObjectWorldState state) {
        return new SpeedrunSyncPayload(
                state.phase(),
                state.mode(),
                state.targetType(),
                state.targetItem(),
                state.rollCandidates(),
                state.soloMinutes(),
                state.playerCount(),
                state.phaseTicks(),
                state.remainingRunTicks(),
                state.outcome(),
                state.winnerName(),
                state.targetX(),
                state.targetZ(),
                -1,
                state.hunterCount(),
                "",
                state.modifiersEnabled(),
                state.activeModifier(),
                state.modifierCandidates(),
                false,
                "",
                0,
                state.source()
        );
    }

    /**
     * Same as the full factory with distance -1 and an empty role, reached through the next
     * overload.
     */
    public static SpeedrunSyncPayload fromState(
            SpeedrunToObjectWorldState state,
            boolean mixColorEnabled,
            String mixColorTranslationKey,
            int mixColorRgb
    ) {
        return fromState(state, -1, mixColorEnabled, mixColorTranslationKey, mixColorRgb);
    }

    /**
     * Adds the manhunt distance but leaves the role empty.
     */
    public static SpeedrunSyncPayload fromState(
            SpeedrunToObjectWorldState state,
            int manhuntDistanceMeters,
            boolean mixColorEnabled,
            String mixColorTranslationKey,
            int mixColorRgb
    ) {
        return fromState(state, manhuntDistanceMeters, "", mixColorEnabled, mixColorTranslationKey, mixColorRgb);
    }

    /**
     * The full factory: every value not taken from state comes from the caller unchanged.
     */
    public static SpeedrunSyncPayload fromState(
            SpeedrunToObjectWorldState state,
            int manhuntDistanceMeters,
            String manhuntRole,
            boolean mixColorEnabled,
            String mixColorTranslationKey,
            int mixColorRgb
    ) {
        return new SpeedrunSyncPayload(
                state.phase(),
                state.mode(),
                state.targetType(),
                state.targetItem(),
                state.rollCandidates(),
                state.soloMinutes(),
                state.playerCount(),
                state.phaseTicks(),
                state.remainingRunTicks(),
                state.outcome(),
                state.winnerName(),
                state.targetX(),
                state.targetZ(),
                manhuntDistanceMeters,
                state.hunterCount(),
                manhuntRole,
                state.modifiersEnabled(),
                state.activeModifier(),
                state.modifierCandidates(),
                mixColorEnabled,
                mixColorTranslationKey,
                mixColorRgb,
                state.source()
        );
    }

    private static SpeedrunSyncPayload read(RegistryFriendlyByteBuf buffer) {
        SpeedrunToObjectWorldState.Phase phase = buffer.readEnum(SpeedrunToObjectWorldState.Phase.class);
        WorldTemplate.SpeedrunObjectMode mode = buffer.readEnum(WorldTemplate.SpeedrunObjectMode.class);
        WorldTemplate.SpeedrunTargetType targetType = buffer.readEnum(WorldTemplate.SpeedrunTargetType.class);
        // These limits match the ones write uses: 128 for ids and keys, 64 for outcome, winner and
        // modifier, and 32 for the role.
        String targetItem = buffer.readUtf(128);
        // The roll candidate count is a plain four-byte int, the same layout readStringList reads
        // for modifier candidates.
        int candidateCount = buffer.readInt();
        List<String> candidates = new ArrayList<>();
        for (int i = 0; i < candidateCount; i++) {
            candidates.add(buffer.readUtf(128));
        }
        // Java evaluates constructor arguments left to right, so the inline buffer reads below run
        // in parameter order, which matches the write order; moving an argument changes what is
        // read.
        return new SpeedrunSyncPayload(
                phase,
                mode,
                targetType,
                targetItem,
                candidates,
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readUtf(64),
                buffer.readUtf(64),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readUtf(32),
                buffer.readBoolean(),
                buffer.readUtf(64),
                readStringList(buffer),
                buffer.readBoolean(),
                buffer.readUtf(128),
                buffer.readInt(),
                buffer.readEnum(SpeedrunToObjectWorldState.Source.class)
        );
    }

    private static void write(RegistryFriendlyByteBuf buffer, SpeedrunSyncPayload payload) {
        // writeEnum sends each constant's ordinal, so reordering an enum's constants changes what
        // the other side decodes.
        buffer.writeEnum(payload.phase());
        buffer.writeEnum(payload.mode());
        buffer.writeEnum(payload.targetType());
        // writeUtf throws if a string exceeds its limit, so target ids and candidates must stay
        // within 128 characters.
        buffer.writeUtf(payload.targetItem(), 128);
        buffer.writeInt(payload.rollCandidates().size());
        for (String candidate : payload.rollCandidates()) {
            buffer.writeUtf(candidate, 128);
        }
        buffer.writeInt(payload.soloMinutes());
        buffer.writeInt(payload.playerCount());
        buffer.writeInt(payload.phaseTicks());
        buffer.writeInt(payload.remainingRunTicks());
        // The constructor does not replace a null outcome or winnerName, so callers must supply
        // non-null strings.
        buffer.writeUtf(payload.outcome(), 64);
        buffer.writeUtf(payload.winnerName(), 64);
        buffer.writeInt(payload.targetX());
        buffer.writeInt(payload.targetZ());
        // -1 is the distance the factories send when no manhunt distance is given.
        buffer.writeInt(payload.manhuntDistanceMeters());
        buffer.writeInt(payload.hunterCount());
        buffer.writeUtf(payload.manhuntRole(), 32);
        buffer.writeBoolean(payload.modifiersEnabled());
        buffer.writeUtf(payload.activeModifier(), 64);
        writeStringList(buffer, payload.modifierCandidates());
        // The mix-color fields are always written, even when disabled: the flag as false, then the
        // key and the rgb value.
        buffer.writeBoolean(payload.mixColorEnabled());
        buffer.writeUtf(payload.mixColorTranslationKey(), 128);
        buffer.writeInt(payload.mixColorRgb());
        buffer.writeEnum(payload.source());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Reads an int count, then that many strings of up to 128 characters; a count of zero or less
     * yields an empty list.
     */
    private static List<String> readStringList(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readInt();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(buffer.readUtf(128));
        }
        return values;
    }

    /**
     * Mirrors readStringList: the size as a four-byte int, then each string with a limit of 128.
     */
    private static void writeStringList(RegistryFriendlyByteBuf buffer, List<String> values) {
        buffer.writeInt(values.size());
        for (String value : values) {
            buffer.writeUtf(value, 128);
        }
    }
}
