// Stand-in for Minecraft's Player (stand-in host, see README): inventory, food, abilities, experience, dropping items.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
	private final Inventory inventory = new Inventory(this);
	protected FoodData foodData = new FoodData();
	private final Abilities abilities = new Abilities();
	private final String name;
	public FishingHook fishing;
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	public int experienceLevel;
	public int totalExperience;
	public float experienceProgress;

	protected Player(Level level, String name) {
		super(EntityType.PLAYER, level);
		this.name = name;
		this.inventoryMenu = new InventoryMenu(inventory, this);
		this.containerMenu = inventoryMenu;
	}

	@Override protected boolean isControlledByClient() { return true; }

	public Inventory getInventory() { return inventory; }
	public boolean addItem(ItemStack stack) { return inventory.add(stack); }
	public FoodData getFoodData() { return foodData; }
	public Abilities getAbilities() { return abilities; }
	public String getPlainName() { return name; }
	@Override public Component getName() { return Component.literal(name); }
	@Override public Component getDisplayName() { return getName(); }

	public abstract boolean isCreative();
	@Override public abstract boolean isSpectator();

	@Override public ItemStack getMainHandItem() { return inventory.getSelectedItem(); }
	@Override public ItemStack getOffhandItem() { return inventory.getOffhand(); }
	@Override
	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
	}

	/** Adds exhaustion from an action (jumping, hurting, mining...). */
	public void causeFoodExhaustion(float exhaustion) {
		if (!abilities.invulnerable && level instanceof ServerLevel) foodData.addExhaustion(exhaustion);
	}

	public void giveExperiencePoints(int points) {
		// Negative points neither lower the level nor clamp the total at zero here, unlike
		// Minecraft.
		totalExperience += points;
		experienceProgress += points / (float) getXpNeededForNextLevel();
		while (experienceProgress >= 1.0F) {
			experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
			experienceLevel++;
			experienceProgress /= getXpNeededForNextLevel();
		}
	}

	public int getXpNeededForNextLevel() {
		return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
	}

	/** Throws the stack from the player's eyes as an item entity, added to the level. */
	public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
		if (stack.isEmpty()) return null;
		ItemEntity item = new ItemEntity(level, getX(), getEyeY() - 0.3, getZ(), stack);
		item.setPickUpDelay(40);
		item.setThrower(this);
		Vec3 look = getLookAngle();
		item.setDeltaMovement(throwRandomly ? new Vec3(level.getRandom().nextFloat() * 0.5 - 0.25, 0.2, level.getRandom().nextFloat() * 0.5 - 0.25) : look.scale(0.3).add(0, 0.1, 0));
		if (level instanceof ServerLevel serverLevel) serverLevel.addFreshEntity(item);
		return item;
	}

	/**
	 * Messages are dropped here; Minecraft's server player sends them to the client.
	 */
	public void sendOverlayMessage(Component message) {
	}

	/**
	 * Also dropped here, unlike Minecraft's server player.
	 */
	public void sendSystemMessage(Component message) {
	}
}
