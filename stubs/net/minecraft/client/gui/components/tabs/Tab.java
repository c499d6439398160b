// Stand-in for Minecraft's Tab (stand-in host, see README).
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** One page of a tabbed screen: a title and the widgets shown while it is selected. */
public interface Tab {
	Component getTabTitle();

	void visitChildren(Consumer<AbstractWidget> visitor);

	/** Places the tab's widgets inside the area below the tab bar. */
	void doLayout(int x, int y, int width, int height);
}
