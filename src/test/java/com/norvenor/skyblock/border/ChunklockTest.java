/*
 * Runs whole-world scenarios for the chunklock challenge on a TestWorld. Locked chunks refuse
 * breaking and using, mob kills build token progress, and items thrown at a frontier chunk's edge
 * pay its resource or token requirement until it unlocks. The first test reads progress from the
 * BorderChallengeWorldState kept in the overworld's data storage. The later tests drive the
 * challenge book through client packets, read the server's replies from the packets recorded for
 * the player, and check redeeming, the redeem cooldown and a reward that cannot fit.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class ChunklockTest {
	private static int count(TestWorld w, Item item) {
		return w.player.getInventory().countItem(item);
	}

	/**
	 * Puts the stack in hotbar slot 8 and drops the whole selected stack, so it throws only what
	 * was placed there when slot 8 is the selected slot; the two ticks let the dropped item be
	 * handled before the asserts.
	 */
	private static void throwAtEdge(TestWorld w, ItemStack stack) {
		w.player.getInventory().setItem(8, stack);
		w.player.drop(true);
		w.tick(2);
	}

	@Test
	void lockedChunksRefusePlayPointsBecomeTokensAndThrownTokensUnlockTheFrontierChunk(@TempDir Path dir) {
		// HARD difficulty also feeds requirementFor below, so the expected amounts come from this
		// setting.
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.chunklock().withChunklockDifficulty(WorldTemplate.ChunklockDifficulty.HARD))) {
			w.tick(5);
			BorderChallengeWorldState state = w.overworld().getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
			ChunkPos origin = state.originChunk();
			// Only the origin chunk is unlocked at the start.
			assertEquals(Set.of(ChunkUnlockRules.key(origin)), state.unlockedChunkKeys());

			// 40 blocks east of the origin's west edge lands two chunks east, beyond the frontier,
			// so the position is locked.
			BlockPos locked = new BlockPos(origin.getMinBlockX() + 40, 100, origin.getMinBlockZ() + 8);
			w.overworld().setBlock(locked, Blocks.STONE.defaultBlockState(), 3);
			assertFalse(w.player.gameMode.destroyBlock(locked));
			assertEquals(Blocks.STONE, w.overworld().getBlockState(locked).getBlock());
			assertEquals(InteractionResult.FAIL, w.player.gameMode.useItemOn(w.player, w.overworld(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
					new BlockHitResult(Vec3.atCenterOf(locked), Direction.UP, locked, false)));
			// The refusal also sends this exact chat line.
			assertEquals("This chunk is locked.", w.player.systemMessages.getLast().getString());

			// Each zombie spawns beside the player and takes 100 damage credited to the player, so
			// every kill counts as theirs.
			for (int kill = 0; kill < 15; kill++) {
				Mob zombie = (Mob) CompatEntityTypes.ZOMBIE.spawn(w.overworld(), w.player.blockPosition().east(), EntitySpawnReason.EVENT);
				zombie.hurtServer(w.overworld(), w.overworld().damageSources().playerAttack(w.player), 100.0F);
			}
			// After 15 kills, 5 points of progress are left and at least one token has been made,
			// so progress beyond a token carries over.
			assertEquals(5, state.tokenProgress());
			assertTrue(count(w, BorderChallengeItems.TOKEN) >= 1);

			ChunkPos east = new ChunkPos(origin.x() + 1, origin.z());
			// The requirement depends on the biome at the chunk's middle at y 64, the chunk's
			// position relative to the origin, the difficulty and the dimension.
			ChunkUnlockPaymentService.ResourceRequirement requirement = ChunkUnlockPaymentService.requirementFor(
					w.overworld().getBiome(new BlockPos(east.getMiddleBlockX(), 64, east.getMiddleBlockZ())).unwrapKey().orElseThrow().identifier(), east, origin,
					state.chunklockDifficulty(), w.overworld().dimension());
			// The number of tokens needed is the ceiling of amount over units per token; for
			// example, amount 5 with 2 units per token gives (5 + 1) / 2 = 3.
			int needed = (requirement.amount() + requirement.unitsPerToken() - 1) / requirement.unitsPerToken();
			// A requirement of at least 2 allows a partial payment of amount - 1 that does not
			// unlock the chunk.
			assertTrue(requirement.amount() >= 2);
			// Stands on the origin's easternmost block column facing east (yaw -90), next to the
			// east chunk's edge.
			w.player.teleportTo(w.overworld(), origin.getMaxBlockX() + 0.5, 100, origin.getMinBlockZ() + 8.5, Set.of(), -90.0F, 0.0F, true);
			w.player.getInventory().setSelectedSlot(8);
			// Picks an item that differs from the required one.
			Item wrong = requirement.item() == CompatItems.DIRT ? CompatItems.STONE : CompatItems.DIRT;
			int wrongBefore = count(w, wrong);
			throwAtEdge(w, new ItemStack(wrong, 3));
			// The wrong item is given back and credits nothing.
			assertEquals(wrongBefore + 3, count(w, wrong));
			assertEquals(0, state.chunkProgress(east));
			int resourceBefore = count(w, requirement.item());
			// One short of the requirement, this counts as progress but the chunk stays locked.
			throwAtEdge(w, new ItemStack(requirement.item(), requirement.amount() - 1));
			assertEquals(requirement.amount() - 1, state.chunkResourceProgress(east));
			assertFalse(state.unlockedChunkKeys().contains(ChunkUnlockRules.key(east)));
			// Two tokens more than needed, so the test can show that only the needed ones are
			// kept.
			w.player.getInventory().setItem(7, new ItemStack(BorderChallengeItems.TOKEN, needed + 2));
			int before = count(w, BorderChallengeItems.TOKEN);
			// removeItem takes the stack out of slot 7, and throwAtEdge moves it into slot 8 to
			// throw it.
			throwAtEdge(w, w.player.getInventory().removeItem(7, needed + 2));
			assertTrue(state.unlockedChunkKeys().contains(ChunkUnlockRules.key(east)));
			// Only the needed tokens are consumed, and the two extra come back.
			assertEquals(before - needed, count(w, BorderChallengeItems.TOKEN));
			// The amount - 1 resources paid earlier are returned once tokens cover the whole
			// requirement.
			assertEquals(resourceBefore + requirement.amount() - 1, count(w, requirement.item()));
			assertTrue(w.player.titles.getLast().getString().endsWith(" unlocked"));
			assertEquals("2 chunks unlocked", w.player.subtitles.getLast().getString());
			assertTrue(w.player.systemMessages.getLast().getString().startsWith("Dev unlocked "));
			assertTrue(w.player.systemMessages.getLast().getString().endsWith(" chunk " + east.x() + ", " + east.z() + " (2 plots total)"));
			// Checks the final five sounds played after the unlock, in this order.
			assertEquals(List.of("ui.toast.challenge_complete", "entity.player.levelup", "block.note_block.bell", "block.note_block.chime", "block.vault.open_shutter"),
					w.player.sounds.subList(w.player.sounds.size() - 5, w.player.sounds.size()).stream().map(s -> s.sound().getPath()).toList());
			assertTrue(w.player.sounds.stream().anyMatch(s -> s.sound().equals(Identifier.withDefaultNamespace("block.amethyst_block.chime"))));
		}
	}

	/**
	 * Returns the newest chunklock book among all packets sent to the player; getLast throws if
	 * none was sent.
	 */
	private static ChunklockChallengeBookPayload lastBook(TestWorld w) {
		return (ChunklockChallengeBookPayload) Network.receivedBy(w.player).stream().filter(ChunklockChallengeBookPayload.class::isInstance).toList().getLast();
	}

	/** Kills as many mobs as the book's kill quest asks for, and returns that quest. */
	private static ChunklockChallengeBookPayload.Entry completeKillQuest(TestWorld w, ChunklockChallengeBookPayload book) {
		ChunklockChallengeBookPayload.Entry quest = book.entries().stream().filter(e -> e.key().startsWith("kill_")).findFirst().orElseThrow();
		// The rest of the key after "kill_" is an entity id; for example, "kill_minecraft:zombie"
		// gives "minecraft:zombie".
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(quest.key().substring(5)));
		for (int kill = 0; kill < quest.target(); kill++) {
			// Each mob spawns one block east of the player and is killed by a 100-damage attack
			// credited to the player.
			Entity mob = type.spawn(w.overworld(), w.player.blockPosition().east(), EntitySpawnReason.EVENT);
			mob.hurtServer(w.overworld(), w.overworld().damageSources().playerAttack(w.player), 100.0F);
		}
		return quest;
	}

	@Test
	void challengeBookCreditsKillsAndRedeemsRewardsWithSlotCooldown(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.chunklock())) {
			TestWorld.initializeClient();
			w.tick(5);
			// Asks the server for the book, and lastBook reads the reply back.
			ClientPlayNetworking.send(ChunklockChallengeBookRequestPayload.INSTANCE);
			ChunklockChallengeBookPayload book = lastBook(w);
			assertTrue(book.available());
			// Only the origin plot is unlocked so far, and the book holds four quest entries.
			assertEquals(1, book.plotsUnlocked());
			assertEquals(4, book.entries().size());
			ChunklockChallengeBookPayload.Entry quest = completeKillQuest(w, book);
			assertEquals("Quest complete! Open the book to redeem.", w.player.overlayMessages.getLast().getString());

			int tokensBefore = count(w, BorderChallengeItems.TOKEN);
			// Redeeming a completed quest gives exactly one token.
			ClientPlayNetworking.send(new ChunklockChallengeRedeemPayload(quest.key()));
			assertEquals(tokensBefore + 1, count(w, BorderChallengeItems.TOKEN));
			assertEquals("Challenge complete: " + quest.title() + " -> " + quest.reward(), w.player.systemMessages.getLast().getString());
			ChunklockChallengeBookPayload.Entry redeemed = lastBook(w).entries().stream().filter(e -> e.key().equals(quest.key())).findFirst().orElseThrow();
			assertTrue(redeemed.completed() && redeemed.redeemed());
			// 48000 ticks is two Minecraft days of 24000 ticks each, which matches the description
			// below.
			assertEquals(48000L, redeemed.cooldownTicks());
			assertEquals("Complete. New quest in 2 Minecraft days.", redeemed.description());
			// A second redeem of the same quest is refused.
			ClientPlayNetworking.send(new ChunklockChallengeRedeemPayload(quest.key()));
			assertEquals("Quest already redeemed.", w.player.overlayMessages.getLast().getString());

			// Moves time forward by exactly the cooldown, after which a fresh book no longer lists
			// the old quest key.
			w.overworld().setGameTime(w.overworld().getGameTime() + 48000L);
			ClientPlayNetworking.send(ChunklockChallengeBookRequestPayload.INSTANCE);
			assertTrue(lastBook(w).entries().stream().noneMatch(e -> e.key().equals(quest.key())));
		}
	}

	@Test
	void aRewardThatDoesNotFitIsDroppedAtThePlayer(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.chunklock())) {
			TestWorld.initializeClient();
			w.tick(5);
			ClientPlayNetworking.send(ChunklockChallengeBookRequestPayload.INSTANCE);
			ChunklockChallengeBookPayload.Entry quest = completeKillQuest(w, lastBook(w));
			// Fills every inventory slot with full stone stacks so the token cannot be added.
			for (int slot = 0; slot < w.player.getInventory().getContainerSize(); slot++) {
				w.player.getInventory().setItem(slot, new ItemStack(CompatItems.STONE, 64));
			}
			ClientPlayNetworking.send(new ChunklockChallengeRedeemPayload(quest.key()));
			// The token lands as exactly one item entity within 4 blocks of the player.
			assertEquals(1, w.overworld().getEntitiesOfClass(ItemEntity.class, w.player.getBoundingBox().inflate(4.0D), item -> item.getItem().is(BorderChallengeItems.TOKEN)).size());
		}
	}
}
