// Stand-in for Minecraft's WorldCreationUiState (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/**
 * What the create-world screen has chosen so far: name, game mode, difficulty, commands, seed and
 * world type (one of the world presets). Every change tells the listeners.
 */
public class WorldCreationUiState {
	public static final Identifier NORMAL = Identifier.withDefaultNamespace("normal");
	public static final Identifier DEBUG = Identifier.withDefaultNamespace("debug_all_block_states");

	private final WorldCreationContext settings;
	private final List<Consumer<WorldCreationUiState>> listeners = new ArrayList<>();
	private final List<WorldTypeEntry> normalPresetList = new ArrayList<>();
	private final List<WorldTypeEntry> altPresetList = new ArrayList<>();
	private String name = "New World";
	private String seed = "";
	private SelectedGameMode gameMode = SelectedGameMode.SURVIVAL;
	private Difficulty difficulty = Difficulty.NORMAL;
	private boolean allowCommands;
	private WorldTypeEntry worldType;

	/** Lists the presets: the debug one is the only alternative type, "minecraft:normal" comes first and is the default. */
	public WorldCreationUiState(WorldCreationContext settings) {
		this.settings = settings;
		settings.worldgenLoadContext().lookupOrThrow(Registries.WORLD_PRESET).listElements().forEach(holder -> {
			WorldTypeEntry entry = new WorldTypeEntry(holder);
			if (holder.key().identifier().equals(DEBUG)) altPresetList.add(entry);
			else if (holder.key().identifier().equals(NORMAL)) normalPresetList.addFirst(entry);
			else normalPresetList.add(entry);
		});
		worldType = normalPresetList.isEmpty() ? null : normalPresetList.getFirst();
	}

	public void addListener(Consumer<WorldCreationUiState> listener) {
		listeners.add(listener);
	}

	public void onChanged() {
		for (Consumer<WorldCreationUiState> listener : List.copyOf(listeners)) listener.accept(this);
	}

	public WorldCreationContext getSettings() {
		return settings;
	}

	public List<WorldTypeEntry> getNormalPresetList() {
		return normalPresetList;
	}

	public List<WorldTypeEntry> getAltPresetList() {
		return altPresetList;
	}

	public WorldTypeEntry getWorldType() {
		return worldType;
	}

	public void setWorldType(WorldTypeEntry worldType) {
		this.worldType = worldType;
		onChanged();
	}

	/** The editor behind the World tab's "Customize" button; the stand-in ships none for the vanilla presets. */
	public PresetEditor getPresetEditor() {
		return null;
	}

	public boolean isDebug() {
		return worldType != null && worldType.preset().unwrapKey().map(key -> key.identifier().equals(DEBUG)).orElse(false);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		onChanged();
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
		onChanged();
	}

	public SelectedGameMode getGameMode() {
		return isDebug() ? SelectedGameMode.DEBUG : gameMode;
	}

	public void setGameMode(SelectedGameMode gameMode) {
		this.gameMode = gameMode;
		onChanged();
	}

	public boolean isHardcore() {
		return getGameMode() == SelectedGameMode.HARDCORE;
	}

	/** Hardcore always plays on hard. */
	public Difficulty getDifficulty() {
		return isHardcore() ? Difficulty.HARD : difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
		onChanged();
	}

	public boolean isAllowCommands() {
		return isDebug() || allowCommands;
	}

	public void setAllowCommands(boolean allowCommands) {
		this.allowCommands = allowCommands;
		onChanged();
	}

	public enum SelectedGameMode {
		SURVIVAL("survival"),
		HARDCORE("hardcore"),
		CREATIVE("creative"),
		DEBUG("debug");

		public final String id;
		public final Component displayName;

		SelectedGameMode(String id) {
			this.id = id;
			this.displayName = Component.translatable("selectWorld.gameMode." + id);
		}

		public Component getDisplayName() {
			return displayName;
		}
	}

	/** One world type: a world preset from the registry. */
	public record WorldTypeEntry(Holder<WorldPreset> preset) {
		public Component describePreset() {
			Optional<ResourceKey<WorldPreset>> key = preset.unwrapKey();
			return key.map(k -> (Component) Component.translatable("generator." + k.identifier().getNamespace() + "." + k.identifier().getPath()))
					.orElse(Component.literal("Custom"));
		}
	}
}
