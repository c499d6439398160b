// Stand-in for Minecraft's MobEffect (stand-in host, see README).
package net.minecraft.world.effect;

public class MobEffect {
	private final boolean beneficial;

	public MobEffect(boolean beneficial) {
		this.beneficial = beneficial;
	}
}
