// Stand-in for Minecraft's ServerBossEvent (stand-in host, see README): a boss bar shown to a set of players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
	private final List<ServerPlayer> players = new ArrayList<>();

	public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
		super(id, name, color, overlay);
	}

	public void addPlayer(ServerPlayer player) {
		if (!players.contains(player)) {
			players.add(player);
			player.bossEvents.add(this);
		}
	}

	public void removePlayer(ServerPlayer player) {
		players.remove(player);
		player.bossEvents.remove(this);
	}

	public void removeAllPlayers() {
		for (ServerPlayer player : List.copyOf(players)) removePlayer(player);
	}
}
