// Stand-in for Minecraft's Screen (stand-in host, see README).
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A full-window screen: its widgets are drawn in the order added and get the mouse and keyboard
 * (clicks go to the first widget under the mouse that takes them, which then holds the focus).
 */
public abstract class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<AbstractWidget> renderables = new ArrayList<>();
	private final List<AbstractWidget> children = new ArrayList<>();
	private AbstractWidget focused;
	private boolean dragging;
	private boolean initialized;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Called by Minecraft.setScreen: sizes the screen; builds its widgets (init) the first time it is shown, repositionElements afterwards. */
	public void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		if (initialized) repositionElements();
		else init();
		initialized = true;
	}

	protected void init() {
	}

	/** By default a rebuild of the widgets. */
	protected void repositionElements() {
		rebuildWidgets();
	}

	protected void rebuildWidgets() {
		clearWidgets();
		init();
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
		setFocused(null);
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	protected <T extends AbstractWidget> T addRenderableOnly(T widget) {
		renderables.add(widget);
		return widget;
	}

	protected void removeWidget(AbstractWidget widget) {
		renderables.remove(widget);
		children.remove(widget);
		if (focused == widget) setFocused(null);
	}

	/** The widgets that get input, in order. */
	public List<AbstractWidget> children() {
		return Collections.unmodifiableList(children);
	}

	public void setFocused(AbstractWidget widget) {
		if (focused == widget) return;
		if (focused != null) focused.setFocused(false);
		focused = widget;
		if (widget != null) widget.setFocused(true);
	}

	protected void setInitialFocus(AbstractWidget widget) {
		setFocused(widget);
	}

	/** Draws the background, then the screen (what the host calls once a frame). */
	public void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
		extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, width, height, 0xFF1C1C24);
	}

	/** Draws the widgets; subclasses draw their own text and panels around this. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : List.copyOf(renderables)) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	private AbstractWidget childAt(double mouseX, double mouseY) {
		for (AbstractWidget child : List.copyOf(children)) {
			if (child.isMouseOver(mouseX, mouseY)) return child;
		}
		return null;
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget child : List.copyOf(children)) {
			if (child.isMouseOver(event.x(), event.y()) && child.mouseClicked(event, doubleClick)) {
				setFocused(child);
				if (event.button() == 0) dragging = true;
				return true;
			}
		}
		setFocused(null);
		return false;
	}

	/** Ends a drag: the release goes to the widget the press went to. */
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() != 0 || !dragging) return false;
		dragging = false;
		return focused != null && focused.mouseReleased(event);
	}

	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		AbstractWidget child = childAt(mouseX, mouseY);
		return child != null && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/** Escape closes (when allowed); other keys go to the focused widget; Tab moves the focus (Shift+Tab back). */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		if (focused != null && focused.keyPressed(event)) return true;
		if (event.key() == InputConstants.KEY_TAB && !children.isEmpty()) {
			int index = focused == null ? (event.hasShiftDown() ? 0 : -1) : children.indexOf(focused);
			setFocused(children.get(Math.floorMod(index + (event.hasShiftDown() ? -1 : 1), children.size())));
			return true;
		}
		return false;
	}

	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	public void onFilesDrop(List<Path> paths) {
	}

	public void tick() {
	}

	/** The screen is being replaced. */
	public void removed() {
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}
}
