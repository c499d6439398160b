// Stand-in for Fabric API's PlayerBlockBreakEvents (stand-in host, see README).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
	/** Before a player breaks a block: the break goes ahead only if every listener allows it (stops at the first false). */
	public static final Event<Before> BEFORE = new Event<>(listeners -> (level, player, pos, state, blockEntity) -> {
		for (Before listener : listeners) {
			if (!listener.beforeBlockBreak(level, player, pos, state, blockEntity)) {
				return false;
			}
		}
		return true;
	});
	/** After a player broke a block; every listener runs. */
	public static final Event<After> AFTER = new Event<>(listeners -> (level, player, pos, state, blockEntity) -> {
		for (After listener : listeners) {
			listener.afterBlockBreak(level, player, pos, state, blockEntity);
		}
	});

	private PlayerBlockBreakEvents() {
	}

	@FunctionalInterface
	public interface Before {
		boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
	}

	@FunctionalInterface
	public interface After {
		void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
	}
}
