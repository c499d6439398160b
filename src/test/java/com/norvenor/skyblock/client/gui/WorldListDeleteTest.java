/*
 * Runs the world-list deletion driver in the mixin class loader with a fresh temporary game
 * directory.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.MixinRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldListDeleteTest {
	@Test
	void deletingSelectedAndAllWorldsFromTheWorldList(@TempDir Path dir) throws Throwable {
		MixinRun.run(WorldListDriver.class, "deleteSelectedWorlds", dir);
	}
}
