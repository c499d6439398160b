/*
 * Checks TokenProgressController.contribute, which turns activity counts into token progress and
 * tokens, using fixed-answer random generators in place of chance. The state starts at 90 points,
 * and each expected result is worked out from those 90.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.random.RandomGenerator;

import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class TokenProgressControllerTest {
	/** nextDouble() gives 0.0 (every roll succeeds) or just below 1.0 (every roll fails). */
	private static final RandomGenerator ALWAYS = () -> 0L;
	private static final RandomGenerator NEVER = () -> -1L;

	@Test
	void pointsCarryOverEveryHundredBecomesATokenAndRollsAddDirectOnes() {
		BorderChallengeWorldState state = new BorderChallengeWorldState();
		state.initialize(WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC, 16, new ChunkPos(0, 0));
		// Starting at 90 points means a little more activity makes a token.
		state.applyTokenProgress(90);
		WorldTemplate chunklock = BuiltInTemplates.chunklock();
		// Three kills with failed rolls give 111, which is 1 token with 11 left and fits 7 points
		// per kill.
		assertEquals(new TokenProgressController.Result(11, 1), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.MOBS_KILLED, 3, NEVER));
		// With no kills, a successful roll alone still gives a token and leaves the points at 90.
		assertEquals(new TokenProgressController.Result(90, 1), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.MOBS_KILLED, 0, ALWAYS));
		// One catch gives 110, which is 1 token with 10 left.
		assertEquals(new TokenProgressController.Result(10, 1), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.FISHING, 1, NEVER));
		// One advancement gives 2 tokens and leaves 65 points.
		assertEquals(new TokenProgressController.Result(65, 2), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.ADVANCEMENTS, 1, NEVER));
		// Broken blocks add nothing when rolls fail and 5 points when they succeed, and a negative
		// count adds nothing.
		assertEquals(new TokenProgressController.Result(90, 0), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.BLOCKS_BROKEN, 5, NEVER));
		assertEquals(new TokenProgressController.Result(95, 0), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.BLOCKS_BROKEN, 5, ALWAYS));
		assertEquals(new TokenProgressController.Result(90, 0), TokenProgressController.contribute(state, chunklock, TokenProgressController.TokenSource.BLOCKS_BROKEN, -5, ALWAYS));
		// The border challenge template gives no progress, even with successful rolls.
		assertEquals(new TokenProgressController.Result(90, 0), TokenProgressController.contribute(state, BuiltInTemplates.borderChallenge(), TokenProgressController.TokenSource.ADVANCEMENTS, 4, ALWAYS));
	}
}
