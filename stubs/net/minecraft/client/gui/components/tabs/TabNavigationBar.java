// Stand-in for Minecraft's TabNavigationBar (stand-in host, see README).
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The row of tab buttons at the top of a tabbed screen: clicking a tab (or Left/Right while the
 * bar is focused) selects it through the TabManager.
 */
public class TabNavigationBar extends AbstractWidget {
	public static final int HEIGHT = 24;
	private final TabManager tabManager;
	private final List<Tab> tabs;

	public TabNavigationBar(int width, TabManager tabManager, List<Tab> tabs) {
		super(0, 0, width, HEIGHT, Component.empty());
		this.tabManager = tabManager;
		this.tabs = List.copyOf(tabs);
	}

	public static Builder builder(TabManager tabManager, int width) {
		return new Builder(tabManager, width);
	}

	public List<Tab> getTabs() {
		return tabs;
	}

	public int selectedIndex() {
		return tabs.indexOf(tabManager.getCurrentTab());
	}

	public void selectTab(int index, boolean playClickSound) {
		if (index >= 0 && index < tabs.size()) tabManager.setCurrentTab(tabs.get(index), playClickSound);
	}

	private int tabWidth() {
		return tabs.isEmpty() ? 0 : Math.min(130, width / tabs.size());
	}

	private int tabsLeft() {
		return getX() + (width - tabWidth() * tabs.size()) / 2;
	}

	/**
	 * One widget finds the clicked tab by dividing the x offset by the tab width. Minecraft's bar
	 * instead holds a separate button for each tab.
	 */
	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		int tabWidth = tabWidth();
		if (tabWidth == 0) return;
		int index = (int) Math.floor((event.x() - tabsLeft()) / tabWidth);
		if (index >= 0 && index < tabs.size()) selectTab(index, true);
	}

	@Override
	public void playDownSound() {
	}

	/**
	 * Only Left and Right switch tabs here, and only while the bar has focus. Minecraft's bar also
	 * switches tabs with Ctrl+Tab and Ctrl plus a number key.
	 */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (tabs.isEmpty() || !isFocused()) return false;
		if (event.key() == InputConstants.KEY_LEFT || event.key() == InputConstants.KEY_RIGHT) {
			int step = event.key() == InputConstants.KEY_LEFT ? -1 : 1;
			selectTab(Math.floorMod(Math.max(0, selectedIndex()) + step, tabs.size()), true);
			return true;
		}
		return false;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF101010);
		int tabWidth = tabWidth();
		int selected = selectedIndex();
		for (int i = 0; i < tabs.size(); i++) {
			int left = tabsLeft() + i * tabWidth;
			boolean isSelected = i == selected;
			graphics.fill(left + 1, getY() + 2, left + tabWidth - 1, getY() + height, isSelected ? 0xFF4A4A4A : 0xFF2A2A2A);
			if (isSelected) graphics.fill(left + 1, getY() + height - 2, left + tabWidth - 1, getY() + height, 0xFFFFFFFF);
			String title = font.plainSubstrByWidth(tabs.get(i).getTabTitle().getString(), tabWidth - 4);
			graphics.text(font, title, left + (tabWidth - font.width(title)) / 2, getY() + 8, isSelected ? 0xFFFFFFFF : 0xFFA0A0A0, true);
		}
	}

	public static final class Builder {
		private final TabManager tabManager;
		private final int width;
		private final List<Tab> tabs = new ArrayList<>();

		private Builder(TabManager tabManager, int width) {
			this.tabManager = tabManager;
			this.width = width;
		}

		public Builder addTabs(Tab... tabs) {
			this.tabs.addAll(Arrays.asList(tabs));
			return this;
		}

		/** The bar; the tabs lay out below it, above a 36-high footer of the window. */
		public TabNavigationBar build() {
			int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
			tabManager.setTabArea(0, HEIGHT, width, Math.max(0, screenHeight - HEIGHT - 36));
			return new TabNavigationBar(width, tabManager, tabs);
		}
	}
}
