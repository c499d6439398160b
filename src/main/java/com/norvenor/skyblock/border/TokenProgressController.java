/*
 * Turns gameplay events into token progress for the classic chunk-unlock border mode. contribute
 * adds a weighted amount for the event's source to the world's stored progress and converts each
 * full 100 points into one token. It can add one more token from a source-specific bonus roll. The
 * caller receives the leftover progress and the token count in a Result, so it must store that
 * progress back itself.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.template.WorldTemplate;

import java.util.random.RandomGenerator;

public final class TokenProgressController {
    public static final int DEFAULT_THRESHOLD = 100;
    public static final double BLOCK_PROGRESS_CHANCE = 0.50D;
    public static final double MOB_DIRECT_DROP_CHANCE = 0.005D;
    public static final double FISHING_DIRECT_DROP_CHANCE = 0.02D;

    private TokenProgressController() {
    }

    public static Result contribute(
            BorderChallengeWorldState state,
            WorldTemplate template,
            TokenSource source,
            int rawAmount,
            RandomGenerator random
    ) {
        // In any other border mode the stored progress is handed back unchanged and no tokens are
        // given.
        if (template.borderChallengeMode() != WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return new Result(state.tokenProgress(), 0);
        }

        // With 90 stored progress and 3 mob kills, this is 90 + 3 * 7 = 111, which gives 1 token
        // and leaves 11.
        int progress = state.tokenProgress() + progressValue(source, rawAmount, random);
        int tokensAwarded = progress / DEFAULT_THRESHOLD;
        int remainingProgress = progress % DEFAULT_THRESHOLD;
        if (directReward(source, random)) {
            tokensAwarded++;
        }
        return new Result(remainingProgress, tokensAwarded);
    }

    private static int progressValue(TokenSource source, int rawAmount, RandomGenerator random) {
        // Negative amounts count as zero. Broken blocks make a single 50% roll per call, so the
        // whole batch counts or none of it does.
        int amount = Math.max(0, rawAmount);
        return switch (source) {
            case BLOCKS_BROKEN -> random.nextDouble() < BLOCK_PROGRESS_CHANCE ? amount : 0;
            case MOBS_KILLED -> amount * 7;
            case FISHING -> amount * 20;
            case ADVANCEMENTS -> amount * 75;
        };
    }

    /**
     * An advancement always earns one extra token, kills and fishing earn one only on a small
     * roll, and broken blocks never do.
     */
    private static boolean directReward(TokenSource source, RandomGenerator random) {
        return switch (source) {
            case MOBS_KILLED -> random.nextDouble() < MOB_DIRECT_DROP_CHANCE;
            case FISHING -> random.nextDouble() < FISHING_DIRECT_DROP_CHANCE;
            case ADVANCEMENTS -> true;
            default -> false;
        };
    }

    public enum TokenSource {
        BLOCKS_BROKEN,
        MOBS_KILLED,
        FISHING,
        ADVANCEMENTS
    }

    public record Result(int progress, int tokensAwarded) {
    }
}
