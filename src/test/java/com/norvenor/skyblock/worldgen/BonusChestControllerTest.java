/*
 * Checks the bonus chest template. The chest at (0, 64, 0) must get its starter stacks, with the
 * player standing on it. After the chest is emptied and the world closed and reopened, it must
 * stay empty, so placement runs only once per world.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BonusChestControllerTest {
	@TempDir
	Path gameDir;

	@Test
	void placesTheBonusChestWithItsStarterStacksOnce() {
		// Not in try-with-resources, since the world is closed midway and reopened from the same
		// directory.
		TestWorld world = TestWorld.create(gameDir, "bonus_chest");
		ChestBlockEntity chest = (ChestBlockEntity) world.overworld().getBlockEntity(new BlockPos(0, 64, 0));
		assertTrue(chest.getItem(0).is(CompatItems.OAK_LOG));
		assertEquals(3, chest.getItem(0).getCount());
		assertTrue(chest.getItem(4).is(CompatItems.WOODEN_PICKAXE));
		assertTrue(chest.getItem(10).is(CompatItems.TORCH));
		assertEquals(4, chest.getItem(10).getCount());
		// The player stands one block above the chest, at y 65.
		assertEquals(new BlockPos(0, 65, 0), world.player.blockPosition());

		// Looted: a restart neither refills nor rebuilds it.
		chest.clearContent();
		world.close();
		TestWorld reopened = TestWorld.open(gameDir, null);
		ChestBlockEntity after = (ChestBlockEntity) reopened.overworld().getBlockEntity(new BlockPos(0, 64, 0));
		assertTrue(after.isEmpty());
		reopened.close();
	}
}
