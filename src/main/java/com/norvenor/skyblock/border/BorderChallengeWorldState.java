/*
 * Persists a world's border challenge as SavedData: the chosen mode, border size and center,
 * progress counters, the set of unlocked chunks with per-chunk token and resource progress,
 * player-placed block keys and discovered block ids. CODEC reads and writes every field, with
 * defaults so that partial saves still load, and the constructor copies the decoded collections
 * into mutable ones. initialize resets everything to a single unlocked spawn chunk. The apply,
 * add, unlock and mark methods then change the state and call setDirty so the game writes it back.
 * Getters hand out copies of the collections and never the live sets or maps.
 */
package com.norvenor.skyblock.border;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class BorderChallengeWorldState extends SavedData {
    /**
     * Modes are stored by constant name, and valueOf accepts only names of existing constants, so
     * renaming a constant changes what saved data must contain.
     */
    private static final Codec<WorldTemplate.BorderChallengeMode> MODE_CODEC = Codec.STRING.xmap(WorldTemplate.BorderChallengeMode::valueOf, Enum::name);
    /**
     * Marks player-placed entries that carry only a packed position and no dimension; the codec
     * below and legacyPlayerPlacedKey both depend on this exact text.
     */
    private static final String LEGACY_PLAYER_PLACED_PREFIX = "legacy:";
    // Older saves stored bare packed positions; they are read back as prefixed legacy keys.
    private static final Codec<String> PLAYER_PLACED_BLOCK_CODEC = Codec.either(Codec.LONG, Codec.STRING)
            .xmap(
                    entry -> entry.map(value -> LEGACY_PLAYER_PLACED_PREFIX + value, value -> value),
                    key -> key.startsWith(LEGACY_PLAYER_PLACED_PREFIX)
                            ? Either.left(Long.parseLong(key.substring(LEGACY_PLAYER_PLACED_PREFIX.length())))
                            : Either.right(key)
            );

    /**
     * Each field is optional, with a default equal to what the no-arg constructor uses, so data
     * missing a key still loads. Chunk keys in the two maps go through a string codec: they are
     * stored as decimal text and parsed back with Long::parseLong. The collection getters copy the
     * live sets, so encoding works on a snapshot.
     */
    public static final Codec<BorderChallengeWorldState> CODEC = RecordCodecBuilder.create((instance) -> instance.group(
            Codec.BOOL.optionalFieldOf("initialized", false).forGetter(BorderChallengeWorldState::initialized),
            MODE_CODEC.optionalFieldOf("mode", WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC).forGetter(BorderChallengeWorldState::mode),
            Codec.INT.optionalFieldOf("borderSize", 16).forGetter(BorderChallengeWorldState::borderSize),
            Codec.INT.optionalFieldOf("goalProgress", 0).forGetter(BorderChallengeWorldState::goalProgress),
            Codec.INT.optionalFieldOf("expansionCount", 0).forGetter(BorderChallengeWorldState::expansionCount),
            Codec.INT.optionalFieldOf("tokenProgress", 0).forGetter(BorderChallengeWorldState::tokenProgress),
            Codec.INT.optionalFieldOf("chunklockDifficulty", WorldTemplate.ChunklockDifficulty.NORMAL.ordinal()).forGetter(BorderChallengeWorldState::chunklockDifficultyOrdinal),
            Codec.LONG.optionalFieldOf("originChunk", ChunkUnlockRules.key(0, 0)).forGetter(BorderChallengeWorldState::originChunkKey),
            Codec.DOUBLE.optionalFieldOf("borderCenterX", 8.5D).forGetter(BorderChallengeWorldState::borderCenterX),
            Codec.DOUBLE.optionalFieldOf("borderCenterZ", 8.5D).forGetter(BorderChallengeWorldState::borderCenterZ),
            Codec.LONG.listOf().optionalFieldOf("unlockedChunks", List.of()).forGetter(state -> List.copyOf(state.unlockedChunkKeys)),
            Codec.unboundedMap(Codec.STRING.xmap(Long::parseLong, String::valueOf), Codec.INT).optionalFieldOf("chunkTokenProgress", Map.of()).forGetter(BorderChallengeWorldState::chunkTokenProgress),
            Codec.unboundedMap(Codec.STRING.xmap(Long::parseLong, String::valueOf), Codec.INT).optionalFieldOf("chunkResourceProgress", Map.of()).forGetter(BorderChallengeWorldState::chunkResourceProgress),
            PLAYER_PLACED_BLOCK_CODEC.listOf().optionalFieldOf("playerPlacedBlocks", List.of()).forGetter(state -> List.copyOf(state.playerPlacedBlocks)),
            Codec.STRING.listOf().optionalFieldOf("uniqueBlocksDiscovered", List.of()).forGetter(state -> List.copyOf(state.uniqueBlocksDiscovered)),
            Codec.LONG.optionalFieldOf("lastDailyExpansionDay", -1L).forGetter(BorderChallengeWorldState::lastDailyExpansionDay)
        ).apply(instance, (initialized, mode, borderSize, goalProgress, expansionCount, tokenProgress, chunklockDifficultyOrdinal, originChunkKey, borderCenterX, borderCenterZ, unlockedChunkKeys, chunkTokenProgress, chunkResourceProgress, playerPlacedBlocks, uniqueBlocksDiscovered, lastDailyExpansionDay) ->
            new BorderChallengeWorldState(initialized, mode, borderSize, goalProgress, expansionCount, tokenProgress, chunklockDifficultyOrdinal, originChunkKey, borderCenterX, borderCenterZ, unlockedChunkKeys, chunkTokenProgress, chunkResourceProgress, playerPlacedBlocks, uniqueBlocksDiscovered, lastDailyExpansionDay)
        ));
    /**
     * The no-arg constructor supplies the state when the world has none saved yet; no data-fixer
     * type is given.
     */
    public static final SavedDataType<BorderChallengeWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "border_challenge_world_state"),
            BorderChallengeWorldState::new,
            CODEC,
            null
    );
    /**
     * Stays false until an initialize overload runs; isPristineChunkUnlockStart requires it to be
     * true.
     */
    private boolean initialized;
    private WorldTemplate.BorderChallengeMode mode;
    private int borderSize;
    private int goalProgress;
    private int expansionCount;
    private int tokenProgress;
    /**
     * Held as an ordinal and kept within the enum's range by the constructor clamp, so
     * chunklockDifficulty can index values() directly.
     */
    private int chunklockDifficultyOrdinal;
    private long originChunkKey;
    private double borderCenterX;
    private double borderCenterZ;
    /**
     * Never empty: the constructor adds key(0,0) to an empty set, initialize re-adds the spawn key
     * after clearing, and nothing removes keys.
     */
    private final Set<Long> unlockedChunkKeys;
    /**
     * Progress toward chunks that are still locked; unlockChunk drops a chunk's entries from both
     * maps.
     */
    private final Map<Long, Integer> chunkTokenProgress;
    private final Map<Long, Integer> chunkResourceProgress;
    /**
     * Each entry is either the dimension id, "@" and a packed position, or the legacy prefix plus
     * a packed position from older saves.
     */
    private final Set<String> playerPlacedBlocks;
    /**
     * Its size becomes goalProgress in discoverUniqueBlock.
     */
    private final Set<String> uniqueBlocksDiscovered;
    /**
     * Holds -1 until a daily expansion is applied, and initialize sets it back to -1.
     */
    private long lastDailyExpansionDay;

    /**
     * Uses the same defaults as CODEC; the empty unlocked list makes the main constructor unlock
     * key(0,0).
     */
    public BorderChallengeWorldState() {
        this(false, WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC, 16, 0, 0, 0, WorldTemplate.ChunklockDifficulty.NORMAL.ordinal(),
                ChunkUnlockRules.key(0, 0), 8.5, 8.5, List.of(), Map.of(), Map.of(), List.of(), List.of(), -1L);
    }

    /**
     * Copies every collection into a HashSet or HashMap so that decoded immutable lists can be
     * changed later; duplicate entries in the lists collapse along the way.
     */
    public BorderChallengeWorldState(boolean initialized, WorldTemplate.BorderChallengeMode mode, int borderSize, int goalProgress, int expansionCount,
                                     int tokenProgress, int chunklockDifficultyOrdinal, long originChunkKey, double borderCenterX, double borderCenterZ,
                                     List<Long> unlockedChunkKeys, Map<Long, Integer> chunkTokenProgress, Map<Long, Integer> chunkResourceProgress,
                                     List<String> playerPlacedBlocks, List<String> uniqueBlocksDiscovered, long lastDailyExpansionDay) {
        this.initialized = initialized;
        this.mode = mode;
        this.borderSize = borderSize;
        this.goalProgress = goalProgress;
        this.expansionCount = expansionCount;
        this.tokenProgress = tokenProgress;
        // Clamps a saved ordinal into 0..values().length-1; with three difficulties, for example,
        // 7 becomes 2 and -1 becomes 0.
        this.chunklockDifficultyOrdinal = Math.max(0, Math.min(WorldTemplate.ChunklockDifficulty.values().length - 1, chunklockDifficultyOrdinal));
        this.originChunkKey = originChunkKey;
        this.borderCenterX = borderCenterX;
        this.borderCenterZ = borderCenterZ;
        this.unlockedChunkKeys = new HashSet<>(unlockedChunkKeys);
        this.chunkTokenProgress = new HashMap<>(chunkTokenProgress);
        this.chunkResourceProgress = new HashMap<>(chunkResourceProgress);
        this.playerPlacedBlocks = new HashSet<>(playerPlacedBlocks);
        this.uniqueBlocksDiscovered = new HashSet<>(uniqueBlocksDiscovered);
        this.lastDailyExpansionDay = lastDailyExpansionDay;
        // Keeps at least one chunk unlocked when a save has none.
        if (this.unlockedChunkKeys.isEmpty()) {
            this.unlockedChunkKeys.add(ChunkUnlockRules.key(0, 0));
        }
    }

    public boolean initialized() {
        return this.initialized;
    }

    public WorldTemplate.BorderChallengeMode mode() {
        return this.mode;
    }

    public int borderSize() {
        return this.borderSize;
    }

    /**
     * True for every mode except CLASSIC_BORDER.
     */
    public boolean progressionActive() {
        return this.mode != WorldTemplate.BorderChallengeMode.CLASSIC_BORDER;
    }

    public int goalProgress() {
        return this.goalProgress;
    }

    public int expansionCount() {
        return this.expansionCount;
    }

    public int tokenProgress() {
        return this.tokenProgress;
    }

    public int chunklockDifficultyOrdinal() {
        return this.chunklockDifficultyOrdinal;
    }

    public WorldTemplate.ChunklockDifficulty chunklockDifficulty() {
        // The index is always in range because of the constructor clamp and because initialize
        // stores a real ordinal.
        return WorldTemplate.ChunklockDifficulty.values()[this.chunklockDifficultyOrdinal];
    }

    public long originChunkKey() {
        return this.originChunkKey;
    }

    public ChunkPos originChunk() {
        return ChunkUnlockRules.chunkFromKey(this.originChunkKey);
    }

    public double borderCenterX() {
        return this.borderCenterX;
    }

    public double borderCenterZ() {
        return this.borderCenterZ;
    }

    public void initialize(WorldTemplate.BorderChallengeMode mode, int borderSize, ChunkPos spawnChunk) {
        this.initialize(mode, borderSize, spawnChunk, WorldTemplate.ChunklockDifficulty.NORMAL);
    }

    public void initialize(WorldTemplate.BorderChallengeMode mode, int borderSize, ChunkPos spawnChunk, WorldTemplate.ChunklockDifficulty difficulty) {
        // Centers the border on the spawn chunk's minimum block corner plus 8.5; chunk (2,-1)
        // gives X 32 + 8.5 = 40.5 and Z -16 + 8.5 = -7.5.
        this.initialize(mode, borderSize, spawnChunk, difficulty, spawnChunk.getMinBlockX() + 8.5, spawnChunk.getMinBlockZ() + 8.5);
    }

    public void initialize(WorldTemplate.BorderChallengeMode mode, int borderSize, ChunkPos spawnChunk, WorldTemplate.ChunklockDifficulty difficulty,
                           double borderCenterX, double borderCenterZ) {
        this.initializeWithChunkKey(mode, borderSize, ChunkUnlockRules.key(spawnChunk), difficulty, borderCenterX, borderCenterZ);
    }

    /**
     * Uses chunk key(0,0), NORMAL difficulty and center 8.5, 8.5, matching the no-arg constructor.
     */
    public void initialize(WorldTemplate.BorderChallengeMode mode, int borderSize) {
        this.initializeWithChunkKey(mode, borderSize, ChunkUnlockRules.key(0, 0), WorldTemplate.ChunklockDifficulty.NORMAL, 8.5, 8.5);
    }

    /**
     * Replaces the settings and wipes all progress, unlocked chunks, player-placed keys and
     * discoveries, leaving only the spawn chunk unlocked; calling it on a running world restarts
     * the challenge.
     */
    private void initializeWithChunkKey(WorldTemplate.BorderChallengeMode mode, int borderSize, long spawnChunkKey,
                                        WorldTemplate.ChunklockDifficulty difficulty, double borderCenterX, double borderCenterZ) {
        this.initialized = true;
        this.mode = mode;
        this.borderSize = borderSize;
        this.chunklockDifficultyOrdinal = difficulty.ordinal();
        this.originChunkKey = spawnChunkKey;
        this.borderCenterX = borderCenterX;
        this.borderCenterZ = borderCenterZ;
        this.goalProgress = 0;
        this.expansionCount = 0;
        this.tokenProgress = 0;
        this.unlockedChunkKeys.clear();
        this.unlockedChunkKeys.add(spawnChunkKey);
        this.chunkTokenProgress.clear();
        this.chunkResourceProgress.clear();
        this.playerPlacedBlocks.clear();
        this.uniqueBlocksDiscovered.clear();
        this.lastDailyExpansionDay = -1L;
        this.setDirty();
    }

    /**
     * Negative progress becomes 0 and negative expansions add nothing. Expansions accumulate onto
     * expansionCount, while borderSize is taken as given with no floor.
     */
    public void applyGoalProgress(int progress, int borderSize, int expansions) {
        this.goalProgress = Math.max(0, progress);
        this.borderSize = borderSize;
        this.expansionCount += Math.max(0, expansions);
        this.setDirty();
    }

    /**
     * Null or blank ids are ignored, and a repeated id returns false without marking the state
     * dirty. A new id sets goalProgress to the discovered count, overwriting any other value
     * there; the third distinct id makes it 3.
     */
    public boolean discoverUniqueBlock(String blockId) {
        if (blockId == null || blockId.isBlank()) {
            return false;
        }
        boolean added = this.uniqueBlocksDiscovered.add(blockId);
        if (added) {
            this.goalProgress = this.uniqueBlocksDiscovered.size();
            this.setDirty();
        }
        return added;
    }

    public int uniqueBlockCount() {
        return this.uniqueBlocksDiscovered.size();
    }

    public boolean hasDiscoveredUniqueBlock(String blockId) {
        return this.uniqueBlocksDiscovered.contains(blockId);
    }

    public long lastDailyExpansionDay() {
        return this.lastDailyExpansionDay;
    }

    /**
     * Records day without comparing it to lastDailyExpansionDay and adds one expansion on every
     * call. goalProgress becomes the day clamped to 0..Integer.MAX_VALUE, so day -1 gives 0 and
     * day 12 gives 12.
     */
    public void applyDailyExpansion(long day, int borderSize) {
        this.lastDailyExpansionDay = day;
        this.goalProgress = (int)Math.min(Integer.MAX_VALUE, Math.max(0, day));
        this.borderSize = borderSize;
        this.expansionCount++;
        this.setDirty();
    }

    /**
     * Overwrites rather than adds, and clamps negative values to 0.
     */
    public void applyTokenProgress(int progress) {
        this.tokenProgress = Math.max(0, progress);
        this.setDirty();
    }

    /**
     * Works like applyGoalProgress but for token progress: the value is replaced and clamped at 0,
     * while expansions are added.
     */
    public void applyTokenProgress(int progress, int borderSize, int expansions) {
        this.tokenProgress = Math.max(0, progress);
        this.borderSize = borderSize;
        this.expansionCount += Math.max(0, expansions);
        this.setDirty();
    }

    /**
     * Floors the size at 16, so a request of 8 stores 16, and counts one expansion even when the
     * size does not change.
     */
    public void applyChunkBorderSize(int borderSize) {
        this.borderSize = Math.max(16, borderSize);
        this.expansionCount++;
        this.setDirty();
    }

    /**
     * Returns an immutable copy, so changes to the result are rejected and later unlocks do not
     * show in it.
     */
    public Set<Long> unlockedChunkKeys() {
        return Set.copyOf(this.unlockedChunkKeys);
    }

    public Map<Long, Integer> chunkTokenProgress() {
        return Map.copyOf(this.chunkTokenProgress);
    }

    public Map<Long, Integer> chunkResourceProgress() {
        return Map.copyOf(this.chunkResourceProgress);
    }

    /**
     * True only right after initialize in one of the two chunk-unlock modes, before any further
     * chunk is unlocked, any progress entry exists or any expansion happens. Placed blocks and
     * discovered ids are not checked. A progress entry holding 0 still counts as an entry and
     * makes this false.
     */
    public boolean isPristineChunkUnlockStart() {
        return this.initialized
                && (this.mode == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC
                || this.mode == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK)
                && this.unlockedChunkKeys.size() == 1
                && this.chunkTokenProgress.isEmpty()
                && this.chunkResourceProgress.isEmpty()
                && this.goalProgress == 0
                && this.expansionCount == 0
                && this.tokenProgress == 0;
    }

    /**
     * Sums both kinds of progress; 3 tokens and 2 resources give 5.
     */
    public int chunkProgress(ChunkPos chunk) {
        long key = ChunkUnlockRules.key(chunk);
        return this.chunkTokenProgress.getOrDefault(key, 0) + this.chunkResourceProgress.getOrDefault(key, 0);
    }

    public int chunkTokenProgress(ChunkPos chunk) {
        return this.chunkTokenProgress.getOrDefault(ChunkUnlockRules.key(chunk), 0);
    }

    public int chunkResourceProgress(ChunkPos chunk) {
        return this.chunkResourceProgress.getOrDefault(ChunkUnlockRules.key(chunk), 0);
    }

    /**
     * Adds amount, which may be negative, and clamps the result at 0: 5 plus -8 stores 0 and keeps
     * the entry.
     */
    public void addChunkTokenProgress(ChunkPos chunk, int amount) {
        long key = ChunkUnlockRules.key(chunk);
        this.chunkTokenProgress.put(key, Math.max(0, this.chunkTokenProgress.getOrDefault(key, 0) + amount));
        this.setDirty();
    }

    public void addChunkResourceProgress(ChunkPos chunk, int amount) {
        long key = ChunkUnlockRules.key(chunk);
        this.chunkResourceProgress.put(key, Math.max(0, this.chunkResourceProgress.getOrDefault(key, 0) + amount));
        this.setDirty();
    }

    /**
     * Removes the chunk's resource entry and returns what it held, or 0 when there was none,
     * marking the state dirty only when that value was positive.
     */
    public int clearChunkResourceProgress(ChunkPos chunk) {
        long key = ChunkUnlockRules.key(chunk);
        int progress = this.chunkResourceProgress.getOrDefault(key, 0);
        this.chunkResourceProgress.remove(key);
        if (progress > 0) {
            this.setDirty();
        }
        return progress;
    }

    /**
     * Adds the key and drops the chunk's progress from both maps; unlocking a chunk that is
     * already unlocked still marks the state dirty.
     */
    public void unlockChunk(ChunkPos chunk) {
        long key = ChunkUnlockRules.key(chunk);
        this.unlockedChunkKeys.add(key);
        this.chunkTokenProgress.remove(key);
        this.chunkResourceProgress.remove(key);
        this.setDirty();
    }

    /**
     * Only a new key marks the state dirty.
     */
    public void markPlayerPlaced(ResourceKey<Level> dimension, BlockPos pos) {
        if (this.playerPlacedBlocks.add(playerPlacedKey(dimension, pos))) {
            this.setDirty();
        }
    }

    /**
     * Tries the dimension key first and falls back to the legacy key only if that fails, so an
     * entry from an old save is consumed by a block at the same packed position in any dimension.
     */
    public boolean consumePlayerPlaced(ResourceKey<Level> dimension, BlockPos pos) {
        boolean removed = this.playerPlacedBlocks.remove(playerPlacedKey(dimension, pos))
                || this.playerPlacedBlocks.remove(legacyPlayerPlacedKey(pos));
        if (removed) {
            this.setDirty();
        }
        return removed;
    }

    /**
     * Joins the dimension id and the packed position with "@", for example minecraft:overworld@
     * followed by the packed long.
     */
    private static String playerPlacedKey(ResourceKey<Level> dimension, BlockPos pos) {
        return dimension.identifier() + "@" + pos.asLong();
    }

    /**
     * Matches the form in which PLAYER_PLACED_BLOCK_CODEC decodes a bare long.
     */
    private static String legacyPlayerPlacedKey(BlockPos pos) {
        return LEGACY_PLAYER_PLACED_PREFIX + pos.asLong();
    }
}
