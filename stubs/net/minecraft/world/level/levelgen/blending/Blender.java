// Stand-in for Minecraft's Blender (stand-in host, see README): no blending with old chunks.
package net.minecraft.world.level.levelgen.blending;

public final class Blender {
	private static final Blender EMPTY = new Blender();

	private Blender() {
	}

	public static Blender empty() { return EMPTY; }
}
