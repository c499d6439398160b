// Stand-in for Minecraft's LootContext (stand-in host, see README).
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/** Where and with which random a loot table is rolled. */
public class LootContext {
	private final ServerLevel level;
	private final RandomSource random;

	public LootContext(ServerLevel level, RandomSource random) {
		this.level = level;
		this.random = random;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public RandomSource getRandom() {
		return random;
	}
}
