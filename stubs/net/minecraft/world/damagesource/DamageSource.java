// Stand-in for Minecraft's DamageSource (stand-in host, see README): a damage type key with the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
	private final ResourceKey<DamageType> type;
	private final Entity directEntity;
	private final Entity causingEntity;

	public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
		this.type = type;
		this.directEntity = directEntity;
		this.causingEntity = causingEntity;
	}

	public DamageSource(ResourceKey<DamageType> type, Entity entity) {
		this(type, entity, entity);
	}

	public DamageSource(ResourceKey<DamageType> type) {
		this(type, null, null);
	}

	public boolean is(ResourceKey<DamageType> key) { return type.equals(key); }
	public Entity getEntity() { return causingEntity; }
	/**
	 * Gives the key's path here (on_fire). Minecraft gives the damage type's message id instead
	 * (onFire).
	 */
	public String getMsgId() { return type.identifier().getPath(); }

	@Override public String toString() { return "DamageSource (" + type.identifier() + ")"; }
}
