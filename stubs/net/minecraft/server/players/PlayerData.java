// Stand-in host helper (stands in for Minecraft's player data files): a player's state written to
// <world>/playerdata/<uuid>.json when it leaves and read back when it joins again.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

/**
 * Saves a player's position, health, food, experience, game mode, operator level, tags, inventory
 * and respawn point as pretty-printed JSON in playerdata/<uuid>.json under the world folder, and
 * load reads the same keys back, so the two methods must change together. load returns false when
 * there is no file, keeps the player's level when the saved dimension has none, and skips an item
 * when the registry gives null for its id. Read and write errors, and custom data that fails to
 * parse, become IllegalStateException. Minecraft keeps this data as NBT in .dat files instead.
 */
final class PlayerData {
	private PlayerData() {
	}

	private static Path file(MinecraftServer server, ServerPlayer player) {
		return server.getWorldPath().resolve("playerdata").resolve(player.getUUID() + ".json");
	}

	static void save(MinecraftServer server, ServerPlayer player) {
		JsonObject json = new JsonObject();
		json.addProperty("dimension", player.level().dimension().identifier().toString());
		json.addProperty("x", player.getX());
		json.addProperty("y", player.getY());
		json.addProperty("z", player.getZ());
		json.addProperty("yRot", player.getYRot());
		json.addProperty("xRot", player.getXRot());
		json.addProperty("health", player.getHealth());
		json.addProperty("food", player.getFoodData().getFoodLevel());
		json.addProperty("saturation", player.getFoodData().getSaturationLevel());
		json.addProperty("xpLevel", player.experienceLevel);
		json.addProperty("xpTotal", player.totalExperience);
		json.addProperty("xpProgress", player.experienceProgress);
		json.addProperty("gameMode", player.gameMode().name().toLowerCase(Locale.ROOT));
		json.addProperty("permissionLevel", player.getPermissionLevel());
		json.addProperty("selectedSlot", player.getInventory().getSelectedSlot());
		JsonArray tags = new JsonArray();
		player.entityTags().forEach(tags::add);
		json.add("tags", tags);
		JsonArray items = new JsonArray();
		Inventory inventory = player.getInventory();
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.isEmpty()) continue;
			JsonObject item = new JsonObject();
			item.addProperty("slot", slot);
			item.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
			item.addProperty("count", stack.getCount());
			if (stack.getDamageValue() != 0) item.addProperty("damage", stack.getDamageValue());
			CustomData data = stack.get(DataComponents.CUSTOM_DATA);
			if (data != null) item.addProperty("customData", data.copyTag().toString());
			JsonObject enchantments = new JsonObject();
			stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet().forEach(e -> enchantments.addProperty(e.getKey().getRegisteredName(), e.getValue()));
			if (!enchantments.isEmpty()) item.add("enchantments", enchantments);
			items.add(item);
		}
		json.add("inventory", items);
		ServerPlayer.RespawnConfig respawn = player.getRespawnConfig();
		if (respawn != null) {
			JsonObject spawn = new JsonObject();
			spawn.addProperty("dimension", respawn.respawnData().dimension().identifier().toString());
			spawn.addProperty("x", respawn.respawnData().pos().getX());
			spawn.addProperty("y", respawn.respawnData().pos().getY());
			spawn.addProperty("z", respawn.respawnData().pos().getZ());
			spawn.addProperty("yaw", respawn.respawnData().yaw());
			spawn.addProperty("pitch", respawn.respawnData().pitch());
			spawn.addProperty("forced", respawn.forced());
			json.add("respawn", spawn);
		}
		Path file = file(server, player);
		try {
			Files.createDirectories(file.getParent());
			try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
				new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't write " + file, e);
		}
	}

	/** Restores the player from its file; false when it never was in this world. */
	static boolean load(MinecraftServer server, ServerPlayer player) {
		Path file = file(server, player);
		if (!Files.isRegularFile(file)) return false;
		JsonObject json;
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Can't read " + file, e);
		}
		ServerLevel level = server.getLevel(dimension(json.get("dimension").getAsString()));
		if (level != null) player.setLevel(level);
		player.snapTo(json.get("x").getAsDouble(), json.get("y").getAsDouble(), json.get("z").getAsDouble(), json.get("yRot").getAsFloat(), json.get("xRot").getAsFloat());
		player.setHealth(json.get("health").getAsFloat());
		player.getFoodData().setFoodLevel(json.get("food").getAsInt());
		player.getFoodData().setSaturation(json.get("saturation").getAsFloat());
		player.experienceLevel = json.get("xpLevel").getAsInt();
		player.totalExperience = json.get("xpTotal").getAsInt();
		player.experienceProgress = json.get("xpProgress").getAsFloat();
		player.setGameMode(GameType.valueOf(json.get("gameMode").getAsString().toUpperCase(Locale.ROOT)));
		player.setPermissionLevel(json.get("permissionLevel").getAsInt());
		player.getInventory().setSelectedSlot(json.get("selectedSlot").getAsInt());
		for (JsonElement tag : json.getAsJsonArray("tags")) player.addTag(tag.getAsString());
		for (JsonElement element : json.getAsJsonArray("inventory")) {
			JsonObject item = element.getAsJsonObject();
			Item type = BuiltInRegistries.ITEM.getValue(Identifier.parse(item.get("id").getAsString()));
			if (type == null) continue;
			ItemStack stack = new ItemStack(type, item.get("count").getAsInt());
			if (item.has("damage")) stack.setDamageValue(item.get("damage").getAsInt());
			if (item.has("customData")) {
				try {
					stack.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseCompoundFully(item.get("customData").getAsString())));
				} catch (Exception e) {
					throw new IllegalStateException("Bad saved item data in " + file, e);
				}
			}
			if (item.has("enchantments")) {
				for (Map.Entry<String, JsonElement> e : item.getAsJsonObject("enchantments").entrySet()) stack.enchant(server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, Identifier.parse(e.getKey()))), e.getValue().getAsInt());
			}
			player.getInventory().setItem(item.get("slot").getAsInt(), stack);
		}
		if (json.has("respawn")) {
			JsonObject spawn = json.getAsJsonObject("respawn");
			player.setRespawnPosition(new ServerPlayer.RespawnConfig(LevelData.RespawnData.of(dimension(spawn.get("dimension").getAsString()),
					new BlockPos(spawn.get("x").getAsInt(), spawn.get("y").getAsInt(), spawn.get("z").getAsInt()), spawn.get("yaw").getAsFloat(), spawn.get("pitch").getAsFloat()),
					spawn.get("forced").getAsBoolean()), false);
		}
		return true;
	}

	private static ResourceKey<Level> dimension(String id) {
		return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
	}
}
