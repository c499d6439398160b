// Stand-in for Minecraft's TitleScreen (stand-in host, see README).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

/** The main menu: Singleplayer opens the world list. */
public class TitleScreen extends Screen {
	public TitleScreen() {
		super(Component.translatable("narrator.screen.title"));
	}

	@Override
	protected void init() {
		// Singleplayer is the only button. Minecraft's title screen also has Multiplayer, Options
		// and Quit, among others.
		addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), button -> minecraft.setScreen(new SelectWorldScreen(this)))
				.bounds(width / 2 - 100, height / 4 + 48, 200, 20).build());
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		Component name = Component.literal("Minecraft");
		graphics.text(font, name, (width - font.width(name)) / 2, 30, 0xFFFFFFFF, true);
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}
}
