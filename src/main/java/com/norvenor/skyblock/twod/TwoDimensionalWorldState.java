/*
 * Saved overworld data for the two-dimensional mode: whether the lane was set up, where it lies
 * (planeZ and centerX), a slice counter with a completion flag, and four sets recording which
 * camera chunks were carved and which chunk rows had barrier walls placed, cleaned and restored.
 * The codec reads missing fields as defaults and writes the sets as lists, and every mutator calls
 * setDirty only when something changed, so the game saves the data when needed.
 */
package com.norvenor.skyblock.twod;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class TwoDimensionalWorldState extends SavedData {
    /**
     * Every field is optional with a default, so data saved without some fields still loads;
     * absent lists become empty sets.
     */
    public static final Codec<TwoDimensionalWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("initialized", false).forGetter(TwoDimensionalWorldState::initialized),
            Codec.DOUBLE.optionalFieldOf("planeZ", 0.5).forGetter(TwoDimensionalWorldState::planeZ),
            Codec.INT.optionalFieldOf("centerX", 0).forGetter(TwoDimensionalWorldState::centerX),
            Codec.INT.optionalFieldOf("nextSliceChunk", 0).forGetter(TwoDimensionalWorldState::nextSliceChunk),
            Codec.BOOL.optionalFieldOf("sliceComplete", false).forGetter(TwoDimensionalWorldState::sliceComplete),
            Codec.STRING.listOf().optionalFieldOf("carvedCameraChunks", java.util.List.of()).forGetter(TwoDimensionalWorldState::carvedCameraChunks),
            Codec.INT.listOf().optionalFieldOf("borderedCameraChunks", java.util.List.of()).forGetter(TwoDimensionalWorldState::borderedCameraChunks),
            Codec.INT.listOf().optionalFieldOf("cleanedBlockBorderChunks", java.util.List.of()).forGetter(TwoDimensionalWorldState::cleanedBlockBorderChunks),
            Codec.INT.listOf().optionalFieldOf("restoredCameraBlockBorderChunks", java.util.List.of()).forGetter(TwoDimensionalWorldState::restoredCameraBlockBorderChunks)
    ).apply(instance, TwoDimensionalWorldState::new));

    /**
     * Registered under the worldly namespace; the default constructor supplies a fresh,
     * uninitialized state when nothing is saved yet.
     */
    public static final SavedDataType<TwoDimensionalWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "two_dimensional_world_state"),
            TwoDimensionalWorldState::new,
            CODEC,
            null
    );

    private boolean initialized;
    private double planeZ;
    private int centerX;
    private int nextSliceChunk;
    private boolean sliceComplete;
    /**
     * Keys have the form "chunkX,chunkZ" as built by cameraChunkKey.
     */
    private final Set<String> carvedCameraChunks;
    /**
     * The remaining three sets are keyed by chunk z alone, because each barrier wall spans one
     * whole chunk row along z.
     */
    private final Set<Integer> borderedCameraChunks;
    private final Set<Integer> cleanedBlockBorderChunks;
    private final Set<Integer> restoredCameraBlockBorderChunks;

    public TwoDimensionalWorldState() {
        this(false, 0.5, 0, 0, false, java.util.List.of(), java.util.List.of(), java.util.List.of(), java.util.List.of());
    }

    /**
     * The lists are copied into mutable sets so the state can be updated after decoding, and any
     * duplicate entries collapse.
     */
    public TwoDimensionalWorldState(boolean initialized, double planeZ, int centerX, int nextSliceChunk, boolean sliceComplete, java.util.List<String> carvedCameraChunks, java.util.List<Integer> borderedCameraChunks, java.util.List<Integer> cleanedBlockBorderChunks, java.util.List<Integer> restoredCameraBlockBorderChunks) {
        this.initialized = initialized;
        this.planeZ = planeZ;
        this.centerX = centerX;
        this.nextSliceChunk = nextSliceChunk;
        this.sliceComplete = sliceComplete;
        this.carvedCameraChunks = new HashSet<>(carvedCameraChunks);
        this.borderedCameraChunks = new HashSet<>(borderedCameraChunks);
        this.cleanedBlockBorderChunks = new HashSet<>(cleanedBlockBorderChunks);
        this.restoredCameraBlockBorderChunks = new HashSet<>(restoredCameraBlockBorderChunks);
    }

    public boolean initialized() {
        return initialized;
    }

    public double planeZ() {
        return planeZ;
    }

    public int centerX() {
        return centerX;
    }

    public int nextSliceChunk() {
        return nextSliceChunk;
    }

    public boolean sliceComplete() {
        return sliceComplete;
    }

    /**
     * Returns a fresh list for the codec to encode; set order is not defined, so the saved order
     * can differ between saves.
     */
    public java.util.List<String> carvedCameraChunks() {
        return new java.util.ArrayList<>(carvedCameraChunks);
    }

    public java.util.List<Integer> borderedCameraChunks() {
        return new java.util.ArrayList<>(borderedCameraChunks);
    }

    public java.util.List<Integer> cleanedBlockBorderChunks() {
        return new java.util.ArrayList<>(cleanedBlockBorderChunks);
    }

    public java.util.List<Integer> restoredCameraBlockBorderChunks() {
        return new java.util.ArrayList<>(restoredCameraBlockBorderChunks);
    }

    /**
     * Sets the lane and clears every progress record, so after a call all carving and border work
     * is redone for the new lane.
     */
    public void initialize(double planeZ, int centerX) {
        this.initialized = true;
        this.planeZ = planeZ;
        this.centerX = centerX;
        this.nextSliceChunk = 0;
        this.sliceComplete = false;
        this.carvedCameraChunks.clear();
        this.borderedCameraChunks.clear();
        this.cleanedBlockBorderChunks.clear();
        this.restoredCameraBlockBorderChunks.clear();
        this.setDirty();
    }

    /**
     * Each call raises nextSliceChunk by one and marks the data for saving.
     */
    public void advanceSliceChunk() {
        this.nextSliceChunk++;
        this.setDirty();
    }

    public void completeSlice() {
        this.sliceComplete = true;
        this.setDirty();
    }

    public boolean hasCarvedCameraChunk(int chunkX, int chunkZ) {
        return carvedCameraChunks.contains(cameraChunkKey(chunkX, chunkZ));
    }

    public void markCameraChunkCarved(int chunkX, int chunkZ) {
        // HashSet.add returns false for a key already present, so repeat marks do not flag the
        // data for saving again.
        if (carvedCameraChunks.add(cameraChunkKey(chunkX, chunkZ))) {
            this.setDirty();
        }
    }

    public boolean hasCameraBorder(int chunkZ) {
        return borderedCameraChunks.contains(chunkZ);
    }

    public void markCameraBordered(int chunkZ) {
        if (borderedCameraChunks.add(chunkZ)) {
            this.setDirty();
        }
    }

    public boolean hasCleanedBlockBorder(int chunkZ) {
        return cleanedBlockBorderChunks.contains(chunkZ);
    }

    public void markBlockBorderCleaned(int chunkZ) {
        if (cleanedBlockBorderChunks.add(chunkZ)) {
            this.setDirty();
        }
    }

    public boolean hasRestoredCameraBlockBorder(int chunkZ) {
        return restoredCameraBlockBorderChunks.contains(chunkZ);
    }

    public void markCameraBlockBorderRestored(int chunkZ) {
        if (restoredCameraBlockBorderChunks.add(chunkZ)) {
            this.setDirty();
        }
    }

    /**
     * For example, chunk (-4, 3) gives "-4,3"; the comma keeps pairs like (1, 23) and (12, 3)
     * distinct.
     */
    private static String cameraChunkKey(int chunkX, int chunkZ) {
        return chunkX + "," + chunkZ;
    }
}
