/*
 * Drives the overworld clock for the time_control template. initializeIfNeeded stores the settings
 * and the start game time in TimeControlWorldState once. After that, every serverTick turns off
 * vanilla time advance and sets the clock from the ticks elapsed since that start, according to
 * the stored mode. serverTick leaves a world alone until its state has been initialized, so
 * initialization has to happen first.
 */
package com.norvenor.skyblock.time;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

public final class TimeControlController {
    /**
     * On the vanilla 24,000-tick clock, the day half ends at 12,000, and 6,000 and 18,000 are
     * midday and midnight.
     */
    private static final long VANILLA_DAY_TICKS = 24_000L;
    private static final long DAY_END = 12_000L;
    private static final long ALWAYS_DAY_TIME = 6_000L;
    private static final long ALWAYS_NIGHT_TIME = 18_000L;
    private static final int TICKS_PER_MINUTE = 1_200;

    private TimeControlController() {
    }

    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        if (level.dimension() != Level.OVERWORLD || !"time_control".equals(template.id())) {
            return;
        }

        TimeControlWorldState state = level.getDataStorage().computeIfAbsent(TimeControlWorldState.TYPE);
        // The start time is recorded only once, so calling this again on a later load does not
        // restart the cycle.
        if (!state.initialized()) {
            state.initialize(template, level.getGameTime());
        }
        // Advance-time is switched off here and again on every tick, so vanilla time progression
        // never competes with the computed clock value.
        setDaylightCycle(level, false);
        apply(level, state);
    }

    public static void serverTick(ServerLevel level) {
        if (level.dimension() != Level.OVERWORLD) {
            return;
        }

        TimeControlWorldState state = level.getDataStorage().computeIfAbsent(TimeControlWorldState.TYPE);
        if (!state.initialized()) {
            return;
        }

        setDaylightCycle(level, false);
        apply(level, state);
    }

    private static void apply(ServerLevel level, TimeControlWorldState state) {
        // Clamped at zero so that a game time earlier than the recorded start still gives a valid
        // clock position.
        long elapsed = Math.max(0L, level.getGameTime() - state.startGameTime());
        long dayTime = switch (state.mode()) {
            case ALWAYS_DAY -> ALWAYS_DAY_TIME;
            case ALWAYS_NIGHT -> ALWAYS_NIGHT_TIME;
            case SPLIT_DAY_NIGHT -> splitDayNightTime(elapsed, state.dayMinutes(), state.nightMinutes());
            case CUSTOM_CYCLE -> scaledCycleTime(elapsed, state.cycleMinutes());
        };
        // If the overworld clock is missing from the registry, nothing is set this tick.
        overworldClock(level).ifPresent(clock -> level.clockManager().setTotalTicks(clock, dayTime));
    }

    // Stretches one vanilla day over the configured number of real minutes.
    private static long scaledCycleTime(long elapsed, int cycleMinutes) {
        // For example, 40 minutes gives 48,000 cycle ticks, so 12,000 elapsed ticks map to 12,000
        // × 24,000 / 48,000 = 6,000. The max(1) guard prevents division by zero for zero or
        // negative minutes.
        long cycleTicks = Math.max(1L, (long) cycleMinutes * TICKS_PER_MINUTE);
        return Math.floorMod(elapsed * VANILLA_DAY_TICKS / cycleTicks, VANILLA_DAY_TICKS);
    }

    // Maps the day half and the night half of the vanilla clock onto separately sized real-time spans.
    private static long splitDayNightTime(long elapsed, int dayMinutes, int nightMinutes) {
        long dayTicks = Math.max(1L, (long) dayMinutes * TICKS_PER_MINUTE);
        long nightTicks = Math.max(1L, (long) nightMinutes * TICKS_PER_MINUTE);
        long cycleTicks = dayTicks + nightTicks;
        // For example, 10 day minutes (12,000 ticks) and 5 night minutes (6,000 ticks) make an
        // 18,000-tick cycle. Elapsed 15,000 falls in the night part at 12,000 + 3,000 × 12,000 /
        // 6,000 = 18,000.
        long local = Math.floorMod(elapsed, cycleTicks);
        if (local < dayTicks) {
            return local * DAY_END / dayTicks;
        }

        return DAY_END + (local - dayTicks) * DAY_END / nightTicks;
    }

    private static void setDaylightCycle(ServerLevel level, boolean enabled) {
        level.getGameRules().set(GameRules.ADVANCE_TIME, enabled, level.getServer());
    }

    private static Optional<Holder.Reference<WorldClock>> overworldClock(ServerLevel level) {
        return level.registryAccess()
                .lookupOrThrow(Registries.WORLD_CLOCK)
                .get(WorldClocks.OVERWORLD);
    }
}
