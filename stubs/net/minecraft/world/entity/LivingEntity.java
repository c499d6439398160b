// Stand-in for Minecraft's LivingEntity (stand-in host, see README): health, effects, hands, damage, death, jumping, totems.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
	private float health;
	private float maxHealth;
	protected boolean dead;
	public int deathTime;
	public float yBodyRot;
	private boolean sleeping;
	private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
	private ItemStack mainHand = ItemStack.EMPTY;
	private ItemStack offHand = ItemStack.EMPTY;
	private DamageSource lastDamageSource;

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.maxHealth = type.getMaxHealth();
		this.health = maxHealth;
	}

	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
	public float getMaxHealth() { return maxHealth; }
	public void heal(float amount) { if (health > 0.0F) setHealth(health + amount); }
	public boolean isDeadOrDying() { return health <= 0.0F; }
	@Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

	// Effects.
	public boolean addEffect(MobEffectInstance effect) {
		MobEffectInstance old = effects.get(effect.getEffect());
		if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
		if (old != null && old.getAmplifier() == effect.getAmplifier() && !old.isInfiniteDuration() && old.getDuration() >= effect.getDuration()) return false;
		effects.put(effect.getEffect(), effect);
		return true;
	}
	public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
	public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
	public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
	public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }

	// Hands.
	public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }
	public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
	public ItemStack getMainHandItem() { return mainHand; }
	public ItemStack getOffhandItem() { return offHand; }

	// Damage and death, through the Fabric events.
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (dead || isRemoved() || health <= 0.0F) return false;
		boolean bypass = source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL) || source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD);
		if ((isInvulnerable() || this instanceof Player player && player.getAbilities().invulnerable) && !bypass) return false;
		// No armour, absorption or hurt cooldown applies here, unlike Minecraft, which ignores a
		// repeat hit within half a second unless it is stronger.
		float taken = amount;
		MobEffectInstance resistance = effects.get(MobEffects.RESISTANCE);
		if (resistance != null && !source.is(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL)) taken = Math.max(0.0F, amount * (1.0F - 0.2F * (resistance.getAmplifier() + 1)));
		lastDamageSource = source;
		setHealth(health - taken);
		if (this instanceof Player player) player.causeFoodExhaustion(0.1F);
		// Fabric's ALLOW_DAMAGE and ALLOW_DEATH events never fire here, though Minecraft with
		// Fabric fires both.
		ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, taken, false);
		if (isDeadOrDying() && !checkTotemDeathProtection(source)) die(source);
		return true;
	}

	@Override
	public void kill(ServerLevel level) {
		hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
	}

	/** Saves the entity from death with a totem of undying held in a hand; true when one was used. */
	protected boolean checkTotemDeathProtection(DamageSource source) {
		// The source is ignored and only regeneration is given; Minecraft lets damage that
		// bypasses invulnerability, such as a generic kill, skip the totem, and also grants
		// absorption and fire resistance.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = getItemInHand(hand);
			if (!stack.isEmpty() && stack.is(Items.vanilla("totem_of_undying"))) {
				stack.shrink(1);
				setHealth(1.0F);
				removeAllEffects();
				addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
				return true;
			}
		}
		return false;
	}

	public void die(DamageSource source) {
		if (dead) return;
		dead = true;
		if (source.getEntity() != null && level instanceof ServerLevel serverLevel) {
			ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(serverLevel, source.getEntity(), this, source);
		}
		ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
		if (!(this instanceof Player)) remove(RemovalReason.KILLED);
	}

	public boolean isSleeping() { return sleeping; }

	// Movement.
	protected float getJumpPower() { return 0.42F; }

	/** A jump from the ground: the upward push, boosted by jump boost, and a player's exhaustion. */
	public void jumpFromGround() {
		float power = getJumpPower();
		MobEffectInstance boost = effects.get(MobEffects.JUMP_BOOST);
		if (boost != null) power += 0.1F * (boost.getAmplifier() + 1);
		Vec3 motion = getDeltaMovement();
		// No forward push on a sprint jump, unlike Minecraft.
		setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
		onGround = false;
		if (this instanceof Player player) player.causeFoodExhaustion(isSprinting() ? 0.2F : 0.05F);
	}

	@Override
	public void tick() {
		super.tick();
		if (dead) { deathTime++; return; }
		effects.values().removeIf(effect -> {
			Holder<MobEffect> type = effect.getEffect();
			int interval = Math.max(1, 50 >> effect.getAmplifier());
			if (type == MobEffects.REGENERATION && effect.getDuration() % interval == 0) heal(1.0F);
			// Poison hurts with generic damage here; Minecraft uses magic damage.
			if (type == MobEffects.POISON && effect.getDuration() % Math.max(1, 25 >> effect.getAmplifier()) == 0 && health > 1.0F && level instanceof ServerLevel serverLevel) {
				hurtServer(serverLevel, serverLevel.damageSources().generic(), 1.0F);
			}
			return !effect.tick();
		});
	}
}
