/*
 * Immutable definition of one challenge quest, linked to its chapter by chapterKey, with a target
 * count, rewards and a Category.
 */
package com.norvenor.skyblock.quest;

public record ChallengeQuestDefinition(
		String key,
		String chapterKey,
		String title,
		String description,
		String iconItemId,
		String targetEntityId,
		int target,
		String reward,
		int xpReward,
		Category category,
		boolean repeatable,
		boolean consumeOnRedeem
) {
	public enum Category {
		GATHERER("Gatherer"),
		MOB_HUNTER("Mob Hunter"),
		CRAFTING("Crafting"),
		BUILDING("Builder"),
		MILESTONE("Milestone");

		/**
		 * Display text returned by label(), so BUILDING shows as Builder.
		 */
		private final String label;

		Category(String label) {
			this.label = label;
		}

		public String label() {
			return this.label;
		}
	}
}
