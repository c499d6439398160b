/*
 * Persists the mix-and-match settings per level as saved data with three values: an initialized
 * flag and two ordinals stored one above the enum ordinal, so a color value of 0 means color is
 * off. The constructor clamps loaded values and the accessors wrap them with floorMod, so any
 * stored number maps to a valid enum constant.
 */
package com.norvenor.skyblock.mixmatch;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.color.CantTouchColorController;
import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class MixAndMatchWorldState extends SavedData {
    /**
     * Every field is optional, with defaults matching the no-argument constructor, so missing keys
     * load as an uninitialized state with chaos NONE.
     */
    public static final Codec<MixAndMatchWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.optionalFieldOf("initialized", false).forGetter(MixAndMatchWorldState::initialized),
        Codec.INT.optionalFieldOf("colorOrdinal", 0).forGetter(MixAndMatchWorldState::colorOrdinal),
        Codec.INT.optionalFieldOf("chaosOrdinal", WorldTemplate.MixMatchChaosAttribute.NONE.ordinal() + 1).forGetter(MixAndMatchWorldState::chaosOrdinal)
    ).apply(instance, (initialized, colorOrdinal, chaosOrdinal) -> new MixAndMatchWorldState(initialized, colorOrdinal, chaosOrdinal)));

    public static final SavedDataType<MixAndMatchWorldState> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("worldly", "mix_and_match_world_state"),
        MixAndMatchWorldState::new,
        CODEC,
        null
    );

    private boolean initialized;
    private int colorOrdinal;
    private int chaosOrdinal;

    public MixAndMatchWorldState() {
        this(false, 0, WorldTemplate.MixMatchChaosAttribute.NONE.ordinal() + 1);
    }

    public MixAndMatchWorldState(boolean initialized, int colorOrdinal, int chaosOrdinal) {
        this.initialized = initialized;
        this.colorOrdinal = Math.max(0, colorOrdinal);
        // The chaos ordinal is at least 1, so it always names an attribute. The color ordinal may
        // be 0, which colorEnabled reads as disabled.
        this.chaosOrdinal = Math.max(1, chaosOrdinal);
    }

    public boolean initialized() { return initialized; }
    public int colorOrdinal() { return colorOrdinal; }
    public int chaosOrdinal() { return chaosOrdinal; }

    public void initialize(WorldTemplate template) {
        this.initialized = true;
        // The +1 shift keeps 0 free as the "off" marker; for example, the first enum color is
        // stored as 1.
        this.colorOrdinal = template.mixMatchColorEnabled() ? template.mixMatchColor().ordinal() + 1 : 0;
        this.chaosOrdinal = template.mixMatchChaosAttribute().ordinal() + 1;
        // Marks the state as changed so the new values are written to the level's save.
        setDirty();
    }

    public boolean colorEnabled() {
        return colorOrdinal > 0;
    }

    public CantTouchColorController.ForbiddenColor color() {
        CantTouchColorController.ForbiddenColor[] values = CantTouchColorController.ForbiddenColor.values();
        // Math.max turns 0 into the first color, and floorMod wraps values past the end. With N
        // colors, a stored N+1 gives index 0.
        return values[Math.floorMod(Math.max(1, colorOrdinal) - 1, values.length)];
    }

    public WorldTemplate.MixMatchChaosAttribute chaosAttribute() {
        WorldTemplate.MixMatchChaosAttribute[] values = WorldTemplate.MixMatchChaosAttribute.values();
        // The same wrap as color(), so a stored ordinal beyond the current enum size still picks
        // some attribute.
        return values[Math.floorMod(Math.max(1, chaosOrdinal) - 1, values.length)];
    }
}
