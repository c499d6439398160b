/*
 * Persists per-world progress of the survival island setup as saved data, encoded through a codec
 * with three optional fields. A caller first records that an island search began, together with a
 * template signature, and later records placement, which clears the search flag. Each marker call
 * flags the data dirty so the save system writes it out. Stored data that lacks a field decodes to
 * false, false and an empty signature, the same values the no-argument constructor gives fresh
 * data.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SurvivalIslandWorldState extends SavedData {

    public static final String STAMP_VERSION = "vanilla_stamp_v2";
    /**
     * Each field is optional, so saved data written without the search flag or the signature still
     * decodes, with the absent values falling back to false and "".
     */
    public static final Codec<SurvivalIslandWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("islandPlaced", Boolean.valueOf(false)).forGetter(SurvivalIslandWorldState::islandPlaced),
            Codec.BOOL.optionalFieldOf("searchStarted", Boolean.valueOf(false)).forGetter(SurvivalIslandWorldState::searchStarted),
            Codec.STRING.optionalFieldOf("templateSignature", "").forGetter(SurvivalIslandWorldState::templateSignature)
    ).apply(instance, SurvivalIslandWorldState::new));
    /**
     * A world with no stored state gets the no-argument constructor: nothing placed, no search
     * running and an empty signature. Stored state is read back through CODEC.
     */
    public static final SavedDataType<SurvivalIslandWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "survival_island_world_state"),
            SurvivalIslandWorldState::new,
            CODEC,
            null
    );

    private boolean islandPlaced;
    private boolean searchStarted;
    private String templateSignature;

    public SurvivalIslandWorldState() {
        this(false, false, "");
    }

    public SurvivalIslandWorldState(boolean islandPlaced) {
        this(islandPlaced, false, "");
    }

    /**
     * Unlike the two marker methods, this constructor stores a null signature as given instead of
     * turning it into "".
     */
    public SurvivalIslandWorldState(boolean islandPlaced, boolean searchStarted, String templateSignature) {
        this.islandPlaced = islandPlaced;
        this.searchStarted = searchStarted;
        this.templateSignature = templateSignature;
    }

    public boolean islandPlaced() {
        return islandPlaced;
    }

    public void markIslandPlaced() {
        markIslandPlaced("");
    }

    public boolean searchStarted() {
        return searchStarted;
    }

    /**
     * A null signature is stored as "", which keeps the field non-null for templateSignature()
     * callers and for the codec getter.
     */
    public void markSearchStarted(String templateSignature) {
        this.searchStarted = true;
        this.templateSignature = templateSignature == null ? "" : templateSignature;
        setDirty();
    }

    public String templateSignature() {
        return templateSignature;
    }

    /**
     * Placement ends the search, so searchStarted is reset to false here, and the given signature
     * replaces whatever markSearchStarted stored.
     */
    public void markIslandPlaced(String templateSignature) {
        this.islandPlaced = true;
        this.searchStarted = false;
        this.templateSignature = templateSignature == null ? "" : templateSignature;
        setDirty();
    }
}
