// Stand-in for Fabric API's PayloadTypeRegistry (stand-in host, see README).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.Network;

/** Payload types (with their codecs) that may travel in one direction during play. */
public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>(Network.Direction.CLIENTBOUND);
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>(Network.Direction.SERVERBOUND);
	private final Network.Direction direction;

	private PayloadTypeRegistry(Network.Direction direction) {
		this.direction = direction;
	}

	/** Server to client. */
	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
		return CLIENTBOUND_PLAY;
	}

	/** Client to server. */
	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
		return SERVERBOUND_PLAY;
	}

	public <T extends CustomPacketPayload> CustomPacketPayload.Type<T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		@SuppressWarnings("unchecked")
		StreamCodec<? super RegistryFriendlyByteBuf, T> wire = (StreamCodec<? super RegistryFriendlyByteBuf, T>) (StreamCodec<?, ?>) codec;
		Network.registerType(this.direction, type.id(), wire);
		return type;
	}
}
