/*
 * Network payload carrying one Simon Says player action under the type worldly:simon_says_action.
 * The codec writes only the Action enum and reads it back.
 */
package com.norvenor.skyblock.simon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SimonSaysActionPayload(Action action) implements CustomPacketPayload {
	public static final Type<SimonSaysActionPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath("worldly", "simon_says_action"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SimonSaysActionPayload> CODEC =
		StreamCodec.of((buffer, payload) -> write(buffer, payload), buffer -> read(buffer));

	private static SimonSaysActionPayload read(RegistryFriendlyByteBuf buffer) {
		return new SimonSaysActionPayload(buffer.readEnum(Action.class));
	}

	private static void write(RegistryFriendlyByteBuf buffer, SimonSaysActionPayload payload) {
		buffer.writeEnum(payload.action());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Actions travel by ordinal through writeEnum/readEnum. Reordering or inserting constants
	 * therefore changes what a peer with the other order decodes.
	 */
	public enum Action {
		LOOK_UP,
		LOOK_DOWN,
		JUMP,
		CROUCH,
		MOVE
	}
}
