// Stand-in for Fabric API's AttackBlockCallback (stand-in host, see README).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player starts attacking (hitting) a block. The first non-PASS result wins, else PASS. */
@FunctionalInterface
public interface AttackBlockCallback {
	Event<AttackBlockCallback> EVENT = new Event<>(listeners -> (player, level, hand, pos, direction) -> {
		for (AttackBlockCallback listener : listeners) {
			InteractionResult result = listener.interact(player, level, hand, pos, direction);
			if (result != InteractionResult.PASS) {
				return result;
			}
		}
		return InteractionResult.PASS;
	});

	InteractionResult interact(Player player, Level level, InteractionHand hand, BlockPos pos, Direction direction);
}
