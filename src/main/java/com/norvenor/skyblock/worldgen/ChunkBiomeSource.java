/*
 * Maps each noise-sample position to one biome from a fixed set. The codec supplies the set, a
 * cell size (default 16) and a salt (default 0). getNoiseBiome converts quart coordinates to block
 * coordinates and chooses whether the stored settings or the active template's settings apply. It
 * then calls one of two index pickers. selectedIndex picks uniformly; selectedWeightedIndex picks
 * in proportion to weights. Both give the same answer for the same cell and salt.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Splits the world into square cells of chunkSize blocks and gives each cell one biome, picked by
 * a deterministic hash of the cell and the salt. While Chunk Biomes or Custom Biome World is the
 * active template, its cell size, salt and chosen biomes (those in this list) replace the preset's.
 */
public final class ChunkBiomeSource extends BiomeSource {
    public static final MapCodec<ChunkBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Biome.LIST_CODEC.fieldOf("biomes").forGetter(source -> source.biomes),
        Codec.INT.optionalFieldOf("chunk_size", 16).forGetter(source -> source.chunkSize),
        Codec.LONG.optionalFieldOf("salt", 0L).forGetter(source -> source.salt)
    ).apply(instance, ChunkBiomeSource::new));

    private final HolderSet<Biome> biomes;
    private final int chunkSize;
    private final long salt;

    public ChunkBiomeSource(HolderSet<Biome> biomes, int chunkSize, long salt) {
        this.biomes = biomes;
        // The cell size is clamped to at least 1, so the floorDiv on the stored settings never
        // divides by zero; 0 or negative sizes become 1.
        this.chunkSize = Math.max(1, chunkSize);
        this.salt = salt;
    }

    /**
     * Folds the salt and cell coordinates into a 64-bit value, then reduces its low 32 bits to
     * 0..biomeCount-1, with floorMod keeping negative hashes in range. A count of 0 or 1 returns 0
     * without hashing.
     */
    public static int selectedIndex(int chunkX, int chunkZ, int biomeCount, long salt) {
        if (biomeCount <= 1) {
            return 0;
        }
        long mixed = salt;
        // Each coordinate is multiplied by a fixed constant and XORed in; the shift-and-multiply
        // rounds then spread the bits before truncation.
        mixed ^= chunkX * 0x9E3779B97F4A7C15L;
        mixed ^= chunkZ * 0xC2B2AE3D27D4EB4FL;
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        mixed *= 0xc4ceb9fe1a85ec53L;
        mixed ^= mixed >>> 33;
        return Math.floorMod((int) mixed, biomeCount);
    }

    /**
     * Example: weights [3, 1, 2] total 6, so a roll of 0-2 gives index 0, 3 gives 1, and 4-5 gives
     * 2. Weights below 1 count as 1 in both the total and the walk, so every entry stays
     * reachable. An empty list returns 0.
     */
    public static int selectedWeightedIndex(int chunkX, int chunkZ, List<Integer> weights, long salt) {
        if (weights.isEmpty()) {
            return 0;
        }
        int totalWeight = weights.stream().mapToInt(weight -> Math.max(1, weight)).sum();
        int roll = Math.floorMod(selectedHash(chunkX, chunkZ, salt), totalWeight);
        int cursor = 0;
        for (int index = 0; index < weights.size(); index++) {
            cursor += Math.max(1, weights.get(index));
            if (roll < cursor) {
                return index;
            }
        }
        return weights.size() - 1;
    }

    // Deterministic per-chunk hash mixed from the chunk coordinates and the salt
    private static int selectedHash(int chunkX, int chunkZ, long salt) {
        long mixed = salt;
        mixed ^= chunkX * 0x9E3779B97F4A7C15L;
        mixed ^= chunkZ * 0xC2B2AE3D27D4EB4FL;
        mixed ^= mixed >>> 33;
        mixed *= 0xff51afd7ed558ccdL;
        mixed ^= mixed >>> 33;
        mixed *= 0xc4ceb9fe1a85ec53L;
        mixed ^= mixed >>> 33;
        return (int) mixed;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    /**
     * Every result of getNoiseBiome comes from this set, since the template path only narrows it
     * and never adds to it.
     */
    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return biomes.stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // x and z arrive in quart units of 4 blocks; e.g. quart 5 is block 20, which is cell 1
        // with a cell size of 16.
        int blockX = QuartPos.toBlock(x);
        int blockZ = QuartPos.toBlock(z);
        // Only the chunk_biomes and custom_biome_world templates override the stored settings; any
        // other template, or none, gives null.
        WorldTemplate template = TemplateSelectionStore.activeTemplateId()
                .filter(id -> id.equals("chunk_biomes") || id.equals("custom_biome_world"))
                .map(TemplateSelectionStore::template)
                .orElse(null);
        if (template == null) {
            // Uses the stored settings: the clamped cell size, a uniform pick and the stored salt.
            return biomes.get(selectedIndex(Math.floorDiv(blockX, chunkSize), Math.floorDiv(blockZ, chunkSize), biomes.size(), salt));
        }
        // From here on, the template's own cell size and salt replace the stored ones.
        int chunkX = Math.floorDiv(blockX, template.chunkSize());
        int chunkZ = Math.floorDiv(blockZ, template.chunkSize());
        // As CustomBiomeWorldGenerator.plan has it, nothing chosen means the fallback biome for
        // custom_biome_world and every biome of the list for chunk_biomes (as do choices of which
        // none is in this list, such as the nether's).
        Map<Identifier, Integer> weights = template.biomeSelection().weightedBiomes().isEmpty() && template.id().equals("custom_biome_world")
                ? Map.of(template.customFallbackBiome(), 1)
                : template.biomeSelection().weightedBiomes();
        // Keeps the stored biomes, in set order, whose ids are keys of the weight map; a holder
        // with no key would throw here.
        List<Holder<Biome>> chosen = biomes.stream().filter(holder -> weights.containsKey(holder.unwrapKey().orElseThrow().identifier())).toList();
        if (chosen.isEmpty()) {
            // Falls back to a uniform pick over the whole stored set, but with the template's
            // salt.
            return biomes.get(selectedIndex(chunkX, chunkZ, biomes.size(), template.chunkSalt()));
        }
        // In WEIGHTED mode each chosen biome's weight is passed in the same order as chosen, so
        // the returned index lines up with it; other modes pick uniformly among the chosen biomes.
        return chosen.get(template.chunkWeightingMode() == WorldTemplate.ChunkWeightingMode.WEIGHTED
                ? selectedWeightedIndex(chunkX, chunkZ, chosen.stream().map(holder -> weights.get(holder.unwrapKey().orElseThrow().identifier())).toList(), template.chunkSalt())
                : selectedIndex(chunkX, chunkZ, chosen.size(), template.chunkSalt()));
    }

    public static Identifier id() {
        return Identifier.fromNamespaceAndPath("worldly", "chunk_biomes");
    }
}
