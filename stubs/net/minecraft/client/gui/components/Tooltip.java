// Stand-in for Minecraft's Tooltip (stand-in host, see README).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when hovering a widget (the stand-in keeps it; it is not drawn). */
public final class Tooltip {
	private final Component message;

	private Tooltip(Component message) {
		this.message = message;
	}

	public static Tooltip create(Component message) {
		return new Tooltip(message);
	}

	public Component message() {
		return message;
	}
}
