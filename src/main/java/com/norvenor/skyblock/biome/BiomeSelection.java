package com.norvenor.skyblock.biome;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Biome picker state is intentionally immutable; every change returns a new
 * {@link BiomeSelection}.
 */
public record BiomeSelection(Map<Identifier, Integer> weightedBiomes) {
	public BiomeSelection {
		// An unmodifiable insertion-ordered copy, so the order from the maps built below is kept.
		weightedBiomes = Collections.unmodifiableMap(new LinkedHashMap<>(weightedBiomes));
		// Null biomes or weights are rejected, which TemplateCodec.decode reports as a bad file.
		if (weightedBiomes.containsKey(null) || weightedBiomes.containsValue(null)) {
			throw new NullPointerException("null biome or weight");
		}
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
