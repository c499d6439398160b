// Stand-in for Fabric API's ClientPlayNetworking (stand-in host, see README).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import standin.ClientConnection;
import standin.Network;

/** Client side of play networking: receivers for clientbound payloads, sending serverbound ones. */
public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {
	}

	/** Registers the client's receiver for a clientbound type; false if one was already registered. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		if (!Network.isRegistered(Network.Direction.CLIENTBOUND, type.id())) {
			throw new IllegalArgumentException("Payload type " + type.id() + " is not registered clientbound");
		}
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** True only while connected and the server registered a receiver for the type. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return ClientConnection.isConnected() && ServerPlayNetworking.hasReceiver(type.id());
	}

	/** Encodes the payload, decodes it as the server reads it, records it, and runs the server's receiver with the client's player. */
	public static void send(CustomPacketPayload payload) {
		ServerPlayer player = ClientConnection.player();
		if (player == null) {
			throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
		}
		CustomPacketPayload received = Network.transmit(Network.Direction.SERVERBOUND, payload, player.level().registryAccess());
		Network.recordReceivedByServer(received);
		ServerPlayNetworking.deliver(received, player, ClientConnection.server());
	}

	/** Stand-in host: whether the client registered a receiver for this type. */
	public static boolean hasReceiver(Identifier id) {
		return RECEIVERS.containsKey(id);
	}

	/** Stand-in host: hands a payload that arrived from the server to the client's receiver, if any. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void deliver(T payload) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			handler.receive(payload, new Context(Minecraft.getInstance()));
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/** What a client receiver is told: the client it runs in. */
	public record Context(Minecraft client) {
	}
}
