// Stand-in for Minecraft's DamageSources (stand-in host, see README): makers of the common damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	/**
	 * Each call here builds a new source. Minecraft's DamageSources hands out one shared instance
	 * for each of these fixed kinds.
	 */
	public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC); }
	public DamageSource genericKill() { return new DamageSource(DamageTypes.GENERIC_KILL); }
	public DamageSource fall() { return new DamageSource(DamageTypes.FALL); }
	public DamageSource onFire() { return new DamageSource(DamageTypes.ON_FIRE); }
	public DamageSource lava() { return new DamageSource(DamageTypes.LAVA); }
	public DamageSource drown() { return new DamageSource(DamageTypes.DROWN); }
	public DamageSource starve() { return new DamageSource(DamageTypes.STARVE); }
	public DamageSource lightningBolt() { return new DamageSource(DamageTypes.LIGHTNING_BOLT); }
	public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(DamageTypes.EXPLOSION, direct, causing); }
	public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
	public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
}
