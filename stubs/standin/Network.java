// Stand-in host part: the payload "wire" between the client and the integrated server (codecs, receivers, received payloads).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the payload types registered per direction with their codecs, and every payload that went
 * over the wire: per player the clientbound ones it received, and the serverbound ones the server
 * received from the client. A payload crosses by being encoded with its codec and decoded back.
 */
public final class Network {
	/** Which way a payload travels. */
	public enum Direction { CLIENTBOUND, SERVERBOUND }

	private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> CLIENTBOUND = new LinkedHashMap<>();
	private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> SERVERBOUND = new LinkedHashMap<>();
	private static final Map<UUID, List<CustomPacketPayload>> RECEIVED_BY_PLAYER = new LinkedHashMap<>();
	private static final List<CustomPacketPayload> RECEIVED_BY_SERVER = new ArrayList<>();

	private Network() {
	}

	private static Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs(Direction direction) {
		return direction == Direction.CLIENTBOUND ? CLIENTBOUND : SERVERBOUND;
	}

	public static synchronized void registerType(Direction direction, Identifier id, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec) {
		codecs(direction).put(id, codec);
	}

	public static synchronized boolean isRegistered(Direction direction, Identifier id) {
		return codecs(direction).containsKey(id);
	}

	/** Encodes the payload with the codec registered for its type and direction and decodes it back, as the other side would read it. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> T transmit(Direction direction, T payload, RegistryAccess registryAccess) {
		Identifier id = payload.type().id();
		StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> found;
		synchronized (Network.class) {
			found = codecs(direction).get(id);
		}
		if (found == null) {
			throw new IllegalArgumentException("Payload type " + id + " is not registered " + direction.name().toLowerCase());
		}
		StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) found;
		RegistryFriendlyByteBuf sent = new RegistryFriendlyByteBuf(registryAccess);
		codec.encode(sent, payload);
		RegistryFriendlyByteBuf arrived = new RegistryFriendlyByteBuf(sent.toByteArray(), registryAccess);
		T decoded = (T) codec.decode(arrived);
		if (arrived.readableBytes() > 0) {
			throw new IllegalStateException("Payload " + id + " left " + arrived.readableBytes() + " bytes unread");
		}
		return decoded;
	}

	public static synchronized void recordReceivedByPlayer(ServerPlayer player, CustomPacketPayload payload) {
		RECEIVED_BY_PLAYER.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>()).add(payload);
	}

	public static synchronized void recordReceivedByServer(CustomPacketPayload payload) {
		RECEIVED_BY_SERVER.add(payload);
	}

	/** Every clientbound payload this player received, oldest first (a copy). */
	public static synchronized List<CustomPacketPayload> receivedBy(ServerPlayer player) {
		return List.copyOf(RECEIVED_BY_PLAYER.getOrDefault(player.getUUID(), List.of()));
	}

	/** Every serverbound payload the server received from the client, oldest first (a copy). */
	public static synchronized List<CustomPacketPayload> receivedByServer() {
		return List.copyOf(RECEIVED_BY_SERVER);
	}

	/** A PacketSender that sends from the client to the server (what the client's join event hands out). */
	public static PacketSender clientSender() {
		return net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking::send;
	}

	/** Forgets received payloads (the registered types and receivers stay). */
	public static synchronized void clearReceived() {
		RECEIVED_BY_PLAYER.clear();
		RECEIVED_BY_SERVER.clear();
	}
}
