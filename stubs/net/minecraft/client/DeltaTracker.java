// Stand-in for Minecraft's DeltaTracker (stand-in host, see README).
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
	DeltaTracker ONE = ignoreFrozen -> 1.0F;

	/** 0..1 past the last tick (the stand-in renders on tick boundaries, so 1). */
	float getGameTimeDeltaPartialTick(boolean ignoreFrozen);
}
