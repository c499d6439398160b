// Stand-in for Minecraft's HitResult (stand-in host, see README): what a player is aiming at.
package net.minecraft.world.phys;

public abstract class HitResult {
	protected final Vec3 location;

	protected HitResult(Vec3 location) {
		this.location = location;
	}

	public enum Type { MISS, BLOCK, ENTITY }
}
