/*
 * Carries a single chapter key as a network payload under the worldly challenge_chapter_claim id,
 * with CODEC delegating to the private write and read helpers.
 */
package com.norvenor.skyblock.quest;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChallengeChapterClaimPayload(String chapterKey) implements CustomPacketPayload {
	public static final Type<ChallengeChapterClaimPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("worldly", "challenge_chapter_claim"));
	public static final StreamCodec<RegistryFriendlyByteBuf, ChallengeChapterClaimPayload> CODEC = StreamCodec.of(
			(buffer, payload) -> write(buffer, payload),
			buffer -> read(buffer)
	);

	private static ChallengeChapterClaimPayload read(RegistryFriendlyByteBuf buffer) {
		// Reads the key with the same 96-character limit that write uses; the two limits must stay
		// equal for the payload to round-trip.
		return new ChallengeChapterClaimPayload(buffer.readUtf(96));
	}

	private static void write(RegistryFriendlyByteBuf buffer, ChallengeChapterClaimPayload payload) {
		buffer.writeUtf(payload.chapterKey(), 96);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
