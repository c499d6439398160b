// Stand-in for Minecraft's Permissions (stand-in host, see README): the rights the mod checks.
package net.minecraft.server.permissions;

public final class Permissions {
	public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", 2);

	private Permissions() {
	}
}
