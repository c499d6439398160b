/*
 * Drives the speedrun_to_object client screens end to end. It covers the setup screen and the
 * setup payloads its controls send, the target guide opened by a key, the times book and its
 * search, the delayed post-game screen and its buttons, the manhunt sliders and the target picker
 * grid. Each test reads what ClientWorld records as sent or received and ticks the client so
 * handlers run. It then checks the open screen or the text and items drawn. The post-game screen
 * appears only after a five-second wall-clock delay, so tests that reach it sleep just over five
 * seconds before ticking.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.gui.SpeedrunAutoCreateWorld;
import com.norvenor.skyblock.client.gui.SpeedrunPostGameScreen;
import com.norvenor.skyblock.client.gui.SpeedrunSetupScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTargetGuideScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTargetPickerScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTimesBookScreen;
import com.norvenor.skyblock.client.gui.SpeedrunToObjectHudOverlay;
import com.norvenor.skyblock.speedrun.SpeedrunObjectPool;
import com.norvenor.skyblock.speedrun.SpeedrunReplayPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookPayload;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookRequestPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Source;
import com.norvenor.skyblock.template.WorldTemplate.SpeedrunObjectMode;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController.ControlAction;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpeedrunScreensTest {
	/**
	 * GLFW key code for R, pressed to open the target guide while a round runs.
	 */
	private static final int R = 82;

	@TempDir
	Path dir;

	@Test
	void setupControlsSendTheSetupStartRunsToTheGuideAndAWinOpensThePostGameAndTimes() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "speedrun_to_object")) {
			c.tick(2);
			assertInstanceOf(SpeedrunSetupScreen.class, c.mc.screen);
			// Each control sends a new setup payload, so last(c) always shows the effect of the
			// click just made.
			c.click("Modifiers: Off");
			assertTrue(last(c).modifiersEnabled());
			AbstractWidget slider = c.widget(AbstractWidget.class, "Time limit");
			// A press and release two pixels in from the slider's left edge sets the time limit to
			// its minimum, sent as 0 minutes.
			c.mc.drag(slider.getX() + 2, slider.getY() + 5, slider.getX() + 2, slider.getY() + 5);
			c.mc.tick();
			assertEquals(0, last(c).soloMinutes());
			// The mode button cycles SOLO_TIMED, MULTIPLAYER_RACE, MANHUNT and back to SOLO_TIMED,
			// so three clicks here return to solo.
			c.click("Mode: ");
			assertEquals(SpeedrunObjectMode.MULTIPLAYER_RACE, last(c).mode());
			// In race mode the Waiting for players button is present but not active.
			assertFalse(c.widget(AbstractWidget.class, "Waiting for players").active);
			c.click("Mode: ");
			c.click("Mode: ");
			assertEquals(SpeedrunObjectMode.SOLO_TIMED, last(c).mode());
			// Start must add exactly one more setup payload, with startRequested set, and close
			// the screen.
			int sentBeforeStart = c.sent(SpeedrunSetupPayload.class).size();
			c.click("Start");
			assertTrue(last(c).startRequested());
			assertEquals(sentBeforeStart + 1, c.sent(SpeedrunSetupPayload.class).size());
			assertNull(c.mc.screen);

			// Up to 1200 ticks are allowed for the roll to finish and the round to reach RUNNING.
			for (int i = 0; i < 1200 && SpeedrunToObjectHudOverlay.latest().phase() != Phase.RUNNING; i++) c.tick(1);
			SpeedrunSyncPayload running = SpeedrunToObjectHudOverlay.latest();
			assertEquals(Phase.RUNNING, running.phase());
			c.press(R);
			assertInstanceOf(SpeedrunTargetGuideScreen.class, c.mc.screen);
			// The guide must show the target's display name, looked up from its item id.
			String target = BuiltInRegistries.ITEM.getValue(Identifier.parse(running.targetItem())).getName(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(running.targetItem())))).getString();
			assertTrue(c.drawn().contains(target), c.drawn());
			c.mc.setScreen(null);

			// The win is recorded at once: the times book lists the target, and a search narrows it to that entry and its detail.
			c.player().getInventory().add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(running.targetItem()))));
			// After three ticks the overlay already reports FINISHED, while no screen has opened
			// yet.
			c.tick(3);
			assertEquals(Phase.FINISHED, SpeedrunToObjectHudOverlay.latest().phase());
			assertNull(c.mc.screen);
			// A client request answered by the server's times book payload opens the book on the
			// next tick.
			ClientPlayNetworking.send(SpeedrunTimesBookRequestPayload.INSTANCE);
			c.mc.tick();
			assertInstanceOf(SpeedrunTimesBookScreen.class, c.mc.screen);
			// The first entry of the newest book received is taken as the target just won.
			SpeedrunTimesBookPayload.Entry entry = c.received(SpeedrunTimesBookPayload.class).getLast().entries().getFirst();
			c.click("Search");
			c.mc.typeText(entry.title());
			String drawn = c.drawn();
			// Typing the entry's title leaves exactly one match, shown with its completions detail
			// and the winning run's mode and player.
			assertTrue(drawn.contains("Page 1 of 1 (1 targets)"), drawn);
			assertTrue(drawn.contains("Completions"), drawn);
			assertTrue(drawn.contains(" | " + entry.recentRuns().getFirst().mode() + " - Dev"), drawn);
			// zzz is typed after the title, so no target matches any more.
			c.mc.typeText("zzz");
			assertTrue(c.drawn().contains("No matching targets."));

			// The post-game screen is held back five seconds; a world-type run leaves for a new world.
			c.mc.setScreen(null);
			// Sleeps just past the five-second hold; one tick then opens the post-game screen.
			Thread.sleep(5100);
			c.tick(1);
			assertInstanceOf(SpeedrunPostGameScreen.class, c.mc.screen);
			assertTrue(c.drawn().contains("Dev won in "));
			c.click("New world");
			// New world leaves the level and opens world creation, where auto-create settings are
			// pending and get applied.
			assertNull(c.mc.level);
			assertInstanceOf(CreateWorldScreen.class, c.mc.screen);
			assertTrue(SpeedrunAutoCreateWorld.applyIfPending((CreateWorldScreen) c.mc.screen));
		}
	}

	@Test
	void postGameScreenReplaysOrStopsARuntimeRound() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "speedrun_to_object")) {
			c.tick(2);
			// Closes the setup screen the first ticks open, so that the post-game screen is what
			// the sync brings up.
			c.mc.setScreen(null);
			SpeedrunSyncPayload base = SpeedrunToObjectHudOverlay.latest();
			// A result of a round started from /worldly: Play again asks the server for a replay, Stop playing stops the mode.
			open(c, finished(base, Source.WORLDLY_RUNTIME, "loss"));
			c.click("Play again");
			assertEquals(1, c.sent(SpeedrunReplayPayload.class).size());
			// Play again sends one replay request and closes the post-game screen.
			assertFalse(c.mc.screen instanceof SpeedrunPostGameScreen);

			open(c, finished(base, Source.WORLDLY_RUNTIME, "loss2"));
			c.click("Stop playing");
			assertEquals(new WorldlyControlPayload.Request(ControlAction.STOP, "speedrun"), c.sent(WorldlyControlPayload.Request.class).getLast());
			assertNull(c.mc.screen);
		}
	}

	@Test
	void timesBookShowsTheClickedTargetInItsDetail() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "speedrun_to_object")) {
			// The book is pushed straight from the server side, listing Apple before Bone, and
			// opens on the next tick.
			ServerPlayNetworking.send(c.player(), new SpeedrunTimesBookPayload(List.of(
					new SpeedrunTimesBookPayload.Entry("minecraft:apple", "Apple", "minecraft:apple", 1200, 1200, 1, "Dev", 0L, List.of(new SpeedrunTimesBookPayload.Run(1200, "Solo", "Dev", 0L))),
					new SpeedrunTimesBookPayload.Entry("minecraft:bone", "Bone", "minecraft:bone", 600, 600, 1, "Alex", 0L, List.of(new SpeedrunTimesBookPayload.Run(600, "Solo", "Alex", 0L))))));
			c.mc.tick();
			assertInstanceOf(SpeedrunTimesBookScreen.class, c.mc.screen);
			// Bone's run by Alex is not in the detail until Bone is clicked.
			assertFalse(c.drawn().contains("Solo - Alex"));
			c.click("Bone");
			assertTrue(c.drawn().contains("Solo - Alex"), c.drawn());
		}
	}

	@Test
	void manhuntHunterSliderFollowsAPlayerCountCut() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "speedrun_to_object")) {
			c.tick(2);
			c.click("Mode: ");
			c.click("Mode: ");
			assertEquals(SpeedrunObjectMode.MANHUNT, last(c).mode());
			// Players and then Hunters are set to their maximum, which the payload reports as 15
			// hunters.
			drag(c, "Players: ", true);
			c.mc.tick();
			drag(c, "Hunters", true);
			c.mc.tick();
			assertEquals(15, last(c).hunterCount());
			// Two players leave room for one hunter; the slider shows the count that is sent.
			drag(c, "Players: ", false);
			// The cut count is already in the payload sent by the drag, with no tick in between.
			assertEquals(1, last(c).hunterCount());
			assertEquals("Hunters: 1", c.widget(AbstractWidget.class, "Hunters").getMessage().getString());
		}
	}

	@Test
	void targetPickerScrollsToTheLastItemAndIgnoresClicksBelowTheGrid() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir, "speedrun_to_object")) {
			List<Identifier> picked = new ArrayList<>();
			// Opens the picker directly and records every identifier it reports through the
			// callback.
			c.mc.setScreen(new SpeedrunTargetPickerScreen(null, null, picked::add));
			// The ten drawn rows end at y 484; a click just below them, where an eleventh would sit, picks nothing.
			c.mc.click(380, 490);
			assertTrue(picked.isEmpty(), picked.toString());
			// Two hundred downward scroll steps over the grid are enough to reach its end.
			for (int i = 0; i < 200; i++) c.mc.screen.mouseScrolled(480, 300, 0, -1);
			// The last item of the obtainable pool must then be drawn, matched by its hover name.
			Identifier lastTarget = SpeedrunObjectPool.obtainableVanillaItems().getLast();
			String name = new ItemStack(BuiltInRegistries.ITEM.getValue(lastTarget)).getHoverName().getString();
			assertTrue(c.mc.render().items.contains(name), name);
		}
	}

	/**
	 * Presses and releases at one point two pixels in from the slider's left or right edge, which
	 * sets it to its minimum or maximum.
	 */
	private static void drag(ClientWorld c, String slider, boolean toRight) {
		AbstractWidget w = c.widget(AbstractWidget.class, slider);
		int x = toRight ? w.getX() + w.getWidth() - 2 : w.getX() + 2;
		c.mc.drag(x, w.getY() + 5, x, w.getY() + 5);
	}

	/**
	 * Returns the newest setup payload sent; getLast throws if none has been sent yet.
	 */
	private static SpeedrunSetupPayload last(ClientWorld c) {
		List<SpeedrunSetupPayload> sent = c.sent(SpeedrunSetupPayload.class);
		return sent.getLast();
	}

	/**
	 * Sends the sync and ticks, then waits past the five-second hold and ticks again, and finally
	 * requires the post-game screen.
	 */
	private static void open(ClientWorld c, SpeedrunSyncPayload payload) throws InterruptedException {
		ServerPlayNetworking.send(c.player(), payload);
		c.mc.tick();
		Thread.sleep(5100);
		c.mc.tick();
		assertInstanceOf(SpeedrunPostGameScreen.class, c.mc.screen);
	}

	/**
	 * Copies every field of p into a FINISHED sync with target minecraft:stick and the given
	 * outcome and source.
	 */
	private static SpeedrunSyncPayload finished(SpeedrunSyncPayload p, Source source, String outcome) {
		return new SpeedrunSyncPayload(Phase.FINISHED, p.mode(), p.targetType(), "minecraft:stick", p.rollCandidates(), p.soloMinutes(), p.playerCount(),
				p.phaseTicks(), p.remainingRunTicks(), outcome, "", p.targetX(), p.targetZ(), p.manhuntDistanceMeters(), p.hunterCount(), p.manhuntRole(),
				p.modifiersEnabled(), p.activeModifier(), p.modifierCandidates(), p.mixColorEnabled(), p.mixColorTranslationKey(), p.mixColorRgb(), source);
	}
}
