// Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (stand-in host, see README).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title fade-in, stay and fade-out times in ticks. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<ClientGamePacketListener> {
}
