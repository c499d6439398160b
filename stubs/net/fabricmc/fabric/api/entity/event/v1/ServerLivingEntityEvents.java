// Stand-in for Fabric API's ServerLivingEntityEvents (stand-in host, see README).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
	/** Fired after a living entity took damage; every listener runs. */
	public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(listeners -> (entity, source, baseDamage, damageTaken, blocked) -> {
		for (AfterDamage listener : listeners) {
			listener.afterDamage(entity, source, baseDamage, damageTaken, blocked);
		}
	});
	/** Fired after a living entity died; every listener runs. */
	public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, source) -> {
		for (AfterDeath listener : listeners) {
			listener.afterDeath(entity, source);
		}
	});

	private ServerLivingEntityEvents() {
	}

	@FunctionalInterface
	public interface AfterDamage {
		void afterDamage(LivingEntity entity, DamageSource source, float baseDamage, float damageTaken, boolean blocked);
	}

	@FunctionalInterface
	public interface AfterDeath {
		void afterDeath(LivingEntity entity, DamageSource source);
	}
}
