// Stand-in for Fabric API's ClientCommandRegistrationCallback (stand-in host, see README).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.RegistryAccess;

/** Fired when the client builds its command dispatcher; every listener registers its commands. */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {
	Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, registryAccess) -> {
		for (ClientCommandRegistrationCallback listener : listeners) {
			listener.register(dispatcher, registryAccess);
		}
	});

	void register(CommandDispatcher<FabricClientCommandSource> dispatcher, RegistryAccess registryAccess);
}
