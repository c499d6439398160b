// Stand-in for Minecraft's MinecraftServer (stand-in host, see README): overworld, nether and end built from a world
// preset, players, game rules and difficulty, ticks firing the Fabric events, and a world folder where saved data and
// the world's own data (level.json) are written on stop and read on the next start.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.storage.LevelData;

/**
 * Everything runs on the caller's thread: the constructor builds and loads the levels, and each
 * tick() call is exactly one tick, unlike Minecraft, which runs its own server thread with a timed
 * tick loop.
 */
public class MinecraftServer {
	private final Path worldFolder;
	private final Identifier presetId;
	private final long seed;
	private final RegistryAccess.Frozen registries;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final GameRules gameRules = new GameRules();
	private final ServerClockManager clockManager = new ServerClockManager(this);
	private final WorldData worldData = new WorldData();
	private GameType defaultGameType = GameType.SURVIVAL;
	private int tickCount;
	private boolean running;

	/**
	 * A server for the world in worldFolder. A new world is built from the preset (e.g. worldly:skyblock) with the
	 * seed; an existing one (level.json in the folder) keeps its own preset, seed, times, spawn, difficulty, commands and borders.
	 */
	public MinecraftServer(Path worldFolder, Identifier presetId, long seed) {
		this.worldFolder = worldFolder;
		JsonObject saved = readLevelJson(worldFolder);
		this.presetId = saved != null && saved.has("preset") ? Identifier.parse(saved.get("preset").getAsString()) : presetId;
		this.seed = saved != null && saved.has("seed") ? saved.get("seed").getAsLong() : seed;
		RegistryAccess.Frozen worldgen = WorldPreset.worldgenRegistries();
		List<Registry<?>> all = new ArrayList<>();
		worldgen.registries().forEach(all::add);
		all.add(WorldClocks.createRegistry());
		this.registries = new RegistryAccess.ImmutableRegistryAccess(all);
		WorldPreset preset = WorldPreset.load(this.presetId, worldgen);
		for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
			LevelStem stem = preset.get(dimension).orElse(null);
			Path data = dimension == Level.OVERWORLD ? worldFolder.resolve("data")
					: worldFolder.resolve("dimensions").resolve(dimension.identifier().getNamespace()).resolve(dimension.identifier().getPath()).resolve("data");
			levels.put(dimension, new ServerLevel(this, dimension, stem == null ? null : stem.generator(), this.seed, data));
		}
		if (saved != null) {
			load(saved);
		} else {
			// A new world spawns on the surface at 0,0 (above sea level when there is no ground there).
			int surface = overworld().getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
			worldData.respawnData = LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(0, surface > overworld().getMinY() ? surface : overworld().getSeaLevel() + 1, 0), 0.0F, 0.0F);
		}
	}

	/**
	 * Minecraft's getWorldPath takes a LevelResource and resolves it inside the world folder; this
	 * one takes none and gives the folder itself.
	 */
	public Path getWorldPath() { return worldFolder; }
	public Identifier getPresetId() { return presetId; }
	public RegistryAccess.Frozen registryAccess() { return registries; }
	public PlayerList getPlayerList() { return playerList; }
	public GameRules getGlobalGameRules() { return gameRules; }
	public ServerClockManager clockManager() { return clockManager; }
	public WorldData getWorldData() { return worldData; }
	public boolean isRunning() { return running; }

	public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
	public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
	public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

	public void setDifficulty(Difficulty difficulty, boolean forced) {
		// Unlike Minecraft, a hardcore world is not forced to hard and players are not sent the
		// new difficulty.
		if (forced || !worldData.difficultyLocked) worldData.difficulty = difficulty;
	}

	public GameType getDefaultGameType() { return defaultGameType; }
	public void setDefaultGameType(GameType type) { defaultGameType = type; }

	// ---- lifecycle ----

	/** Starts the server: SERVER_STARTED fires once the levels exist. */
	public void start() {
		running = true;
		// SERVER_STARTING never fires here, though Fabric fires it in Minecraft before the levels
		// load.
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
	}

	/** One server tick: each level (time, entities), then END_SERVER_TICK. */
	public void tick() {
		tickCount++;
		for (ServerLevel level : levels.values()) level.tick();
		// Only END_SERVER_TICK fires; START_SERVER_TICK and the per-level START_WORLD_TICK and
		// END_WORLD_TICK that Fabric fires in Minecraft do not.
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) tick();
	}

	/** Stops the server: players leave, saved data and level.json are written, then SERVER_STOPPED fires. */
	public void stop() {
		for (net.minecraft.server.level.ServerPlayer player : List.copyOf(playerList.getPlayers())) playerList.remove(player);
		saveAll();
		running = false;
		// SERVER_STOPPING, which Fabric fires in Minecraft before players are removed and data is
		// saved, never fires here.
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}

	public void saveAll() {
		for (ServerLevel level : levels.values()) level.save();
		writeLevelJson();
	}

	// ---- level.json ----

	private static JsonObject readLevelJson(Path folder) {
		Path file = folder.resolve("level.json");
		if (!Files.isRegularFile(file)) return null;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Can't read " + file, e);
		}
	}

	private void load(JsonObject json) {
		if (json.has("difficulty")) worldData.difficulty = Difficulty.valueOf(json.get("difficulty").getAsString().toUpperCase(Locale.ROOT));
		if (json.has("gameType")) defaultGameType = GameType.valueOf(json.get("gameType").getAsString().toUpperCase(Locale.ROOT));
		if (json.has("allowCommands")) worldData.allowCommands = json.get("allowCommands").getAsBoolean();
		if (json.has("spawn")) {
			JsonObject spawn = json.getAsJsonObject("spawn");
			worldData.respawnData = LevelData.RespawnData.of(ResourceKey.create(Registries.DIMENSION, Identifier.parse(spawn.get("dimension").getAsString())),
					new BlockPos(spawn.get("x").getAsInt(), spawn.get("y").getAsInt(), spawn.get("z").getAsInt()), spawn.get("yaw").getAsFloat(), spawn.get("pitch").getAsFloat());
		}
		if (json.has("levels")) {
			JsonObject all = json.getAsJsonObject("levels");
			for (ServerLevel level : levels.values()) {
				JsonObject data = all.getAsJsonObject(level.dimension().identifier().toString());
				if (data == null) continue;
				level.setGameTime(data.get("gameTime").getAsLong());
				level.setDayTime(data.get("dayTime").getAsLong());
				level.getWorldBorder().setCenter(data.get("borderCenterX").getAsDouble(), data.get("borderCenterZ").getAsDouble());
				level.getWorldBorder().setSize(data.get("borderSize").getAsDouble());
			}
		}
	}

	private void writeLevelJson() {
		JsonObject json = new JsonObject();
		json.addProperty("preset", presetId.toString());
		json.addProperty("seed", seed);
		json.addProperty("difficulty", worldData.difficulty.name().toLowerCase(Locale.ROOT));
		json.addProperty("gameType", defaultGameType.name().toLowerCase(Locale.ROOT));
		json.addProperty("allowCommands", worldData.allowCommands);
		JsonObject spawn = new JsonObject();
		LevelData.RespawnData respawn = worldData.respawnData;
		spawn.addProperty("dimension", respawn.dimension().identifier().toString());
		spawn.addProperty("x", respawn.pos().getX());
		spawn.addProperty("y", respawn.pos().getY());
		spawn.addProperty("z", respawn.pos().getZ());
		spawn.addProperty("yaw", respawn.yaw());
		spawn.addProperty("pitch", respawn.pitch());
		json.add("spawn", spawn);
		JsonObject all = new JsonObject();
		for (ServerLevel level : levels.values()) {
			JsonObject data = new JsonObject();
			data.addProperty("gameTime", level.getGameTime());
			data.addProperty("dayTime", level.getDayTime());
			data.addProperty("borderCenterX", level.getWorldBorder().getCenterX());
			data.addProperty("borderCenterZ", level.getWorldBorder().getCenterZ());
			data.addProperty("borderSize", level.getWorldBorder().getSize());
			all.add(level.dimension().identifier().toString(), data);
		}
		json.add("levels", all);
		try {
			Files.createDirectories(worldFolder);
			try (Writer writer = Files.newBufferedWriter(worldFolder.resolve("level.json"), StandardCharsets.UTF_8)) {
				new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't write level.json in " + worldFolder, e);
		}
	}

	/** The world-wide data: difficulty, whether commands are allowed, and the world spawn. */
	public static final class WorldData {
		private Difficulty difficulty = Difficulty.NORMAL;
		private boolean difficultyLocked;
		private boolean allowCommands;
		private LevelData.RespawnData respawnData;

		public Difficulty getDifficulty() { return difficulty; }
		public boolean isAllowCommands() { return allowCommands; }
		public void setAllowCommands(boolean allowCommands) { this.allowCommands = allowCommands; }
		public LevelData.RespawnData getRespawnData() { return respawnData; }
		public void setRespawnData(LevelData.RespawnData data) { respawnData = data; }
	}
}
