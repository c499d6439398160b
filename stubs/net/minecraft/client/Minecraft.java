// Stand-in for Minecraft's Minecraft client class (stand-in host, see README).
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import standin.ClientConnection;

/**
 * The client: one instance (getInstance). Screens are opened with setScreen (initialised at the
 * window's GUI-scaled size); execute() queues tasks that run at the start of the next tick();
 * tick() then ticks the screen and fires ClientTickEvents.END_CLIENT_TICK. player and level are
 * the world the client is in (the host sets them when it joins, null otherwise); render() draws
 * the HUD and the screen into a GuiGraphicsExtractor. Input goes in through pressKey, typeText,
 * click and drag, as the window would deliver it.
 */
public class Minecraft {
	private static Minecraft instance;

	public final File gameDirectory;
	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui;
	public final GameRenderer gameRenderer = new GameRenderer();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final SoundManager soundManager = new SoundManager();
	private final Window window = new Window(1920, 1080, 2);
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private LevelStorageSource levelSource;
	private DeltaTracker deltaTracker = DeltaTracker.ONE;
	public Screen screen;
	public Player player;
	public Level level;
	private Entity cameraEntity;
	private ClientPacketListener connection;
	/** Stand-in host: what leaving the world does on the host's side, e.g. stopping the integrated server (set by the launcher). */
	public Runnable disconnectHandler;
	private int mouseX;
	private int mouseY;

	public Minecraft(Path gameDirectory) {
		this.gameDirectory = gameDirectory.toFile();
		this.gui = new Gui(this);
		this.levelSource = new LevelStorageSource(gameDirectory.resolve("saves"));
	}

	/** The client; made on first use in Fabric Loader's game directory. */
	public static synchronized Minecraft getInstance() {
		if (instance == null) instance = new Minecraft(FabricLoader.getInstance().getGameDir());
		return instance;
	}

	/** Stand-in host: replaces the client with a fresh one in this game directory. */
	public static synchronized Minecraft create(Path gameDirectory) {
		instance = new Minecraft(gameDirectory);
		return instance;
	}

	public String getLaunchedVersion() {
		return "stand-in";
	}

	public Window getWindow() {
		return window;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public DeltaTracker getDeltaTracker() {
		return deltaTracker;
	}

	public LevelStorageSource getLevelSource() {
		return levelSource;
	}

	public Entity getCameraEntity() {
		return cameraEntity != null ? cameraEntity : player;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	/** Stand-in host: the client is now in this world as this player (null, null when it left). */
	public void joinWorld(Player player, Level level, ClientPacketListener connection) {
		this.player = player;
		this.level = level;
		this.connection = connection;
		this.cameraEntity = null;
	}

	/** Closes the current screen (removed()) and opens the new one at the window's GUI size; null with no world opens the title screen. */
	public void setScreen(Screen next) {
		if (next == null && level == null) next = new TitleScreen();
		Screen old = screen;
		if (old != null && old != next) old.removed();
		screen = next;
		if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	/**
	 * Leaves the world and opens nextScreen: runs the host's disconnectHandler (e.g. stopping the
	 * integrated server), then, if connected, fires ClientPlayConnectionEvents.DISCONNECT and
	 * unpairs standin.ClientConnection; player and level become null.
	 */
	public void disconnect(Screen nextScreen, boolean keepResourcePacks) {
		if (disconnectHandler != null) disconnectHandler.run();
		ClientPacketListener old = connection;
		joinWorld(null, null, null);
		if (old != null) {
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(old, this);
			ClientConnection.disconnect();
		}
		setScreen(nextScreen);
	}

	/** Queues a task for the start of the next client tick. */
	public void execute(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	/** One client tick: the tasks queued before it, the screen's tick, then END_CLIENT_TICK listeners. */
	public void tick() {
		List<Runnable> due;
		synchronized (tasks) {
			due = new ArrayList<>(tasks);
			tasks.clear();
		}
		due.forEach(Runnable::run);
		if (screen != null) screen.tick();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/** Draws one frame: the HUD when in a world (unless hidden), then the open screen. */
	public GuiGraphicsExtractor render() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight(), window.getGuiScale());
		gameRenderer.getMainCamera().update(deltaTracker);
		if (level != null && player != null && !options.hideGui) gui.extractRenderState(graphics, deltaTracker);
		if (screen != null) screen.extractFrame(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
		return graphics;
	}

	/** A key press: to the open screen, else a queued press on the key mappings bound to it. */
	public boolean pressKey(int keyCode, int modifiers) {
		if (screen != null) return screen.keyPressed(new KeyEvent(keyCode, 0, modifiers));
		KeyMapping.click(keyCode);
		return true;
	}

	public boolean pressKey(int keyCode) {
		return pressKey(keyCode, 0);
	}

	/** Types text into the open screen, one character at a time. */
	public void typeText(String text) {
		if (screen == null) return;
		text.codePoints().forEach(codePoint -> screen.charTyped(new CharacterEvent(codePoint, 0)));
	}

	/** A left click (press and release) at a GUI position on the open screen. */
	public boolean click(double x, double y) {
		return click(x, y, 0, 0);
	}

	public boolean click(double x, double y, int button, int modifiers) {
		moveMouse(x, y);
		if (screen == null) return false;
		MouseButtonEvent event = new MouseButtonEvent(x, y, button, modifiers);
		boolean handled = screen.mouseClicked(event, false);
		if (screen != null) screen.mouseReleased(event);
		return handled;
	}

	/** Press at (x0, y0), drag to (x1, y1), release there. */
	public void drag(double x0, double y0, double x1, double y1) {
		moveMouse(x0, y0);
		if (screen == null) return;
		Screen target = screen;
		target.mouseClicked(new MouseButtonEvent(x0, y0, 0, 0), false);
		target.mouseDragged(new MouseButtonEvent(x1, y1, 0, 0), x1 - x0, y1 - y0);
		moveMouse(x1, y1);
		target.mouseReleased(new MouseButtonEvent(x1, y1, 0, 0));
	}

	public void moveMouse(double x, double y) {
		mouseX = (int) x;
		mouseY = (int) y;
	}
}
