// Stand-in for Minecraft's GameRules (stand-in host, see README): the rules the mod reads and sets, with their values.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class GameRules {
	public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", Boolean.class, true);
	public static final GameRule<Boolean> NATURAL_HEALTH_REGENERATION = new GameRule<>("natural_health_regeneration", Boolean.class, true);
	public static final GameRule<Boolean> SPAWN_MONSTERS = new GameRule<>("spawn_monsters", Boolean.class, true);
	public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", Boolean.class, false);

	private final Map<GameRule<?>, Object> values = new HashMap<>();

	public <T> T get(GameRule<T> rule) {
		Object value = values.get(rule);
		return value == null ? rule.defaultValue() : rule.type().cast(value);
	}

	/** Sets a rule; the server is where a change would be announced (the stand-in just keeps the value). */
	public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
		values.put(rule, value);
	}
}
