// Stand-in for Minecraft's Mob (stand-in host, see README): a living entity with a target.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
	private LivingEntity target;
	/**
	 * Always a plain PathNavigation here, while Minecraft's Mob gets its navigation from an
	 * overridable createNavigation(level).
	 */
	private final PathNavigation navigation = new PathNavigation();
	private final LookControl lookControl = new LookControl(this);

	public Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	public PathNavigation getNavigation() { return navigation; }
	public LookControl getLookControl() { return lookControl; }
	public LivingEntity getTarget() { return target; }
	public void setTarget(LivingEntity target) { this.target = target; }
}
