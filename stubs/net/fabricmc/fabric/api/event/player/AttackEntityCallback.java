// Stand-in for Fabric API's AttackEntityCallback (stand-in host, see README).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** A player attacks an entity (hitResult may be null). The first non-PASS result wins, else PASS. */
@FunctionalInterface
public interface AttackEntityCallback {
	Event<AttackEntityCallback> EVENT = new Event<>(listeners -> (player, level, hand, entity, hitResult) -> {
		for (AttackEntityCallback listener : listeners) {
			InteractionResult result = listener.interact(player, level, hand, entity, hitResult);
			if (result != InteractionResult.PASS) {
				return result;
			}
		}
		return InteractionResult.PASS;
	});

	InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult);
}
