// Stand-in for Minecraft's Mth (stand-in host, see README).
package net.minecraft.util;

public final class Mth {
	private Mth() {
	}

	public static double lerp(double delta, double start, double end) {
		return start + delta * (end - start);
	}

}
