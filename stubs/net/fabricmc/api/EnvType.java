// Stand-in for Fabric Loader's EnvType (stand-in host, see README).
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}
