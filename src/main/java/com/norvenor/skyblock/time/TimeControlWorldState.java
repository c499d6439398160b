/*
 * Stores the time-control settings and the start game time for a world as saved data.
 * TimeControlController reads it on every tick and calls initialize once. initialize copies the
 * mode and minute values from the template, sets initialized, and marks the data dirty so it is
 * written with the world. The codec defaults equal the no-argument constructor, so a missing or
 * partial record decodes as an uninitialized 20-minute custom cycle.
 */
package com.norvenor.skyblock.time;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class TimeControlWorldState extends SavedData {
    /**
     * The mode is stored by its enum constant name and read back with valueOf.
     */
    private static final Codec<WorldTemplate.TimeControlMode> MODE_CODEC = Codec.STRING.xmap(
            WorldTemplate.TimeControlMode::valueOf,
            Enum::name
    );
    public static final Codec<TimeControlWorldState> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.BOOL.optionalFieldOf("initialized", false).forGetter(TimeControlWorldState::initialized),
                    MODE_CODEC.optionalFieldOf("mode", WorldTemplate.TimeControlMode.CUSTOM_CYCLE)
                            .forGetter(TimeControlWorldState::mode),
                    Codec.INT.optionalFieldOf("cycleMinutes", 20).forGetter(TimeControlWorldState::cycleMinutes),
                    Codec.INT.optionalFieldOf("dayMinutes", 10).forGetter(TimeControlWorldState::dayMinutes),
                    Codec.INT.optionalFieldOf("nightMinutes", 10).forGetter(TimeControlWorldState::nightMinutes),
                    Codec.LONG.optionalFieldOf("startGameTime", 0L).forGetter(TimeControlWorldState::startGameTime)
            )
            .apply(instance, TimeControlWorldState::new));
    public static final SavedDataType<TimeControlWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "time_control_world_state"),
            TimeControlWorldState::new,
            CODEC,
            null
    );

    /**
     * Stays false until initialize runs, and the controller's tick does nothing while it is false.
     */
    private boolean initialized;
    private WorldTemplate.TimeControlMode mode;
    private int cycleMinutes;
    private int dayMinutes;
    private int nightMinutes;
    /**
     * The game time at which initialize ran; the controller measures elapsed ticks from it.
     */
    private long startGameTime;

    public TimeControlWorldState() {
        this(false, WorldTemplate.TimeControlMode.CUSTOM_CYCLE, 20, 10, 10, 0L);
    }

    public TimeControlWorldState(
            boolean initialized,
            WorldTemplate.TimeControlMode mode,
            int cycleMinutes,
            int dayMinutes,
            int nightMinutes,
            long startGameTime
    ) {
        this.initialized = initialized;
        this.mode = mode;
        this.cycleMinutes = cycleMinutes;
        this.dayMinutes = dayMinutes;
        this.nightMinutes = nightMinutes;
        this.startGameTime = startGameTime;
    }

    public boolean initialized() {
        return this.initialized;
    }

    public WorldTemplate.TimeControlMode mode() {
        return this.mode;
    }

    public int cycleMinutes() {
        return this.cycleMinutes;
    }

    public int dayMinutes() {
        return this.dayMinutes;
    }

    public int nightMinutes() {
        return this.nightMinutes;
    }

    public long startGameTime() {
        return this.startGameTime;
    }

    /**
     * Overwrites every field, so a second call would restart the cycle from the new start time;
     * the controller calls it only when initialized() is false.
     */
    public void initialize(WorldTemplate template, long startGameTime) {
        this.initialized = true;
        this.mode = template.timeControlMode();
        this.cycleMinutes = template.timeControlCycleMinutes();
        this.dayMinutes = template.timeControlDayMinutes();
        this.nightMinutes = template.timeControlNightMinutes();
        this.startGameTime = startGameTime;
        this.setDirty();
    }
}
