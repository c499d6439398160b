package com.norvenor.skyblock;

import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import standin.ClientConnection;
import standin.Loader;

/**
 * Test helper: a stand-in server for one world type, created as the create-world screen leaves it
 * (template saved, activated and confirmed), with the mod initialized once per JVM and one player
 * joined whose client is connected.
 */
public final class TestWorld implements AutoCloseable {
	private static boolean initialized;
	private static boolean clientInitialized;

	public final MinecraftServer server;
	public ServerPlayer player;

	private TestWorld(MinecraftServer server) {
		this.server = server;
	}

	public static synchronized void initialize(Path gameDir) {
		Loader.setGameDir(gameDir);
		if (!initialized) {
			BuiltInRegistries.BLOCK.size();
			new SkyblockWorldgenTemplates().onInitialize();
			initialized = true;
		}
	}

	/** Runs the mod's client entrypoint once per JVM (after the first create), so its payload receivers are registered and the server's canSend holds. */
	public static synchronized void initializeClient() {
		if (!clientInitialized) {
			new com.norvenor.skyblock.client.SkyblockWorldgenTemplatesClient().onInitializeClient();
			clientInitialized = true;
		}
	}

	/** A new world of the template's preset, started, with player "Dev" joined. */
	public static TestWorld create(Path gameDir, WorldTemplate template) {
		initialize(gameDir);
		TemplateSelectionStore.save(template);
		TemplateSelectionStore.activate(template.id());
		TemplateSelectionStore.markWorldCreationConfirmed();
		return open(gameDir, Identifier.fromNamespaceAndPath(SkyblockWorldgenTemplates.MOD_ID, template.id()));
	}

	public static TestWorld create(Path gameDir, String templateId) {
		initialize(gameDir);
		return create(gameDir, TemplateSelectionStore.template(templateId));
	}

	/** Starts the server of the world folder (a null preset reopens a saved world) and joins "Dev". */
	public static TestWorld open(Path gameDir, Identifier presetId) {
		initialize(gameDir);
		MinecraftServer server = new MinecraftServer(gameDir.resolve("saves").resolve("world"), presetId, 12345L);
		server.start();
		TestWorld world = new TestWorld(server);
		ClientConnection.connect(server, "Dev");
		world.player = server.getPlayerList().join("Dev");
		return world;
	}

	public ServerLevel overworld() {
		return server.overworld();
	}

	public TestWorld tick(int ticks) {
		server.tick(ticks);
		return this;
	}

	@Override
	public void close() {
		server.stop();
		ClientConnection.disconnect();
	}
}
