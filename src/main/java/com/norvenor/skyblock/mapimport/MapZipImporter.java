/*
 * Imports a zipped Java world save into a saves directory. The shallowest level.dat in the archive
 * marks the world root, and only entries under that root are extracted. Extraction goes into a
 * hidden temporary folder inside the saves directory, which is then moved to a free world name.
 * Each entry name is checked twice, once as a zip name and once as a resolved path inside the
 * temporary folder. Any failure deletes the temporary folder and rethrows the exception.
 */
package com.norvenor.skyblock.mapimport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class MapZipImporter {
	private MapZipImporter() {
	}

	/**
	 * Returns the new folder name, its path and the number of files written; directory entries are
	 * not counted.
	 */
	public static Result importZip(Path selected, Path savesDirectory) throws IOException {
		if (selected == null || !Files.isRegularFile(selected)) {
			throw new IOException("Choose a .zip file.");
		}
		if (!selected.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip")) {
			throw new IOException("Only .zip Java world saves can be imported.");
		}

		Files.createDirectories(savesDirectory);
		try (ZipFile zip = new ZipFile(selected.toFile())) {
			// Looking for level.dat also validates every file entry's name, so one unsafe name
			// anywhere in the zip fails the import before anything is written.
			String levelEntry = findLevelDat(zip);
			if (levelEntry == null) {
				throw new IOException("This zip does not contain a Java world level.dat.");
			}
			String rootPrefix = rootPrefix(levelEntry);
			String fallbackName = worldName(selected, rootPrefix);
			Path target = uniqueTarget(savesDirectory, fallbackName);
			// The random suffix keeps temporary folders apart, and placing them beside the target
			// keeps the final move within one directory.
			Path temporary = savesDirectory.resolve(".worldly-import-" + UUID.randomUUID());
			int copied = 0;
			try {
				Files.createDirectories(temporary);
				for (ZipEntry entry : zip.stream().toList()) {
					String name = safeEntryName(entry);
					// With "MyWorld/level.dat" as the root, the prefix is "MyWorld/", so entries
					// such as "readme.txt" or "other/x" are skipped.
					if (!name.startsWith(rootPrefix)) {
						continue;
					}
					String relative = name.substring(rootPrefix.length());
					// The root folder's own entry leaves an empty relative name and is skipped.
					if (relative.isBlank()) {
						continue;
					}
					Path destination = safeDestination(temporary, relative);
					if (entry.isDirectory()) {
						Files.createDirectories(destination);
						continue;
					}
					// Zips may have no entries for parent folders, so the parents are created
					// before each file is written.
					Files.createDirectories(destination.getParent());
					try (InputStream input = zip.getInputStream(entry)) {
						Files.copy(input, destination, StandardCopyOption.REPLACE_EXISTING);
					}
					copied++;
				}
				// If level.dat did not land at the top of the extracted tree, the import is
				// rejected.
				if (!Files.exists(temporary.resolve("level.dat"))) {
					throw new IOException("This zip does not contain a Java world level.dat.");
				}
				Files.move(temporary, target);
				return new Result(target.getFileName().toString(), target, copied);
			} catch (IOException | RuntimeException exception) {
				deleteRecursively(temporary);
				throw exception;
			}
		}
	}

	/**
	 * Picks the level.dat with the fewest path segments: "w/level.dat" (2) beats
	 * "w/region/level.dat" (3). On a tie the first in zip order wins. Returns null if there is
	 * none.
	 */
	private static String findLevelDat(ZipFile zip) throws IOException {
		String direct = null;
		int bestDepth = Integer.MAX_VALUE;
		for (ZipEntry entry : zip.stream().toList()) {
			if (entry.isDirectory()) {
				continue;
			}
			String name = safeEntryName(entry);
			if (name.equals("level.dat") || name.endsWith("/level.dat")) {
				int depth = name.split("/").length;
				if (depth < bestDepth) {
					bestDepth = depth;
					direct = name;
				}
			}
		}
		return direct;
	}

	private static String rootPrefix(String levelDatEntry) {
		int slash = levelDatEntry.lastIndexOf('/');
		// "World/level.dat" gives "World/", and a top-level "level.dat" gives "", which keeps
		// every entry.
		return slash < 0 ? "" : levelDatEntry.substring(0, slash + 1);
	}

	/**
	 * Names the world after the last folder of the root prefix ("saves/My World/" gives "My
	 * World"), or after the zip file name without ".zip" when level.dat is at the top.
	 */
	private static String worldName(Path zipFile, String rootPrefix) {
		if (!rootPrefix.isBlank()) {
			String rootName = rootPrefix.substring(0, rootPrefix.length() - 1);
			int slash = rootName.lastIndexOf('/');
			return sanitizedWorldName(slash < 0 ? rootName : rootName.substring(slash + 1));
		}
		String fileName = zipFile.getFileName().toString();
		int extension = fileName.toLowerCase(Locale.ROOT).lastIndexOf(".zip");
		return sanitizedWorldName(extension > 0 ? fileName.substring(0, extension) : fileName);
	}

	private static String sanitizedWorldName(String name) {
		// Replaces characters that Windows forbids in file names, and control characters, with
		// "_", then collapses runs of whitespace to one space.
		String sanitized = name.replaceAll("[<>:\"/\\\\|?*\\x00-\\x1F]", "_").replaceAll("\\s+", " ").trim();
		// Trailing dots and spaces are stripped, and a name left blank falls back to "Imported
		// Map".
		while (sanitized.endsWith(".") || sanitized.endsWith(" ")) {
			sanitized = sanitized.substring(0, sanitized.length() - 1);
		}
		return sanitized.isBlank() ? "Imported Map" : sanitized;
	}

	/**
	 * Tries "Name", then "Name (Imported 2)", "Name (Imported 3)" and so on until it finds an
	 * unused path.
	 */
	private static Path uniqueTarget(Path saves, String baseName) {
		Path target = saves.resolve(baseName);
		int copy = 2;
		while (Files.exists(target)) {
			target = saves.resolve(baseName + " (Imported " + copy + ")");
			copy++;
		}
		return target;
	}

	private static String safeEntryName(ZipEntry entry) throws IOException {
		// Backslashes are turned into slashes first, so Windows-style names face the same checks.
		String name = entry.getName().replace('\\', '/');
		if (name.startsWith("/") || name.matches("^[A-Za-z]:.*")
				|| name.equals("..") || name.startsWith("../") || name.endsWith("/..") || name.contains("/../")) {
			throw new IOException("Zip contains an unsafe file path.");
		}
		try {
			// Normalizing folds "a/./b" and "a/x/../b"; names that leave the root after that are
			// refused, and names the file system cannot parse become an IOException.
			Path normalized = Path.of(name).normalize();
			String value = normalized.toString().replace('\\', '/');
			if (value.equals("..") || value.startsWith("../") || value.contains("/../")) {
				throw new IOException("Zip contains an unsafe file path.");
			}
			return value;
		} catch (InvalidPathException exception) {
			throw new IOException("Zip contains an unsafe file path.", exception);
		}
	}

	private static Path safeDestination(Path root, String relative) throws IOException {
		Path destination;
		try {
			destination = root.resolve(relative).normalize();
		} catch (InvalidPathException exception) {
			throw new IOException("Zip contains an unsafe file path.", exception);
		}
		// Path.startsWith compares whole components, so a sibling such as "tmp-extra" does not
		// match "tmp".
		if (!destination.startsWith(root)) {
			throw new IOException("Zip contains an unsafe file path.");
		}
		return destination;
	}

	private static void deleteRecursively(Path path) {
		if (!Files.exists(path)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(path)) {
			// Reverse order puts children before their parents, so each folder is empty when it is
			// deleted. Errors are ignored so cleanup cannot replace the original exception.
			paths.sorted(Comparator.reverseOrder()).forEach(candidate -> {
				try {
					Files.deleteIfExists(candidate);
				} catch (IOException ignored) {
				}
			});
		} catch (IOException ignored) {
		}
	}

	public record Result(String levelId, Path path, int files) {
	}
}
