// Stand-in for Fabric Loader's ModMetadata (stand-in host, see README).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** What a mod declares about itself (from its fabric.mod.json). */
public interface ModMetadata {
	String getId();

	Version getVersion();
}
