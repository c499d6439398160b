/*
 * Runs each create-world extra as a JUnit test in its own temporary game directory; the driver
 * method is found by name and a Path parameter, so each string must match a method of
 * CreateWorldExtrasDriver.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.MixinRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateWorldExtrasTest {
	@Test
	void speedrunNewWorldIsCreatedAutomatically(@TempDir Path dir) throws Throwable {
		MixinRun.run(CreateWorldExtrasDriver.class, "autoCreateSpeedrunWorld", dir);
	}

	@Test
	void inspirationScreenOpensFromTheBook(@TempDir Path dir) throws Throwable {
		MixinRun.run(CreateWorldExtrasDriver.class, "inspirationScreen", dir);
	}

	@Test
	void compatibilityPanelShowsTheTemplatesProblems(@TempDir Path dir) throws Throwable {
		MixinRun.run(CreateWorldExtrasDriver.class, "compatibilityWarnings", dir);
	}
}
