// Stand-in host helper (no Minecraft counterpart; stands in for region files): the blocks changed in a level since it
// was generated, with their block entities, written to blocks.json on save and put back as each chunk is made again.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Unlike Minecraft's region storage, which saves whole chunks, only positions whose state changed
 * are kept, keyed by packed BlockPos, and a saved entry waits in pending until its chunk is
 * generated again.
 */
final class ChangedBlocks {
	private final ServerLevel level;
	private final Path file;
	private final Map<Long, BlockState> changed = new LinkedHashMap<>();
	/** Saved changes not yet put back, by chunk. */
	private final Map<Long, Map<BlockPos, JsonObject>> pending = new HashMap<>();
	private boolean restoring;

	ChangedBlocks(ServerLevel level, Path file) {
		this.level = level;
		this.file = file;
		if (Files.isRegularFile(file)) {
			try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
					JsonObject entry = element.getAsJsonObject();
					BlockPos pos = new BlockPos(entry.get("x").getAsInt(), entry.get("y").getAsInt(), entry.get("z").getAsInt());
					pending.computeIfAbsent(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4), key -> new LinkedHashMap<>()).put(pos, entry);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Can't read " + file, e);
			}
		}
	}

	void record(BlockPos pos, BlockState state) {
		if (!restoring) changed.put(pos.asLong(), state);
	}

	/** Puts back the saved changes of a chunk that was just made. */
	void restore(LevelChunk chunk) {
		Map<BlockPos, JsonObject> entries = pending.remove(chunk.getPos().toLong());
		if (entries == null) return;
		restoring = true;
		try {
			for (Map.Entry<BlockPos, JsonObject> entry : entries.entrySet()) {
				BlockPos pos = entry.getKey();
				BlockState state = parseState(entry.getValue().get("state").getAsString());
				if (state == null) continue;
				chunk.setBlockState(pos, state, 3);
				changed.put(pos.asLong(), state);
				if (entry.getValue().has("blockEntity")) {
					try {
						CompoundTag tag = TagParser.parseCompoundFully(entry.getValue().get("blockEntity").getAsString());
						BlockEntity blockEntity = BlockEntity.loadStatic(pos, state, tag, level.registryAccess());
						if (blockEntity != null) chunk.setBlockEntity(blockEntity);
					} catch (Exception e) {
						throw new IllegalStateException("Bad saved block entity at " + pos, e);
					}
				}
			}
		} finally {
			restoring = false;
		}
	}

	void save() {
		JsonArray array = new JsonArray();
		for (Map.Entry<Long, BlockState> entry : changed.entrySet()) {
			BlockPos pos = BlockPos.of(entry.getKey());
			JsonObject json = new JsonObject();
			json.addProperty("x", pos.getX());
			json.addProperty("y", pos.getY());
			json.addProperty("z", pos.getZ());
			json.addProperty("state", writeState(entry.getValue()));
			BlockEntity blockEntity = level.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) == null ? null : level.getBlockEntity(pos);
			if (blockEntity != null) json.addProperty("blockEntity", blockEntity.saveWithFullMetadata(level.registryAccess()).toString());
			array.add(json);
		}
		// Changes of chunks never made again since the last start stay as they were saved.
		for (Map<BlockPos, JsonObject> entries : pending.values()) entries.values().forEach(array::add);
		try {
			Files.createDirectories(file.getParent());
			try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				new GsonBuilder().create().toJson(array, writer);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't write " + file, e);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static String writeState(BlockState state) {
		StringBuilder text = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
		if (!state.getValues().isEmpty()) {
			text.append('[');
			boolean first = true;
			for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet()) {
				if (!first) text.append(',');
				first = false;
				text.append(value.getKey().getName()).append('=').append(((Property) value.getKey()).getName((Comparable) value.getValue()));
			}
			text.append(']');
		}
		return text.toString();
	}

	/**
	 * Unlike Minecraft's BlockStateParser, which throws on an unknown block, property or value,
	 * this gives null for an unknown block and skips unknown properties and values.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static BlockState parseState(String text) {
		int open = text.indexOf('[');
		Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(open < 0 ? text : text.substring(0, open)));
		if (block == null) return null;
		BlockState state = block.defaultBlockState();
		if (open >= 0) {
			for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
				String[] parts = pair.split("=", 2);
				Property property = block.getStateDefinition().getProperty(parts[0]);
				if (property == null) continue;
				java.util.Optional<Comparable> value = property.getValue(parts[1]);
				if (value.isPresent()) state = state.setValue(property, value.get());
			}
		}
		return state;
	}
}
