// Stand-in for Fabric Loader's ModInitializer (the "main" entrypoint; stand-in host, see README).
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
