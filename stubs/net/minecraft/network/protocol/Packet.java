// Stand-in for Minecraft's Packet (stand-in host, see README).
package net.minecraft.network.protocol;

/** Marker for the game packets a connection sends; the stand-in keeps them as objects. */
public interface Packet<T> {
}
