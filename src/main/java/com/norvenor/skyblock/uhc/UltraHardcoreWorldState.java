/*
 * Holds the per-world ultra-hardcore flag, saved through the saved-data system under TYPE's
 * identifier. When loading, the codec reads a missing enabled field as false, and the no-argument
 * constructor also starts disabled. enable is the only mutator; it marks the data dirty so the
 * change is written out, and nothing here turns the flag off again.
 */
package com.norvenor.skyblock.uhc;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class UltraHardcoreWorldState extends SavedData {
    public static final Codec<UltraHardcoreWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.optionalFieldOf("enabled", false).forGetter(UltraHardcoreWorldState::enabled)
    ).apply(instance, UltraHardcoreWorldState::new));
    public static final SavedDataType<UltraHardcoreWorldState> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("worldly", "ultra_hardcore_world_state"),
        UltraHardcoreWorldState::new,
        CODEC,
        null
    );

    private boolean enabled;

    public UltraHardcoreWorldState() {
        this(false);
    }

    public UltraHardcoreWorldState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled() {
        return enabled;
    }

    public void enable() {
        enabled = true;
        setDirty();
    }
}
