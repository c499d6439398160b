/*
 * Exercises the Fish in Border template, where each catch and each fish kill grows the world
 * border by one. The rod upgrade book prices upgrades in fish and applies them as enchantments on
 * the player's rod, and upgrades are refused outside this template. Purchases and book requests go
 * out as client packets, and replies are read from the packets recorded for the player. Two tests
 * run their body through MixinRun by method name, since reeling in needs the mod's mixins.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.client.MixinRun;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.BuiltInTemplates;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class FishInBorderTest {
	/**
	 * Returns the first fishing rod found in slot order, or ItemStack.EMPTY when the player has
	 * none.
	 */
	private static ItemStack rod(ServerPlayer player) {
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			if (player.getInventory().getItem(slot).is(CompatItems.FISHING_ROD)) {
				return player.getInventory().getItem(slot);
			}
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Reads the Lure level on that rod through the enchantment registry; with no rod, the empty
	 * stack gives 0.
	 */
	private static int lureLevel(ServerPlayer player) {
		return EnchantmentHelper.getItemEnchantmentLevel(player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LURE), rod(player));
	}

	/**
	 * Returns the newest rod upgrade book sent to the player; getLast throws if none was sent.
	 */
	private static RodUpgradeBookPayload lastBook(ServerPlayer player) {
		return (RodUpgradeBookPayload) Network.receivedBy(player).stream().filter(RodUpgradeBookPayload.class::isInstance).toList().getLast();
	}

	@Test
	void rodIsGivenCatchesGrowTheBorderAndTheUpgradedRodSurvivesDeath(@TempDir Path dir) throws Throwable {
		// MixinRun looks up the static method by this name and calls it with dir.
		MixinRun.run(FishInBorderTest.class, "fishUpgradeAndDie", dir);
	}

	/** Runs with the mod's mixins applied, so reeling in a catch reaches the border through FishingHookRetrieveMixin. */
	static void fishUpgradeAndDie(Path dir) {
		try (TestWorld w = TestWorld.create(dir, "fish_in_border")) {
			TestWorld.initializeClient();
			ServerLevel level = w.overworld();
			assertTrue(w.player.getMainHandItem().is(CompatItems.FISHING_ROD));
			// The starting border is 32 blocks wide.
			assertEquals(32.0, level.getWorldBorder().getSize());
			// Fished until four cod are caught; every catch grows the border by one.
			int catches = 0;
			// Loops until four cod are held, and salmon or pufferfish caught along the way still
			// count in catches.
			while (w.player.getInventory().countItem(CompatItems.COD) < 4) {
				w.player.gameMode.useItem(w.player, level, w.player.getMainHandItem(), InteractionHand.MAIN_HAND);
				FishingHook hook = w.player.fishing;
				// Places water where the hook sits so it can get a bite wherever it landed.
				level.setBlock(hook.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
				// Waits up to 600 ticks for a bite, and the assert fails the test if none comes.
				for (int tick = 0; tick < 600 && !hook.isBiting(); tick++) w.tick(1);
				assertTrue(hook.isBiting());
				// Using the rod a second time reels the hook in.
				w.player.gameMode.useItem(w.player, level, w.player.getMainHandItem(), InteractionHand.MAIN_HAND);
				catches++;
			}
			assertEquals(32.0 + catches, level.getWorldBorder().getSize());
			assertEquals(4, w.player.getInventory().countItem(CompatItems.COD));
			// The other catches are put away, so that the lines paid in salmon and pufferfish start unpaid.
			for (int slot = 0; slot < w.player.getInventory().getContainerSize(); slot++) {
				if (w.player.getInventory().getItem(slot).is(CompatItems.SALMON) || w.player.getInventory().getItem(slot).is(CompatItems.PUFFERFISH)) {
					w.player.getInventory().setItem(slot, ItemStack.EMPTY);
				}
			}
			// A cod killed by the player grows the border by one more block beyond the catches.
			Entity cod = CompatEntityTypes.COD.spawn(level, w.player.blockPosition().east(), EntitySpawnReason.EVENT);
			cod.hurtServer(level, level.damageSources().playerAttack(w.player), 100.0F);
			assertEquals(33.0 + catches, level.getWorldBorder().getSize());

			ClientPlayNetworking.send(RodUpgradeBookRequestPayload.INSTANCE);
			RodUpgradeBookPayload book = lastBook(w.player);
			assertTrue(book.available());
			// The entries come in this fixed order: lure, luck, reel.
			assertEquals(List.of("lure", "luck", "reel"), book.entries().stream().map(RodUpgradeBookPayload.Entry::key).toList());
			RodUpgradeBookPayload.Entry lure = book.entries().getFirst();
			assertEquals("minecraft:cod", lure.costItemId());
			assertEquals(4, lure.cost());
			assertTrue(lure.affordable());
			// Luck is paid in salmon, which was cleared above.
			assertFalse(book.entries().get(1).affordable());

			ClientPlayNetworking.send(new RodUpgradePurchasePayload("luck"));
			assertEquals("You need 4 salmon for Lucky Catch.", w.player.overlayMessages.getLast().getString());
			ClientPlayNetworking.send(new RodUpgradePurchasePayload("lure"));
			assertEquals(1, lureLevel(w.player));
			assertEquals(0, w.player.getInventory().countItem(CompatItems.COD));
			lure = lastBook(w.player).entries().getFirst();
			assertEquals(1, lure.currentLevel());
			assertEquals(8, lure.cost());
			w.player.getInventory().add(new ItemStack(CompatItems.PUFFERFISH, 12));
			// The first three purchases use exactly the 12 pufferfish to reach reel level 3, the
			// maximum, and the fourth is refused.
			for (int purchase = 0; purchase < 4; purchase++) {
				ClientPlayNetworking.send(new RodUpgradePurchasePayload("reel"));
			}
			assertEquals("Strong Reel is already at max level.", w.player.overlayMessages.getLast().getString());
			assertEquals(0, w.player.getInventory().countItem(CompatItems.PUFFERFISH));
			RodUpgradeBookPayload.Entry reel = lastBook(w.player).entries().getLast();
			assertTrue(reel.maxed());
			assertEquals(3, reel.currentLevel());
			// A maxed entry reports a cost of 0.
			assertEquals(0, reel.cost());

			w.player.hurtServer(w.overworld(), w.overworld().damageSources().generic(), 1000.0F);
			ServerPlayer respawned = w.server.getPlayerList().respawn(w.player, false, Entity.RemovalReason.KILLED);
			assertEquals(1, lureLevel(respawned));
		}
	}

	@Test
	void quickLureBoughtTwiceWithFishPutsLureTwoOnTheRod(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, "fish_in_border")) {
			TestWorld.initializeClient();
			w.player.getInventory().add(new ItemStack(CompatItems.COD, 12));
			ClientPlayNetworking.send(new RodUpgradePurchasePayload("lure"));
			ClientPlayNetworking.send(new RodUpgradePurchasePayload("lure"));
			assertEquals(2, lureLevel(w.player));
			assertEquals(0, w.player.getInventory().countItem(CompatItems.COD));
			// Level III costs 12 cod: with 11 it is refused and nothing is taken.
			w.player.getInventory().add(new ItemStack(CompatItems.COD, 11));
			ClientPlayNetworking.send(new RodUpgradePurchasePayload("lure"));
			assertEquals("You need 12 cod for Quick Lure.", w.player.overlayMessages.getLast().getString());
			assertEquals(2, lureLevel(w.player));
			assertEquals(11, w.player.getInventory().countItem(CompatItems.COD));
		}
	}

	@Test
	void theSeaReachesInsideTheStartingBorderAndACatchThereGrowsIt(@TempDir Path dir) throws Throwable {
		MixinRun.run(FishInBorderTest.class, "castFromTheShore", dir);
	}

	/** Stands on the island's west shore inside the border, casts out and down into the sea, and reels in once a fish bites. */
	static void castFromTheShore(Path dir) {
		try (TestWorld w = TestWorld.create(dir, "fish_in_border")) {
			ServerLevel level = w.overworld();
			WorldBorder border = level.getWorldBorder();
			// Starts at the border centre at y 63 and steps west until the next block is water.
			BlockPos shore = BlockPos.containing(border.getCenterX(), 63, border.getCenterZ());
			while (!level.getBlockState(shore.west()).is(Blocks.WATER)) shore = shore.west();
			// Requires at least two blocks between the shore and the border's west edge.
			assertTrue(shore.getX() - 2 > border.getMinX(), "water inside the starting border");
			// Stands on the shore's top surface facing west (yaw 90), looking 45 degrees down
			// toward the water.
			w.player.snapTo(shore.getX() + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, shore.getX(), shore.getZ()), shore.getZ() + 0.5, 90.0F, 45.0F);
			w.player.gameMode.useItem(w.player, level, w.player.getMainHandItem(), InteractionHand.MAIN_HAND);
			// Waits up to 2400 ticks for a bite.
			for (int tick = 0; tick < 2400 && !w.player.fishing.isBiting(); tick++) w.tick(1);
			w.player.gameMode.useItem(w.player, level, w.player.getMainHandItem(), InteractionHand.MAIN_HAND);
			// One catch grows the 32-block border to 33.
			assertEquals(33.0, border.getSize());
		}
	}

	@Test
	void rodUpgradesAreRefusedOutsideFishInBorder(@TempDir Path dir) {
		try (TestWorld w = TestWorld.create(dir, BuiltInTemplates.borderChallenge())) {
			TestWorld.initializeClient();
			ClientPlayNetworking.send(RodUpgradeBookRequestPayload.INSTANCE);
			// Outside the template, the book comes back unavailable with no entries.
			assertEquals(new RodUpgradeBookPayload(false, List.of()), lastBook(w.player));
			ClientPlayNetworking.send(new RodUpgradePurchasePayload("lure"));
			assertEquals("Rod upgrades are only available in Fish in Border.", w.player.overlayMessages.getLast().getString());
			// No rod is given in this template.
			assertTrue(rod(w.player).isEmpty());
		}
	}
}
