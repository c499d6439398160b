// Stand-in for Fabric API's ServerChunkEvents (stand-in host, see README).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
	/** Fired when a server level loads a chunk (generated says whether it was freshly generated); every listener runs. */
	public static final Event<Load> CHUNK_LOAD = new Event<>(listeners -> (level, chunk, generated) -> {
		for (Load listener : listeners) {
			listener.onChunkLoad(level, chunk, generated);
		}
	});

	private ServerChunkEvents() {
	}

	@FunctionalInterface
	public interface Load {
		void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
	}
}
