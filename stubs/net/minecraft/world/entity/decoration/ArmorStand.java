// Stand-in for Minecraft's ArmorStand (stand-in host, see README).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
	private boolean noBasePlate;

	public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
		super(type, level);
	}

	/**
	 * Only stores the flag; Minecraft's ArmorStand sets it in synced entity data.
	 */
	public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
}
