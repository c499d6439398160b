/*
 * Empty network payload that signals a speedrun replay under worldly:speedrun_replay. The codec
 * writes no bytes and always decodes to the shared INSTANCE, so the packet type alone carries the
 * meaning.
 */
package com.norvenor.skyblock.speedrun;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SpeedrunReplayPayload() implements CustomPacketPayload {
	public static final SpeedrunReplayPayload INSTANCE = new SpeedrunReplayPayload();
	public static final Type<SpeedrunReplayPayload> TYPE =
		new Type<>(Identifier.fromNamespaceAndPath("worldly", "speedrun_replay"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SpeedrunReplayPayload> CODEC =
		StreamCodec.of((buffer, payload) -> {
		}, buffer -> INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
