/*
 * Holds the per-world flag recording that the starter chest has been placed, saved under TYPE's
 * identifier. A save without the placed field loads as false. markPlaced is the only setter, and
 * it marks the data dirty so the change is written out.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class BonusChestWorldState extends SavedData {
    public static final Codec<BonusChestWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.optionalFieldOf("placed", false).forGetter(BonusChestWorldState::placed)
    ).apply(instance, BonusChestWorldState::new));

    public static final SavedDataType<BonusChestWorldState> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("worldly", "bonus_chest_world_state"),
        BonusChestWorldState::new,
        CODEC,
        null
    );

    private boolean placed;

    public BonusChestWorldState() {
        this(false);
    }

    public BonusChestWorldState(boolean placed) {
        this.placed = placed;
    }

    public boolean placed() {
        return placed;
    }

    public void markPlaced() {
        placed = true;
        setDirty();
    }
}
