// Stand-in for Minecraft's DimensionDataStorage (stand-in host, see README): a level's saved data, written as JSON
// through each type's CODEC to <folder>/<namespace>/<path>.json and read back from there.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
	private final Path folder;
	private final RegistryAccess registries;
	private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

	public DimensionDataStorage(Path folder, RegistryAccess registries) {
		this.folder = folder;
		this.registries = registries;
	}

	/** The data of that type: from memory, else from its file, else a fresh one (marked dirty so it gets saved). */
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		T data = get(type);
		if (data == null) {
			data = type.constructor().get();
			data.setDirty();
			cache.put(type, data);
		}
		return data;
	}

	/** The data of that type from memory or its file; null when there is none. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T get(SavedDataType<T> type) {
		SavedData cached = cache.get(type);
		if (cached != null) return (T) cached;
		T loaded = read(type);
		if (loaded != null) cache.put(type, loaded);
		return loaded;
	}

	public <T extends SavedData> void set(SavedDataType<T> type, T data) {
		cache.put(type, data);
		data.setDirty();
	}

	private Path file(Identifier id) {
		return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
	}

	private <T extends SavedData> T read(SavedDataType<T> type) {
		Path file = file(type.id());
		if (!Files.isRegularFile(file)) return null;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonElement json = JsonParser.parseReader(reader);
			return type.codec().parse(RegistryOps.create(JsonOps.INSTANCE, registries), json)
					.getOrThrow(message -> new IllegalStateException("Can't read saved data " + type.id() + ": " + message));
		} catch (IOException e) {
			throw new IllegalStateException("Can't read saved data " + file, e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends SavedData> JsonElement encode(SavedDataType<T> type, SavedData data) {
		return type.codec().encodeStart(RegistryOps.create(JsonOps.INSTANCE, registries), (T) data)
				.getOrThrow(message -> new IllegalStateException("Can't write saved data " + type.id() + ": " + message));
	}

	/** Writes every dirty entry to its file. */
	public void saveAndJoin() {
		for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
			SavedData data = entry.getValue();
			if (!data.isDirty()) continue;
			JsonElement json = encode(entry.getKey(), data);
			Path file = file(entry.getKey().id());
			try {
				Files.createDirectories(file.getParent());
				try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
					new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Can't write saved data " + file, e);
			}
			data.setDirty(false);
		}
	}
}
