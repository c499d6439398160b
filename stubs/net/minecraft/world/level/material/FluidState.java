// Stand-in for Minecraft's FluidState (stand-in host, see README).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
	private final Fluid type;

	FluidState(Fluid type) {
		this.type = type;
	}

	public Fluid getType() { return type; }
	public boolean isEmpty() { return type == Fluids.EMPTY; }
	public boolean is(Fluid fluid) { return type == fluid; }

	/** Source fluids fill their block up to 8/9, as a full still pool does. */
	public float getHeight(BlockGetter level, BlockPos pos) {
		return isEmpty() ? 0.0F : 8.0F / 9.0F;
	}
}
