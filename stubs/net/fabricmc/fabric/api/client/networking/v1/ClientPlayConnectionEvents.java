// Stand-in for Fabric API's ClientPlayConnectionEvents (stand-in host, see README).
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
	/** Fired when the client has joined a world and can send payloads; every listener runs. */
	public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) -> {
		for (Join listener : listeners) {
			listener.onPlayReady(handler, sender, client);
		}
	});
	/** Fired when the client left the world; every listener runs. */
	public static final Event<Disconnect> DISCONNECT = new Event<>(listeners -> (handler, client) -> {
		for (Disconnect listener : listeners) {
			listener.onPlayDisconnect(handler, client);
		}
	});

	private ClientPlayConnectionEvents() {
	}

	@FunctionalInterface
	public interface Join {
		void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
	}
}
