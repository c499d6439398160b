/*
 * Immutable description of one challenge chapter: display data, milestone rewards, a shop tier
 * unlock and its quests.
 */
package com.norvenor.skyblock.quest;

import java.util.List;

public record ChallengeChapterDefinition(
		String key,
		String title,
		String description,
		int order,
		String iconItemId,
		String milestoneReward,
		int milestoneXpReward,
		int milestoneTokenReward,
		int shopTierUnlock,
		List<ChallengeQuestDefinition> quests
) {
	public ChallengeChapterDefinition {
		quests = List.copyOf(quests);
	}
}
