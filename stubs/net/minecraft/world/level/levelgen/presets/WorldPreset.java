// Stand-in for Minecraft's WorldPreset (stand-in host, see README): the dimensions of a world type, read from
// data/<ns>/worldgen/world_preset/<path>.json on the class path through the CODEC.
package net.minecraft.world.level.levelgen.presets;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;

public final class WorldPreset {
	/** {"dimensions": {"minecraft:overworld": {"type": ..., "generator": {...}}, ...}}. */
	public static final Codec<WorldPreset> CODEC = Codec.unboundedMap(Identifier.CODEC, LevelStem.CODEC).fieldOf("dimensions").codec()
			.xmap(WorldPreset::new, WorldPreset::dimensions);
	private static final String DIRECTORY = "worldgen/world_preset/";

	private final Map<Identifier, LevelStem> dimensions;

	public WorldPreset(Map<Identifier, LevelStem> dimensions) {
		this.dimensions = new LinkedHashMap<>(dimensions);
	}

	public Map<Identifier, LevelStem> dimensions() { return dimensions; }

	/** The stem for a dimension (by its id, e.g. minecraft:the_nether). */
	public Optional<LevelStem> get(ResourceKey<Level> dimension) {
		return Optional.ofNullable(dimensions.get(dimension.identifier()));
	}

	public Optional<LevelStem> overworld() { return get(Level.OVERWORLD); }

	/** Decodes a preset; biome ids resolve in the registries given (which must hold Registries.BIOME). */
	public static DataResult<WorldPreset> decode(JsonElement json, RegistryAccess registries) {
		return CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, registries), json);
	}

	/** Reads data/<ns>/worldgen/world_preset/<path>.json from the class path; throws with the reason if missing or invalid. */
	public static WorldPreset load(Identifier id, RegistryAccess registries) {
		String resource = "data/" + id.getNamespace() + "/" + DIRECTORY + id.getPath() + ".json";
		try (InputStream in = loader().getResourceAsStream(resource)) {
			if (in == null) throw new IllegalStateException("No world preset " + id + " (" + resource + ")");
			JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			return decode(json, registries).getOrThrow(message -> new IllegalStateException("Invalid world preset " + id + ": " + message));
		} catch (IOException e) {
			throw new IllegalStateException("Can't read world preset " + id, e);
		}
	}

	/** The biome and structure registries: what decoding presets needs; and the enchantments, for a server's items. */
	public static RegistryAccess.Frozen worldgenRegistries() {
		return new RegistryAccess.ImmutableRegistryAccess(List.of(Biomes.registry(), BuiltinStructures.registry(), Enchantments.createRegistry()));
	}

	/**
	 * Every preset on the class path, decoded into a registry, next to the biome and structure registries. A preset file
	 * that fails to decode is skipped with a message on stderr.
	 */
	public static RegistryAccess.Frozen loadRegistries() {
		RegistryAccess.Frozen base = worldgenRegistries();
		MappedRegistry<WorldPreset> presets = new MappedRegistry<>(Registries.WORLD_PRESET);
		for (Identifier id : listPresetIds()) {
			try {
				presets.register(ResourceKey.create(Registries.WORLD_PRESET, id), load(id, base));
			} catch (IllegalStateException e) {
				System.err.println("[stand-in] " + e.getMessage());
			}
		}
		List<Registry<?>> all = new java.util.ArrayList<>();
		base.registries().forEach(all::add);
		all.add(presets);
		return new RegistryAccess.ImmutableRegistryAccess(all);
	}

	/** Ids of every data/<ns>/worldgen/world_preset/*.json on the class path (directories and jars). */
	public static List<Identifier> listPresetIds() {
		TreeSet<String> found = new TreeSet<>();
		try {
			Enumeration<URL> roots = loader().getResources("data");
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				if (url.getProtocol().equals("file")) {
					Path data = Path.of(url.toURI());
					try (Stream<Path> files = Files.walk(data)) {
						files.map(p -> data.relativize(p).toString().replace('\\', '/')).forEach(found::add);
					}
				} else if (url.getProtocol().equals("jar") && url.openConnection() instanceof JarURLConnection connection) {
					try (JarFile jar = connection.getJarFile()) {
						for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
							String name = entries.nextElement().getName();
							if (name.startsWith("data/")) found.add(name.substring(5));
						}
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Can't list world presets", e);
		}
		List<Identifier> ids = new java.util.ArrayList<>();
		for (String path : found) {
			int slash = path.indexOf('/');
			if (slash < 0 || !path.endsWith(".json") || !path.startsWith(DIRECTORY, slash + 1)) continue;
			String name = path.substring(slash + 1 + DIRECTORY.length(), path.length() - 5);
			if (!name.contains("/")) ids.add(Identifier.fromNamespaceAndPath(path.substring(0, slash), name));
		}
		return ids;
	}

	private static ClassLoader loader() {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		return context != null ? context : WorldPreset.class.getClassLoader();
	}
}
