// Stand-in for Minecraft's LayoutElement (stand-in host, see README).
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

/** Something with a position and size that a layout can place: a widget or a nested layout. */
public interface LayoutElement {
	int getX();

	int getY();

	void setX(int x);

	void setY(int y);

	int getWidth();

	int getHeight();

	default void setPosition(int x, int y) {
		setX(x);
		setY(y);
	}

	/** Every widget in this element (the element itself when it is a widget). */
	void visitWidgets(Consumer<AbstractWidget> visitor);
}
