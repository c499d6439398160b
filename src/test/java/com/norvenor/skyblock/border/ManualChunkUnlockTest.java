/*
 * Checks the manual chunk unlock template, where a locked chunk's blocks are recorded in a
 * snapshot and the chunk is filled with barrier blocks. Using an unlock token on a locked chunk
 * next to the unlocked area restores its snapshot. The second test checks that each dimension's
 * locked chunk is restored from its own blocks, so a Nether chunk gets netherrack back even when
 * the same coordinates were hidden in the overworld.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManualChunkUnlockTest {
	/**
	 * Counts positions in the chunk's full column, from the world's min to max Y inclusive, that
	 * are the block when matching is true, or that are not it when matching is false.
	 */
	private static int blocksIn(TestWorld w, ChunkPos chunk, net.minecraft.world.level.block.Block block, boolean matching) {
		int count = 0;
		for (BlockPos pos : BlockPos.betweenClosed(chunk.getMinBlockX(), w.overworld().getMinY(), chunk.getMinBlockZ(), chunk.getMaxBlockX(), w.overworld().getMaxY(), chunk.getMaxBlockZ())) {
			boolean is = w.overworld().getBlockState(pos).is(block);
			count += is == matching ? 1 : 0;
		}
		return count;
	}

	private static InteractionResult use(TestWorld w, BlockPos pos) {
		return w.player.gameMode.useItemOn(w.player, w.overworld(), w.player.getMainHandItem(), InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}

	@Test
	void lockedChunksBecomeBarriersAndARequestedTokenRestoresAnAdjacentOne(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "manual_chunk_unlock")) {
			// Ticks before counting, by which time the east chunk is expected to be barriers.
			w.tick(21);
			BorderChallengeWorldState state = w.overworld().getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
			ChunkPos origin = state.originChunk();
			ChunkPos east = new ChunkPos(origin.x() + 1, origin.z());
			ChunkPos far = new ChunkPos(origin.x() + 2, origin.z());
			int height = w.overworld().getHeight();
			// Every one of the 16 by 16 columns is barrier for the world's whole height.
			assertEquals(256 * height, blocksIn(w, east, Blocks.BARRIER, true));
			assertEquals(0, blocksIn(w, origin, Blocks.BARRIER, true));
			// The east chunk's original blocks are kept under its key.
			ManualChunkSnapshotWorldState.ChunkSnapshot snapshot = w.overworld().getDataStorage().computeIfAbsent(ManualChunkSnapshotWorldState.TYPE)
					.snapshots().get(ChunkUnlockRules.key(east));
			assertFalse(snapshot.blocks().isEmpty());

			// The first request gives one token, and a second request is refused while one is
			// held.
			ClientPlayNetworking.send(ManualChunkUnlockTokenRequestPayload.INSTANCE);
			assertEquals(1, w.player.getInventory().countItem(BorderChallengeItems.TOKEN));
			ClientPlayNetworking.send(ManualChunkUnlockTokenRequestPayload.INSTANCE);
			assertEquals(1, w.player.getInventory().countItem(BorderChallengeItems.TOKEN));
			assertEquals("You already have an unlock token.", w.player.overlayMessages.getLast().getString());

			// Puts the token in the main hand, since use passes the main-hand item.
			w.player.setItemInHand(InteractionHand.MAIN_HAND, w.player.getInventory().removeItem(findToken(w), 1));
			BlockPos farPos = new BlockPos(far.getMiddleBlockX(), 70, far.getMiddleBlockZ());
			// far is two chunks east and not adjacent to the unlocked origin, so the token is
			// refused and nothing unlocks.
			assertEquals(InteractionResult.FAIL, use(w, farPos));
			assertFalse(state.unlockedChunkKeys().contains(ChunkUnlockRules.key(far)));
			// The adjacent east chunk unlocks and the token is spent.
			assertEquals(InteractionResult.SUCCESS, use(w, new BlockPos(east.getMiddleBlockX(), 70, east.getMiddleBlockZ())));
			assertTrue(state.unlockedChunkKeys().contains(ChunkUnlockRules.key(east)));
			assertEquals(0, w.player.getInventory().countItem(BorderChallengeItems.TOKEN));
			assertEquals(0, blocksIn(w, east, Blocks.BARRIER, true));
			// After restoring, the count of non-air blocks equals the number of snapshot entries.
			assertEquals(snapshot.blocks().size(), blocksIn(w, east, Blocks.AIR, false));
			assertTrue(w.player.titles.getLast().getString().endsWith(" unlocked"));
		}
	}

	@Test
	void aNetherArrivalInALockedChunkRestoresThatChunksOwnBlocks(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "manual_chunk_unlock")) {
			w.tick(21);
			ChunkPos origin = w.overworld().getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE).originChunk();
			// The same coordinates are hidden in the overworld first, then beside the Nether's unlocked area.
			ChunkPos locked = new ChunkPos(origin.x() + 2, origin.z());
			// Loads the chunk and ticks 20 more so the hiding has a chance to run.
			w.overworld().getChunk(locked.x(), locked.z());
			w.tick(20);
			ServerLevel nether = w.server.getLevel(Level.NETHER);
			// Arrives in the Nether one chunk east and one chunk south of the origin's middle.
			w.player.teleportTo(nether, origin.getMiddleBlockX() + 16, 64, origin.getMiddleBlockZ() + 16, Set.of(), 0.0F, 0.0F, true);
			nether.getChunk(locked.x(), locked.z());
			BlockPos floor = new BlockPos(locked.getMinBlockX(), 1, locked.getMinBlockZ());
			// The Nether copy of the locked chunk is hidden with barriers down to y 1.
			assertEquals(Blocks.BARRIER, nether.getBlockState(floor).getBlock());
			// Leaving for the overworld and then arriving in the Nether inside the locked chunk
			// triggers the restore.
			w.player.teleportTo(w.overworld(), origin.getMiddleBlockX(), 100, origin.getMiddleBlockZ(), Set.of(), 0.0F, 0.0F, true);
			w.player.teleportTo(nether, locked.getMiddleBlockX(), 64, locked.getMiddleBlockZ(), Set.of(), 0.0F, 0.0F, true);
			// The chunk is restored from the Nether's own blocks, so the floor is netherrack.
			assertEquals(Blocks.NETHERRACK, nether.getBlockState(floor).getBlock());
		}
	}

	/**
	 * Returns the first slot holding a token, or -1 if there is none.
	 */
	private static int findToken(TestWorld w) {
		for (int slot = 0; slot < w.player.getInventory().getContainerSize(); slot++) {
			if (w.player.getInventory().getItem(slot).is(BorderChallengeItems.TOKEN)) {
				return slot;
			}
		}
		return -1;
	}
}
