/*
 * Per-level saved data holding one flag that records whether the starter island has been placed;
 * the island generator reads it before placing and sets it afterwards.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SkyblockWorldState extends SavedData {
    public static final Codec<SkyblockWorldState> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.BOOL.optionalFieldOf("starterIslandPlaced", false).forGetter(SkyblockWorldState::starterIslandPlaced)
            ).apply(instance, SkyblockWorldState::new)
    );

    public static final SavedDataType<SkyblockWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "skyblock_world_state"),
            SkyblockWorldState::new,
            CODEC,
            null
    );

    private boolean starterIslandPlaced;

    public SkyblockWorldState() {
        this(false);
    }

    public SkyblockWorldState(boolean starterIslandPlaced) {
        this.starterIslandPlaced = starterIslandPlaced;
    }

    public boolean starterIslandPlaced() {
        return starterIslandPlaced;
    }

    public void markStarterIslandPlaced() {
        this.starterIslandPlaced = true;
        // setDirty makes the changed flag get written on the next save, so the island is not
        // placed again after a restart.
        setDirty();
    }
}
