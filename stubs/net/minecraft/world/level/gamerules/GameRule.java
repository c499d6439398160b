// Stand-in for Minecraft's GameRule (stand-in host, see README): a named rule with its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, Class<T> type, T defaultValue) {
}
