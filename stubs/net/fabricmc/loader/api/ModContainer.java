// Stand-in for Fabric Loader's ModContainer (stand-in host, see README).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** One loaded mod. */
public interface ModContainer {
	ModMetadata getMetadata();
}
