// Stand-in for Minecraft's LevelSummary (stand-in host, see README).
package net.minecraft.world.level.storage;

/** One world folder under the saves folder. */
public class LevelSummary implements Comparable<LevelSummary> {
	private final String levelId;
	private final long lastPlayed;
	private final boolean locked;

	public LevelSummary(String levelId, long lastPlayed, boolean locked) {
		this.levelId = levelId;
		this.lastPlayed = lastPlayed;
		this.locked = locked;
	}

	/** The folder name. */
	public String getLevelId() {
		return levelId;
	}

	public String getLevelName() {
		return levelId;
	}

	public boolean isLocked() {
		return locked;
	}

	/** A world in use (its session.lock held by a running server) cannot be deleted. */
	public boolean canDelete() {
		return !locked;
	}

	@Override
	public int compareTo(LevelSummary other) {
		int byTime = Long.compare(other.lastPlayed, lastPlayed);
		return byTime != 0 ? byTime : levelId.compareTo(other.levelId);
	}

	@Override
	public String toString() {
		return "LevelSummary{" + levelId + "}";
	}
}
