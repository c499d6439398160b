/*
 * Runs the map-import driver in the mixin class loader with a fresh temporary game directory.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.MixinRun;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapImportScreenTest {
	@Test
	void importingAMapZipFromTheWorldTypeScreen(@TempDir Path dir) throws Throwable {
		MixinRun.run(MapImportDriver.class, "importMap", dir);
	}
}
