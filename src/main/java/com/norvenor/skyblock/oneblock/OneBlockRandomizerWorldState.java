/*
 * Keeps the per-world state of the timed randomizer, which is saved with the world. It holds
 * whether the state has been set up, an anchor position, a seed, the interval between drops, the
 * next drop time and how many drops were given. CODEC reads every field with a default, and
 * decoding goes through the full constructor, so loaded values get the same clamping as new ones.
 * Each mutator calls setDirty after a change, so the saved-data system writes the new values.
 */
package com.norvenor.skyblock.oneblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class OneBlockRandomizerWorldState extends SavedData {
    /**
     * Each key is optional and defaults to the value the no-arg constructor uses, so a partial
     * save still decodes. The position is stored as separate x, y and z ints and rebuilt into a
     * BlockPos by the full constructor.
     */
    public static final Codec<OneBlockRandomizerWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("initialized", false).forGetter(OneBlockRandomizerWorldState::initialized),
            Codec.INT.optionalFieldOf("x", 0).forGetter(state -> state.position.getX()),
            Codec.INT.optionalFieldOf("y", 64).forGetter(state -> state.position.getY()),
            Codec.INT.optionalFieldOf("z", 0).forGetter(state -> state.position.getZ()),
            Codec.LONG.optionalFieldOf("seed", 0L).forGetter(OneBlockRandomizerWorldState::seed),
            Codec.INT.optionalFieldOf("intervalSeconds", 15).forGetter(OneBlockRandomizerWorldState::intervalSeconds),
            Codec.LONG.optionalFieldOf("nextDropTime", 0L).forGetter(OneBlockRandomizerWorldState::nextDropTime),
            Codec.INT.optionalFieldOf("dropsGiven", 0).forGetter(OneBlockRandomizerWorldState::dropsGiven)
    ).apply(instance, (initialized, x, y, z, seed, intervalSeconds, nextDropTime, dropsGiven) -> new OneBlockRandomizerWorldState(initialized, x, y, z, seed, intervalSeconds, nextDropTime, dropsGiven)));
    /**
     * Ties the storage id to the no-arg constructor, which is the factory for a fresh instance,
     * and to CODEC, which reads and writes the saved form.
     */
    public static final SavedDataType<OneBlockRandomizerWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "oneblock_randomizer_world_state"),
            OneBlockRandomizerWorldState::new,
            CODEC,
            null
    );

    private boolean initialized;
    private BlockPos position;
    private long seed;
    private int intervalSeconds;
    /**
     * Stored as the caller gives it, since this class never compares it against any clock.
     */
    private long nextDropTime;
    private int dropsGiven;

    public OneBlockRandomizerWorldState() {
        this(false, 0, 64, 0, 0L, 15, 0L, 0);
    }

    /**
     * Clamps intervalSeconds and floors dropsGiven at 0, so a loaded save with interval 3 becomes
     * 5, 90 becomes 60, and dropsGiven -4 becomes 0. Seed and nextDropTime are kept as given.
     */
    public OneBlockRandomizerWorldState(boolean initialized, int x, int y, int z, long seed, int intervalSeconds, long nextDropTime, int dropsGiven) {
        this.initialized = initialized;
        this.position = new BlockPos(x, y, z);
        this.seed = seed;
        this.intervalSeconds = clampInterval(intervalSeconds);
        this.nextDropTime = nextDropTime;
        this.dropsGiven = Math.max(0, dropsGiven);
    }

    public boolean initialized() {
        return initialized;
    }

    public BlockPos position() {
        return position;
    }

    public long seed() {
        return seed;
    }

    public int intervalSeconds() {
        return intervalSeconds;
    }

    public long nextDropTime() {
        return nextDropTime;
    }

    public int dropsGiven() {
        return dropsGiven;
    }

    /**
     * Sets dropsGiven back to 0, so calling this on a state that is already set up restarts the
     * drop count.
     */
    public void initialize(BlockPos position, long seed, int intervalSeconds, long nextDropTime) {
        this.initialized = true;
        this.position = position;
        this.seed = seed;
        this.intervalSeconds = clampInterval(intervalSeconds);
        this.nextDropTime = nextDropTime;
        this.dropsGiven = 0;
        this.setDirty();
    }

    /**
     * Counts one drop and stores the caller's next time together, with a single dirty mark for
     * both.
     */
    public void markDrop(long nextDropTime) {
        this.dropsGiven++;
        this.nextDropTime = nextDropTime;
        this.setDirty();
    }

    /**
     * Marks the state dirty only if the clamped value differs from the current one. For example, a
     * current interval of 60 and a request of 120 clamp to 60, so nothing changes and no save is
     * triggered.
     */
    public void updateInterval(int intervalSeconds) {
        int clamped = clampInterval(intervalSeconds);
        if (this.intervalSeconds != clamped) {
            this.intervalSeconds = clamped;
            this.setDirty();
        }
    }

    /**
     * Keeps the interval in 5 to 60 inclusive: 0 becomes 5 and 61 becomes 60.
     */
    private static int clampInterval(int seconds) {
        return Math.max(5, Math.min(60, seconds));
    }
}
