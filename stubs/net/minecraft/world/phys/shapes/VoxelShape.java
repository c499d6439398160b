// Stand-in for Minecraft's VoxelShape (stand-in host, see README): a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
	private final List<AABB> boxes;

	public VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	public boolean isEmpty() { return boxes.isEmpty(); }

	public List<AABB> toAabbs() { return boxes; }
}
