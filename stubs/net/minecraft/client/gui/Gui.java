// Stand-in for Minecraft's Gui (stand-in host, see README).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The in-game HUD: the action-bar message the client shows, then the mods' HUD elements. */
public class Gui {
	private final Minecraft minecraft;
	private Component overlayMessage;
	/** Every action-bar message set on the client, in order. */
	public final List<Component> overlayMessages = new ArrayList<>();

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public void setOverlayMessage(Component message, boolean animateColor) {
		overlayMessage = message;
		overlayMessages.add(message);
	}

	public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		if (overlayMessage != null) {
			Font font = minecraft.font;
			graphics.text(font, overlayMessage, (graphics.guiWidth() - font.width(overlayMessage)) / 2, graphics.guiHeight() - 68, 0xFFFFFFFF, true);
		}
		HudElementRegistry.renderModElements(graphics, deltaTracker);
	}
}
