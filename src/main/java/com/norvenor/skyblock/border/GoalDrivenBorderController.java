/*
 * Turns a goal event, such as broken blocks or fishing, into world-border growth for the
 * goal-driven border challenge. contribute checks that both the plan's mode and the template allow
 * the source. It then converts the raw amount into a number of expansions and computes the new
 * size without touching state. applyContribution runs it, writes the result into the saved state
 * and resizes the level's world border. No partial progress is kept between calls.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.server.level.ServerLevel;

public final class GoalDrivenBorderController {
    public static final int DEFAULT_THRESHOLD = 1;

    private GoalDrivenBorderController() {}

    public static Result contribute(BorderChallengeWorldState state, BorderChallengeController.RuntimePlan plan, GoalSource source, int rawAmount, WorldTemplate template) {
        if (!goalModeAccepts(plan.mode(), source) || !enabled(template, source)) {
            // Rejected sources leave progress and size unchanged, with zero expansions.
            return new Result(state.goalProgress(), state.borderSize(), 0);
        }

        // Every contributed unit expands the border once; no progress is carried over.
        int expansions = contribution(source, rawAmount);
        int remaining = 0;

        // With a border of 20, an expansion size of 4 and 3 broken blocks, the new size is 20 + 3
        // * 4 = 32.
        int nextBorderSize = Math.min(Integer.MAX_VALUE, state.borderSize() + expansions * plan.expansionSize());
        return new Result(remaining, nextBorderSize, expansions);
    }

    public static Result applyContribution(ServerLevel level, BorderChallengeWorldState state, BorderChallengeController.RuntimePlan plan, GoalSource source, int rawAmount, WorldTemplate template) {
        Result result = contribute(state, plan, source, rawAmount, template);
        // Skips the state write when nothing expands and the stored progress already matches the
        // result.
        if (result.expansions() <= 0 && result.progress() == state.goalProgress()) {
            return result;
        }

        state.applyGoalProgress(result.progress(), result.borderSize(), result.expansions());
        if (result.expansions() > 0) {
            // The live border changes only when at least one expansion happened.
            level.getWorldBorder().setSize(result.borderSize());
        }
        return result;
    }

    public static String sourceLabel(GoalSource source) {
        return switch (source) {
            case BLOCKS_BROKEN -> "Blocks";
            case MOBS_KILLED -> "Mobs";
            case DAMAGE_TAKEN -> "Damage";
            case FISHING -> "Fishing";
            case ADVANCEMENTS -> "Advancements";
        };
    }

    private static int contribution(GoalSource source, int rawAmount) {
        int amount = Math.max(0, rawAmount);
        return switch (source) {
            case BLOCKS_BROKEN, MOBS_KILLED, FISHING, ADVANCEMENTS -> amount;
            // Damage counts as one expansion per event, whatever the amount taken; for every
            // source, a negative amount becomes 0 first.
            case DAMAGE_TAKEN -> amount > 0 ? 1 : 0;
        };
    }

    private static boolean enabled(WorldTemplate template, GoalSource source) {
        // Fish-in-border templates accept only fishing, ignoring the per-source toggles.
        if (template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER) {
            return source == GoalSource.FISHING;
        }

        return switch (source) {
            case BLOCKS_BROKEN -> template.borderGoalBlocks();
            case MOBS_KILLED -> template.borderGoalMobs();
            case DAMAGE_TAKEN -> template.borderGoalDamage();
            case FISHING -> template.borderGoalFishing();
            case ADVANCEMENTS -> template.borderGoalAdvancements();
        };
    }

    private static boolean goalModeAccepts(WorldTemplate.BorderChallengeMode mode, GoalSource source) {
        return mode == WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER
                || (mode == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER && source == GoalSource.FISHING);
    }

    public enum GoalSource {
        BLOCKS_BROKEN,
        MOBS_KILLED,
        DAMAGE_TAKEN,
        FISHING,
        ADVANCEMENTS
    }

    public record Result(int progress, int borderSize, int expansions) {}
}
