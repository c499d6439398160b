// Stand-in for Minecraft's SelectWorldScreen (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The world list: search box (top left), the list of world folders, and Play Selected World/Create, Delete/Back buttons. */
public class SelectWorldScreen extends Screen {
	protected final Screen lastScreen;
	private WorldSelectionList list;
	protected EditBox searchBox;
	private Button selectButton;
	private Button deleteButton;
	private Button createButton;
	private Button backButton;

	public SelectWorldScreen(Screen lastScreen) {
		super(Component.translatable("selectWorld.title"));
		this.lastScreen = lastScreen;
	}

	@Override
	protected void init() {
		searchBox = new EditBox(font, 16, 22, Math.min(200, width / 2 - 32), 20, Component.translatable("selectWorld.search"));
		list = new WorldSelectionList(this, minecraft, width, height - 112, 48, 36);
		searchBox.setResponder(list::updateFilter);
		addRenderableWidget(searchBox);
		addRenderableWidget(list);
		// Only four buttons are built here, unlike Minecraft's world list, which also has Edit and
		// Re-Create buttons that act on the selected world.
		selectButton = addRenderableWidget(Button.builder(Component.translatable("selectWorld.select"), button -> list.getSelectedEntry().ifPresent(WorldSelectionList.WorldListEntry::joinWorld))
				.bounds(0, 0, 150, 20).build());
		deleteButton = addRenderableWidget(Button.builder(Component.translatable("selectWorld.delete"), button -> list.getSelectedEntry().ifPresent(WorldSelectionList.WorldListEntry::deleteWorld))
				.bounds(0, 0, 150, 20).build());
		createButton = addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> CreateWorldScreen.openFresh(minecraft, () -> minecraft.setScreen(this)))
				.bounds(0, 0, 150, 20).build());
		backButton = addRenderableWidget(Button.builder(Component.translatable("gui.back"), button -> onClose()).bounds(0, 0, 150, 20).build());
		setInitialFocus(searchBox);
		arrange();
		updateButtonStatus();
	}

	@Override
	protected void repositionElements() {
		arrange();
	}

	private void arrange() {
		searchBox.setX(16);
		searchBox.setWidth(Math.min(200, width / 2 - 32));
		list.updateSize(width, height - 112);
		selectButton.setX(width / 2 - 154);
		selectButton.setY(height - 52);
		createButton.setX(width / 2 + 4);
		createButton.setY(height - 52);
		deleteButton.setX(width / 2 - 154);
		deleteButton.setY(height - 28);
		backButton.setX(width / 2 + 4);
		backButton.setY(height - 28);
	}

	/** Play Selected World is active while a world is selected, Delete while a deletable one is. */
	public void updateButtonStatus() {
		if (selectButton != null) selectButton.active = list.getSelectedEntry().isPresent();
		if (deleteButton != null) deleteButton.active = list.getSelectedEntry().map(entry -> entry.getLevelSummary().canDelete()).orElse(false);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.text(font, title, (width - font.width(title)) / 2, 8, 0xFFFFFFFF, true);
	}

	@Override
	public void onClose() {
		minecraft.setScreen(lastScreen);
	}
}
