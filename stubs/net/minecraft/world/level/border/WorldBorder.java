// Stand-in for Minecraft's WorldBorder (stand-in host, see README): centre and size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
	public static final double MAX_SIZE = 5.9999968E7;

	private double centerX;
	private double centerZ;
	private double size = MAX_SIZE;

	public double getCenterX() { return centerX; }
	public double getCenterZ() { return centerZ; }
	public double getSize() { return size; }

	/**
	 * Only stores the centre and tells no listeners, whereas Minecraft's border notifies its
	 * listeners.
	 */
	public void setCenter(double x, double z) {
		this.centerX = x;
		this.centerZ = z;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double getMinX() { return centerX - size / 2.0; }
	public double getMaxX() { return centerX + size / 2.0; }
	public double getMinZ() { return centerZ - size / 2.0; }
	public double getMaxZ() { return centerZ + size / 2.0; }

	public boolean isWithinBounds(double x, double z) {
		return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
	}

	public boolean isWithinBounds(BlockPos pos) {
		return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1.0 - 1e-9, pos.getZ() + 1.0 - 1e-9);
	}
}
