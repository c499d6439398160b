// Stand-in for Fabric Loader's Version (stand-in host, see README).
package net.fabricmc.loader.api;

/** A mod's version. */
public interface Version {
	String getFriendlyString();
}
