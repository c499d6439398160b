// Stand-in for Minecraft's Difficulty (stand-in host, see README).
package net.minecraft.world;

public enum Difficulty {
	PEACEFUL, EASY, NORMAL, HARD;

}
