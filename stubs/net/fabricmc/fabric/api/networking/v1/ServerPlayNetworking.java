// Stand-in for Fabric API's ServerPlayNetworking (stand-in host, see README).
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.ClientConnection;
import standin.Network;

/** Server side of play networking: receivers for serverbound payloads, sending clientbound ones. */
public final class ServerPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {
	}

	/** Registers the server's receiver for a serverbound type; false if one was already registered. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		if (!Network.isRegistered(Network.Direction.SERVERBOUND, type.id())) {
			throw new IllegalArgumentException("Payload type " + type.id() + " is not registered serverbound");
		}
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** True only when this player's client registered a receiver for the type. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return ClientConnection.isClientPlayer(player) && ClientPlayNetworking.hasReceiver(type.id());
	}

	/**
	 * Encodes the payload, decodes it as the client reads it, records it in the player's received
	 * payloads and, if the player is the connected client's player, runs the client's receiver.
	 */
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		CustomPacketPayload received = Network.transmit(Network.Direction.CLIENTBOUND, payload, player.level().registryAccess());
		Network.recordReceivedByPlayer(player, received);
		if (ClientConnection.isClientPlayer(player)) {
			ClientPlayNetworking.deliver(received);
		}
	}

	/** Stand-in host: whether the server registered a receiver for this type. */
	public static boolean hasReceiver(Identifier id) {
		return RECEIVERS.containsKey(id);
	}

	/** Stand-in host: hands a payload that arrived from the client to the server's receiver, if any. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void deliver(T payload, ServerPlayer player, MinecraftServer server) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			handler.receive(payload, new Context(player, server));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/** What a server receiver is told: which player sent the payload, on which server. */
	public record Context(ServerPlayer player, MinecraftServer server) {
	}
}
