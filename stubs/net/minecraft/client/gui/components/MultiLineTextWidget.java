// Stand-in for Minecraft's MultiLineTextWidget (stand-in host, see README).
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Text word-wrapped to maxWidth and cut to maxRows lines; its height follows; takes no input. */
public class MultiLineTextWidget extends AbstractWidget {
	private final Font font;
	private int maxWidth = Integer.MAX_VALUE;
	private int maxRows = Integer.MAX_VALUE;

	public MultiLineTextWidget(int x, int y, Component message, Font font) {
		super(x, y, 0, 0, message);
		this.font = font;
		this.active = false;
		resize();
	}

	public MultiLineTextWidget setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		resize();
		return this;
	}

	public MultiLineTextWidget setMaxRows(int maxRows) {
		this.maxRows = maxRows;
		resize();
		return this;
	}

	@Override
	public void setMessage(Component message) {
		super.setMessage(message);
		resize();
	}

	/** The lines drawn. */
	public List<String> lines() {
		Component message = getMessage();
		if (message == null) return List.of();
		// The message is wrapped as a plain string, so its colours and styles are dropped.
		// Minecraft's widget keeps the component's styling on each wrapped line.
		List<String> lines = font.wrap(message.getString(), maxWidth == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxWidth);
		return lines.size() > maxRows ? lines.subList(0, maxRows) : lines;
	}

	private void resize() {
		if (font == null) return;
		List<String> lines = lines();
		int widest = 0;
		for (String line : lines) widest = Math.max(widest, font.width(line));
		this.width = widest;
		this.height = lines.size() * font.lineHeight;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int y = getY();
		for (String line : lines()) {
			graphics.text(font, line, getX(), y, 0xFFFFFFFF, true);
			y += font.lineHeight;
		}
	}
}
