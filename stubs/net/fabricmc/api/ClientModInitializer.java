// Stand-in for Fabric Loader's ClientModInitializer (the "client" entrypoint; stand-in host, see README).
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
