// Stand-in for Minecraft's ServerGamePacketListenerImpl (stand-in host, see README): a player's connection; keeps every packet sent.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	public ServerPlayer player;
	private final MinecraftServer server;
	private boolean connected = true;

	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
		player.connection = this;
	}

	public void disconnect() { connected = false; }

	/** Records the packet in the player's received lists (titles, subtitles and sounds separately too). */
	public void send(Packet<?> packet) {
		if (!connected) return;
		player.packets.add(packet);
		if (packet instanceof ClientboundSetTitleTextPacket title) player.titles.add(title.text());
		else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) player.subtitles.add(subtitle.text());
		else if (packet instanceof ClientboundSoundEntityPacket sound) {
			player.sounds.add(new ServerPlayer.HeardSound(sound.sound().value().location(), sound.source(), sound.entity().getX(), sound.entity().getY(), sound.entity().getZ(), sound.volume(), sound.pitch()));
		}
	}
}
