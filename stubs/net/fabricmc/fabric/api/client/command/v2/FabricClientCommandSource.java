// Stand-in for Fabric API's FabricClientCommandSource (stand-in host, see README).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

/** The source a client-side command runs with. */
public interface FabricClientCommandSource {
	Minecraft getClient();
}
