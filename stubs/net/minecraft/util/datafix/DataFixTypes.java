// Stand-in for Minecraft's DataFixTypes (stand-in host, see README; no data fixing happens).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
