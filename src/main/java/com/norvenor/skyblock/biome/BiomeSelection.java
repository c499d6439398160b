package com.norvenor.skyblock.biome;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Biome picker state is intentionally immutable; every change returns a new
 * {@link BiomeSelection}.
 */
public record BiomeSelection(Map<Identifier, Integer> weightedBiomes) {
	public BiomeSelection {
		// Map.copyOf rejects null keys or values and gives no defined iteration order, so
		// insertion order from the maps built below is not kept.
		weightedBiomes = Map.copyOf(weightedBiomes);
	}

	public static BiomeSelection empty() {
		return new BiomeSelection(Map.of());
	}

	public boolean contains(Identifier biomeId) {
		return weightedBiomes.containsKey(biomeId);
	}

	public int weightOf(Identifier biomeId) {
		return weightedBiomes.getOrDefault(biomeId, 0);
	}

	public BiomeSelection toggle(Identifier biomeId) {
		Map<Identifier, Integer> next = new LinkedHashMap<>(weightedBiomes);
		if (next.containsKey(biomeId)) {
			next.remove(biomeId);
		} else {
			// A newly selected biome starts at weight 1.
			next.put(biomeId, 1);
		}
		return new BiomeSelection(next);
	}

	public BiomeSelection changeWeight(Identifier biomeId, int delta) {
		if (!weightedBiomes.containsKey(biomeId)) {
			// Unselected biomes cannot gain a weight, and the same instance comes back.
			return this;
		}

		Map<Identifier, Integer> next = new LinkedHashMap<>(weightedBiomes);
		// Weight never drops below 1, so 2 with delta -5 gives 1.
		int updatedWeight = Math.max(1, next.get(biomeId) + delta);

		next.put(biomeId, updatedWeight);
		return new BiomeSelection(next);
	}

	public int selectedCount() {
		return weightedBiomes.size();
	}
}
