// Stand-in for Minecraft's PathNavigation (stand-in host, see README): where a mob is walking to.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;

public class PathNavigation {
	private BlockPos target;

	public void stop() { target = null; }
}
