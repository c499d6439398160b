// Stand-in for Minecraft's BuiltinStructures (stand-in host, see README): the vanilla structures the mod names, and the
// structure registry built from them.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinStructures {
	private static final List<String> PATHS = List.of("village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga",
			"desert_pyramid", "jungle_pyramid", "swamp_hut", "pillager_outpost", "ruined_portal", "shipwreck", "shipwreck_beached",
			"woodland_mansion", "igloo");
	private static Registry<Structure> registry;

	private BuiltinStructures() {
	}

	/** The structure registry (made once, each structure salted by its name); the server's RegistryAccess carries it. */
	public static synchronized Registry<Structure> registry() {
		if (registry == null) {
			MappedRegistry<Structure> created = new MappedRegistry<>(Registries.STRUCTURE);
			for (String path : PATHS) created.register(ResourceKey.create(Registries.STRUCTURE, Identifier.fromNamespaceAndPath("minecraft", path)), new Structure(path.hashCode()));
			registry = created;
		}
		return registry;
	}
}
