// Stand-in host part: pairs "the" client with the one ServerPlayer it plays as on the integrated server.
package standin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The host calls connect(server, playerName) BEFORE the client's player joins (so the server's JOIN
 * listeners can already send to it), or connect(server, player) for a player already on the server,
 * and disconnect() when the client leaves. The client's player is looked up by name in the server's
 * player list, so the new player object after a respawn is found without reconnecting.
 */
public final class ClientConnection {
	private static volatile MinecraftServer server;
	private static volatile String playerName;

	private ClientConnection() {
	}

	/** The client plays as the player called playerName on this server. */
	public static synchronized void connect(MinecraftServer server, String playerName) {
		ClientConnection.server = server;
		ClientConnection.playerName = playerName;
	}

	public static synchronized void disconnect() {
		server = null;
		playerName = null;
	}

	/** True while the client's player is on the server. */
	public static boolean isConnected() {
		return player() != null;
	}

	/** The client's current player object on the server, or null when not connected / not (yet) joined. */
	public static ServerPlayer player() {
		MinecraftServer current = server;
		String name = playerName;
		return current == null || name == null ? null : current.getPlayerList().getPlayerByName(name);
	}

	public static MinecraftServer server() {
		return server;
	}

	/** True when this server player is the one the client plays as. */
	public static boolean isClientPlayer(ServerPlayer candidate) {
		String name = playerName;
		return server != null && name != null && candidate != null && candidate.getPlainName().equalsIgnoreCase(name);
	}
}
