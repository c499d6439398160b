// Stand-in for Minecraft's LootTable (stand-in host, see README).
package net.minecraft.world.level.storage.loot;

/** A loot table: the stand-in's drops are computed by whoever rolls them (e.g. a broken block drops itself); this names the table. */
public class LootTable {
	public static final LootTable EMPTY = new LootTable();
}
