// Stand-in for Fabric API's PacketSender (stand-in host, see README).
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sends payloads to the other side of one connection. */
@FunctionalInterface
public interface PacketSender {
	void sendPacket(CustomPacketPayload payload);
}
