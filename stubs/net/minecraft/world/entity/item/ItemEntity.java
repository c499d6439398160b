// Stand-in for Minecraft's ItemEntity (stand-in host, see README): a dropped stack that players pick up.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.EMPTY;
	private int pickupDelay;
	private int age;
	private UUID thrower;
	private UUID target;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(EntityType.ITEM, level);
		setPos(x, y, z);
		item = stack;
	}

	public ItemStack getItem() { return item; }
	public void setItem(ItemStack stack) { item = stack; }
	public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
	public void setDefaultPickUpDelay() { pickupDelay = 10; }
	public void setThrower(Entity thrower) { this.thrower = thrower == null ? null : thrower.getUUID(); }
	public void setTarget(UUID target) { this.target = target; }

	/** The entity that threw this item, if it is in this level. */
	public Entity getOwner() {
		return thrower != null && level instanceof ServerLevel serverLevel ? serverLevel.getEntity(thrower) : null;
	}

	@Override
	public void tick() {
		super.tick();
		age++;
		if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
		// Item entities never merge with nearby matching stacks here, unlike Minecraft.
		if (item.isEmpty() || age >= 6000) {
			discard();
			return;
		}
		if (pickupDelay == 0 && level instanceof ServerLevel serverLevel) {
			for (Player player : serverLevel.players()) {
				if (!isRemoved() && player.isAlive() && !player.isSpectator() && player.getBoundingBox().inflate(1.0, 0.5, 1.0).intersects(getBoundingBox())) playerTouch(player);
			}
		}
	}

	/** Moves as much of the stack as fits into the player's inventory. */
	public void playerTouch(Player player) {
		if (pickupDelay != 0 || (target != null && !target.equals(player.getUUID()))) return;
		player.getInventory().add(item);
		if (item.isEmpty()) discard();
	}
}
