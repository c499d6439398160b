/*
 * Tests the mode where taking damage marks the chunk under the player for deletion. The tests
 * follow one countdown from the hit through the boss bar, particles, warning payloads and chat
 * message to the emptied chunk. They also check that zero damage, spectator hits and repeated hits
 * do not start or reset a deadline. The last test checks that the warning codec caps the entry
 * count.
 */
package com.norvenor.skyblock.damage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatBlocks;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class DamageChunkDeleteControllerTest {
	@TempDir
	Path dir;

	/**
	 * Keeps, in arrival order, only the warning payloads among the packets Network recorded for
	 * the player.
	 */
	private static List<DamageChunkWarningPayload> warnings(TestWorld w) {
		return Network.receivedBy(w.player).stream().filter(DamageChunkWarningPayload.class::isInstance).map(DamageChunkWarningPayload.class::cast).toList();
	}

	@Test
	void damageMarksTheChunkCountsDownAndEmptiesIt() {
		try (TestWorld w = TestWorld.create(dir, "damage_chunk_delete")) {
			TestWorld.initializeClient();
			ServerLevel level = w.overworld();
			// Block x 20 and z 36 lie in chunk 1, 2, because 20 >> 4 = 1 and 36 >> 4 = 2.
			w.player.teleportTo(level, 20.5, 100, 36.5, java.util.Set.of(), 0, 0, true);
			ChunkPos chunk = new ChunkPos(1, 2);
			// Block 17, 33 is inside chunk 1, 2 (x 16 to 31, z 32 to 47). Block 40, 33 is in chunk
			// 2, 2 and must survive.
			level.setBlock(new BlockPos(17, 100, 33), CompatBlocks.STONE.defaultBlockState(), 3);
			level.setBlock(new BlockPos(40, 100, 33), CompatBlocks.STONE.defaultBlockState(), 3);
			w.player.hurtServer(level, level.damageSources().generic(), 2.0F);
			assertEquals("Chunk 1, 2 will be deleted!", w.player.overlayMessages.getLast().getString());

			w.tick(20);
			BossEvent bar = w.player.bossEvents.getFirst();
			assertEquals(BossEvent.BossBarColor.GREEN, bar.getColor());
			// The countdown is 80 ticks. After 20 ticks, 60 ticks remain: progress 60 / 80 = 0.75
			// and the bar shows 3 s.
			assertEquals(0.75F, bar.getProgress(), 0.02F);
			assertEquals("Chunk 1, 2 is deleted in 3 s", bar.getName().getString());
			assertTrue(level.particles.stream().anyMatch(p -> p.particle() instanceof DustParticleOptions
					&& p.x() >= chunk.getMinBlockX() && p.x() <= chunk.getMaxBlockX() + 1));
			DamageChunkWarningPayload.Entry entry = warnings(w).getLast().entries().getFirst();
			assertEquals(1, entry.chunkX());
			assertEquals(2, entry.chunkZ());
			assertEquals(60, entry.remainingTicks());

			w.tick(60);
			assertTrue(level.getBlockState(new BlockPos(17, 100, 33)).isAir());
			assertFalse(level.getBlockState(new BlockPos(40, 100, 33)).isAir());
			// Deletion covers the full column, down to the level's minimum Y.
			assertTrue(level.getBlockState(new BlockPos(20, level.getMinY(), 36)).isAir(), "the whole height is emptied");
			assertTrue(w.player.bossEvents.isEmpty());
			assertTrue(w.player.systemMessages.stream().anyMatch(m -> m.getString().equals("Chunk 1, 2 was deleted")));
			assertTrue(warnings(w).getLast().entries().isEmpty());
		}
	}

	@Test
	void repeatHitsKeepTheFirstDeadlineAndHarmlessOrSpectatorHitsMarkNothing() {
		try (TestWorld w = TestWorld.create(dir, "damage_chunk_delete")) {
			ServerLevel level = w.overworld();
			// Zero damage and a direct afterDamage call for a spectator must both leave no boss
			// bar.
			w.player.hurtServer(level, level.damageSources().generic(), 0.0F);
			w.player.setGameMode(GameType.SPECTATOR);
			DamageChunkDeleteController.afterDamage(level, w.player, 2.0F);
			w.player.setGameMode(GameType.SURVIVAL);
			w.tick(1);
			assertTrue(w.player.bossEvents.isEmpty());

			BlockPos below = w.player.blockPosition().below();
			// The second hit lands 40 ticks after the first. If it reset the 80-tick deadline, the
			// block below would still stand after 80 ticks in all.
			w.player.hurtServer(level, level.damageSources().generic(), 1.0F);
			w.tick(40);
			w.player.hurtServer(level, level.damageSources().generic(), 1.0F);
			w.tick(40);
			assertTrue(level.getBlockState(below).isAir());
		}
	}

	@Test
	void warningCodecKeepsAtMost64Entries() {
		// The codec is called with no registry access; the entries hold only numbers.
		RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(null);
		DamageChunkWarningPayload.Entry entry = new DamageChunkWarningPayload.Entry(-3, 7, 40, -64, 319);
		// Encodes 70 copies of the same entry and decodes 64. The buffer then has no bytes left,
		// so the cap leaves nothing unread.
		DamageChunkWarningPayload.CODEC.encode(buffer, new DamageChunkWarningPayload(Collections.nCopies(70, entry)));
		List<DamageChunkWarningPayload.Entry> read = DamageChunkWarningPayload.CODEC.decode(buffer).entries();
		assertEquals(64, read.size());
		assertEquals(entry, read.getLast());
		assertEquals(0, buffer.readableBytes());
		RegistryFriendlyByteBuf negative = new RegistryFriendlyByteBuf(null);
		// A negative count decodes as an empty list.
		negative.writeVarInt(-1);
		assertTrue(DamageChunkWarningPayload.CODEC.decode(negative).entries().isEmpty());
	}
}
