/*
 * Checks unique blocks mode, where the border grows each time a new eligible block item shows up
 * in the player's inventory, and the book request returns the blocks still missing. The border
 * starts at 1 and grows by 2 per new block, so three blocks give 7.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class UniqueBlocksTest {
	@Test
	void newEligibleBlocksGrowTheBorderAndTheBookListsWhatIsMissing(@TempDir Path dir) {
		WorldTemplate unique = BuiltInTemplates.borderChallenge().withBorderChallengeMode(WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS);
		try (TestWorld w = TestWorld.create(dir, unique)) {
			TestWorld.initializeClient();
			assertEquals(1.0, w.overworld().getWorldBorder().getSize());
			// The oak log is new and eligible, sticks are not a block, and the barrier is not
			// eligible, so only one block counts and the border goes from 1 to 3.
			w.player.getInventory().add(new ItemStack(CompatItems.OAK_LOG, 3));
			w.player.getInventory().add(new ItemStack(CompatItems.STICK, 3));
			w.player.getInventory().add(new ItemStack(CompatItems.BARRIER));
			w.tick(20);
			assertEquals(3.0, w.overworld().getWorldBorder().getSize());
			// A second oak log adds nothing, while dirt and cobblestone are new, taking the border
			// from 3 to 7.
			w.player.getInventory().add(new ItemStack(CompatItems.OAK_LOG, 3));
			w.player.getInventory().add(new ItemStack(CompatItems.DIRT));
			w.player.getInventory().add(new ItemStack(CompatItems.COBBLESTONE));
			w.tick(20);
			assertEquals(7.0, w.overworld().getWorldBorder().getSize());
			assertTrue(w.player.overlayMessages.getLast().getString().endsWith("Border is now 7 x 7"));

			ClientPlayNetworking.send(UniqueBlocksBookRequestPayload.INSTANCE);
			// Takes the last packet of any type, which here is the book reply.
			UniqueBlocksBookPayload book = (UniqueBlocksBookPayload) Network.receivedBy(w.player).getLast();
			assertTrue(book.available());
			assertEquals(3, book.discovered());
			assertEquals(book.total() - 3, book.missing().size());
			// Dirt is discovered and the barrier is not eligible, so neither is listed as missing.
			assertTrue(book.missing().stream().noneMatch(e -> e.blockId().equals("minecraft:dirt") || e.blockId().equals("minecraft:barrier")));
			// Each entry gives a block id, its display name and an item id.
			assertTrue(book.missing().contains(new UniqueBlocksBookPayload.Entry("minecraft:stone", "Stone", "minecraft:stone")));
		}
	}
}
