// Stand-in for Minecraft's ClientPacketListener (stand-in host, see README).
package net.minecraft.client.multiplayer;

/** The client's end of the connection to a server; the stand-in's networking lives in Fabric's classes. */
public class ClientPacketListener {
}
