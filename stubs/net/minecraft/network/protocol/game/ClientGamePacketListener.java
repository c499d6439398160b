// Stand-in for Minecraft's ClientGamePacketListener (stand-in host, see README).
package net.minecraft.network.protocol.game;

/** Marker for the receiver of clientbound game packets. */
public interface ClientGamePacketListener {
}
