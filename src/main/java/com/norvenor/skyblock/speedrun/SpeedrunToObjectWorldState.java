/*
 * Holds the per-world state of a speedrun as Minecraft saved data: lobby settings, the current
 * phase and its tick counter, the rolled target, the result, and the ordered set of participants.
 * Callers set it up with initialize or configure, move it forward with the start methods and the
 * per-tick methods, and end it with finish. Each public method that changes state calls setDirty
 * so the world saves it. Player count, hunter count, kill minutes and source are packed into one
 * saved int and unpacked in the full constructor; CODEC sets the modifier fields on the decoded
 * object afterwards. Participant insertion order decides manhunt roles: the first participants are
 * hunters and the next one is the gatherer.
 */
package com.norvenor.skyblock.speedrun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SpeedrunToObjectWorldState extends SavedData {
    /**
     * Multiplier for the source digit in the packed lobby int, so values below one million hold
     * the settings and the millions place holds the source code (0 or 1).
     */
    private static final int SOURCE_ENCODING_FACTOR = 1_000_000;
    /**
     * Phases are saved by constant name and read back with valueOf, so an unknown name fails to
     * decode.
     */
    private static final Codec<Phase> PHASE_CODEC = Codec.STRING.xmap(Phase::valueOf, Enum::name);
    private static final Codec<WorldTemplate.SpeedrunObjectMode> MODE_CODEC = Codec.STRING.xmap(WorldTemplate.SpeedrunObjectMode::valueOf, WorldTemplate.SpeedrunObjectMode::name);
    private static final Codec<WorldTemplate.SpeedrunTargetType> TARGET_TYPE_CODEC = Codec.STRING.xmap(WorldTemplate.SpeedrunTargetType::valueOf, WorldTemplate.SpeedrunTargetType::name);
    /**
     * Participants are saved as UUID strings; a malformed string makes UUID.fromString throw
     * during decode.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * The "playerCount" key holds the packed lobby settings, not a bare count. A missing key
     * decodes as 2 players with fallback hunter and kill-minute values. A group holds at most 16
     * fields, so CODEC reads the modifier fields beside these into the same state. Enum fields are
     * stored by name, so renaming a constant makes valueOf fail on worlds saved with the old name.
     */
    private static final MapCodec<SpeedrunToObjectWorldState> RUN_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("initialized", false).forGetter(SpeedrunToObjectWorldState::initialized),
            PHASE_CODEC.optionalFieldOf("phase", Phase.SETUP).forGetter(SpeedrunToObjectWorldState::phase),
            MODE_CODEC.optionalFieldOf("mode", WorldTemplate.SpeedrunObjectMode.SOLO_TIMED).forGetter(SpeedrunToObjectWorldState::mode),
            Codec.INT.optionalFieldOf("soloMinutes", 10).forGetter(SpeedrunToObjectWorldState::soloMinutes),
            Codec.INT.optionalFieldOf("playerCount", 2).forGetter(SpeedrunToObjectWorldState::encodedLobbySettings),
            Codec.INT.optionalFieldOf("phaseTicks", 0).forGetter(SpeedrunToObjectWorldState::phaseTicks),
            Codec.STRING.optionalFieldOf("targetItem", "").forGetter(SpeedrunToObjectWorldState::targetItem),
            Codec.STRING.listOf().optionalFieldOf("rollCandidates", List.of()).forGetter(SpeedrunToObjectWorldState::rollCandidates),
            Codec.STRING.optionalFieldOf("winnerName", "").forGetter(SpeedrunToObjectWorldState::winnerName),
            Codec.STRING.optionalFieldOf("outcome", "").forGetter(SpeedrunToObjectWorldState::outcome),
            Codec.BOOL.optionalFieldOf("hunterStarted", false).forGetter(SpeedrunToObjectWorldState::hunterStarted),
            Codec.BOOL.optionalFieldOf("minuteWarningSent", false).forGetter(SpeedrunToObjectWorldState::minuteWarningSent),
            TARGET_TYPE_CODEC.optionalFieldOf("targetType", WorldTemplate.SpeedrunTargetType.OBJECT).forGetter(SpeedrunToObjectWorldState::targetType),
            Codec.INT.optionalFieldOf("targetX", 0).forGetter(SpeedrunToObjectWorldState::targetX),
            Codec.INT.optionalFieldOf("targetZ", 0).forGetter(SpeedrunToObjectWorldState::targetZ),
            UUID_CODEC.listOf().optionalFieldOf("participants", List.of()).forGetter(SpeedrunToObjectWorldState::participants)
    ).apply(instance, (initialized, phase, mode, soloMinutes, playerCount,
                       phaseTicks, targetItem, rollCandidates, winnerName, outcome,
                       hunterStarted, minuteWarningSent, targetType, targetX, targetZ,
                       participants) ->
            new SpeedrunToObjectWorldState(initialized, phase, mode, soloMinutes, playerCount,
                    phaseTicks, targetItem, rollCandidates, winnerName, outcome,
                    hunterStarted, minuteWarningSent, targetType, targetX, targetZ,
                    participants)));

    /**
     * Because RUN_CODEC is a MapCodec placed in the group, its keys are written into the same flat
     * map as the modifier keys rather than under a nested key. On encode, forGetter(state ->
     * state) hands the whole object to RUN_CODEC.
     */
    public static final Codec<SpeedrunToObjectWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RUN_CODEC.forGetter(state -> state),
            Codec.BOOL.optionalFieldOf("modifiersEnabled", false).forGetter(SpeedrunToObjectWorldState::modifiersEnabled),
            Codec.STRING.optionalFieldOf("activeModifier", "").forGetter(SpeedrunToObjectWorldState::activeModifier),
            Codec.STRING.listOf().optionalFieldOf("modifierCandidates", List.of()).forGetter(SpeedrunToObjectWorldState::modifierCandidates)
    ).apply(instance, (state, modifiersEnabled, activeModifier, modifierCandidates) -> {
        // The decoded object is changed in place here before it is returned, so no separate dirty
        // mark is set on load.
        state.modifiersEnabled = modifiersEnabled;
        state.activeModifier = activeModifier;
        // Copied into an immutable list, the same way the full constructor stores its lists.
        state.modifierCandidates = List.copyOf(modifierCandidates);
        return state;
    }));

    /**
     * New worlds get the no-argument default state, and saved worlds are read through CODEC under
     * the "worldly" namespace id.
     */
    public static final SavedDataType<SpeedrunToObjectWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "speedrun_to_object_world_state"),
            SpeedrunToObjectWorldState::new,
            CODEC,
            null
    );

    private boolean initialized;
    private Phase phase;
    private WorldTemplate.SpeedrunObjectMode mode;
    private int soloMinutes;
    /**
     * playerCount, hunterCount and manhuntKillMinutes have no keys of their own; they are saved
     * together through encodedLobbySettings.
     */
    private int playerCount;
    private int hunterCount;
    private int manhuntKillMinutes;
    private int phaseTicks;
    private String targetItem;
    private List<String> rollCandidates;
    private String winnerName;
    private String outcome;
    private boolean hunterStarted;
    private boolean minuteWarningSent;
    private WorldTemplate.SpeedrunTargetType targetType;
    private int targetX;
    private int targetZ;
    /**
     * Insertion order is meaningful: hunterUuids and gathererUuid read roles from it. The set is
     * final, so it is cleared and refilled rather than replaced.
     */
    private final LinkedHashSet<UUID> participants;
    private boolean modifiersEnabled;
    private String activeModifier;
    private List<String> modifierCandidates;
    /**
     * Not a codec key; it is rebuilt from the millions digit of the packed "playerCount" value.
     */
    private Source source;

    public SpeedrunToObjectWorldState() {
        // Defaults: SETUP phase, SOLO_TIMED, 10 minutes, 2 players, 1 hunter, 10 kill minutes,
        // OBJECT target at 0,0, no modifiers. The bare count 2 decodes to source WORLD_TYPE.
        this(false, Phase.SETUP, WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, 10, 2, 1, 10, 0, "", List.of(), "", "", false, false, WorldTemplate.SpeedrunTargetType.OBJECT, 0, 0, List.of(), false, "", List.of());
    }

    public SpeedrunToObjectWorldState(
            boolean initialized, Phase phase, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount,
            int hunterCount, int manhuntKillMinutes,
            int phaseTicks, String targetItem, List<String> rollCandidates, String winnerName, String outcome, boolean hunterStarted,
            List<UUID> participants
    ) {
        // Takes explicit hunter and kill-minute values but fills in no minute warning, an OBJECT
        // target at 0,0 and modifiers disabled.
        this(initialized, phase, mode, soloMinutes, playerCount, hunterCount, manhuntKillMinutes, phaseTicks, targetItem, rollCandidates, winnerName, outcome,
                hunterStarted, false, WorldTemplate.SpeedrunTargetType.OBJECT, 0, 0, participants, false, "", List.of());
    }

    public SpeedrunToObjectWorldState(
            boolean initialized, Phase phase, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount,
            int phaseTicks, String targetItem, List<String> rollCandidates, String winnerName, String outcome, boolean hunterStarted,
            List<UUID> participants
    ) {
        // Fills in 1 hunter and 10 kill minutes. These fallbacks are replaced when playerCount is
        // a packed value.
        this(initialized, phase, mode, soloMinutes, playerCount, 1, 10, phaseTicks, targetItem, rollCandidates, winnerName, outcome,
                hunterStarted, false, WorldTemplate.SpeedrunTargetType.OBJECT, 0, 0, participants, false, "", List.of());
    }

    public SpeedrunToObjectWorldState(
            boolean initialized, Phase phase, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount,
            int phaseTicks, String targetItem, List<String> rollCandidates, String winnerName, String outcome, boolean hunterStarted,
            boolean minuteWarningSent, List<UUID> participants
    ) {
        this(initialized, phase, mode, soloMinutes, playerCount, 1, 10, phaseTicks, targetItem, rollCandidates, winnerName, outcome,
                hunterStarted, minuteWarningSent, WorldTemplate.SpeedrunTargetType.OBJECT, 0, 0, participants, false, "", List.of());
    }

    public SpeedrunToObjectWorldState(
            boolean initialized, Phase phase, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount,
            int phaseTicks, String targetItem, List<String> rollCandidates, String winnerName, String outcome, boolean hunterStarted,
            boolean minuteWarningSent, WorldTemplate.SpeedrunTargetType targetType, int targetX, int targetZ, List<UUID> participants
    ) {
        // RUN_CODEC decodes through this overload, so the fallbacks of 1 hunter and 10 kill
        // minutes only apply when the saved int is a bare count.
        this(initialized, phase, mode, soloMinutes, playerCount, 1, 10, phaseTicks, targetItem, rollCandidates, winnerName, outcome,
                hunterStarted, minuteWarningSent, targetType, targetX, targetZ, participants, false, "", List.of());
    }

    public SpeedrunToObjectWorldState(
            boolean initialized, Phase phase, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount,
            int hunterCount, int manhuntKillMinutes,
            int phaseTicks, String targetItem, List<String> rollCandidates, String winnerName, String outcome, boolean hunterStarted,
            boolean minuteWarningSent, WorldTemplate.SpeedrunTargetType targetType, int targetX, int targetZ,
            List<UUID> participants, boolean modifiersEnabled, String activeModifier, List<String> modifierCandidates
    ) {
        this.initialized = initialized;
        this.phase = phase;
        this.mode = mode;
        // Passes the raw value, which may be packed, to each decoder below, while hunterCount is
        // clamped against the decoded player count. Example: 100305 in MANHUNT gives 5 players, 3
        // hunters clamped to at most 4, and 3 kill minutes... the kill minutes are 100305 / 10000
        // = 10.
        this.soloMinutes = normalizeSoloMinutes(soloMinutes);
        this.playerCount = normalizeSavedPlayerCount(playerCount);
        this.hunterCount = normalizeHunterCount(mode, this.playerCount, savedHunterCount(playerCount, hunterCount));
        this.manhuntKillMinutes = normalizeManhuntKillMinutes(savedManhuntKillMinutes(playerCount, manhuntKillMinutes));
        // List.copyOf and the LinkedHashSet copy below throw on a null list, and List.copyOf also
        // throws on null elements, so callers must pass non-null lists.
        this.phaseTicks = Math.max(0, phaseTicks);
        this.targetItem = targetItem == null ? "" : targetItem;
        this.rollCandidates = List.copyOf(rollCandidates);
        this.winnerName = winnerName == null ? "" : winnerName;
        this.outcome = outcome == null ? "" : outcome;
        this.hunterStarted = hunterStarted;
        this.minuteWarningSent = minuteWarningSent;
        this.targetType = targetType == null ? WorldTemplate.SpeedrunTargetType.OBJECT : targetType;
        this.targetX = targetX;
        this.targetZ = targetZ;
        this.participants = new LinkedHashSet<>(participants);
        this.modifiersEnabled = modifiersEnabled;
        this.activeModifier = activeModifier == null ? "" : activeModifier;
        this.modifierCandidates = List.copyOf(modifierCandidates);
        // Taken from the raw argument: only a packed value with 1 in the millions place yields
        // WORLDLY_RUNTIME, and any bare count yields WORLD_TYPE.
        this.source = savedSource(playerCount);
    }

    public boolean initialized() {
        return initialized;
    }

    public Phase phase() {
        return phase;
    }

    public WorldTemplate.SpeedrunObjectMode mode() {
        return mode;
    }

    public int soloMinutes() {
        return soloMinutes;
    }

    public int playerCount() {
        return playerCount;
    }

    /**
     * Used only as RUN_CODEC's getter for the "playerCount" key.
     */
    private int encodedLobbySettings() {
        return encodeLobbySettings(playerCount, hunterCount, manhuntKillMinutes, source);
    }

    public int hunterCount() {
        return hunterCount;
    }

    public int manhuntKillMinutes() {
        return manhuntKillMinutes;
    }

    public int phaseTicks() {
        return phaseTicks;
    }

    public String targetItem() {
        return targetItem;
    }

    public List<String> rollCandidates() {
        return rollCandidates;
    }

    public boolean modifiersEnabled() {
        return modifiersEnabled;
    }

    public String activeModifier() {
        return activeModifier;
    }

    public List<String> modifierCandidates() {
        return modifierCandidates;
    }

    public Source source() {
        return source;
    }

    public boolean hunterStarted() {
        return hunterStarted;
    }

    /**
     * Returns the first of the hunters, or empty under the same conditions that make hunterUuids
     * empty.
     */
    public Optional<UUID> hunterUuid() {
        return hunterUuids().stream().findFirst();
    }

    /**
     * Hunters are the first participants, capped at one fewer than the participant count so that
     * at least one person is left to gather. Example: 4 participants and hunterCount 3 gives the
     * first 3; with 1 participant the limit is 0 and the list is empty.
     */
    public List<UUID> hunterUuids() {
        if (mode != WorldTemplate.SpeedrunObjectMode.MANHUNT || !hunterStarted || participants.isEmpty()) {
            return List.of();
        }
        // Returns an empty list unless this is MANHUNT, hunters have started, and there is at
        // least one participant.
        return participants.stream().limit(Math.min(hunterCount, Math.max(0, participants.size() - 1))).toList();
    }

    /**
     * Returns the first participant not in the hunter list, which is the gatherer placed right
     * after the hunters by reorderManhuntParticipants.
     */
    public Optional<UUID> gathererUuid() {
        if (mode != WorldTemplate.SpeedrunObjectMode.MANHUNT || !hunterStarted || participants.size() < 2) return Optional.empty();
        var hunters = hunterUuids();
        return participants.stream().filter(uuid -> !hunters.contains(uuid)).findFirst();
    }

    public String winnerName() {
        return winnerName;
    }

    public String outcome() {
        return outcome;
    }

    public boolean minuteWarningSent() {
        return minuteWarningSent;
    }

    public WorldTemplate.SpeedrunTargetType targetType() {
        return targetType;
    }

    public int targetX() {
        return targetX;
    }

    public int targetZ() {
        return targetZ;
    }

    /**
     * Time is counted at 20 ticks a second. Example: 10 minutes is 12,000 ticks, so after 3,000
     * phase ticks 9,000 remain. A soloMinutes of 0 means untimed and returns Integer.MAX_VALUE.
     */
    public int remainingSoloTicks() {
        if (soloMinutes <= 0) return Integer.MAX_VALUE;
        return Math.max(0, soloMinutes * 20 * 60 - phaseTicks);
    }

    /**
     * Has no untimed case: kill minutes are always at least 1, so the result starts at 1,200 ticks
     * or more and counts down to 0.
     */
    public int remainingManhuntTicks() {
        return Math.max(0, manhuntKillMinutes * 20 * 60 - phaseTicks);
    }

    public int remainingRunTicks() {
        // Every mode other than MANHUNT, including MULTIPLAYER_RACE, uses the solo timer.
        return mode == WorldTemplate.SpeedrunObjectMode.MANHUNT ? remainingManhuntTicks() : remainingSoloTicks();
    }

    /**
     * Returns a copy in insertion order, so callers cannot reorder or grow the set through it.
     */
    public List<UUID> participants() {
        return List.copyOf(participants);
    }

    /**
     * True for every phase before RUNNING, and false only for RUNNING and FINISHED.
     */
    public boolean frozen() {
        return phase == Phase.SETUP
                || phase == Phase.WAITING_FOR_PLAYERS
                || phase == Phase.WAITING_FOR_HUNTER
                || phase == Phase.MODIFIER_ROLLING
                || phase == Phase.ROLLING
                || phase == Phase.WAITING_FOR_GATHERER_START;
    }

    /**
     * Marks the state as world-type owned, so clearRuntime will not reset it.
     */
    public void initialize(WorldTemplate template) {
        initialize(template, Source.WORLD_TYPE);
    }

    /**
     * Marks the state as runtime owned, which is the only source clearRuntime acts on.
     */
    public void initializeRuntime(WorldTemplate template) {
        initialize(template, Source.WORLDLY_RUNTIME);
    }

    /**
     * Resets the run completely from the template. Hunter count and kill minutes go back to 1 and
     * 10, the target item is the template object's string form (empty if none), and participants
     * are removed.
     */
    private void initialize(WorldTemplate template, Source source) {
        initialized = true;
        this.source = source == null ? Source.WORLD_TYPE : source;
        mode = template.speedrunMode();
        targetType = template.speedrunTargetType();
        soloMinutes = normalizeSoloMinutes(template.speedrunSoloMinutes());
        playerCount = template.speedrunPlayerCount();
        hunterCount = 1;
        manhuntKillMinutes = 10;
        phase = Phase.SETUP;
        phaseTicks = 0;
        targetItem = template.speedrunTargetObject() == null ? "" : template.speedrunTargetObject().toString();
        rollCandidates = List.of();
        modifiersEnabled = false;
        activeModifier = "";
        modifierCandidates = List.of();
        winnerName = "";
        outcome = "";
        hunterStarted = false;
        minuteWarningSent = false;
        targetX = 0;
        targetZ = 0;
        participants.clear();
        setDirty();
    }

    /**
     * Does nothing unless the state came from initializeRuntime. It keeps mode, target type,
     * minutes, counts and source, so the saved int still carries the runtime flag after clearing.
     */
    public void clearRuntime() {
        if (source != Source.WORLDLY_RUNTIME) return;
        initialized = false;
        phase = Phase.SETUP;
        phaseTicks = 0;
        targetItem = "";
        rollCandidates = List.of();
        winnerName = "";
        outcome = "";
        hunterStarted = false;
        minuteWarningSent = false;
        targetX = 0;
        targetZ = 0;
        participants.clear();
        modifiersEnabled = false;
        activeModifier = "";
        modifierCandidates = List.of();
        setDirty();
    }

    /**
     * Keeps the current modifiersEnabled, hunter count and kill minutes.
     */
    public void configure(WorldTemplate.SpeedrunTargetType targetType, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount) {
        configure(targetType, mode, soloMinutes, playerCount, modifiersEnabled);
    }

    public void configure(WorldTemplate.SpeedrunTargetType targetType, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount, boolean modifiersEnabled) {
        configure(targetType, mode, soloMinutes, playerCount, modifiersEnabled, hunterCount, manhuntKillMinutes);
    }

    /**
     * Sends the run back to SETUP and clears the result, timer and target coordinates.
     * Participants, targetItem and rollCandidates are kept. Player count is clamped to 1..16 in
     * SOLO_TIMED and 2..16 otherwise. Example: 20 players with 20 hunters in MANHUNT becomes 16
     * players and 15 hunters.
     */
    public void configure(WorldTemplate.SpeedrunTargetType targetType, WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount, boolean modifiersEnabled, int hunterCount, int manhuntKillMinutes) {
        this.targetType = targetType == null ? WorldTemplate.SpeedrunTargetType.OBJECT : targetType;
        this.mode = mode == null ? WorldTemplate.SpeedrunObjectMode.SOLO_TIMED : mode;
        this.soloMinutes = normalizeSoloMinutes(soloMinutes);
        this.playerCount = this.mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED ? Math.max(1, Math.min(16, playerCount)) : Math.max(2, Math.min(16, playerCount));
        this.hunterCount = normalizeHunterCount(this.mode, this.playerCount, hunterCount);
        this.manhuntKillMinutes = normalizeManhuntKillMinutes(manhuntKillMinutes);
        this.phase = Phase.SETUP;
        this.modifiersEnabled = modifiersEnabled;
        this.activeModifier = "";
        this.modifierCandidates = List.of();
        this.hunterStarted = false;
        this.phaseTicks = 0;
        this.winnerName = "";
        this.outcome = "";
        this.minuteWarningSent = false;
        this.targetX = 0;
        this.targetZ = 0;
        setDirty();
    }

    /**
     * Keeps the current target type.
     */
    public void configure(WorldTemplate.SpeedrunObjectMode mode, int soloMinutes, int playerCount) {
        configure(targetType, mode, soloMinutes, playerCount);
    }

    /**
     * Rolls with target coordinates 0,0.
     */
    public void startRoll(String targetItem, List<String> rollCandidates) {
        startRoll(targetItem, rollCandidates, 0, 0);
    }

    /**
     * Moves to ROLLING from any phase; no current-phase check is made. List.copyOf rejects null
     * candidates.
     */
    public void startRoll(String targetItem, List<String> rollCandidates, int targetX, int targetZ) {
        this.targetItem = targetItem;
        this.rollCandidates = List.copyOf(rollCandidates);
        this.targetX = targetX;
        this.targetZ = targetZ;
        this.phase = Phase.ROLLING;
        this.phaseTicks = 0;
        this.minuteWarningSent = false;
        setDirty();
    }

    public void startModifierRoll(List<String> modifierCandidates, String activeModifier) {
        // Ignored while modifiers are disabled, so the phase stays where it was.
        if (!modifiersEnabled) return;
        this.modifierCandidates = List.copyOf(modifierCandidates);
        this.activeModifier = activeModifier == null ? "" : activeModifier;
        this.phase = Phase.MODIFIER_ROLLING;
        this.phaseTicks = 0;
        this.minuteWarningSent = false;
        setDirty();
    }

    /**
     * A null hunter becomes an empty list, which leaves participant order unchanged, so the
     * current first participants become the hunters.
     */
    public void startHunter(UUID hunterUuid) {
        startHunters(hunterUuid == null ? List.of() : List.of(hunterUuid), null);
    }

    public void startHunters(List<UUID> hunterUuids, UUID gathererUuid) {
        // Ignored once the run has reached MODIFIER_ROLLING or any later phase, so repeated calls
        // cannot reorder roles mid-run.
        if (phase != Phase.SETUP && phase != Phase.WAITING_FOR_PLAYERS && phase != Phase.WAITING_FOR_HUNTER) return;
        reorderManhuntParticipants(hunterUuids, gathererUuid);
        this.hunterStarted = true;
        // Goes through the modifier roll first only when modifiers are enabled.
        this.phase = modifiersEnabled ? Phase.MODIFIER_ROLLING : Phase.ROLLING;
        this.phaseTicks = 0;
        this.minuteWarningSent = false;
        setDirty();
    }

    /**
     * Compares joined participants against the configured player count, so extra joiners still
     * count as ready.
     */
    public boolean readyForMultiplayerStart() {
        return participants.size() >= playerCount;
    }

    public void waitForPlayersToStart() {
        // SOLO_TIMED never waits. Calling this again while already waiting restarts phaseTicks at
        // 0.
        if (mode == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED || (phase != Phase.SETUP && phase != Phase.WAITING_FOR_PLAYERS)) return;
        phase = Phase.WAITING_FOR_PLAYERS;
        phaseTicks = 0;
        setDirty();
    }

    public void startMultiplayerRace() {
        // Only starts from WAITING_FOR_PLAYERS; otherwise the call has no effect.
        if (phase != Phase.WAITING_FOR_PLAYERS) return;
        phase = modifiersEnabled ? Phase.MODIFIER_ROLLING : Phase.ROLLING;
        phaseTicks = 0;
        minuteWarningSent = false;
        setDirty();
    }

    public void startHunter() {
        startHunter(null);
    }

    // Hunters come first in participant order, then the gatherer, then everyone else.
    private void reorderManhuntParticipants(List<UUID> hunterUuids, UUID gathererUuid) {
        // With no hunters given, the existing order is kept and the first participants become
        // hunters.
        if (hunterUuids == null || hunterUuids.isEmpty()) return;
        LinkedHashSet<UUID> reordered = new LinkedHashSet<>();
        // Keeps only named hunters who are participants, in the given order, up to hunterCount and
        // one fewer than the participant count, but at least 1. Example: 3 participants,
        // hunterCount 2 and hunters [A, X, B] where X never joined gives A then B.
        hunterUuids.stream().filter(participants::contains).limit(Math.max(1, Math.min(hunterCount, participants.size() - 1))).forEach(reordered::add);
        // The gatherer goes right after the hunters unless already taken as a hunter.
        if (gathererUuid != null && participants.contains(gathererUuid) && !reordered.contains(gathererUuid)) reordered.add(gathererUuid);
        // Everyone left keeps their previous relative order.
        participants.stream().filter(uuid -> !reordered.contains(uuid)).forEach(reordered::add);
        participants.clear();
        participants.addAll(reordered);
    }

    /**
     * Returns true only on the tick that switches to ROLLING. Example: with 40 rolling ticks,
     * calls 1 to 39 return false and call 40 returns true. A value of 1 or less switches on the
     * first call.
     */
    public boolean tickModifierRolling(int rollingTicks) {
        if (phase != Phase.MODIFIER_ROLLING) return false;
        phaseTicks++;
        if (phaseTicks >= rollingTicks) {
            phase = Phase.ROLLING;
            phaseTicks = 0;
            setDirty();
            return true;
        }
        setDirty();
        return false;
    }

    public void tickRolling(int rollingTicks) {
        if (phase != Phase.ROLLING) return;
        phaseTicks++;
        if (phaseTicks >= rollingTicks) {
            // In MANHUNT the run waits for the gatherer before the chase starts; other modes start
            // running at once.
            phase = mode == WorldTemplate.SpeedrunObjectMode.MANHUNT ? Phase.WAITING_FOR_GATHERER_START : Phase.RUNNING;
            phaseTicks = 0;
        }
        setDirty();
    }

    public void startManhuntChase() {
        // Only leaves WAITING_FOR_GATHERER_START; the timer and minute warning start fresh for the
        // chase.
        if (phase != Phase.WAITING_FOR_GATHERER_START) return;
        phase = Phase.RUNNING;
        phaseTicks = 0;
        minuteWarningSent = false;
        setDirty();
    }

    /**
     * Counts running ticks in every mode and returns true when time is up. Because the check is
     * >=, it keeps returning true on every tick after the limit. A race or untimed solo run never
     * returns true. Example: 10 kill minutes in MANHUNT returns true from tick 12,000 onwards.
     */
    public boolean tickRunningTimer() {
        if (phase != Phase.RUNNING) return false;
        phaseTicks++;
        setDirty();
        if (mode == WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE) return false;
        if (mode == WorldTemplate.SpeedrunObjectMode.MANHUNT) return phaseTicks >= manhuntKillMinutes * 20 * 60;
        if (soloMinutes <= 0) return false;
        return phaseTicks >= soloMinutes * 20 * 60;
    }

    /**
     * A value of 0 or less means untimed and becomes 0; any other value is clamped to 2..20.
     * Example: 1 becomes 2, 30 becomes 20, -5 becomes 0.
     */
    private static int normalizeSoloMinutes(int soloMinutes) {
        return soloMinutes <= 0 ? 0 : Math.max(2, Math.min(20, soloMinutes));
    }

    /**
     * Outside MANHUNT the count is fixed at 1. In MANHUNT it is clamped to 1..playerCount-1, so 2
     * players allow only 1 hunter.
     */
    private static int normalizeHunterCount(WorldTemplate.SpeedrunObjectMode mode, int playerCount, int hunterCount) {
        if (mode != WorldTemplate.SpeedrunObjectMode.MANHUNT) return 1;
        return Math.max(1, Math.min(Math.max(1, playerCount - 1), hunterCount));
    }

    private static int normalizeManhuntKillMinutes(int manhuntKillMinutes) {
        return Math.max(1, Math.min(60, manhuntKillMinutes));
    }

    // Packs player count, hunter count, kill minutes and source into the saved "playerCount" field.
    private static int encodeLobbySettings(int playerCount, int hunterCount, int manhuntKillMinutes, Source source) {
        // Decimal packing: players in the two lowest digits, hunters in the next two, kill minutes
        // in the next two, and source in the millions. Example: 4 players, 2 hunters, 10 minutes,
        // runtime gives 4 + 200 + 100000 + 1000000 = 1,100,204. The largest result is 1,601,516,
        // which fits in an int.
        return Math.max(1, Math.min(16, playerCount))
                + Math.max(1, Math.min(15, hunterCount)) * 100
                + normalizeManhuntKillMinutes(manhuntKillMinutes) * 10_000
                + sourceCode(source) * SOURCE_ENCODING_FACTOR;
    }

    private static boolean hasEncodedLobbySettings(int value) {
        // Kill minutes are at least 1 in any packed value, so packed settings are always at least
        // 10,000, while bare player counts stay far below that.
        return savedLobbySettings(value) >= 10_000;
    }

    private static int normalizeSavedPlayerCount(int value) {
        int settings = savedLobbySettings(value);
        // Example: 100204 is packed, so the player count is 100204 % 100 = 4. A bare 3 is below
        // the threshold and is simply clamped, giving 3.
        return hasEncodedLobbySettings(settings) ? Math.max(1, Math.min(16, settings % 100)) : Math.max(1, Math.min(16, settings));
    }

    private static int savedHunterCount(int encodedOrPlayerCount, int fallbackHunterCount) {
        int settings = savedLobbySettings(encodedOrPlayerCount);
        // Example: (100204 / 100) % 100 = 1002 % 100 = 2 hunters. Bare counts fall back to the
        // passed hunter value.
        return hasEncodedLobbySettings(settings) ? Math.max(1, Math.min(15, (settings / 100) % 100)) : fallbackHunterCount;
    }

    private static int savedManhuntKillMinutes(int encodedOrPlayerCount, int fallbackManhuntKillMinutes) {
        int settings = savedLobbySettings(encodedOrPlayerCount);
        // Example: 100204 / 10000 = 10 minutes. Bare counts fall back to the passed value.
        return hasEncodedLobbySettings(settings) ? Math.max(1, Math.min(60, settings / 10_000)) : fallbackManhuntKillMinutes;
    }

    private static int savedLobbySettings(int encodedOrPlayerCount) {
        // Removes the source digit. floorMod keeps the result between 0 and 999,999 even for
        // negative input.
        return Math.floorMod(encodedOrPlayerCount, SOURCE_ENCODING_FACTOR);
    }

    private static Source savedSource(int encodedOrPlayerCount) {
        // Example: 1,100,204 / 1,000,000 = 1 gives WORLDLY_RUNTIME, and any bare count gives 0,
        // which is WORLD_TYPE.
        return encodedOrPlayerCount / SOURCE_ENCODING_FACTOR == 1 ? Source.WORLDLY_RUNTIME : Source.WORLD_TYPE;
    }

    private static int sourceCode(Source source) {
        return source == Source.WORLDLY_RUNTIME ? 1 : 0;
    }

    /**
     * Only the first call marks the state dirty. Every phase start that resets the timer sets the
     * flag back to false.
     */
    public void markMinuteWarningSent() {
        if (minuteWarningSent) return;
        minuteWarningSent = true;
        setDirty();
    }

    public void finish(String outcome, String winnerName) {
        // The first outcome and winner are kept; later calls are ignored once finished.
        if (phase == Phase.FINISHED) return;
        this.phase = Phase.FINISHED;
        this.outcome = outcome == null ? "" : outcome;
        this.winnerName = winnerName == null ? "" : winnerName;
        setDirty();
    }

    public void addParticipant(UUID uuid) {
        // A duplicate UUID is ignored and does not mark the state dirty.
        if (participants.add(uuid)) {
            setDirty();
        }
    }

    /**
     * Solo runs go SETUP, MODIFIER_ROLLING when enabled, ROLLING, RUNNING. Races wait in
     * WAITING_FOR_PLAYERS first. Manhunt starts through startHunters and pauses in
     * WAITING_FOR_GATHERER_START after rolling. finish moves any phase to FINISHED.
     */
    public enum Phase {
        SETUP,
        WAITING_FOR_PLAYERS,
        WAITING_FOR_HUNTER,
        MODIFIER_ROLLING,
        ROLLING,
        WAITING_FOR_GATHERER_START,
        RUNNING,
        FINISHED
    }

    /**
     * Saved as the millions digit of the packed int: 0 for WORLD_TYPE and 1 for WORLDLY_RUNTIME.
     */
    public enum Source {
        WORLD_TYPE,
        WORLDLY_RUNTIME
    }
}
