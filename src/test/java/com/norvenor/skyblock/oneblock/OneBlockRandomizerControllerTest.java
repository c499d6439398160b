/*
 * Tests the one-block randomizer mode with two players. After a break, the bedrock stays and a
 * block placed above is cleared within a tick. A countdown boss bar is shared by both players, and
 * when it runs out each player receives exactly one item of the same kind.
 */
package com.norvenor.skyblock.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OneBlockRandomizerControllerTest {
	@TempDir
	Path dir;

	@Test
	void randomizerKeepsTheBedrockAndGivesEveryPlayerOneRandomItemEachInterval() {
		try (TestWorld w = TestWorld.create(dir, "oneblock_randomizer")) {
			ServerLevel level = w.overworld();
			BlockPos pos = new BlockPos(0, 64, 0);
			ServerPlayer alex = w.server.getPlayerList().join("Alex");
			// The host breaks the block in creative, and dirt is set above it before the tick
			// runs.
			w.player.setGameMode(GameType.CREATIVE);
			assertTrue(w.player.gameMode.destroyBlock(pos));
			level.setBlock(pos.above(), Blocks.DIRT.defaultBlockState(), 3);
			w.tick(1);
			assertTrue(level.getBlockState(pos).is(Blocks.BEDROCK));
			assertTrue(level.getBlockState(pos.above()).isAir());

			BossEvent bar = w.player.bossEvents.getFirst();
			assertEquals("Next item in 15 s", bar.getName().getString());
			// Alex sees the same boss bar object as the host.
			assertTrue(alex.bossEvents.contains(bar));
			assertTrue(stacks(w.player).isEmpty());

			// The template's interval is 15 seconds: 300 ticks.
			w.tick(300);
			List<ItemStack> got = stacks(w.player);
			assertEquals(1, got.size());
			assertEquals(1, got.getFirst().getCount());
			// Each player holds one stack of count 1, and both stacks are the same item.
			assertEquals(got.getFirst().getItem(), stacks(alex).getFirst().getItem());
			assertEquals(1, stacks(alex).size());
		}
	}

	/**
	 * Collects the player's non-empty inventory slots in slot order.
	 */
	private static List<ItemStack> stacks(ServerPlayer player) {
		List<ItemStack> stacks = new ArrayList<>();
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (!player.getInventory().getItem(slot).isEmpty()) {
				stacks.add(player.getInventory().getItem(slot));
			}
		}
		return stacks;
	}
}
