// Stand-in for Fabric API's ServerEntityCombatEvents (stand-in host, see README).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ServerEntityCombatEvents {
	/** Fired after an entity killed another (living) entity; every listener runs. */
	public static final Event<AfterKilledOtherEntity> AFTER_KILLED_OTHER_ENTITY = new Event<>(listeners -> (level, entity, killed, source) -> {
		for (AfterKilledOtherEntity listener : listeners) {
			listener.afterKilledOtherEntity(level, entity, killed, source);
		}
	});

	private ServerEntityCombatEvents() {
	}

	@FunctionalInterface
	public interface AfterKilledOtherEntity {
		void afterKilledOtherEntity(ServerLevel level, Entity entity, LivingEntity killedEntity, DamageSource source);
	}
}
