// Stand-in for Minecraft's FishingHook (stand-in host, see README): a cast bobber that bites in water and is reeled in.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;

public class FishingHook extends Entity {
	private Player owner;
	private int timeUntilHooked;
	private boolean biting;

	public FishingHook(EntityType<? extends FishingHook> type, Level level) {
		super(type, level);
		setNoGravity(true);
	}

	/** A hook cast by the player, landing a few blocks in front of them; a fish bites after 100 to 600 ticks in water, less lureSpeed. */
	public FishingHook(Player owner, Level level, int lureSpeed) {
		this(EntityType.FISHING_BOBBER, level);
		this.owner = owner;
		this.timeUntilHooked = 100 + level.getRandom().nextInt(501) - lureSpeed;
		setPos(owner.getEyePosition().add(owner.getLookAngle().scale(3.0)));
		owner.fishing = this;
	}

	public Player getPlayerOwner() { return owner; }
	public boolean isBiting() { return biting; }

	private boolean inWater() {
		BlockPos pos = blockPosition();
		return level.getFluidState(pos).is(Fluids.WATER) || level.getFluidState(pos).is(Fluids.FLOWING_WATER)
				|| level.getFluidState(pos.below()).is(Fluids.WATER);
	}

	@Override
	public void tick() {
		tickCount++;
		if (owner == null || owner.isRemoved() || !owner.isAlive() || owner.level() != level) {
			discard();
			return;
		}
		if (!biting && inWater() && --timeUntilHooked <= 0) biting = true;
	}

	/** Reels the hook in with the rod; the number of uses this costs the rod (0 when nothing was caught). */
	public int retrieve(ItemStack rod) {
		int damage = 0;
		if (owner != null && biting) {
			int roll = level.getRandom().nextInt(100);
			ItemStack loot = new ItemStack(Items.vanilla(roll < 60 ? "cod" : roll < 85 ? "salmon" : roll < 98 ? "pufferfish" : "tropical_fish"));
			ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), loot);
			item.setPos(owner.getX(), owner.getY(), owner.getZ());
			if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) serverLevel.addFreshEntity(item);
			item.playerTouch(owner);
			owner.giveExperiencePoints(1 + level.getRandom().nextInt(6));
			damage = 1;
		}
		discard();
		return damage;
	}

	@Override
	public void remove(RemovalReason reason) {
		if (owner != null && owner.fishing == this) owner.fishing = null;
		super.remove(reason);
	}
}
