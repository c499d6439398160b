// Stand-in for Minecraft's GridLayoutTab (stand-in host, see README).
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.network.chat.Component;

/** A tab whose widgets sit in a grid, centred horizontally near the top of the tab area. */
public class GridLayoutTab implements Tab {
	private final Component title;
	protected final GridLayout layout = new GridLayout();

	public GridLayoutTab(Component title) {
		this.title = title;
	}

	@Override
	public Component getTabTitle() {
		return title;
	}

	@Override
	public void visitChildren(Consumer<AbstractWidget> visitor) {
		layout.visitWidgets(visitor);
	}

	@Override
	public void doLayout(int x, int y, int width, int height) {
		layout.arrangeElements();
		layout.setPosition(x + (width - layout.getWidth()) / 2, y + Math.max(0, Math.min(16, (height - layout.getHeight()) / 2)));
		layout.arrangeElements();
	}
}
