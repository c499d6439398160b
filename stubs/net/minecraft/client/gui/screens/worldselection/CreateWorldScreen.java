// Stand-in for Minecraft's CreateWorldScreen (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.tabs.GridLayoutTab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.storage.LevelStorageSource;

/**
 * The create-world screen: a tab bar (Game, World, More), the chosen tab's widgets, and Create /
 * Cancel. Create hands a {@link WorldRequest} to {@link #standinCreateWorld}, which the host sets
 * to start the integrated server.
 */
public class CreateWorldScreen extends Screen {
	/** Set by the host: receives every world the player creates (the stand-in's way into the server). */
	public static Consumer<WorldRequest> standinCreateWorld;

	private final Runnable onCloseAction;
	private final WorldCreationUiState uiState;
	private final TabManager tabManager = new TabManager(this::addTabWidget, this::removeTabWidget);
	private TabNavigationBar tabNavigationBar;
	private final List<AbstractWidget> tabWidgets = new ArrayList<>();
	private Button createButton;
	private Button cancelButton;

	public CreateWorldScreen(Runnable onClose, WorldCreationContext context) {
		super(Component.translatable("selectWorld.create"));
		this.onCloseAction = onClose;
		this.uiState = new WorldCreationUiState(context);
	}

	/** Opens a new create-world screen with the world presets on the class path; onClose runs on Cancel. */
	public static void openFresh(Minecraft minecraft, Runnable onClose) {
		minecraft.setScreen(new CreateWorldScreen(onClose, new WorldCreationContext(WorldPreset.loadRegistries())));
	}

	public WorldCreationUiState getUiState() {
		return uiState;
	}

	/** The tabs are made once, when the screen is first shown; the Game tab is selected. */
	@Override
	protected void init() {
		tabNavigationBar = TabNavigationBar.builder(tabManager, width).addTabs(new GameTab(), new WorldTab(), new MoreTab()).build();
		addRenderableWidget(tabNavigationBar);
		createButton = addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> onCreate()).bounds(0, 0, 150, 20).build());
		cancelButton = addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> popScreen()).bounds(0, 0, 150, 20).build());
		tabNavigationBar.selectTab(0, false);
		repositionElements();
		uiState.onChanged();
	}

	/** Shown again (e.g. back from the world-type grid): the same tabs and choices, only re-arranged to the screen size. */
	@Override
	protected void repositionElements() {
		tabNavigationBar.setWidth(width);
		tabManager.setTabArea(0, TabNavigationBar.HEIGHT, width, height - TabNavigationBar.HEIGHT - 36);
		createButton.setX(width / 2 - 155);
		createButton.setY(height - 28);
		cancelButton.setX(width / 2 + 5);
		cancelButton.setY(height - 28);
	}

	private void addTabWidget(AbstractWidget widget) {
		tabWidgets.add(addRenderableWidget(widget));
	}

	private void removeTabWidget(AbstractWidget widget) {
		tabWidgets.remove(widget);
		removeWidget(widget);
	}

	/** Create: makes the world folder and hands the choices to the host's hook. */
	private void onCreate() {
		WorldCreationUiState.WorldTypeEntry worldType = uiState.getWorldType();
		LevelStorageSource source = minecraft.getLevelSource();
		String levelId = source.findAvailableId(uiState.getName());
		Path folder;
		try (LevelStorageSource.LevelStorageAccess access = source.createAccess(levelId)) {
			folder = access.getLevelDirectory();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		WorldRequest request = new WorldRequest(levelId, uiState.getName(), worldType == null ? null : worldType.preset().unwrapKey().orElse(null),
				uiState.getGameMode(), uiState.getDifficulty(), uiState.isAllowCommands(), parseSeed(uiState.getSeed()), folder);
		// When no hook is set, Create does nothing more. Minecraft's screen creates and opens the
		// world itself.
		if (standinCreateWorld != null) standinCreateWorld.accept(request);
	}

	/** A blank seed is random, a number is itself, other text is hashed. */
	static long parseSeed(String seed) {
		String text = seed.trim();
		if (text.isEmpty()) return new Random().nextLong();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return text.hashCode();
		}
	}

	public void popScreen() {
		onCloseAction.run();
	}

	@Override
	public void onClose() {
		popScreen();
	}

	/** Everything the server needs to make the world the player chose. */
	public record WorldRequest(String levelId, String name, ResourceKey<WorldPreset> preset, WorldCreationUiState.SelectedGameMode gameMode,
			Difficulty difficulty, boolean allowCommands, long seed, Path folder) {
		public boolean hardcore() {
			return gameMode == WorldCreationUiState.SelectedGameMode.HARDCORE;
		}
	}

	/** Name, game mode, difficulty and commands. */
	class GameTab extends GridLayoutTab {
		GameTab() {
			super(Component.translatable("createWorld.tab.game.title"));
			layout.rowSpacing(8);
			EditBox nameEdit = new EditBox(font, 0, 0, 208, 20, Component.translatable("selectWorld.enterName"));
			nameEdit.setValue(uiState.getName());
			nameEdit.setResponder(uiState::setName);
			CycleButton<WorldCreationUiState.SelectedGameMode> gameMode = CycleButton.builder(WorldCreationUiState.SelectedGameMode::getDisplayName)
					.withValues(WorldCreationUiState.SelectedGameMode.SURVIVAL, WorldCreationUiState.SelectedGameMode.HARDCORE, WorldCreationUiState.SelectedGameMode.CREATIVE)
					.withInitialValue(uiState.getGameMode())
					.create(0, 0, 210, 20, Component.translatable("selectWorld.gameMode"), (button, value) -> uiState.setGameMode(value));
			CycleButton<Difficulty> difficulty = CycleButton.builder((Difficulty value) -> Component.translatable("options.difficulty." + value.name().toLowerCase(java.util.Locale.ROOT)))
					.withValues(Difficulty.values())
					.withInitialValue(uiState.getDifficulty())
					.create(0, 0, 210, 20, Component.translatable("options.difficulty"), (button, value) -> uiState.setDifficulty(value));
			CycleButton<Boolean> commands = CycleButton.onOffBuilder(uiState.isAllowCommands())
					.create(0, 0, 210, 20, Component.translatable("selectWorld.allowCommands"), (button, value) -> uiState.setAllowCommands(value));
			layout.addChild(nameEdit, 0, 0);
			layout.addChild(gameMode, 1, 0);
			layout.addChild(difficulty, 2, 0);
			layout.addChild(commands, 3, 0);
			uiState.addListener(state -> {
				if (!state.isDebug()) gameMode.setValue(state.getGameMode());
				gameMode.active = !state.isDebug();
				difficulty.setValue(state.getDifficulty());
				difficulty.active = !state.isHardcore();
				commands.setValue(state.isAllowCommands());
				commands.active = !state.isDebug() && !state.isHardcore();
			});
		}
	}

	/** World type (with Customize) and seed. */
	class WorldTab extends GridLayoutTab {
		/**
		 * Minecraft's World tab also has Generate Structures and Bonus Chest switches, which are
		 * left out here.
		 */
		WorldTab() {
			super(Component.translatable("createWorld.tab.world.title"));
			layout.rowSpacing(8).columnSpacing(10);
			List<WorldCreationUiState.WorldTypeEntry> types = new ArrayList<>(uiState.getNormalPresetList());
			types.addAll(uiState.getAltPresetList());
			CycleButton<WorldCreationUiState.WorldTypeEntry> worldType = CycleButton.builder(WorldCreationUiState.WorldTypeEntry::describePreset)
					.withValues(types)
					.withInitialValue(uiState.getWorldType())
					.create(0, 0, 150, 20, Component.translatable("selectWorld.mapType"), (button, value) -> uiState.setWorldType(value));
			Button customize = Button.builder(Component.translatable("selectWorld.customizeType"), button -> openPresetEditor()).bounds(0, 0, 150, 20).build();
			EditBox seedEdit = new EditBox(font, 0, 0, 308, 20, Component.translatable("selectWorld.enterSeed"));
			seedEdit.setValue(uiState.getSeed());
			seedEdit.setResponder(uiState::setSeed);
			seedEdit.setHint(Component.translatable("selectWorld.enterSeed"));
			layout.addChild(worldType, 0, 0);
			layout.addChild(customize, 0, 1);
			layout.addChild(seedEdit, 1, 0, 1, 2);
			uiState.addListener(state -> {
				if (state.getWorldType() != null) worldType.setValue(state.getWorldType());
				customize.active = !state.isDebug() && state.getPresetEditor() != null;
			});
		}

		private void openPresetEditor() {
			PresetEditor editor = uiState.getPresetEditor();
			if (editor != null) minecraft.setScreen(editor.createEditScreen(CreateWorldScreen.this, uiState.getSettings()));
		}
	}

	/** Nothing more to set in the stand-in. */
	class MoreTab extends GridLayoutTab {
		/**
		 * This tab is empty. Minecraft's More tab holds buttons for game rules, experiments and
		 * data packs.
		 */
		MoreTab() {
			super(Component.translatable("createWorld.tab.more.title"));
		}
	}
}
