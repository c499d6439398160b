// Stand-in for Fabric Loader's FabricLoader (stand-in host, see README).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

/** The loader as mods see it: directories, loaded mods, environment. */
public interface FabricLoader {
	static FabricLoader getInstance() {
		return standin.Loader.INSTANCE;
	}

	/** The game directory (the host sets it; default: system property worldly.gameDir, else a temp dir). */
	Path getGameDir();

	/** &lt;game dir&gt;/config, created if missing. */
	Path getConfigDir();

	Optional<ModContainer> getModContainer(String id);

	Collection<ModContainer> getAllMods();
}
