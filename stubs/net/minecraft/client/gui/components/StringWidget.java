// Stand-in for Minecraft's StringWidget (stand-in host, see README).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A line of text in a box (left-aligned, vertically centred, cut to the width); takes no input. */
public class StringWidget extends AbstractWidget {
	private final Font font;

	public StringWidget(int x, int y, int width, int height, Component message, Font font) {
		super(x, y, width, height, message);
		this.font = font;
		this.active = false;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Component message = getMessage();
		int textY = getY() + (height - 8) / 2;
		if (font.width(message) <= width) {
			graphics.text(font, message, getX(), textY, 0xFFFFFFFF, true);
		} else {
			graphics.text(font, font.plainSubstrByWidth(message.getString(), width), getX(), textY, 0xFFFFFFFF, true);
		}
	}
}
