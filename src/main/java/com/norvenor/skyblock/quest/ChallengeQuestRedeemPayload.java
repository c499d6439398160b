/*
 * Carries one quest key as a network payload under the worldly challenge_quest_redeem id, with
 * CODEC delegating to the private read and write helpers.
 */
package com.norvenor.skyblock.quest;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChallengeQuestRedeemPayload(String questKey) implements CustomPacketPayload {
	public static final Type<ChallengeQuestRedeemPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "challenge_quest_redeem"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ChallengeQuestRedeemPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> write(buffer, payload),
			buffer -> read(buffer)
	);

	private static ChallengeQuestRedeemPayload read(RegistryFriendlyByteBuf buffer) {
		return new ChallengeQuestRedeemPayload(buffer.readUtf(96));
	}

	private static void write(RegistryFriendlyByteBuf buffer, ChallengeQuestRedeemPayload payload) {
		// Uses the same 96-character bound as read, so both helpers must be changed together for
		// the payload to stay decodable.
		buffer.writeUtf(payload.questKey(), 96);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
