// Stand-in for Minecraft's ServerClockManager (stand-in host, see README): the ticks of each world clock; the
// overworld clock is the overworld's day time.
package net.minecraft.world.clock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;

public class ServerClockManager {
	private final MinecraftServer server;
	private final Map<Holder<WorldClock>, Long> ticks = new HashMap<>();

	public ServerClockManager(MinecraftServer server) {
		this.server = server;
	}

	public void setTotalTicks(Holder<WorldClock> clock, long total) {
		if (clock.is(WorldClocks.OVERWORLD)) server.overworld().setDayTime(total);
		else ticks.put(clock, total);
	}
}
