// Stand-in for Minecraft's ArmorStand (stand-in host, see README).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
	private boolean noBasePlate;
	private boolean marker;
	private boolean small;

	public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
		super(type, level);
	}

	public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
	public boolean showBasePlate() { return !noBasePlate; }
	public void setMarker(boolean marker) { this.marker = marker; }
	public boolean isMarker() { return marker; }
	public void setSmall(boolean small) { this.small = small; }
	public boolean isSmall() { return small; }
}
