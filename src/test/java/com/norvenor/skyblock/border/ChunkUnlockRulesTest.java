/*
 * Checks the chunk arithmetic of ChunkUnlockRules against a fixed unlocked set of chunks (0,0) and
 * (1,0). It covers packing chunk coordinates into long keys, finding the locked chunks that share
 * an edge with the unlocked area, picking the locked chunk a dropped item pays into, and pulling
 * out-of-bounds positions back inside. Every case is a direct static call, with no world or
 * server.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class ChunkUnlockRulesTest {
	/**
	 * Covers blocks x 0 to 31 and z 0 to 15, so the locked edge neighbours are the three around
	 * each chunk other than its partner.
	 */
	private static final Set<Long> ORIGIN_AND_EAST = Set.of(ChunkUnlockRules.key(0, 0), ChunkUnlockRules.key(1, 0));

	@Test
	void keysRoundTripNegativeChunksAndBlocksFloorIntoTheirChunk() {
		// Chunk x fills the high 32 bits and z the low 32 bits as two's complement, so a z of -1
		// becomes all ones in the low half.
		assertEquals(0x00000001FFFFFFFFL, ChunkUnlockRules.key(1, -1));
		assertEquals(new ChunkPos(-3, -7), ChunkUnlockRules.chunkFromKey(ChunkUnlockRules.key(-3, -7)));
		// Block x -1 floors to chunk -1, not 0, while z 15 is still the last row of chunk 0.
		assertEquals(ChunkUnlockRules.key(-1, 0), ChunkUnlockRules.key(new BlockPos(-1, 64, 15)));
		// x 31 is the last block column of chunk 1, while x -1 falls in locked chunk -1.
		assertTrue(ChunkUnlockRules.isUnlocked(ORIGIN_AND_EAST, new BlockPos(31, 0, 0)));
		assertFalse(ChunkUnlockRules.isUnlocked(ORIGIN_AND_EAST, new BlockPos(-1, 0, 0)));
	}

	@Test
	void onlyLockedEdgeNeighboursAreTheFrontier() {
		assertTrue(ChunkUnlockRules.isAdjacentToUnlocked(ORIGIN_AND_EAST, new ChunkPos(2, 0)));
		// (2,1) only touches (1,0) at a corner, which does not count as adjacent.
		assertFalse(ChunkUnlockRules.isAdjacentToUnlocked(ORIGIN_AND_EAST, new ChunkPos(2, 1)));
		assertFalse(ChunkUnlockRules.isAdjacentToUnlocked(ORIGIN_AND_EAST, new ChunkPos(1, 0)));
		// The expected order lists the neighbours of (0,0) before those of (1,0), each as north,
		// west, east, south, skipping unlocked ones, for six chunks with no repeats.
		assertEquals(List.of(new ChunkPos(0, -1), new ChunkPos(-1, 0), new ChunkPos(0, 1), new ChunkPos(1, -1), new ChunkPos(2, 0), new ChunkPos(1, 1)),
				ChunkUnlockRules.lockedAdjacentChunksList(ORIGIN_AND_EAST));
		// For a block near the origin chunk's middle the result is (0,-1), the same chunk that
		// heads the frontier list above.
		assertEquals(Optional.of(new ChunkPos(0, -1)), ChunkUnlockRules.nearestLockedAdjacent(ORIGIN_AND_EAST, new BlockPos(7, 0, 7)));
		assertEquals(Optional.empty(), ChunkUnlockRules.nearestLockedAdjacent(Set.of(), new BlockPos(8, 0, 8)));
		// (2,0) faces the unlocked area on its west side, while (3,0) touches no unlocked chunk
		// and so has no visible side.
		assertEquals(Optional.of(ChunkUnlockRules.BorderSide.WEST), ChunkUnlockRules.visibleSideForLockedChunk(ORIGIN_AND_EAST, new ChunkPos(2, 0)));
		assertEquals(Optional.empty(), ChunkUnlockRules.visibleSideForLockedChunk(ORIGIN_AND_EAST, new ChunkPos(3, 0)));
	}

	@Test
	void dropsPayOnlyWithinTwoAndAHalfBlocksOfASharedEdge() {
		// The arguments are x, y, z, and the edge between (1,0) and locked (2,0) is x 32, so 30.0
		// is 2 blocks from it.
		assertEquals(Optional.of(new ChunkPos(2, 0)), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, 30.0, 64, 8.0));
		// 34.5 is exactly 2.5 past the edge, so the bound is inclusive.
		assertEquals(Optional.of(new ChunkPos(2, 0)), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, 34.5, 64, 8.0));
		// 29.0 is 3 blocks from the edge, beyond reach.
		assertEquals(Optional.empty(), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, 29.0, 64, 8.0));
		// x 16 is the edge between two unlocked chunks, and z 8 is 8 blocks from both the north
		// and south edges, so no locked chunk qualifies.
		assertEquals(Optional.empty(), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, 16.0, 64, 8.0));
		// z 1.0 is 1 block from the north edge of chunk (1,0) at z 0, so its northern neighbour is
		// picked.
		assertEquals(Optional.of(new ChunkPos(1, -1)), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, 17.0, 64, 1.0));
		assertEquals(Optional.empty(), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, 60.0, 64, 8.0));
		// With the BlockPos form, x 1 is within reach of the origin's west edge at x 0, so the
		// result is (-1,0).
		assertEquals(Optional.of(new ChunkPos(-1, 0)), ChunkUnlockRules.lockedAdjacentForBorderDrop(ORIGIN_AND_EAST, new BlockPos(1, 64, 8)));
	}

	@Test
	void clampingKeepsPlayersInsideTheUnlockedAreaAndCostGrowsWithDistance() {
		ChunkUnlockRules.ClampResult inside = ChunkUnlockRules.clampToUnlockedArea(ORIGIN_AND_EAST, 20.0, 8.0);
		assertFalse(inside.clamped());
		// The point is outside on both axes: x is pulled to 32 - 0.35 and z to 0 + 0.35, leaving a
		// 0.35 margin inside the unlocked edge.
		ChunkUnlockRules.ClampResult east = ChunkUnlockRules.clampToUnlockedArea(ORIGIN_AND_EAST, 40.0, -3.0);
		assertEquals(new ChunkUnlockRules.ClampResult(31.65, 0.35, true), east);
		// With only the origin unlocked, x 20 is pulled to 16 - 0.35 instead.
		assertEquals(new ChunkUnlockRules.ClampResult(15.65, 0.35, true), ChunkUnlockRules.clampToUnlockedArea(Set.of(ChunkUnlockRules.key(0, 0)), 20.0, -3.0));
		assertEquals(1, ChunkUnlockRules.distanceCost(new ChunkPos(1, 0)));
		// The result for (3,-2) is 3 rather than 5, so here the cost follows the larger axis
		// distance from (0,0), not the sum of both.
		assertEquals(3, ChunkUnlockRules.distanceCost(new ChunkPos(3, -2)));
		assertEquals(2, ChunkUnlockCostService.cost(new ChunkPos(5, 3), new ChunkPos(2, 3)));
		// A true flag raises the cost for the same pair of chunks from 2 to 5.
		assertEquals(5, ChunkUnlockCostService.cost(new ChunkPos(5, 3), new ChunkPos(2, 3), true));
		assertEquals(List.of(), ChunkUnlockRules.nearbyLockedDisplays(ORIGIN_AND_EAST, BlockPos.ZERO, 0));
		// A radius of 64 blocks around the origin reaches all six frontier chunks, while a radius
		// of 0 reaches none.
		assertEquals(6, ChunkUnlockRules.nearbyLockedDisplays(ORIGIN_AND_EAST, BlockPos.ZERO, 64).size());
	}
}
