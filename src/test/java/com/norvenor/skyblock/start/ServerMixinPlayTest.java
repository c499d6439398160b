/*
 * Starts worlds through the launcher, one world type per test, and runs a driver class in each.
 * The driver plays from the server side while sending client payloads, so the server mixins act as
 * they would in play. Covered cases are moon gravity jumps, Simon Says counting a real jump, ultra
 * hardcore exhaustion and totems, refused crafting, fishing growing the border, and the control
 * status returning to the client. The last test also loads each mixin target class and checks it
 * carries a handler.
 */
package com.norvenor.skyblock.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.gui.WorldlyModeClientState;
import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.simon.SimonSaysActionPayload;
import com.norvenor.skyblock.simon.SimonSaysActionPayload.Action;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunModifier;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.uhc.UltraHardcoreController;
import com.norvenor.skyblock.uhc.UltraHardcoreSelectionStore;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlAction;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
import standin.MixinHost;

/** The mod's server mixins and its control payload, reached by playing a world the launcher created. */
class ServerMixinPlayTest {
	/**
	 * A fresh game directory for each test, so worlds and saved settings never carry between
	 * tests.
	 */
	@TempDir
	Path gameDir;

	/**
	 * Each test names a world type and a driver class whose static run method receives the started
	 * game.
	 */
	@Test
	void moonGravityLaunchesASpeedrunJumpInsteadOfTheVanillaOne() throws Exception {
		Launcher.run("speedrun_to_object", 1, gameDir, MoonGravity.class.getName());
	}

	@Test
	void simonSaysCountsAJumpThePlayerMakes() throws Exception {
		Launcher.run("simon_says", 1, gameDir, SimonJump.class.getName());
	}

	@Test
	void ultraHardcoreTriplesExhaustionAndDisablesTotems() throws Exception {
		Launcher.run("plots", 1, gameDir, UltraHardcore.class.getName());
	}

	@Test
	void noCraftingRefusesTheCraftingResultSlot() throws Exception {
		Launcher.run("no_crafting", 1, gameDir, NoCrafting.class.getName());
	}

	@Test
	void aCaughtFishGrowsTheBorder() throws Exception {
		Launcher.run("fish_in_border", 1, gameDir, Fishing.class.getName());
	}

	@Test
	void worldlyControlRequestGetsTheStatusBackToTheClient() throws Exception {
		Launcher.run("oneblock", 1, gameDir, ControlRoundTrip.class.getName());
		// The launcher loads every mixin target through its loader (a missing target fails there); each server one carries its handler.
		for (String target : MixinHost.targets(List.of("worldly.mixins.json"))) {
			assertTrue(Arrays.stream(Class.forName(target, false, MixinHost.loader()).getDeclaredMethods())
					.anyMatch(method -> method.getName().contains("worldly$") || method.getName().contains("skyblock$")), target);
		}
	}

	public static final class MoonGravity {
		public static void run(Launcher.Game game) {
			ServerLevel level = game.server.overworld();
			ServerPlayer player = game.player();
			// A solo modifier roll hashes the seed with the game time (and 31 for one participant): start on a tick that rolls moon gravity.
			List<String> modifiers = SpeedrunModifier.ids();
			// Ticks until that hash picks moon gravity's index among the modifier ids, so the
			// setup below rolls it.
			for (int tick = 0; Math.floorMod((int) (level.getSeed() ^ level.getGameTime() ^ 31L), modifiers.size()) != modifiers.indexOf(SpeedrunModifier.MOON_GRAVITY.id()); tick++) {
				// After 1024 ticks the search counts as a failure.
				assertTrue(tick < 1024);
				game.tick(1);
			}
			// Solo timed, 5 minutes, modifiers on.
			ClientPlayNetworking.send(new SpeedrunSetupPayload(WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, 5, 1, 1, SpeedrunSetupPayload.RolePreference.RANDOM, true, true));
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(level);
			assertEquals(SpeedrunModifier.MOON_GRAVITY.id(), state.activeModifier());
			// 76 ticks of modifier roll and 97 of target roll, as in the controller test, bring
			// the run to RUNNING.
			game.tick(76 + 97);
			assertEquals(SpeedrunToObjectWorldState.Phase.RUNNING, state.phase());

			float exhaustion = player.getFoodData().getExhaustionLevel();
			player.jumpFromGround();
			// The speedrun jump sets the vertical speed to exactly 1.75.
			assertEquals(1.75, player.getDeltaMovement().y, 1.0E-9);
			assertEquals(exhaustion, player.getFoodData().getExhaustionLevel(), "the vanilla jump is cancelled");
			// The jump also sends cloud particles through the level.
			assertTrue(level.particles.stream().anyMatch(sent -> sent.particle() == ParticleTypes.CLOUD));
		}
	}

	public static final class SimonJump {
		/**
		 * Spoken commands mapped to the action payload the client would send. Both jump commands
		 * map to JUMP.
		 */
		private static final Map<String, Action> ACTIONS = Map.of("Look up", Action.LOOK_UP, "Look down", Action.LOOK_DOWN, "Jump", Action.JUMP,
				"Crouch", Action.CROUCH, "Jump twice", Action.JUMP);

		public static void run(Launcher.Game game) {
			ServerPlayer player = game.player();
			ClientPlayNetworking.send(new SimonSaysSetupPayload(false, true, false));
			// Up to 60 rounds are played until Simon says a jump.
			for (int round = 0; round < 60; round++) {
				String title = nextInstruction(game, player);
				boolean simon = title.startsWith("Simon says: ");
				String command = simon ? title.substring("Simon says: ".length()) : title;
				// Two jumps 4 ticks apart satisfy both Jump and Jump twice, and the overlay then
				// confirms the whole command was counted.
				if (simon && command.startsWith("Jump")) {
					// Only the server's jump reports it here: no action payload is sent.
					player.jumpFromGround();
					game.tick(4);
					player.jumpFromGround();
					game.tick(1);
					assertEquals("Counted: " + command, player.overlayMessages.getLast().getString());
					return;
				}
				// Pass the other rounds: do what Simon says, move when a trick asks to keep still.
				if (simon == ACTIONS.containsKey(command)) {
					ClientPlayNetworking.send(new SimonSaysActionPayload(ACTIONS.getOrDefault(command, Action.MOVE)));
				}
				// 101 ticks let the round close before the next title, and the player surviving
				// shows the round was passed.
				game.tick(101);
				assertFalse(player.isDeadOrDying(), title);
			}
			throw new AssertionError("Simon never said jump");
		}

		private static String nextInstruction(Launcher.Game game, ServerPlayer player) {
			// Each tick checks only the titles added since the last check, for up to 400 ticks.
			for (int tick = 0, seen = player.titles.size(); tick < 400; tick++, seen = player.titles.size()) {
				game.tick(1);
				for (int index = seen; index < player.titles.size(); index++) {
					// Titles made only of digits are skipped; the first title with any other
					// character is the instruction.
					if (!player.titles.get(index).getString().matches("\\d+")) return player.titles.get(index).getString();
				}
			}
			throw new AssertionError("no instruction");
		}
	}

	public static final class UltraHardcore {
		public static void run(Launcher.Game game) {
			ServerLevel level = game.server.overworld();
			ServerPlayer player = game.player();
			float before = player.getFoodData().getExhaustionLevel();
			player.jumpFromGround();
			// Without ultra hardcore, one jump adds 0.05 exhaustion.
			assertEquals(0.05F, player.getFoodData().getExhaustionLevel() - before, 1.0E-6F);
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CompatItems.TOTEM_OF_UNDYING));
			// With a totem in hand, 100 damage leaves the player alive and uses up the totem.
			player.hurtServer(level, level.damageSources().generic(), 100.0F);
			assertFalse(player.isDeadOrDying());
			assertTrue(player.getMainHandItem().isEmpty());

			// Ultra hardcore as the create-world screen's game mode leaves it for SERVER_STARTED.
			UltraHardcoreSelectionStore.setSelectedForNextWorld(true);
			// Reads the stored selection and turns ultra hardcore on for this level.
			UltraHardcoreController.initializeIfSelected(level);
			before = player.getFoodData().getExhaustionLevel();
			player.jumpFromGround();
			// Now the jump adds 0.15, three times the 0.05 seen before.
			assertEquals(0.15F, player.getFoodData().getExhaustionLevel() - before, 1.0E-6F);
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CompatItems.TOTEM_OF_UNDYING));
			player.hurtServer(level, level.damageSources().generic(), 100.0F);
			// The same damage kills the player even though the totem is held.
			assertTrue(player.isDeadOrDying());
			// Not used up: it drops with the rest of the inventory.
			assertTrue(level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(4.0)).stream().anyMatch(item -> item.getItem().is(CompatItems.TOTEM_OF_UNDYING)));
		}
	}

	public static final class NoCrafting {
		public static void run(Launcher.Game game) {
			ServerPlayer player = game.player();
			InventoryMenu menu = player.inventoryMenu;
			// Four planks fill the 2 x 2 grid, and a crafting table is placed as the result.
			for (int slot = 0; slot < 4; slot++) menu.craftSlots.setItem(slot, new ItemStack(CompatItems.OAK_PLANKS));
			menu.resultSlots.setItem(0, new ItemStack(CompatItems.CRAFTING_TABLE));
			// Shift-clicking the result is refused with an overlay message, and the table never
			// reaches the inventory.
			menu.quickMoveFromSlot(InventoryMenu.RESULT_SLOT, player);
			assertEquals("Crafting is disabled.", player.overlayMessages.getLast().getString());
			assertEquals(0, player.getInventory().countItem(CompatItems.CRAFTING_TABLE));
			// A take that still reaches the result slot yields nothing and uses up no ingredient.
			ItemStack taken = new ItemStack(CompatItems.CRAFTING_TABLE);
			// onTake empties the taken stack, and the last grid slot keeps its plank.
			menu.getSlot(InventoryMenu.RESULT_SLOT).onTake(player, taken);
			assertTrue(taken.isEmpty());
			assertEquals(1, menu.craftSlots.getItem(3).getCount());

			// In creative mode the same shift-click goes through: the table is taken and the
			// planks are used.
			player.setGameMode(GameType.CREATIVE);
			menu.quickMoveFromSlot(InventoryMenu.RESULT_SLOT, player);
			assertEquals(1, player.getInventory().countItem(CompatItems.CRAFTING_TABLE));
			assertTrue(menu.craftSlots.getItem(3).isEmpty());
		}
	}

	public static final class Fishing {
		public static void run(Launcher.Game game) {
			ServerLevel level = game.server.overworld();
			ServerPlayer player = game.player();
			ItemStack rod = new ItemStack(CompatItems.FISHING_ROD);
			player.setItemInHand(InteractionHand.MAIN_HAND, rod);
			// This world's border starts 32 blocks wide.
			assertEquals(32.0, level.getWorldBorder().getSize());
			// Reeled in before a bite: nothing caught, the border stays.
			cast(game, player, rod);
			// Using the rod again reels in; with no bite, nothing is caught and the border stays
			// 32.
			player.gameMode.useItem(player, level, rod, InteractionHand.MAIN_HAND);
			assertEquals(32.0, level.getWorldBorder().getSize());

			// A fish bites within 600 ticks; the catch is one of the four fish.
			FishingHook hook = cast(game, player, rod);
			// Ticks until the hook is biting, for at most 600 ticks.
			for (int tick = 0; tick < 600 && !hook.isBiting(); tick++) game.tick(1);
			assertTrue(hook.isBiting());
			player.gameMode.useItem(player, level, rod, InteractionHand.MAIN_HAND);
			// Exactly one fish in the inventory, and a border one block wider at 33.
			assertEquals(1, List.of(CompatItems.COD, CompatItems.SALMON, CompatItems.PUFFERFISH, CompatItems.TROPICAL_FISH).stream().mapToInt(player.getInventory()::countItem).sum());
			assertEquals(33.0, level.getWorldBorder().getSize());
		}

		/** Casts into water (poured where the hook lands). */
		private static FishingHook cast(Launcher.Game game, ServerPlayer player, ItemStack rod) {
			// Using the rod casts it, and the hook is read from the player's fishing field.
			player.gameMode.useItem(player, player.level(), rod, InteractionHand.MAIN_HAND);
			FishingHook hook = player.fishing;
			// Water is set at the hook's block so it can get a bite. Flag 3 updates neighbours and
			// sends the change to clients.
			player.level().setBlock(hook.blockPosition(), CompatBlocks.WATER.defaultBlockState(), 3);
			return hook;
		}
	}

	public static final class ControlRoundTrip {
		public static void run(Launcher.Game game) {
			// The client's mode state starts with no active mode.
			assertEquals("", WorldlyModeClientState.latest().activeModeId());
			// A new survival world doesn't allow commands: the request is refused and the status says so.
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "random_drops"));
			game.tick(1);
			assertFalse(WorldlyModeClientState.latest().canControl());
			assertEquals("", WorldlyModeClientState.latest().activeModeId());
			// Op level 4 lets the same request start random drops.
			game.server.getPlayerList().op("Dev", 4);
			try {
				ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "random_drops"));
				game.tick(1);
				assertTrue(WorldlyModeClientState.latest().canControl());
				assertEquals("random_drops", WorldlyModeClientState.latest().activeModeId());
				assertTrue(WorldlyModeClientState.latest().modes().stream().anyMatch(mode -> mode.id().equals("random_drops") && mode.active()));
			} finally {
				// Stopping in finally leaves no mode active even when an assertion above failed,
				// and the last check confirms the client sees that.
				ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.STOP, "random_drops"));
				game.tick(1);
			}
			assertEquals("", WorldlyModeClientState.latest().activeModeId());
		}
	}
}
