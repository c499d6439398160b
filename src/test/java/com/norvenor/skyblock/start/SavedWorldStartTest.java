package com.norvenor.skyblock.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** A saved world played again from the world list (launcher --open) remembers its template. */
class SavedWorldStartTest {
	@Test
	void aSkyblockWorldOpenedAgainHasItsTemplateAndItsIslandOnce(@TempDir Path gameDir) throws Exception {
		Launcher.run("skyblock", 1, gameDir, DigOut.class.getName());
		String report = Launcher.run("--open=New World", 1, gameDir, Reopened.class.getName());
		assertTrue(report.startsWith("World worldly:skyblock after 1 ticks"), report);
	}

	@Test
	void templatesSavedInTheBuilderAreShownAndPlayedWhenTheGameIsStartedAgain(@TempDir Path gameDir) throws Exception {
		launchInItsOwnProcess(gameDir, "border_challenge", SaveTemplates.class);
		Files.writeString(gameDir.resolve("config/worldly/templates/skyblock.json"), "{ \"schemaVersion\": 1, ");
		launchInItsOwnProcess(gameDir, "--open=New World (1)", PlaySavedTemplates.class);
	}

	/** A launcher run in a process of its own, as the game is started again; what it printed when it failed. */
	private static void launchInItsOwnProcess(Path gameDir, String worldType, Class<?> driver) throws Exception {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				Launcher.class.getName(), worldType, "1", "--gameDir=" + gameDir, "--driver=" + driver.getName()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
	}

	/** The first game: Border Challenge saved Goal driven with a 10 x 10 start, Survival Island saved Large, a world made with each; the player digs on the island. */
	public static final class SaveTemplates {
		public static void run(Launcher.Game game) {
			customize(game, "Border Challenge");
			while (!game.client.render().strings.contains("Border mode: Goal driven")) game.clickText(drawn(game, "Border mode: "));
			game.clickText("Start size: 3 x 3 chunks (48 blocks)");
			saveAndCreate(game, "Start size: 10 x 10 chunks (160 blocks)");
			customize(game, "Survival Island");
			while (!game.client.render().strings.contains("Island size: Large")) game.clickText(drawn(game, "Island size: "));
			saveAndCreate(game, "Island size: Large");
			ServerLevel level = game.server.overworld();
			assertTrue(game.player().gameMode.destroyBlock(level.getRespawnData().pos().below()));
		}

		private static void saveAndCreate(Launcher.Game game, String shown) {
			assertTrue(game.client.render().strings.contains(shown), game.client.render().strings.toString());
			game.clickText("Save");
			game.clickText("Done");
			game.clickText("Create New World");
		}
	}

	/** The next game: a saved file that can't be read leaves its template built in; the builder shows both saved templates, the border world plays Goal driven from 160, the island is Large and not stamped again. */
	public static final class PlaySavedTemplates {
		public static void run(Launcher.Game game) {
			assertEquals(BuiltInTemplates.skyblock(), TemplateSelectionStore.template("skyblock"));
			assertEquals(WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER, TemplateSelectionStore.template("border_challenge").borderChallengeMode());
			assertEquals(160.0, game.server.overworld().getWorldBorder().getSize());
			customize(game, "Border Challenge");
			assertTrue(game.client.render().strings.containsAll(List.of("Border mode: Goal driven", "Start size: 10 x 10 chunks (160 blocks)")), game.client.render().strings.toString());
			customize(game, "Survival Island");
			assertTrue(game.client.render().strings.contains("Island size: Large"), game.client.render().strings.toString());
			game.client.setScreen(null);
			game.clickText("Singleplayer");
			game.clickText("New World (2)");
			game.clickText("Play Selected World");
			ServerLevel level = game.server.overworld();
			assertEquals(WorldTemplate.SurvivalIslandSize.LARGE, TemplateSelectionStore.template("survival_island").survivalIslandSize());
			assertTrue(level.getBlockState(level.getRespawnData().pos().below()).isAir());
		}
	}

	/** Back to the title, the create-world screen's World tab, the type found in the book, Select, Customize. */
	static void customize(Launcher.Game game, String worldType) {
		game.client.disconnect(null, false);
		CreateWorldScreen.openFresh(game.client, () -> game.client.setScreen(null));
		game.clickText("World");
		while (!game.client.render().strings.contains(worldType)) game.clickText(">");
		game.clickText("Select");
		game.clickText("Customize");
	}

	private static String drawn(Launcher.Game game, String prefix) {
		return game.client.render().strings.stream().filter(text -> text.startsWith(prefix)).findFirst().orElseThrow();
	}

	/** First run: the player digs out the island's middle, where a second island would be placed. */
	public static final class DigOut {
		public static void run(Launcher.Game game) {
			assertTrue(game.player().gameMode.destroyBlock(new BlockPos(0, 64, 0)));
			assertTrue(game.player().gameMode.destroyBlock(new BlockPos(0, 63, 0)));
		}
	}

	/** Second run: the skyblock template is active again and the dug-out blocks stay air. */
	public static final class Reopened {
		public static void run(Launcher.Game game) {
			assertEquals(Optional.of("skyblock"), TemplateSelectionStore.activeTemplateId());
			ServerLevel level = game.server.overworld();
			assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir() && level.getBlockState(new BlockPos(0, 63, 0)).isAir());
		}
	}
}
