/*
 * Network payload with three Simon Says flags: whether the game started, whether a start was
 * requested, and whether to show the setup screen. The codec writes the three booleans in field
 * order and reads them back in that same order, so the two lists must stay aligned.
 */
package com.norvenor.skyblock.simon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SimonSaysSetupPayload(
	boolean started,
	boolean startRequested,
	boolean showSetupScreen
) implements CustomPacketPayload {
	public static final Type<SimonSaysSetupPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath("worldly", "simon_says_setup"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SimonSaysSetupPayload> CODEC =
		StreamCodec.of((buffer, payload) -> write(buffer, payload), buffer -> read(buffer));

	/**
	 * This form shows the setup screen exactly when the game has not started. For example, (false,
	 * true) yields showSetupScreen true, and (true, false) yields false.
	 */
	public SimonSaysSetupPayload(boolean started, boolean startRequested) {
		this(started, startRequested, !started);
	}

	private static SimonSaysSetupPayload read(RegistryFriendlyByteBuf buffer) {
		return new SimonSaysSetupPayload(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
	}

	private static void write(RegistryFriendlyByteBuf buffer, SimonSaysSetupPayload payload) {
		buffer.writeBoolean(payload.started());
		buffer.writeBoolean(payload.startRequested());
		buffer.writeBoolean(payload.showSetupScreen());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
