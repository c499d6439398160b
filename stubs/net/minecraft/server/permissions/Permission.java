// Stand-in for Minecraft's Permission (stand-in host, see README): a right, granted from an operator level up.
package net.minecraft.server.permissions;

public record Permission(String id, int level) {
}
