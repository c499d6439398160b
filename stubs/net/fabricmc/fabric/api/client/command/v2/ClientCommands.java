// Stand-in for Fabric API's ClientCommands (stand-in host, see README).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Builders for client-side command nodes. */
public final class ClientCommands {
	private ClientCommands() {
	}

	public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}
}
