/*
 * Keeps the saved one-block state for a world: a set-up flag, the block position, the mined count,
 * the seed, and whether the starter pickaxe was handed out. CODEC reads each key with a default
 * that matches the no-arg constructor. oneBlockState takes an immutable snapshot in the form
 * OneBlockRegenerator consumes, and apply writes back a state such as the regenerator's nextState.
 * Every mutator calls setDirty so the change is saved.
 */
package com.norvenor.skyblock.oneblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class OneBlockWorldState extends SavedData {
    /**
     * Unlike the randomizer state, the constructor stores every decoded value as read, so
     * minedCount is not bounded on load.
     */
    public static final Codec<OneBlockWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("initialized", false).forGetter(OneBlockWorldState::initialized),
            Codec.INT.optionalFieldOf("x", 0).forGetter(state -> state.position.getX()),
            Codec.INT.optionalFieldOf("y", 64).forGetter(state -> state.position.getY()),
            Codec.INT.optionalFieldOf("z", 0).forGetter(state -> state.position.getZ()),
            Codec.INT.optionalFieldOf("minedCount", 0).forGetter(OneBlockWorldState::minedCount),
            Codec.LONG.optionalFieldOf("seed", 0L).forGetter(OneBlockWorldState::seed),
            Codec.BOOL.optionalFieldOf("starterPickaxeGiven", false).forGetter(OneBlockWorldState::starterPickaxeGiven)
    ).apply(instance, (initialized, x, y, z, minedCount, seed, starterPickaxeGiven) -> new OneBlockWorldState(initialized, x, y, z, minedCount, seed, starterPickaxeGiven)));
    public static final SavedDataType<OneBlockWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "oneblock_world_state"),
            OneBlockWorldState::new,
            CODEC,
            null
    );

    private boolean initialized;
    private BlockPos position;
    private int minedCount;
    private long seed;
    private boolean starterPickaxeGiven;

    public OneBlockWorldState() {
        this(false, 0, 64, 0, 0, 0L, false);
    }

    public OneBlockWorldState(boolean initialized, int x, int y, int z, int minedCount, long seed, boolean starterPickaxeGiven) {
        this.initialized = initialized;
        this.position = new BlockPos(x, y, z);
        this.minedCount = minedCount;
        this.seed = seed;
        this.starterPickaxeGiven = starterPickaxeGiven;
    }

    public boolean initialized() {
        return this.initialized;
    }

    public BlockPos position() {
        return this.position;
    }

    public int minedCount() {
        return this.minedCount;
    }

    public long seed() {
        return this.seed;
    }

    public boolean starterPickaxeGiven() {
        return this.starterPickaxeGiven;
    }

    /**
     * Returns a new record, so later changes to this object do not reach a snapshot that was
     * already taken.
     */
    public OneBlockState oneBlockState() {
        return new OneBlockState(this.minedCount, this.seed);
    }

    /**
     * Resets minedCount but leaves starterPickaxeGiven alone, so setting the state up again does
     * not hand out a second pickaxe.
     */
    public void initialize(BlockPos pos, long seed) {
        this.initialized = true;
        this.position = pos;
        this.minedCount = 0;
        this.seed = seed;
        this.setDirty();
    }

    /**
     * Copies only the count and the seed, while the position and both flags stay as they are.
     */
    public void apply(OneBlockState state) {
        this.minedCount = state.minedCount();
        this.seed = state.seed();
        this.setDirty();
    }

    /**
     * Is false until initialize has run, even when no pickaxe was ever given, so a fresh default
     * state returns false.
     */
    public boolean shouldGiveStarterPickaxe() {
        return this.initialized && !this.starterPickaxeGiven;
    }

    /**
     * After this call, shouldGiveStarterPickaxe returns false for the rest of this state's life,
     * because no method clears the flag.
     */
    public void markStarterPickaxeGiven() {
        this.starterPickaxeGiven = true;
        this.setDirty();
    }
}
