// Stand-in for Minecraft's EntityRenderDispatcher (stand-in host, see README).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** Turns an entity into what is drawn for it: here, its kind and position. */
public class EntityRenderDispatcher {
	public EntityRenderState extractEntity(Entity entity, float partialTick) {
		EntityRenderState state = new EntityRenderState();
		state.entityKind = entity.getClass().getSimpleName();
		state.x = entity.getX();
		state.y = entity.getY();
		state.z = entity.getZ();
		return state;
	}
}
