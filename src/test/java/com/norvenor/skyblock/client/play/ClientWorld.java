package com.norvenor.skyblock.client.play;

import com.mojang.brigadier.CommandDispatcher;
import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import standin.Network;

/**
 * Test helper: the mod's main and client entry points run once per JVM, a TestWorld of one world
 * type with "Dev" (an operator) joined, and the client in that world as the host puts it there
 * (ClientPlayConnectionEvents.JOIN, the server join, joinWorld).
 */
final class ClientWorld implements AutoCloseable {
	final TestWorld world;
	final Minecraft mc;

	private ClientWorld(TestWorld world, Minecraft mc) {
		this.world = world;
		this.mc = mc;
	}

	static ClientWorld create(Path gameDir, String templateId) {
		TestWorld.initialize(gameDir);
		return create(gameDir, TemplateSelectionStore.template(templateId));
	}

	static ClientWorld create(Path gameDir, WorldTemplate template) {
		TestWorld.initialize(gameDir);
		TestWorld.initializeClient();
		Minecraft mc = Minecraft.create(gameDir);
		// The client's JOIN comes with the game-join packet, before the payloads the server sends
		// from its own join hooks arrive; so it fires first here, and those payloads are kept.
		ClientPacketListener connection = new ClientPacketListener();
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, Network.clientSender(), mc);
		TestWorld world = TestWorld.create(gameDir, template);
		world.server.getPlayerList().op("Dev", 4);
		mc.joinWorld(world.player, world.player.level(), connection);
		return new ClientWorld(world, mc);
	}

	ServerPlayer player() {
		return world.player;
	}

	/** Game ticks: the server's, then the client's. */
	ClientWorld tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			world.tick(1);
			mc.tick();
		}
		return this;
	}

	/** Presses a key with no screen open and runs the client tick that handles it (and the tasks the reply queued). */
	ClientWorld press(int keyCode) {
		mc.pressKey(keyCode);
		mc.tick();
		mc.tick();
		return this;
	}

	/** Runs a client command as typed: the registration event fills a fresh dispatcher, then the line runs. */
	int command(String line) throws Exception {
		CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, world.overworld().registryAccess());
		FabricClientCommandSource source = () -> mc;
		return dispatcher.execute(line, source);
	}

	/** Serverbound payloads of this type the server received, oldest first. */
	<T extends CustomPacketPayload> List<T> sent(Class<T> type) {
		return Network.receivedByServer().stream().filter(type::isInstance).map(type::cast).toList();
	}

	/** Clientbound payloads of this type the player received, oldest first. */
	<T extends CustomPacketPayload> List<T> received(Class<T> type) {
		return Network.receivedBy(player()).stream().filter(type::isInstance).map(type::cast).toList();
	}

	/** The first widget of the open screen of this type whose message is text, else the first that contains it (null if none). */
	<T extends AbstractWidget> T widget(Class<T> type, String text) {
		Screen screen = mc.screen;
		for (boolean exact : new boolean[]{true, false}) {
			for (var child : screen.children()) {
				String message = child.getMessage().getString();
				if (type.isInstance(child) && (exact ? message.equals(text) : message.contains(text))) return type.cast(child);
			}
		}
		return null;
	}

	/** Clicks the middle of the first widget whose message contains text, then runs a client tick. */
	void click(String text) {
		AbstractWidget widget = widget(AbstractWidget.class, text);
		if (widget == null) throw new AssertionError("No widget '" + text + "' on " + mc.screen + ": " + mc.screen.children().stream()
				.filter(AbstractWidget.class::isInstance).map(c -> ((AbstractWidget) c).getMessage().getString()).toList());
		mc.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
		mc.tick();
	}

	/** Every string drawn in one frame, joined by newlines. */
	String drawn() {
		return String.join("\n", mc.render().strings);
	}

	@Override
	public void close() {
		mc.disconnect(null, false);
		world.close();
	}
}
