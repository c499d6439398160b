// Stand-in for Fabric API's ServerEntityLevelChangeEvents (stand-in host, see README).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityLevelChangeEvents {
	/** Fired after a player moved from one level (dimension) to another; every listener runs. */
	public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = new Event<>(listeners -> (player, origin, destination) -> {
		for (AfterPlayerChange listener : listeners) {
			listener.afterChangeLevel(player, origin, destination);
		}
	});

	private ServerEntityLevelChangeEvents() {
	}

	@FunctionalInterface
	public interface AfterPlayerChange {
		void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
	}
}
