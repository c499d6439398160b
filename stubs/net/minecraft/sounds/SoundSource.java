// Stand-in for Minecraft's SoundSource (stand-in host, see README).
package net.minecraft.sounds;

public enum SoundSource {
	MASTER("master"),
	MUSIC("music"),
	RECORDS("record"),
	WEATHER("weather"),
	BLOCKS("block"),
	HOSTILE("hostile"),
	NEUTRAL("neutral"),
	PLAYERS("player"),
	AMBIENT("ambient"),
	VOICE("voice"),
	UI("ui");

	private final String name;

	SoundSource(String name) {
		this.name = name;
	}
}
