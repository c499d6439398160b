// Stand-in for Minecraft's ConfirmScreen (stand-in host, see README).
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A question with a yes and a no button; the answer goes to the callback (Escape answers no). */
public class ConfirmScreen extends Screen {
	protected final BooleanConsumer callback;
	private final Component message;
	private final Component yesButton;
	private final Component noButton;

	public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton, Component noButton) {
		super(title);
		this.callback = callback;
		this.message = message;
		this.yesButton = yesButton;
		this.noButton = noButton;
	}

	@Override
	protected void init() {
		int y = Math.min(height / 6 + 96, height - 24);
		addRenderableWidget(Button.builder(yesButton, button -> callback.accept(true)).bounds(width / 2 - 155, y, 150, 20).build());
		addRenderableWidget(Button.builder(noButton, button -> callback.accept(false)).bounds(width / 2 + 5, y, 150, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.text(font, title, (width - font.width(title)) / 2, 70, 0xFFFFFFFF, true);
		List<FormattedCharSequence> lines = font.split(message, width - 50);
		for (int i = 0; i < lines.size(); i++) graphics.text(font, lines.get(i), (width - font.width(lines.get(i))) / 2, 90 + i * 9, 0xFFFFFFFF, true);
	}

	@Override
	public void onClose() {
		callback.accept(false);
	}
}
