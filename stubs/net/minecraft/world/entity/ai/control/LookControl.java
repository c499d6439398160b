// Stand-in for Minecraft's LookControl (stand-in host, see README): turns a mob's head towards a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
	private final Mob mob;

	public LookControl(Mob mob) {
		this.mob = mob;
	}

	/** Turns the mob to face the entity's eyes at once. */
	public void setLookAt(Entity entity, float maxYawChange, float maxPitchChange) {
		double dx = entity.getX() - mob.getX(), dz = entity.getZ() - mob.getZ(), dy = entity.getEyeY() - mob.getEyeY();
		mob.setYHeadRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
		mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
	}
}
