// Stand-in for Fabric API's ServerPlayerEvents (stand-in host, see README).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
	/** Fired when a new player object takes over from an old one (alive is false on respawn after death); every listener runs. */
	public static final Event<CopyFrom> COPY_FROM = new Event<>(listeners -> (oldPlayer, newPlayer, alive) -> {
		for (CopyFrom listener : listeners) {
			listener.copyFromPlayer(oldPlayer, newPlayer, alive);
		}
	});

	private ServerPlayerEvents() {
	}

	@FunctionalInterface
	public interface CopyFrom {
		void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
	}
}
