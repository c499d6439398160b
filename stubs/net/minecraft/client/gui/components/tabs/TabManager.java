// Stand-in for Minecraft's TabManager (stand-in host, see README).
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** Shows one tab at a time: switching takes the old tab's widgets off the screen and puts the new one's on. */
public class TabManager {
	private final Consumer<AbstractWidget> addWidget;
	private final Consumer<AbstractWidget> removeWidget;
	private Tab currentTab;
	private int areaX;
	private int areaY;
	private int areaWidth;
	private int areaHeight;

	public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget) {
		this.addWidget = addWidget;
		this.removeWidget = removeWidget;
	}

	/** The area below the tab bar that tabs lay out in. */
	public void setTabArea(int x, int y, int width, int height) {
		areaX = x;
		areaY = y;
		areaWidth = width;
		areaHeight = height;
		if (currentTab != null) currentTab.doLayout(x, y, width, height);
	}

	public Tab getCurrentTab() {
		return currentTab;
	}

	public void setCurrentTab(Tab tab, boolean playClickSound) {
		if (tab == currentTab) return;
		if (currentTab != null) currentTab.visitChildren(removeWidget);
		currentTab = tab;
		tab.doLayout(areaX, areaY, areaWidth, areaHeight);
		tab.visitChildren(addWidget);
		if (playClickSound) Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
	}
}
