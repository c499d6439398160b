// Stand-in for Minecraft's PlayerList (stand-in host, see README): joining, leaving, respawning and broadcasting.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelData;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final java.util.Map<String, Integer> operators = new java.util.HashMap<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() { return players; }
	public int getViewDistance() { return 10; }

	public ServerPlayer getPlayer(UUID uuid) {
		for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
		return null;
	}

	public ServerPlayer getPlayerByName(String name) {
		for (ServerPlayer player : players) if (player.getPlainName().equalsIgnoreCase(name)) return player;
		return null;
	}

	public void broadcastSystemMessage(Component message, boolean overlay) {
		for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
	}

	/** Stand-in host: the operator level (0 to 4) the player of that name has from now on, also on joining (an integrated server's owner: 4). */
	public void op(String name, int level) {
		operators.put(name.toLowerCase(java.util.Locale.ROOT), level);
		ServerPlayer online = getPlayerByName(name);
		if (online != null) online.setPermissionLevel(level);
	}

	/**
	 * A player called name joins: as saved when it last left this world (playerdata/<uuid>.json), else new at the world
	 * spawn in the default game mode; then JOIN fires.
	 */
	public ServerPlayer join(String name) {
		LevelData.RespawnData spawn = server.getWorldData().getRespawnData();
		ServerLevel level = server.getLevel(spawn.dimension());
		if (level == null) level = server.overworld();
		ServerPlayer player = new ServerPlayer(server, level, name);
		if (!PlayerData.load(server, player)) {
			player.setGameMode(server.getDefaultGameType());
			BlockPos pos = spawn.pos();
			player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, spawn.yaw(), spawn.pitch());
		}
		player.setPermissionLevel(operators.getOrDefault(name.toLowerCase(java.util.Locale.ROOT), player.getPermissionLevel()));
		placeNewPlayer(player);
		return player;
	}

	/** Adds the player to its level and the list, gives it a connection, and fires JOIN. */
	public void placeNewPlayer(ServerPlayer player) {
		ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
		players.add(player);
		player.level().addFreshEntity(player);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(connection.player, payload), server);
	}

	/** The player leaves the server; what it carries and where it is are saved for its next join. */
	public void remove(ServerPlayer player) {
		PlayerData.save(server, player);
		for (ServerBossEvent bar : List.copyOf(player.bossEvents)) bar.removePlayer(player);
		if (player.fishing != null) player.fishing.discard();
		player.level().removeEntityFromWorld(player);
		players.remove(player);
		if (player.connection != null) player.connection.disconnect();
	}

	/**
	 * A new player object replaces the old one (after death, alive false; or alive on leaving the End): COPY_FROM fires,
	 * and it appears at its respawn position (its own if set, else the world spawn).
	 */
	public ServerPlayer respawn(ServerPlayer old, boolean alive, Entity.RemovalReason reason) {
		old.level().removeEntityFromWorld(old);
		players.remove(old);
		for (ServerBossEvent bar : List.copyOf(old.bossEvents)) {
			bar.removePlayer(old);
		}
		ServerPlayer.RespawnConfig config = old.getRespawnConfig();
		LevelData.RespawnData spawn = config != null ? config.respawnData() : server.getWorldData().getRespawnData();
		ServerLevel level = server.getLevel(spawn.dimension());
		if (level == null) level = server.overworld();
		ServerPlayer player = new ServerPlayer(server, level, old.getPlainName());
		player.setUUID(old.getUUID());
		player.connection = old.connection;
		if (player.connection != null) player.connection.player = player;
		player.restoreFrom(old, alive);
		BlockPos pos = spawn.pos();
		player.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, spawn.yaw(), spawn.pitch());
		ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, alive);
		players.add(player);
		level.addFreshEntity(player);
		return player;
	}
}
