/*
 * Tests importing a map zip into a saves folder. A helper builds small zips. The tests check which
 * world folder is copied, how name clashes are handled, and which archives are refused.
 */
package com.norvenor.skyblock.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapZipImporterTest {
	@TempDir
	Path dir;

	/**
	 * Each entry's content is its own name in UTF-8, so each file is non-empty and easy to tell
	 * apart.
	 */
	static Path zip(Path file, String... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	void importsTheShallowestWorldFolderUnderAFreeName() throws Exception {
		Path saves = dir.resolve("saves");
		// There are two level.dat files. The world is Pack/Castle because that one is shallower
		// than Pack/Castle/backup. The readme sits outside the world folder and is not copied.
		Path zip = zip(dir.resolve("map.zip"), "Pack/Castle/level.dat", "Pack/Castle/region/r.0.0.mca",
				"Pack/Castle/backup/level.dat", "Pack/readme.txt");
		MapZipImporter.Result first = MapZipImporter.importZip(zip, saves);
		// Importing the same zip again finds "Castle" taken and uses "Castle (Imported 2)".
		MapZipImporter.Result second = MapZipImporter.importZip(zip, saves);

		assertEquals(saves.resolve("Castle"), first.path());
		assertTrue(Files.exists(saves.resolve("Castle/region/r.0.0.mca")));
		assertFalse(Files.exists(saves.resolve("Castle/readme.txt")));
		assertEquals("Castle (Imported 2)", second.path().getFileName().toString());
	}

	@Test
	void refusesNonZipMissingLevelDatAndEscapingEntries() throws Exception {
		Path saves = dir.resolve("saves");
		Path text = Files.writeString(dir.resolve("world.txt"), "x");
		// Refused: a plain text file, a zip with no level.dat, and a zip with an entry that climbs
		// out through "..". The escaping entry must not be written even though the archive does
		// contain a level.dat.
		assertThrows(IOException.class, () -> MapZipImporter.importZip(text, saves));
		assertThrows(IOException.class, () -> MapZipImporter.importZip(zip(dir.resolve("empty.zip"), "a.txt"), saves));
		assertThrows(IOException.class, () -> MapZipImporter.importZip(zip(dir.resolve("evil.zip"), "level.dat", "../outside.txt"), saves));
		assertFalse(Files.exists(dir.resolve("outside.txt")));
	}
}
