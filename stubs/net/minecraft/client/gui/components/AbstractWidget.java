// Stand-in for Minecraft's AbstractWidget (stand-in host, see README).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * A box on a screen with a message. Screens draw it (extractRenderState) and pass it the mouse
 * and keyboard: a left click inside an active, visible widget plays the click sound and calls
 * onClick; drags and releases go to onDrag and onRelease.
 */
public abstract class AbstractWidget implements LayoutElement {
	private int x;
	private int y;
	protected int width;
	protected int height;
	private Component message;
	private Tooltip tooltip;
	private boolean focused;
	protected boolean isHovered;
	public boolean active = true;
	public boolean visible = true;

	public AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getRight() {
		return x + width;
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	/**
	 * The tooltip is only stored here and never drawn, while Minecraft shows a widget's tooltip
	 * when it is hovered or focused.
	 */
	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean isHoveredOrFocused() {
		return isHovered || focused;
	}

	@Override
	public void visitWidgets(Consumer<AbstractWidget> visitor) {
		visitor.accept(this);
	}

	/** Draws the widget when visible. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (!visible) return;
		isHovered = isMouseOver(mouseX, mouseY);
		extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
	}

	protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

	/**
	 * Empty here, so a widget narrates nothing unless it overrides this; in Minecraft this method
	 * is abstract and each widget supplies its own narration.
	 */
	protected void updateWidgetNarration(NarrationElementOutput output) {
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	protected boolean isValidClickButton(int button) {
		return button == 0;
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!active || !visible || !isValidClickButton(event.button()) || !isMouseOver(event.x(), event.y())) return false;
		playDownSound();
		onClick(event, doubleClick);
		return true;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		if (!isValidClickButton(event.button())) return false;
		onRelease(event);
		return true;
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (!isValidClickButton(event.button())) return false;
		onDrag(event, dragX, dragY);
		return true;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return false;
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	public boolean charTyped(CharacterEvent event) {
		return false;
	}

	public void onClick(MouseButtonEvent event, boolean doubleClick) {
	}

	public void onRelease(MouseButtonEvent event) {
	}

	protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
	}

	/** Plays the UI click through the client's sound manager. */
	public void playDownSound() {
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
	}

	/** Stand-in host: the message drawn centred in the box, greyed when inactive. */
	protected void drawCenteredMessage(GuiGraphicsExtractor graphics, int color) {
		var font = Minecraft.getInstance().font;
		String text = message == null ? "" : message.getString();
		int maxWidth = width - 4;
		// Text too wide for the box is cut to the start that fits, whereas Minecraft scrolls such
		// a message back and forth.
		if (font.width(text) > maxWidth) text = font.plainSubstrByWidth(text, maxWidth);
		int textColor = active ? color : 0xFFA0A0A0;
		graphics.text(font, text, x + (width - font.width(text)) / 2, y + (height - 8) / 2, textColor, true);
	}
}
