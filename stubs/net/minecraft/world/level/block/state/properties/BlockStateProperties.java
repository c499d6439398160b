// Stand-in for Minecraft's BlockStateProperties (stand-in host, see README): the shared properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Only four properties; Minecraft's class defines many more, such as WATERLOGGED.
 */
public final class BlockStateProperties {
	public static final EnumProperty<Direction> HORIZONTAL_FACING = EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
	public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = EnumProperty.create("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);
	public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
	public static final BooleanProperty OPEN = BooleanProperty.create("open");

	private BlockStateProperties() {
	}
}
