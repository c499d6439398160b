// Stand-in for Minecraft's LevelStorageSource (stand-in host, see README).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** The saves folder: each sub-folder is one world. */
public class LevelStorageSource {
	private final Path baseDir;

	public LevelStorageSource(Path baseDir) {
		this.baseDir = baseDir;
	}

	public Path getBaseDir() {
		return baseDir;
	}

	public boolean levelExists(String levelId) {
		return Files.isDirectory(baseDir.resolve(levelId));
	}

	/** Every world folder, most recently played first. */
	public List<LevelSummary> loadLevelSummaries() {
		List<LevelSummary> summaries = new ArrayList<>();
		if (!Files.isDirectory(baseDir)) return summaries;
		try (Stream<Path> folders = Files.list(baseDir)) {
			for (Path folder : folders.filter(Files::isDirectory).toList()) {
				summaries.add(new LevelSummary(folder.getFileName().toString(), Files.getLastModifiedTime(folder).toMillis(), LevelStorageAccess.isLocked(folder)));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		summaries.sort(null);
		return summaries;
	}

	/** A folder name for a new world called name: the name itself, or "name (n)" when taken. */
	public String findAvailableId(String name) {
		String base = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
		if (base.isEmpty()) base = "World";
		String id = base;
		for (int n = 1; levelExists(id); n++) id = base + " (" + n + ")";
		return id;
	}

	/** Opens (creating if needed) the folder of a world. */
	public LevelStorageAccess createAccess(String levelId) throws IOException {
		Path folder = baseDir.resolve(levelId);
		Files.createDirectories(folder);
		return new LevelStorageAccess(levelId, folder);
	}

	public static class LevelStorageAccess implements AutoCloseable {
		public static final String LOCK_FILE = "session.lock";
		private final String levelId;
		private final Path levelDirectory;

		LevelStorageAccess(String levelId, Path levelDirectory) {
			this.levelId = levelId;
			this.levelDirectory = levelDirectory;
		}

		static boolean isLocked(Path folder) {
			return Files.exists(folder.resolve(LOCK_FILE));
		}

		public Path getLevelDirectory() {
			return levelDirectory;
		}

		/** Deletes the world folder with everything in it. */
		public void deleteLevel() throws IOException {
			if (isLocked(levelDirectory)) throw new IOException("World " + levelId + " is in use");
			try (Stream<Path> paths = Files.walk(levelDirectory)) {
				for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
			}
		}

		@Override
		public void close() throws IOException {
		}
	}
}
