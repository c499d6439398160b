// Stand-in for Minecraft's InteractionResult (stand-in host, see README).
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS, CONSUME, FAIL, PASS;
}
