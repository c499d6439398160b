// Stand-in for Fabric API's VanillaHudElements (stand-in host, see README).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/** Ids of the game's own HUD layers, to attach mod elements before or after. */
public final class VanillaHudElements {
	public static final Identifier BOSS_BAR = Identifier.fromNamespaceAndPath("minecraft", "boss_bar");

	private VanillaHudElements() {
	}
}
