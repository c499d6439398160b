// Stand-in for Minecraft's AbstractSliderButton (stand-in host, see README).
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A slider holding value in 0..1: a click or drag puts it where the mouse is (the 8-wide handle
 * centred on it), Left/Right step it by one pixel's worth; each change calls applyValue.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
	private static final int HANDLE_WIDTH = 8;
	protected double value;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	private void setValue(double newValue) {
		double old = value;
		value = Math.max(0.0, Math.min(1.0, newValue));
		if (old != value) applyValue();
		updateMessage();
	}

	private void setValueFromMouse(double mouseX) {
		setValue((mouseX - (getX() + HANDLE_WIDTH / 2.0)) / (width - HANDLE_WIDTH));
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		setValueFromMouse(event.x());
	}

	@Override
	protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
		setValueFromMouse(event.x());
	}

	@Override
	public void playDownSound() {
	}

	@Override
	public void onRelease(MouseButtonEvent event) {
		super.playDownSound();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!active || !visible) return false;
		if (event.key() == InputConstants.KEY_LEFT || event.key() == InputConstants.KEY_RIGHT) {
			double step = 1.0 / Math.max(1, width - HANDLE_WIDTH);
			setValue(value + (event.key() == InputConstants.KEY_LEFT ? -step : step));
			return true;
		}
		return false;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = getX();
		int y = getY();
		// Flat fills stand in for the slider and handle sprites Minecraft draws.
		graphics.fill(x, y, x + width, y + height, 0xFF2A2A2A);
		graphics.outline(x, y, width, height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
		int handleX = x + (int) (value * (width - HANDLE_WIDTH));
		graphics.fill(handleX, y, handleX + HANDLE_WIDTH, y + height, active ? 0xFF9A9A9A : 0xFF4A4A4A);
		drawCenteredMessage(graphics, 0xFFFFFFFF);
	}
}
