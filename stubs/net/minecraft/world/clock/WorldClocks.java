// Stand-in for Minecraft's WorldClocks (stand-in host, see README): keys of the vanilla clocks, and their registry.
package net.minecraft.world.clock;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class WorldClocks {
	public static final ResourceKey<WorldClock> OVERWORLD = ResourceKey.create(Registries.WORLD_CLOCK, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<WorldClock> THE_END = ResourceKey.create(Registries.WORLD_CLOCK, Identifier.withDefaultNamespace("the_end"));

	private WorldClocks() {
	}

	/** A registry holding the vanilla clocks, for a server's registry access. */
	public static Registry<WorldClock> createRegistry() {
		MappedRegistry<WorldClock> registry = new MappedRegistry<>(Registries.WORLD_CLOCK);
		registry.register(OVERWORLD, new WorldClock("overworld"));
		registry.register(THE_END, new WorldClock("the_end"));
		return registry;
	}
}
