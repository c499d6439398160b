// Stand-in for Minecraft's Gui (stand-in host, see README).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The in-game HUD: the action-bar message (the one set here, else the last one the server sent the
 * client's player), then the mods' HUD elements.
 */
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
		Component shown = overlayMessage;
		if (shown == null && minecraft.player instanceof ServerPlayer player && !player.overlayMessages.isEmpty()) shown = player.overlayMessages.getLast();
		if (shown != null) {
			Font font = minecraft.font;
			graphics.text(font, shown, (graphics.guiWidth() - font.width(shown)) / 2, graphics.guiHeight() - 68, 0xFFFFFFFF, true);
		}
		HudElementRegistry.renderModElements(graphics, deltaTracker);
	}
}
