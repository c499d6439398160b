package com.norvenor.skyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

class LauncherTest {
	/** Runs inside the game's class loader right after the start (the launcher's driver). */
	public static final class StartBranch {
		public static void run(Launcher.Game game) {
			// Border Challenge was chosen in the world-type book, so SERVER_STARTED ran its start branch.
			assertEquals(48.0, game.server.overworld().getWorldBorder().getSize());
		}
	}

	@Test
	void createsTheChosenWorldTypeFromTheCreateWorldScreen(@TempDir Path gameDir) throws Exception {
		String report = Launcher.run("border_challenge", 20, gameDir, StartBranch.class.getName());

		assertTrue(report.contains("BorderChallengeSyncPayload[mode=CLASSIC_BORDER, borderSize=48"), report);
		assertTrue(report.contains("Border 48 x 48"), report);
		assertTrue(Files.size(gameDir.resolve("screenshot.png")) > 0);
		assertTrue(Files.exists(gameDir.resolve("saves/New World/level.json")));
	}
}
