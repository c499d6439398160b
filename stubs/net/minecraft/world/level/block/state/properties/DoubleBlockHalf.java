// Stand-in for Minecraft's DoubleBlockHalf (stand-in host, see README).
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
	UPPER, LOWER;

	public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }

	@Override
	public String toString() { return getSerializedName(); }
}
