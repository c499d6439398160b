/*
 * Empty signal payload under the worldly challenge_quest_book_request id. It carries no data, so
 * its codec writes nothing and every decode returns the shared INSTANCE.
 */
package com.norvenor.skyblock.quest;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChallengeQuestRequestPayload() implements CustomPacketPayload {
	public static final ChallengeQuestRequestPayload INSTANCE = new ChallengeQuestRequestPayload();
	public static final Type<ChallengeQuestRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "challenge_quest_book_request"));
	/**
	 * The no-op writer and the constant reader mean the packet body is zero bytes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ChallengeQuestRequestPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> {
			},
			buffer -> INSTANCE
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
