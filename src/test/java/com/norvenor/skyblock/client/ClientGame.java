package com.norvenor.skyblock.client;

import com.norvenor.skyblock.SkyblockWorldgenTemplates;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;

import standin.Loader;

/** Test helper, used inside the mixin loader: initializes the mod as the host does and gives a client. */
public final class ClientGame {
	private static boolean initialized;

	private ClientGame() {
	}

	public static synchronized Minecraft start(Path gameDir) {
		Loader.setGameDir(gameDir);
		if (!initialized) {
			BuiltInRegistries.BLOCK.size();
			new SkyblockWorldgenTemplates().onInitialize();
			new SkyblockWorldgenTemplatesClient().onInitializeClient();
			initialized = true;
		}
		return Minecraft.create(gameDir);
	}

	/** The first widget of the screen of this type whose message contains text (null if none). */
	public static <T extends AbstractWidget> T widget(Screen screen, Class<T> type, String text) {
		for (var child : screen.children()) {
			if (type.isInstance(child) && ((AbstractWidget) child).getMessage().getString().contains(text)) return type.cast(child);
		}
		return null;
	}

	/** Clicks the middle of a widget. */
	public static void click(Minecraft minecraft, AbstractWidget widget) {
		minecraft.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
	}
}
