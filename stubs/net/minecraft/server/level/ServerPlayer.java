// Stand-in for Minecraft's ServerPlayer (stand-in host, see README): a player on the server; keeps every message, title, sound and packet it receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.EntityHitResult;

public class ServerPlayer extends Player {
	private final MinecraftServer server;
	public ServerGamePacketListenerImpl connection;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
	private RespawnConfig respawnConfig;
	private int permissionLevel;
	/** Chat messages received (system messages, not the action bar). */
	public final List<Component> systemMessages = new ArrayList<>();
	/** Action-bar messages received. */
	public final List<Component> overlayMessages = new ArrayList<>();
	public final List<Component> titles = new ArrayList<>();
	public final List<Component> subtitles = new ArrayList<>();
	public final List<HeardSound> sounds = new ArrayList<>();
	/** Every game packet sent to this player. */
	public final List<Packet<?>> packets = new ArrayList<>();
	/** Boss bars this player currently sees. */
	public final List<ServerBossEvent> bossEvents = new ArrayList<>();

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		super(level, name);
		this.server = server;
		this.uuid = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	@Override public ServerLevel level() { return (ServerLevel) level; }

	// Game mode and permissions.
	public GameType gameMode() { return gameMode.getGameModeForPlayer(); }
	public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }
	@Override public boolean isCreative() { return gameMode() == GameType.CREATIVE; }
	@Override public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }
	public PermissionSet permissions() { return new PermissionSet(permissionLevel); }
	public int getPermissionLevel() { return permissionLevel; }
	/** Stand-in host: the operator level (0 to 4) the server gives this player. */
	public void setPermissionLevel(int level) { permissionLevel = level; }

	// Messages.
	@Override public void sendSystemMessage(Component message) { systemMessages.add(message); }
	public void sendSystemMessage(Component message, boolean overlay) { if (overlay) overlayMessages.add(message); else systemMessages.add(message); }
	@Override public void sendOverlayMessage(Component message) { overlayMessages.add(message); }

	/** A sound heard at a position (from ServerLevel.playSound or a sound packet). */
	public record HeardSound(Identifier sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
	}

	// Respawn.
	public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
	}

	public RespawnConfig getRespawnConfig() { return respawnConfig; }

	public void setRespawnPosition(RespawnConfig config, boolean sendMessage) {
		respawnConfig = config;
		if (config != null && sendMessage) sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
	}

	/** Copies what survives into this new player object from the old one (all of it when alive, as on leaving the End). */
	public void restoreFrom(ServerPlayer old, boolean alive) {
		respawnConfig = old.respawnConfig;
		permissionLevel = old.permissionLevel;
		gameMode.changeGameModeForPlayer(old.gameMode());
		systemMessages.addAll(old.systemMessages);
		overlayMessages.addAll(old.overlayMessages);
		titles.addAll(old.titles);
		subtitles.addAll(old.subtitles);
		sounds.addAll(old.sounds);
		packets.addAll(old.packets);
		if (alive || level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY)) {
			getInventory().replaceWith(old.getInventory());
			experienceLevel = old.experienceLevel;
			totalExperience = old.totalExperience;
			experienceProgress = old.experienceProgress;
		}
		if (alive) {
			setHealth(old.getHealth());
			foodData = old.foodData;
		}
		entityTags().addAll(old.entityTags());
	}

	// Movement between levels.
	@Override
	public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean resetCamera) {
		ServerLevel origin = level();
		super.teleportTo(target, x, y, z, relatives, yRot, xRot, resetCamera);
		if (origin != target) ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(this, origin, target);
		return true;
	}

	// Actions.
	/** Drops the selected stack (all of it, or one item). */
	public boolean drop(boolean fullStack) {
		ItemStack selected = getInventory().getSelectedItem();
		if (selected.isEmpty()) return false;
		ItemStack thrown = getInventory().removeItem(getInventory().getSelectedSlot(), fullStack ? selected.getCount() : 1);
		return drop(thrown, false) != null;
	}

	/** Attacks an entity: the Fabric attack callback first, then the hit itself. */
	public void attack(Entity target) {
		InteractionResult result = net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.invoker()
				.interact(this, level(), InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
		if (result != InteractionResult.PASS || isSpectator()) return;
		target.hurtServer(level(), level().damageSources().playerAttack(this), attackDamage(getMainHandItem()));
		causeFoodExhaustion(0.1F);
	}

	/** Damage of a hit with the stack in hand: 1 by hand, more with swords and axes by their material. */
	private static float attackDamage(ItemStack stack) {
		Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
		String path = id == null ? "" : id.getPath();
		int material = path.startsWith("wooden_") || path.startsWith("golden_") ? 0 : path.startsWith("stone_") ? 1 : path.startsWith("iron_") ? 2
				: path.startsWith("diamond_") ? 3 : path.startsWith("netherite_") ? 4 : -1;
		if (material >= 0 && path.endsWith("_sword")) return 4.0F + material;
		if (material >= 0 && path.endsWith("_axe")) return 7.0F + Math.min(material, 2);
		return 1.0F;
	}

	@Override
	public void die(DamageSource source) {
		boolean wasDead = dead;
		if (!wasDead) server.getPlayerList().broadcastSystemMessage(Component.translatable("death.attack." + source.getMsgId(), getDisplayName()), false);
		super.die(source);
		if (!wasDead && !level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.KEEP_INVENTORY)) getInventory().dropAll();
	}

	@Override
	public void tick() {
		super.tick();
		if (dead) return;
		// Natural regeneration and starvation.
		if (getFoodData().getFoodLevel() >= 18 && getHealth() < getMaxHealth() && tickCount % 80 == 0
				&& level().getGameRules().get(net.minecraft.world.level.gamerules.GameRules.NATURAL_HEALTH_REGENERATION)) {
			heal(1.0F);
			causeFoodExhaustion(6.0F);
		} else if (getFoodData().getFoodLevel() <= 0 && tickCount % 80 == 0 && getHealth() > 10.0F) {
			hurtServer(level(), level().damageSources().starve(), 1.0F);
		}
	}

	public BlockPos getRespawnPosition() { return respawnConfig == null ? null : respawnConfig.respawnData().pos(); }
}
