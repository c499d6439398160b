// Stand-in for Minecraft's FireworkRocketEntity (stand-in host, see README): a rocket that rises and bursts.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
	private ItemStack stack = ItemStack.EMPTY;
	private int lifetime = 20;

	public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityType.FIREWORK_ROCKET, level);
		setPos(x, y, z);
		this.stack = stack.copy();
		Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
		lifetime = 10 * (1 + (fireworks == null ? 0 : fireworks.flightDuration())) + level.getRandom().nextInt(6);
		setDeltaMovement(0.0, 0.05, 0.0);
	}

	@Override
	public void tick() {
		tickCount++;
		setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
		setPos(position().add(getDeltaMovement()));
		// Vanishes without a burst or damage, while Minecraft's rocket explodes at the end of its
		// life.
		if (tickCount > lifetime) discard();
	}
}
