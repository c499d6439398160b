// Stand-in for Minecraft's Direction (stand-in host, see README).
package net.minecraft.core;

import java.util.Locale;

/**
 * Holds only the steps and axis; the real enum also gives opposites, rotations and data values.
 */
public enum Direction {
	DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

	private final int stepX;
	private final int stepY;
	private final int stepZ;
	private final Axis axis;

	Direction(int stepX, int stepY, int stepZ, Axis axis) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
		this.axis = axis;
	}

	public int getStepX() { return stepX; }
	public int getStepY() { return stepY; }
	public int getStepZ() { return stepZ; }

	public String getName() { return name().toLowerCase(Locale.ROOT); }

	@Override
	public String toString() { return getName(); }

	public enum Axis {
		X, Y, Z;

		public String getName() { return name().toLowerCase(Locale.ROOT); }

		@Override
		public String toString() { return getName(); }
	}
}
