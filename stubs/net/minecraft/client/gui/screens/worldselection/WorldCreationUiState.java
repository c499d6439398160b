// Stand-in for Minecraft's WorldCreationUiState (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import com.google.gson.JsonParser;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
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

	/** Lists the presets of the "minecraft:normal" world-preset tag in the tag's order (the first is the default); the debug one is the only alternative type. */
	public WorldCreationUiState(WorldCreationContext settings) {
		this.settings = settings;
		Registry<WorldPreset> presets = settings.worldgenLoadContext().lookupOrThrow(Registries.WORLD_PRESET);
		// The preset order comes only from the tag file bundled on the class path, unlike
		// Minecraft, which reads the tag bound in the registry, so data packs that add to the tag
		// change nothing here.
		for (Identifier id : tagValues(NORMAL)) presets.get(id).ifPresent(holder -> normalPresetList.add(new WorldTypeEntry(holder)));
		presets.get(DEBUG).ifPresent(holder -> altPresetList.add(new WorldTypeEntry(holder)));
		worldType = normalPresetList.isEmpty() ? null : normalPresetList.getFirst();
	}

	/** The ids a world-preset tag lists, from data/<ns>/tags/worldgen/world_preset/<path>.json on the class path. */
	private static List<Identifier> tagValues(Identifier tag) {
		List<Identifier> values = new ArrayList<>();
		try (Reader reader = new InputStreamReader(WorldCreationUiState.class.getClassLoader().getResourceAsStream("data/" + tag.getNamespace() + "/tags/worldgen/world_preset/" + tag.getPath() + ".json"), StandardCharsets.UTF_8)) {
			JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values").forEach(value -> values.add(Identifier.parse(value.getAsString())));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return values;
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
		// A hardcore world with commands switched on still answers true in this stub, unlike
		// Minecraft, which reports commands off for hardcore.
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
			// A preset with no key is labelled with the literal text Custom here, unlike
			// Minecraft, which uses the translatable generator.custom text.
			return key.map(k -> (Component) Component.translatable("generator." + k.identifier().getNamespace() + "." + k.identifier().getPath()))
					.orElse(Component.literal("Custom"));
		}
	}
}
