// Stand-in for Minecraft's AbstractButton (stand-in host, see README).
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A widget pressed by a left click, or by Enter/Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
	public AbstractButton(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	public abstract void onPress(InputWithModifiers input);

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		onPress(event);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!active || !visible) return false;
		int key = event.key();
		if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_SPACE || key == InputConstants.KEY_NUMPADENTER) {
			playDownSound();
			onPress(event);
			return true;
		}
		return false;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = getX();
		int y = getY();
		// Drawn as flat fills and an outline, in place of the button sprites Minecraft draws.
		graphics.fill(x, y, x + width, y + height, !active ? 0xFF2C2C2C : isHoveredOrFocused() ? 0xFF7A7A9A : 0xFF5A5A5A);
		graphics.outline(x, y, width, height, isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF000000);
		drawCenteredMessage(graphics, 0xFFFFFFFF);
	}
}
