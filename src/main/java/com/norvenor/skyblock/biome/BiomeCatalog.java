package com.norvenor.skyblock.biome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Entries keep the order they are built in: sorted when they come from a registry, list order when
 * they come from the fallback.
 */
public record BiomeCatalog(List<Entry> entries) {
	/**
	 * Biome IDs used when no biome registry is available.
	 */
	private static final List<String> FALLBACK_BIOMES = List.of(
			"minecraft:plains",
			"minecraft:forest",
			"minecraft:desert",
			"minecraft:jungle",
			"minecraft:savanna",
			"minecraft:taiga",
			"minecraft:swamp",
			"minecraft:cherry_grove",
			"minecraft:badlands",
			"minecraft:deep_dark"
	);

	public static BiomeCatalog fromRegistryAccess(RegistryAccess registryAccess) {
		Optional<Registry<Biome>> biomeRegistry = registryAccess.lookup(Registries.BIOME);
		if (biomeRegistry.isEmpty()) {
			// With no biome registry in this access, the fixed fallback list is used.
			return fallback();
		}

		// We start by creating a list of Entrys from all the biome IDs in the registry,
		// and sort them by namespace and then path. This ensures that the list is
		// alphabetically sorted by the biome ID.
		List<Entry> entries = biomeRegistry.get().keySet().stream()
				.map(Entry::fromId)
				.sorted(Comparator.comparing(Entry::namespace).thenComparing(Entry::path))
				.toList();
		return new BiomeCatalog(entries);
	}

	public static BiomeCatalog fallback() {
		// These IDs are not sorted, so fallback entries keep the order of FALLBACK_BIOMES.
		return new BiomeCatalog(FALLBACK_BIOMES.stream().map(Identifier::parse).map(Entry::fromId).toList());
	}

	public Map<String, List<Entry>> groupedByNamespace(String query) {
		// A null query counts as empty and matches every entry.
		String normalizedQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		// We use a TreeMap so that the namespaces are sorted alphabetically.
		Map<String, List<Entry>> grouped = new TreeMap<>();

		for (Entry entry : this.entries) {
			// For each entry starts by checking if the query matches the entry's ID/namespace/etc.
			if (!normalizedQuery.isEmpty() && !entry.matches(normalizedQuery)) {
				continue;
			}

			// Add the entries that match the query to the group under their respective namespace.
			grouped.computeIfAbsent(entry.namespace(), ignored -> new ArrayList<>()).add(entry);
		}
		// Each namespace list keeps catalog order, and namespaces with no match are left out of
		// the map.
		return grouped;
	}

	public List<Entry> overworldEntries(String query) {
		String normalizedQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		// Return the entries that are likely to be placed in an Overworld generator.
		return this.entries.stream()
				.filter(entry -> !isKnownNonOverworld(entry.id()))
				.filter(entry -> normalizedQuery.isEmpty() || entry.matches(normalizedQuery))
				.toList();
	}

	// Helper method to identify biomes that are not in the Overworld.
	private static boolean isKnownNonOverworld(Identifier id) {
		String path = id.getPath();
		// Only the path is checked, so a biome with one of these paths is dropped whatever its
		// namespace.
		return path.equals("the_void") || path.equals("nether_wastes") || path.equals("warped_forest") || path.equals("crimson_forest") || path.equals("soul_sand_valley") || path.equals("basalt_deltas") || path.equals("the_end") || path.equals("end_highlands") || path.equals("end_midlands") || path.equals("small_end_islands") || path.equals("end_barrens");
	}

	public record Entry(Identifier id, String namespace, String path, String displayName) {
		static Entry fromId(Identifier id) {
			return new Entry(id, id.getNamespace(), id.getPath(), toDisplayName(id.getPath()));
		}

		boolean matches(String query) {
			// The query must already be lowercased; id, namespace and path are compared as they
			// are.
			return id.toString().contains(query) || namespace.contains(query) || path.contains(query) || displayName.toLowerCase(Locale.ROOT).contains(query);
		}

		private static String toDisplayName(String path) {
			// This essentially allows us to "format" the biome ID
			String[] words = path.split("_");
			StringBuilder display = new StringBuilder();
			for (String word : words) {
				// Leading, trailing or doubled underscores yield empty words, which are skipped,
				// so "a__b" becomes "A B".
				if (word.isEmpty()) {
					continue;
				}
				if (!display.isEmpty()) {
					display.append(' ');
				}
				// Only the first letter is upper-cased; the rest of the word is kept as it is.
				display.append(Character.toUpperCase(word.charAt(0)));
				if (word.length() > 1) {
					display.append(word.substring(1));
				}
			}
			return display.toString();
		}
	}
}
