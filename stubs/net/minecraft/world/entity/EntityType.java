// Stand-in for Minecraft's EntityType (stand-in host, see README): the vanilla entity types the mod names, under vanilla ids.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
	public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20.0F);
	public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0.0F);
	public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new, 0.98F, 0.98F, 0.0F);
	public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new, 0.98F, 0.98F, 0.0F);
	public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F, 0.0F);
	public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 20.0F);
	public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = register("item_display", Display.ItemDisplay::new, 0.0F, 0.0F, 0.0F);
	public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", Display.BlockDisplay::new, 0.0F, 0.0F, 0.0F);
	public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display", Display.TextDisplay::new, 0.0F, 0.0F, 0.0F);
	public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, 0.25F, 0.25F, 0.0F);
	public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, 0.25F, 0.25F, 0.0F);
	public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 0.6F, 1.95F, 20.0F);
	public static final EntityType<Monster> HUSK = register("husk", Monster::new, 0.6F, 1.95F, 20.0F);
	public static final EntityType<Monster> DROWNED = register("drowned", Monster::new, 0.6F, 1.95F, 20.0F);
	public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 0.6F, 1.99F, 20.0F);
	public static final EntityType<Monster> STRAY = register("stray", Monster::new, 0.6F, 1.99F, 20.0F);
	public static final EntityType<Monster> BOGGED = register("bogged", Monster::new, 0.6F, 1.99F, 16.0F);
	public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", Monster::new, 0.7F, 2.4F, 20.0F);
	public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, 0.6F, 1.7F, 20.0F);
	public static final EntityType<Monster> SPIDER = register("spider", Monster::new, 1.4F, 0.9F, 16.0F);
	public static final EntityType<Monster> CAVE_SPIDER = register("cave_spider", Monster::new, 0.7F, 0.5F, 12.0F);
	public static final EntityType<Monster> ENDERMAN = register("enderman", Monster::new, 0.6F, 2.9F, 40.0F);
	public static final EntityType<Monster> WITCH = register("witch", Monster::new, 0.6F, 1.95F, 26.0F);
	public static final EntityType<Monster> BLAZE = register("blaze", Monster::new, 0.6F, 1.8F, 20.0F);
	public static final EntityType<Monster> VINDICATOR = register("vindicator", Monster::new, 0.6F, 1.95F, 24.0F);
	public static final EntityType<Monster> EVOKER = register("evoker", Monster::new, 0.6F, 1.95F, 24.0F);
	public static final EntityType<Monster> PILLAGER = register("pillager", Monster::new, 0.6F, 1.95F, 24.0F);
	public static final EntityType<Monster> RAVAGER = register("ravager", Monster::new, 1.95F, 2.2F, 100.0F);
	public static final EntityType<Monster> GIANT = register("giant", Monster::new, 3.6F, 12.0F, 100.0F);
	/**
	 * Slimes and magma cubes have one fixed size here, 1.04 by 1.04 with 4 health. Minecraft sizes
	 * each one from its own size value, 0.52 per unit, which also sets its health.
	 */
	public static final EntityType<Mob> SLIME = register("slime", Mob::new, 1.04F, 1.04F, 4.0F);
	public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", Mob::new, 1.04F, 1.04F, 4.0F);
	public static final EntityType<Mob> PHANTOM = register("phantom", Mob::new, 0.9F, 0.5F, 20.0F);
	public static final EntityType<Mob> SHULKER = register("shulker", Mob::new, 1.0F, 1.0F, 30.0F);
	public static final EntityType<Mob> WOLF = register("wolf", Mob::new, 0.6F, 0.85F, 8.0F);
	public static final EntityType<Mob> PIG = register("pig", Mob::new, 0.9F, 0.9F, 10.0F);
	public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9F, 1.4F, 10.0F);
	public static final EntityType<Mob> SHEEP = register("sheep", Mob::new, 0.9F, 1.3F, 8.0F);
	public static final EntityType<Mob> CHICKEN = register("chicken", Mob::new, 0.4F, 0.7F, 4.0F);
	public static final EntityType<Mob> OCELOT = register("ocelot", Mob::new, 0.6F, 0.7F, 10.0F);
	/**
	 * Horse health is fixed at 22 here. Minecraft rolls the health of each horse when it spawns,
	 * from 15 to 30.
	 */
	public static final EntityType<Mob> HORSE = register("horse", Mob::new, 1.4F, 1.6F, 22.0F);
	public static final EntityType<Mob> RABBIT = register("rabbit", Mob::new, 0.4F, 0.5F, 3.0F);
	public static final EntityType<Mob> PARROT = register("parrot", Mob::new, 0.5F, 0.9F, 6.0F);
	public static final EntityType<Mob> BEE = register("bee", Mob::new, 0.7F, 0.6F, 10.0F);
	public static final EntityType<Mob> VILLAGER = register("villager", Mob::new, 0.6F, 1.95F, 20.0F);
	public static final EntityType<Mob> COD = register("cod", Mob::new, 0.5F, 0.3F, 3.0F);
	public static final EntityType<Mob> SALMON = register("salmon", Mob::new, 0.7F, 0.4F, 3.0F);
	public static final EntityType<Mob> PUFFERFISH = register("pufferfish", Mob::new, 0.7F, 0.7F, 3.0F);
	public static final EntityType<Mob> TROPICAL_FISH = register("tropical_fish", Mob::new, 0.5F, 0.4F, 3.0F);

	private final EntityFactory<T> factory;
	private final float width;
	private final float height;
	private final float maxHealth;
	private String descriptionId = "entity.unregistered";

	public EntityType(EntityFactory<T> factory, float width, float height, float maxHealth) {
		this.factory = factory;
		this.width = width;
		this.height = height;
		this.maxHealth = maxHealth;
	}

	private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float width, float height, float maxHealth) {
		EntityType<T> type = new EntityType<>(factory, width, height, maxHealth);
		type.descriptionId = "entity.minecraft." + id;
		return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id)), type);
	}

	public float getWidth() { return width; }
	public float getHeight() { return height; }
	public float getMaxHealth() { return maxHealth; }
	public Component getDescription() { return Component.translatable(descriptionId); }

	/** A new entity of this type in the level, not yet added to it; null for types made otherwise (players). */
	public T create(Level level, EntitySpawnReason reason) {
		return factory == null ? null : factory.create(this, level);
	}

	/** Creates the entity on top of pos and adds it to the level. */
	public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
		T entity = create(level, reason);
		if (entity == null) return null;
		// Spawns without Minecraft's spawn finalizing, so mobs get no rolled equipment or
		// variants. The reason argument is also ignored.
		entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
		return level.addFreshEntity(entity) ? entity : null;
	}

	@Override
	public String toString() {
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
		return id == null ? descriptionId : id.toString();
	}

	@FunctionalInterface
	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}
}
