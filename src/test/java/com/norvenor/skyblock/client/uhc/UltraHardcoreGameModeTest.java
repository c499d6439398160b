/*
 * Checks, by running the driver's chooseUltraHardcore step through MixinRun in a temporary folder,
 * that choosing ultra hardcore from the game mode button starts an ultra hardcore world.
 */
package com.norvenor.skyblock.client.uhc;

import com.norvenor.skyblock.client.MixinRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UltraHardcoreGameModeTest {
	@Test
	void ultraHardcoreFromTheGameModeButtonStartsTheWorldAsUltraHardcore(@TempDir Path dir) throws Throwable {
		MixinRun.run(UltraHardcoreDriver.class, "chooseUltraHardcore", dir);
	}
}
