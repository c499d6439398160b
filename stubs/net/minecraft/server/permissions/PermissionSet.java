// Stand-in for Minecraft's PermissionSet (stand-in host, see README): the rights of one operator level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
	public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
