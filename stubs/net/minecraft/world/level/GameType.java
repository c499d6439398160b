// Stand-in for Minecraft's GameType (stand-in host, see README).
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL(0), CREATIVE(1), ADVENTURE(2), SPECTATOR(3);

	private final int id;

	GameType(int id) {
		this.id = id;
	}

	public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }
}
