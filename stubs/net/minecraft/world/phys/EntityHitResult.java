// Stand-in for Minecraft's EntityHitResult (stand-in host, see README): an entity aimed at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
	private final Entity entity;

	public EntityHitResult(Entity entity) {
		super(entity.position());
		this.entity = entity;
	}
}
