/*
 * Plays the speedrun-to-object modes end to end in test worlds. The client side sends setup,
 * replay and times book payloads, and the server's world state moves through its phases as ticks
 * pass. Outcomes are read from that state, from the packets each player received, and from the
 * chat, title and overlay messages. Solo runs are won by picking up the target and lost on timeout
 * or death; races wait for their players and ignore deaths; manhunt splits players into hunters
 * and a gatherer. One test reopens a saved world to read the best time back.
 */
package com.norvenor.skyblock.speedrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload.RolePreference;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;
import com.norvenor.skyblock.template.WorldTemplate.SpeedrunObjectMode;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlAction;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class SpeedrunToObjectControllerTest {
	/**
	 * Shared by every test for the one-time client setup, while each test's worlds go in its own
	 * dir.
	 */
	@TempDir
	static Path home;
	@TempDir
	Path dir;

	@BeforeAll
	static void client() {
		TestWorld.initialize(home);
		TestWorld.initializeClient();
	}

	/**
	 * Returns the last payload of the given type among all the player has received. It throws when
	 * there is none, so a missing sync fails the test.
	 */
	private static <T extends CustomPacketPayload> T last(ServerPlayer player, Class<T> type) {
		return Network.receivedBy(player).stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).orElseThrow();
	}

	private static String lastMessage(ServerPlayer player) {
		return player.systemMessages.getLast().getString();
	}

	/** The item lands at the player's feet and is picked up on the next tick. */
	private static void pickUp(TestWorld w, ServerPlayer player, String itemId) {
		w.overworld().addFreshEntity(new ItemEntity(w.overworld(), player.getX(), player.getY(), player.getZ(),
				new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId)))));
		w.tick(1);
	}

	/**
	 * Sends the seven-value setup payload with a joined count of 1. The trailing true differs from
	 * the false in the default payload the server sends on creation.
	 */
	private static void setup(SpeedrunObjectMode mode, int minutes, int players, RolePreference role, boolean modifiers) {
		ClientPlayNetworking.send(new SpeedrunSetupPayload(mode, minutes, players, 1, role, modifiers, true));
	}

	@Test
	void soloRunRollsAModifierAndATargetIsWonByObtainingItAndCanBeReplayed() {
		String target;
		try (TestWorld w = TestWorld.create(dir, "speedrun_to_object")) {
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(w.overworld());
			// A new speedrun world first sends its player the default setup: solo timed, 10
			// minutes, 2 players.
			assertEquals(new SpeedrunSetupPayload(SpeedrunObjectMode.SOLO_TIMED, 10, 2, 1, RolePreference.RANDOM, false, false),
					last(w.player, SpeedrunSetupPayload.class));
			setup(SpeedrunObjectMode.SOLO_TIMED, 5, 1, RolePreference.RANDOM, true);
			assertEquals(Phase.MODIFIER_ROLLING, state.phase());
			assertEquals(5, state.soloMinutes());
			assertTrue(SpeedrunModifier.ids().contains(state.activeModifier()));
			// 76 ticks end the modifier roll, the same count the state test passes to
			// tickModifierRolling, and the target roll begins.
			w.tick(76);
			assertEquals(Phase.ROLLING, state.phase());
			target = state.targetItem();
			// The controller's roll keeps the pool's shape: 101 candidates, with the target once
			// at index 50.
			assertEquals(101, state.rollCandidates().size());
			assertEquals(target, state.rollCandidates().get(50));
			assertEquals(1, state.rollCandidates().stream().filter(target::equals).count());
			// The remaining ticks let the target roll finish and the run start. The sync packet,
			// not only the state, must report RUNNING.
			w.tick(97);
			assertEquals(Phase.RUNNING, last(w.player, SpeedrunSyncPayload.class).phase());

			w.tick(40);
			// The pickup comes 40 ticks plus one into the run. At 20 ticks a second that is about
			// 2 seconds, hence 0:02 in the win message.
			pickUp(w, w.player, target);
			assertEquals(Phase.FINISHED, last(w.player, SpeedrunSyncPayload.class).phase());
			assertEquals("win", state.outcome());
			assertEquals("Dev", state.winnerName());
			// The win message is second to last because the new best time message follows it.
			assertTrue(w.player.systemMessages.get(w.player.systemMessages.size() - 2).getString().matches("Dev got .* in 0:02!"));
			assertTrue(lastMessage(w.player).startsWith("New best time for "));
			assertEquals("Victory!", w.player.titles.getLast().getString());

			// Replay goes back to SETUP, keeps the chosen 5 minutes and clears the inventory that
			// held the target.
			ClientPlayNetworking.send(new SpeedrunReplayPayload());
			assertEquals(Phase.SETUP, state.phase());
			assertEquals(5, state.soloMinutes());
			assertTrue(w.player.getInventory().isEmpty());
		}
		// The best time is saved with the world, and the times book reads it back.
		try (TestWorld w = TestWorld.open(dir, null)) {
			// Sent after the world is reopened, so the entry can only come from what was saved.
			ClientPlayNetworking.send(new SpeedrunTimesBookRequestPayload());
			SpeedrunTimesBookPayload.Entry entry = last(w.player, SpeedrunTimesBookPayload.class).entries().getFirst();
			assertEquals(target, entry.targetId());
			assertEquals(1, entry.completions());
			assertEquals("Dev", entry.latestWinner());
			// The recorded best time must lie strictly between 40 and 60 ticks, bracketing the 40
			// ticks waited plus the pickup tick.
			assertTrue(entry.bestTicks() > 40 && entry.bestTicks() < 60, "" + entry.bestTicks());
			assertEquals("Solo", entry.recentRuns().getFirst().mode());
		}
	}

	@Test
	void theNextWorldsSetupHoldsThePlayerWhereTheyJoinedIt() {
		// A round started from /worldly away from the spawn holds the player there.
		try (TestWorld w = TestWorld.create(dir.resolve("first"), "time_control")) {
			// Level 4 lets the player use the /worldly control to start a mode. The move puts the
			// player 100 blocks from the spawn before the speedrun setup starts.
			w.player.setPermissionLevel(4);
			w.player.teleportTo(w.player.getX() + 100, w.player.getY(), w.player.getZ());
			ClientPlayNetworking.send(new WorldlyControlPayload.Request(ControlAction.START, "speedrun"));
			assertEquals(Phase.SETUP, SpeedrunToObjectController.state(w.overworld()).phase());
		}
		// In a second, new speedrun world, one tick must not pull the player back to the position
		// held in the first world.
		try (TestWorld w = TestWorld.create(dir.resolve("second"), "speedrun_to_object")) {
			Vec3 spawn = w.player.position();
			w.tick(1);
			assertEquals(spawn, w.player.position());
		}
	}

	@Test
	void soloRunIsLostOnTimeoutAndOnDeath() {
		try (TestWorld w = TestWorld.create(dir, "speedrun_to_object")) {
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(w.overworld());
			setup(SpeedrunObjectMode.SOLO_TIMED, 2, 1, RolePreference.RANDOM, false);
			// With modifiers off there is no modifier roll, so 84 ticks cover the target roll
			// alone.
			w.tick(84);
			assertEquals(Phase.RUNNING, state.phase());
			// 1200 ticks is one minute at 20 ticks a second. That leaves one of the two minutes,
			// which triggers the warning but not the end.
			w.tick(1200);
			assertTrue(lastMessage(w.player).startsWith("One minute left to get "));
			assertEquals(Phase.RUNNING, state.phase());
			// The second minute ends the run as a loss because the target was never picked up.
			w.tick(1200);
			assertEquals("loss", state.outcome());
			assertTrue(lastMessage(w.player).startsWith("Time's up! Nobody got "));

			ClientPlayNetworking.send(new SpeedrunReplayPayload());
			setup(SpeedrunObjectMode.SOLO_TIMED, 2, 1, RolePreference.RANDOM, false);
			w.tick(84);
			assertEquals(Phase.RUNNING, state.phase());
			// A death ends a solo run at once, with no tick needed, and counts as a loss.
			w.player.kill(w.overworld());
			assertEquals(Phase.FINISHED, state.phase());
			assertEquals("loss", state.outcome());
			assertTrue(lastMessage(w.player).startsWith("Dev died. Nobody got "));
		}
	}

	@Test
	void vampirismBurnsByTheWorldsTimeOfDayNotTheGameTime() {
		try (TestWorld w = TestWorld.create(dir, "speedrun_to_object")) {
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(w.overworld());
			setup(SpeedrunObjectMode.SOLO_TIMED, 5, 1, RolePreference.RANDOM, true);
			// Overrides the roll that setup started, so vampirism is the chosen modifier among all
			// ids.
			state.startModifierRoll(SpeedrunModifier.ids(), "vampirism");
			// 173 ticks are the 76 of the modifier roll plus the 97 of the target roll seen in the
			// solo test.
			w.tick(173);
			assertEquals(Phase.RUNNING, state.phase());
			// Set to night, as /time set or sleeping does, while the game time is still in its first day.
			w.overworld().setDayTime(14_000L);
			// At day time 14 000, which is night, the player keeps full health over 40 ticks, so
			// burning does not follow the game time.
			w.tick(40);
			assertEquals(w.player.getMaxHealth(), w.player.getHealth());
			// 25 000 is 1 000 into the next 24 000-tick day, which is morning, so the time of day
			// now reads as day and the player burns.
			w.overworld().setDayTime(25_000L);
			w.tick(40);
			assertTrue(w.player.getHealth() < w.player.getMaxHealth());
		}
	}

	@Test
	void raceWaitsForItsPlayersAndIsWonByWhoeverGetsTheTargetFirst() {
		try (TestWorld w = TestWorld.create(dir, "speedrun_to_object")) {
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(w.overworld());
			// Zero minutes and two players: the race cannot start until a second player is there.
			setup(SpeedrunObjectMode.MULTIPLAYER_RACE, 0, 2, RolePreference.RANDOM, false);
			assertEquals(Phase.WAITING_FOR_PLAYERS, state.phase());
			// Joining the second player starts the roll at once, with both players as
			// participants.
			ServerPlayer alex = w.server.getPlayerList().join("Alex");
			assertEquals(Phase.ROLLING, state.phase());
			assertEquals(2, state.participants().size());
			w.tick(84);
			assertEquals(Phase.RUNNING, state.phase());
			// A race has no clock and a death doesn't end it.
			w.player.kill(w.overworld());
			w.tick(20);
			assertEquals(Phase.RUNNING, state.phase());
			// The joined player picks up the target and wins, though the first player was the one
			// who died.
			pickUp(w, alex, state.targetItem());
			assertEquals("win", state.outcome());
			assertEquals("Alex", state.winnerName());
		}
	}

	@Test
	void manhuntGivesRolesAndACompassAndFreezesTheHuntersUntilTheRunnerMoves() {
		try (TestWorld w = TestWorld.create(dir, "manhunt")) {
			SpeedrunToObjectWorldState state = SpeedrunToObjectController.state(w.overworld());
			ServerPlayer alex = w.server.getPlayerList().join("Alex");
			BlockPos below = w.player.blockPosition().below();
			// Before setup the world holds the player, so breaking the block below is refused.
			assertFalse(w.player.gameMode.destroyBlock(below));
			// With two players and a hunter preference, this player becomes the only hunter and
			// the other player becomes the gatherer.
			setup(SpeedrunObjectMode.MANHUNT, 0, 2, RolePreference.HUNTER, false);
			assertEquals(Phase.ROLLING, state.phase());
			assertEquals(List.of(w.player.getUUID()), state.hunterUuids());
			assertEquals(alex.getUUID(), state.gathererUuid().orElseThrow());
			w.tick(84);
			// After the roll, a manhunt waits for the gatherer instead of running, a transition
			// races do not have.
			assertEquals(Phase.WAITING_FOR_GATHERER_START, state.phase());

			// The hunter is held: no breaking, no item use, pulled back to its spot. The runner is free.
			assertFalse(w.player.gameMode.destroyBlock(below));
			assertEquals(InteractionResult.FAIL, w.player.gameMode.useItem(w.player, w.overworld(), w.player.getMainHandItem(), InteractionHand.MAIN_HAND));
			double x = w.player.getX();
			// Moving the hunter 5 blocks is undone on the next tick.
			w.player.teleportTo(x + 5, w.player.getY(), w.player.getZ());
			w.tick(1);
			assertEquals(x, w.player.getX(), 0.01);
			assertEquals(Phase.WAITING_FOR_GATHERER_START, state.phase());
			// Moving the gatherer 30 blocks starts the chase and frees the hunter to break blocks.
			alex.teleportTo(alex.getX() + 30, alex.getY(), alex.getZ());
			w.tick(1);
			assertEquals(Phase.RUNNING, state.phase());
			assertEquals("The manhunt has started!", w.player.overlayMessages.getLast().getString());
			assertTrue(w.player.gameMode.destroyBlock(below));

			// 20 ticks into the chase the hunter holds a tracker in slot 0 pointing at the
			// gatherer's block. The sync reports the 30 blocks moved as the distance.
			w.tick(20);
			ItemStack compass = w.player.getInventory().getItem(0);
			assertEquals("Hunter Tracker", compass.getHoverName().getString());
			assertEquals(alex.blockPosition(), compass.get(DataComponents.LODESTONE_TRACKER).target().orElseThrow().pos());
			SpeedrunSyncPayload sync = last(w.player, SpeedrunSyncPayload.class);
			assertEquals("hunter", sync.manhuntRole());
			assertEquals(30, sync.manhuntDistanceMeters());

			// A hunter's death leaves the chase running; only the gatherer's death ends it, with
			// the hunters winning.
			w.player.kill(w.overworld());
			assertEquals(Phase.RUNNING, state.phase());
			alex.kill(w.overworld());
			assertEquals("hunters_win", state.outcome());
			assertEquals("The hunters caught Alex!", alex.systemMessages.getLast().getString());
		}
	}
}
