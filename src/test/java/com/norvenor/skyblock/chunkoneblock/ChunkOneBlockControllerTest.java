/*
 * Checks that a chunk becomes a single block type the first time a player stands in it and is
 * never converted again: the test compares distinct block types in the home chunk and in a chunk
 * three to the east, before and after the player arrives, and counts the overlay messages
 * announcing each conversion.
 */
package com.norvenor.skyblock.chunkoneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChunkOneBlockControllerTest {
	@TempDir
	Path dir;

	@Test
	void aChunkAPlayerEntersIsConvertedToOneBlockOnce() {
		try (TestWorld w = TestWorld.create(dir, "chunk_one_block")) {
			ServerLevel level = w.overworld();
			// Shifting block coordinates right by 4 floors them to chunk coordinates, so x = -1
			// lands in chunk -1, not 0.
			ChunkPos home = new ChunkPos(w.player.blockPosition().getX() >> 4, w.player.blockPosition().getZ() >> 4);
			ChunkPos far = new ChunkPos(home.x() + 3, home.z());
			// Before any tick the far chunk still holds ordinary terrain of several block types.
			assertTrue(blocksIn(level, far).size() > 1);
			w.tick(1);
			Set<Block> converted = blocksIn(level, home);
			assertEquals(1, converted.size(), converted.toString());
			assertEquals(1, w.player.overlayMessages.size());
			assertTrue(w.player.overlayMessages.getFirst().getString().startsWith("Chunk " + home.x() + ", " + home.z() + " turned into "));

			BlockPos placed = w.player.blockPosition().below();
			// A block changed in an already converted chunk must survive later ticks and trigger
			// no second conversion or message.
			level.setBlock(placed, Blocks.GLASS.defaultBlockState(), 3);
			w.tick(5);
			assertTrue(level.getBlockState(placed).is(Blocks.GLASS));
			assertEquals(1, w.player.overlayMessages.size());

			// Moves to the far chunk's centre at the same height, so one tick converts it and adds
			// the second message.
			w.player.teleportTo(far.getMinBlockX() + 8, w.player.getY(), far.getMinBlockZ() + 8);
			w.tick(1);
			assertEquals(1, blocksIn(level, far).size());
			assertEquals(2, w.player.overlayMessages.size());
		}
	}

	/**
	 * Distinct non-air block types in a chunk, read block by block over all 16 x 16 columns and
	 * the full height; with a 384-block height that is 98,304 reads.
	 */
	private static Set<Block> blocksIn(ServerLevel level, ChunkPos chunk) {
		Set<Block> blocks = new HashSet<>();
		for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
			for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
				for (int y = level.getMinY(); y < level.getMinY() + level.getHeight(); y++) {
					BlockState state = level.getBlockState(new BlockPos(x, y, z));
					if (!state.isAir()) {
						blocks.add(state.getBlock());
					}
				}
			}
		}
		return blocks;
	}
}
