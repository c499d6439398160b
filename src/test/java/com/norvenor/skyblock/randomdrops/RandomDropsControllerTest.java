/*
 * Tests the random-drops mode. A helper breaks one block and returns the single item it dropped.
 * The tests compare drops in the stable per-item mode with the default mode, where each drop is
 * drawn again. The last test checks the pure index function behind the stable mapping.
 */
package com.norvenor.skyblock.randomdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomDropsControllerTest {
	@TempDir
	Path dir;

	/** Places the block high up, breaks it as the player and returns the item that dropped. */
	static Item breakAndDrop(TestWorld w, Block block, int x) {
		BlockPos pos = new BlockPos(x, 200, 3);
		w.overworld().setBlock(pos, block.defaultBlockState(), 3);
		assertTrue(w.player.gameMode.destroyBlock(pos));
		var drops = w.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5));
		assertEquals(1, drops.size());
		Item item = drops.getFirst().getItem().getItem();
		drops.getFirst().discard();
		return item;
	}

	@Test
	void lootHookReplacesDropsAsTheModeSays() {
		WorldTemplate stable = BuiltInTemplates.randomDrops().withRandomDropsMode(WorldTemplate.RandomDropsMode.STABLE_PER_ITEM);
		try (TestWorld w = TestWorld.create(dir.resolve("stable"), stable)) {
			Item dirt = breakAndDrop(w, CompatBlocks.DIRT, 0);
			// In stable mode dirt never drops itself. A second dirt drops the same item, while
			// stone drops a different one.
			assertNotEquals(CompatBlocks.DIRT.asItem(), dirt);
			assertEquals(dirt, breakAndDrop(w, CompatBlocks.DIRT, 1));
			assertNotEquals(dirt, breakAndDrop(w, CompatBlocks.STONE, 2));
		}
		try (TestWorld w = TestWorld.create(dir.resolve("every_time"), BuiltInTemplates.randomDrops())) {
			Set<Item> seen = new HashSet<>();
			for (int x = 0; x < 6; x++) {
				seen.add(breakAndDrop(w, CompatBlocks.DIRT, x));
			}
			// Six dirt breaks in the default mode must give at least two different items.
			assertTrue(seen.size() > 1, "each drop is drawn afresh");
		}
	}

	@Test
	void stableIndexIsFixedPerSeedAndItemAndStaysInRange() {
		// The index depends only on seed and id, stays in 0 to 999, and changes with the seed. A
		// size of 0 gives 0, and an empty id and a null id map alike.
		int index = RandomDropsController.stableMappedIndex(12345L, "minecraft:dirt", 1000);
		assertEquals(index, RandomDropsController.stableMappedIndex(12345L, "minecraft:dirt", 1000));
		assertTrue(index >= 0 && index < 1000);
		assertNotEquals(index, RandomDropsController.stableMappedIndex(54321L, "minecraft:dirt", 1000));
		assertEquals(0, RandomDropsController.stableMappedIndex(1L, "minecraft:dirt", 0));
		assertEquals(RandomDropsController.stableMappedIndex(7L, "", 50), RandomDropsController.stableMappedIndex(7L, null, 50));
	}
}
