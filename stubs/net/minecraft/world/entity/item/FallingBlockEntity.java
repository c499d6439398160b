// Stand-in for Minecraft's FallingBlockEntity (stand-in host, see README): a block that falls and lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
	private BlockState blockState = Blocks.SAND.defaultBlockState();

	public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
		super(type, level);
	}

	@Override
	public void tick() {
		super.tick();
		if (!(level instanceof net.minecraft.server.level.ServerLevel)) return;
		BlockPos pos = blockPosition();
		if (onGround() || !level.getBlockState(pos.below()).isAir()) {
			// Lands only into air and drops nothing otherwise; Minecraft drops the block as an
			// item.
			if (level.getBlockState(pos).isAir()) level.setBlock(pos, blockState, 3);
			discard();
		} else if (getY() < level.getMinY() - 64) {
			discard();
		}
	}
}
