// Stand-in host part: the FabricLoader instance (game directory, loaded mods).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The host adds each mod it loads (addMod("worldly", version) from fabric.mod.json) and may set the
 * game directory before the mod first asks for it. The stand-in loader and API list themselves as
 * "fabricloader" and "fabric-api" with version "stand-in", since they stand in for those mods.
 */
public final class Loader implements FabricLoader {
	public static final Loader INSTANCE = new Loader();
	/** System property naming the game directory. */
	public static final String GAME_DIR_PROPERTY = "worldly.gameDir";
	private final Map<String, ModContainer> mods = new LinkedHashMap<>();
	private volatile Path gameDir;

	private Loader() {
		addMod("fabricloader", "stand-in");
		addMod("fabric-api", "stand-in");
	}

	/** Sets the game directory (created if missing); config lives under it. */
	public static void setGameDir(Path dir) {
		try {
			INSTANCE.gameDir = Files.createDirectories(dir.toAbsolutePath().normalize());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Records a loaded mod. */
	public synchronized void addMod(String id, String version) {
		ModMetadata metadata = new Metadata(id, new FriendlyVersion(version));
		this.mods.put(id, (ModContainer) () -> metadata);
	}

	@Override
	public Path getGameDir() {
		Path dir = this.gameDir;
		if (dir == null) {
			synchronized (this) {
				if (this.gameDir == null) {
					String property = System.getProperty(GAME_DIR_PROPERTY);
					try {
						setGameDir(property != null && !property.isBlank() ? Path.of(property) : Files.createTempDirectory("worldly-game"));
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
				dir = this.gameDir;
			}
		}
		return dir;
	}

	@Override
	public Path getConfigDir() {
		try {
			return Files.createDirectories(getGameDir().resolve("config"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(this.mods.get(id));
	}

	@Override
	public synchronized Collection<ModContainer> getAllMods() {
		return List.copyOf(new ArrayList<>(this.mods.values()));
	}

	private record Metadata(String getId, Version getVersion) implements ModMetadata {
	}

	private record FriendlyVersion(String getFriendlyString) implements Version {
	}
}
