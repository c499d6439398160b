// Stand-in host part: the launcher — reads fabric.mod.json, applies the mod's mixins, runs its entrypoints and plays one new or saved world.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.gui.screens.worldselection.WorldSelectionList;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * {@code java standin.Launcher <worldTypeId>|--open=<folder> <ticks> [--gameDir=DIR] [--driver=CLASS]}:
 * the host's start. Boots Mixin with the configs fabric.mod.json names, then continues in {@link Game}
 * inside the game's class loader: entrypoints, the create-world screen played by clicks (or, with
 * --open, the world list: the saved world of that folder under saves/ selected and played), the
 * integrated server with one player, the ticks, the report (also returned by {@link #run}) and a
 * screenshot.png in the game directory. A driver class (public static void run(Launcher.Game)) runs
 * right after the start, before the ticks; its package is loaded by the game's loader. It plays
 * through the Game: server, player() (its actions fire the Fabric events), client (clicks, keys),
 * tick(n), clickText, print.
 */
public final class Launcher {
	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		Path gameDir = Path.of("run");
		String driver = null;
		List<String> plain = new ArrayList<>();
		for (String arg : args) {
			if (arg.startsWith("--gameDir=")) gameDir = Path.of(arg.substring(10));
			else if (arg.startsWith("--driver=")) driver = arg.substring(9);
			else plain.add(arg);
		}
		if (plain.size() != 2) throw new IllegalArgumentException("usage: Launcher <worldTypeId>|--open=<folder> <ticks> [--gameDir=DIR] [--driver=CLASS]");
		System.out.print(run(plain.get(0), Integer.parseInt(plain.get(1)), gameDir, driver));
	}

	/** The whole start in this JVM (Mixin boots once per JVM); worldType is a world type id or --open=<folder>; returns the report it prints. */
	public static String run(String worldType, int ticks, Path gameDir, String driverClass) throws Exception {
		JsonObject mod;
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
			if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
			mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		List<String> configs = new ArrayList<>();
		for (JsonElement config : mod.getAsJsonArray("mixins")) configs.add(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
		ClassLoader loader = MixinHost.boot(configs);
		if (driverClass != null) MixinClassLoader.alsoLoad(driverClass.contains(".") ? driverClass.substring(0, driverClass.lastIndexOf('.') + 1) : driverClass);
		MixinHost.loadTargets();
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			return (String) Class.forName(Launcher.class.getName() + "$Game", true, loader).getMethod("play", String.class, String.class, int.class, Path.class, String.class)
					.invoke(null, mod.toString(), worldType, ticks, gameDir, driverClass);
		} catch (InvocationTargetException e) {
			Throwable cause = e;
			while (cause instanceof InvocationTargetException && cause.getCause() != null) cause = cause.getCause();
			if (cause instanceof Exception exception) throw exception;
			if (cause instanceof Error error) throw error;
			throw e;
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	/** The running game, inside the game's class loader; what a driver gets. */
	public static final class Game {
		private static boolean initialized;
		public final Minecraft client;
		public final Path gameDir;
		public MinecraftServer server;
		private final StringBuilder report = new StringBuilder();

		private Game(Minecraft client, Path gameDir) {
			this.client = client;
			this.gameDir = gameDir;
		}

		/** The client's player on the server (a new object after a respawn). */
		public ServerPlayer player() {
			return ClientConnection.player();
		}

		/** Game ticks: the server's, then the client's (in the player's current level). */
		public void tick(int ticks) {
			for (int i = 0; i < ticks; i++) {
				server.tick();
				ServerPlayer player = player();
				if (player != null && (client.player != player || client.level != player.level())) client.joinWorld(player, player.level(), client.getConnection());
				client.tick();
			}
		}

		/** Adds a line to the report. */
		public void print(String line) {
			report.append(line).append('\n');
		}

		/** Clicks the middle of the first drawn text that reads exactly label, as a player reading the screen would. */
		public void clickText(String label) {
			for (GuiGraphicsExtractor.DrawnText text : client.render().texts) {
				if (text.text().equals(label)) {
					client.click(text.x() + client.font.width(label) / 2.0, text.y() + 4);
					return;
				}
			}
			throw new IllegalStateException("No \"" + label + "\" on " + client.screen);
		}

		private static String tr(String key) {
			return Component.translatable(key).getString();
		}

		public static String play(String modJson, String worldType, int ticks, Path gameDir, String driverClass) throws Exception {
			JsonObject mod = JsonParser.parseString(modJson).getAsJsonObject();
			// A new game: the payloads of an earlier run in this JVM (the same player UUID) are not this one's.
			Network.clearReceived();
			Loader.setGameDir(gameDir);
			Loader.INSTANCE.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
			Game game = new Game(Minecraft.create(Loader.INSTANCE.getGameDir()), Loader.INSTANCE.getGameDir());
			if (!initialized) {
				BuiltInRegistries.BLOCK.size();
				JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
				for (JsonElement main : entrypoints.getAsJsonArray("main")) ((ModInitializer) newInstance(main.getAsString())).onInitialize();
				for (JsonElement client : entrypoints.getAsJsonArray("client")) ((ClientModInitializer) newInstance(client.getAsString())).onInitializeClient();
				initialized = true;
			}
			String folder = worldType.startsWith("--open=") ? worldType.substring(7) : null;
			CreateWorldScreen.standinCreateWorld = game::createWorld;
			WorldSelectionList.standinOpenWorld = game::openWorld;
			try {
				if (folder != null) game.selectAndPlay(folder);
				else game.chooseAndCreate(worldType.contains(":") ? Identifier.parse(worldType) : Identifier.fromNamespaceAndPath(mod.get("id").getAsString(), worldType));
				if (game.server == null) throw new IllegalStateException((folder != null ? "Play Selected World" : "Create") + " did not start a world");
				if (driverClass != null) Class.forName(driverClass, true, Game.class.getClassLoader()).getMethod("run", Game.class).invoke(null, game);
				game.tick(ticks);
				game.describe(game.server.getPresetId(), ticks);
			} finally {
				CreateWorldScreen.standinCreateWorld = null;
				WorldSelectionList.standinOpenWorld = null;
				if (game.client.level != null) game.client.disconnect(null, false);
			}
			return game.report.toString();
		}

		private static Object newInstance(String name) throws ReflectiveOperationException {
			return Class.forName(name, true, Game.class.getClassLoader()).getDeclaredConstructor().newInstance();
		}

		/** Title screen -> create: the World tab, browse the mod's world-type book to the wanted type, Select, Create. */
		private void chooseAndCreate(Identifier preset) {
			CreateWorldScreen.openFresh(client, () -> client.setScreen(null));
			clickText(tr("createWorld.tab.world.title"));
			client.tick();
			if (!(client.screen instanceof CreateWorldScreen)) clickText(tr("gui.back"));
			String name = tr("generator." + preset.getNamespace() + "." + preset.getPath());
			for (int i = 0; !client.render().strings.contains(name); i++) {
				if (i > 200) throw new IllegalArgumentException("No world type \"" + name + "\" (" + preset + ") in the world-type book");
				clickText(">");
			}
			clickText(tr("screen.skyblock.world_type_selector.select"));
			WorldCreationUiState.WorldTypeEntry chosen = ((CreateWorldScreen) client.screen).getUiState().getWorldType();
			if (chosen == null || !chosen.preset().unwrapKey().map(key -> key.identifier().equals(preset)).orElse(false)) {
				throw new IllegalStateException("Select left the world type at " + chosen);
			}
			clickText(tr("selectWorld.create"));
		}

		/** Title screen -> Singleplayer: the saved world's row (its folder name) selected in the world list, Play Selected World. */
		private void selectAndPlay(String folder) {
			client.setScreen(null);
			clickText(tr("menu.singleplayer"));
			clickText(folder);
			clickText(tr("selectWorld.select"));
		}

		/** The Create button's hook: the integrated server from the chosen preset and settings, then joined. */
		private void createWorld(CreateWorldScreen.WorldRequest request) {
			server = new MinecraftServer(request.folder(), request.preset().identifier(), request.seed());
			server.setDefaultGameType(request.gameMode() == WorldCreationUiState.SelectedGameMode.CREATIVE ? GameType.CREATIVE : GameType.SURVIVAL);
			server.setDifficulty(request.difficulty(), false);
			server.getWorldData().setAllowCommands(request.allowCommands());
			startAndJoin();
		}

		/** The Play Selected World button's hook: the integrated server on the saved world (its level.json keeps preset, seed and settings), then joined. */
		private void openWorld(Path folder) {
			server = new MinecraftServer(folder, null, 0L);
			startAndJoin();
		}

		/** Starts the server, pairs the client, one player joins. */
		private void startAndJoin() {
			MinecraftServer started = server;
			client.disconnectHandler = () -> {
				if (started.isRunning()) started.stop();
			};
			server.start();
			ClientConnection.connect(server, "Dev");
			// As in the game, the singleplayer owner is an operator when the world allows commands.
			if (server.getWorldData().isAllowCommands()) server.getPlayerList().op("Dev", 4);
			// The client's JOIN comes with the game-join packet, before the payloads the server sends from its own join hooks.
			ClientPacketListener connection = new ClientPacketListener();
			ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, Network.clientSender(), client);
			ServerPlayer player = server.getPlayerList().join("Dev");
			client.joinWorld(player, player.level(), connection);
			client.setScreen(null);
		}

		/** What the player got, the screen's texts, a slice of blocks around the player, and screenshot.png. */
		private void describe(Identifier preset, int ticks) throws Exception {
			ServerPlayer player = player();
			print("World " + preset + " after " + ticks + " ticks; game dir " + gameDir);
			print("Player " + player.getPlainName() + " at " + player.blockPosition().toShortString() + " in " + player.level().dimension().identifier());
			section("Chat", player.systemMessages.stream().map(Component::getString).toList());
			section("Action bar", player.overlayMessages.stream().map(Component::getString).toList());
			section("Titles", player.titles.stream().map(Component::getString).toList());
			section("Subtitles", player.subtitles.stream().map(Component::getString).toList());
			Map<String, Integer> payloads = new LinkedHashMap<>();
			for (CustomPacketPayload payload : Network.receivedBy(player)) payloads.merge(payload.toString(), 1, Integer::sum);
			section("Payloads", payloads.entrySet().stream().map(e -> e.getKey() + (e.getValue() > 1 ? " (x" + e.getValue() + ")" : "")).toList());
			GuiGraphicsExtractor frame = client.render();
			section("Screen texts", frame.strings);
			ServerLevel level = player.level();
			BlockPos at = player.blockPosition();
			Map<String, Character> legend = new LinkedHashMap<>();
			print("Blocks at z=" + at.getZ() + ", x " + (at.getX() - 8) + ".." + (at.getX() + 8) + " (P = player, . = air):");
			for (int y = at.getY() + 3; y >= at.getY() - 6; y--) {
				StringBuilder row = new StringBuilder(String.format("  y=%4d ", y));
				for (int x = at.getX() - 8; x <= at.getX() + 8; x++) {
					var state = level.getBlockState(new BlockPos(x, y, at.getZ()));
					if (x == at.getX() && (y == at.getY() || y == at.getY() + 1)) row.append('P');
					else if (state.isAir()) row.append('.');
					else row.append(legend.computeIfAbsent(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), id -> (char) ('a' + legend.size())));
				}
				print(row.toString());
			}
			legend.forEach((id, c) -> print("  " + c + " = " + id));
			Path png = gameDir.resolve("screenshot.png");
			frame.saveAsPng(png);
			print("Screenshot: " + png);
		}

		private void section(String title, List<String> lines) {
			print(title + ":" + (lines.isEmpty() ? " (none)" : ""));
			for (String line : lines) print("  " + line);
		}
	}
}
