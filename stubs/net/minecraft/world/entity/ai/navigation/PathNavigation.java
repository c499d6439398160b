// Stand-in for Minecraft's PathNavigation (stand-in host, see README): where a mob is walking to.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;

public class PathNavigation {
	private BlockPos target;

	public boolean moveTo(double x, double y, double z, double speed) { target = BlockPos.containing(x, y, z); return true; }
	public void stop() { target = null; }
	public boolean isDone() { return target == null; }
	public BlockPos getTargetPos() { return target; }
}
