/*
 * Picks a biome for each quarter-position from a configured biome set using salted, deterministic
 * value noise instead of the climate sampler. On the first lookup it sorts the set by key path
 * into river, cave and main lists, and splits main into low, mid and high elevation lists, which
 * later lookups reuse. Each lookup first tries a river band where a valley noise is near zero
 * below y 118, then cave biomes below y 32 where a second noise is high. Otherwise it indexes the
 * elevation list with blended broad and detail noise.
 */
package com.norvenor.skyblock.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

public final class MountaineeringBiomeSource extends BiomeSource {
    /**
     * Salt defaults to 0 and scale to 176 when absent; because the constructor clamps scale, a
     * stored scale below 32 is written back as 32.
     */
    public static final MapCodec<MountaineeringBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Biome.LIST_CODEC.fieldOf("biomes").forGetter(source -> source.biomes),
            Codec.LONG.optionalFieldOf("salt", 0L).forGetter(source -> source.salt),
            Codec.INT.optionalFieldOf("scale", 176).forGetter(source -> source.scale)
    ).apply(instance, MountaineeringBiomeSource::new));

    private final HolderSet<Biome> biomes;
    private final long salt;
    private final int scale;
    /**
     * These lists start empty and are filled only by ensureBiomeGroups, after which
     * cachedBiomeGroups stays true.
     */
    private List<Holder<Biome>> mainBiomes = List.of();
    private List<Holder<Biome>> riverBiomes = List.of();
    private List<Holder<Biome>> caveBiomes = List.of();
    private List<Holder<Biome>> lowBiomes = List.of();
    private List<Holder<Biome>> midBiomes = List.of();
    private List<Holder<Biome>> highBiomes = List.of();
    private boolean cachedBiomeGroups;

    public MountaineeringBiomeSource(HolderSet<Biome> biomes, long salt, int scale) {
        this.biomes = biomes;
        this.salt = salt;
        // The floor of 32 keeps scale / 3 at 10 blocks or more for the detail noise.
        this.scale = Math.max(32, scale);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return this.biomes.stream();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
        // Every list read below is empty until this runs.
        this.ensureBiomeGroups();
        // Quart coordinates become block coordinates here, so every noise scale below is measured
        // in blocks.
        int blockX = QuartPos.toBlock(x);
        int blockY = QuartPos.toBlock(y);
        int blockZ = QuartPos.toBlock(z);
        // At the default scale of 176, the valley noise has lattice cells 88 blocks wide; rivers
        // take the thin band where its magnitude is under 0.09.
        double valley = smoothNoise(blockX, blockZ, this.scale / 2, this.salt ^ 0x5A17_BEEFL);
        if (!this.riverBiomes.isEmpty() && blockY < 118 && Math.abs(valley) < 0.09) {
            // Below y 96 frozen_river is dropped, so it appears only from y 96 to 117; if nothing
            // is left, the lookup falls through to the cave and elevation checks.
            List<Holder<Biome>> riverCandidates = blockY < 96
                    ? this.riverBiomes.stream().filter(holder -> !path(holder).equals("frozen_river")).toList()
                    : this.riverBiomes;
            if (!riverCandidates.isEmpty()) {
                return riverCandidates.get(indexFor(blockX, blockZ, riverCandidates.size(), this.salt ^ 0xC001_D00DL));
            }
        }

        // The noise depends only on x and z, so a cave patch is the same footprint at every y
        // below 32.
        if (!this.caveBiomes.isEmpty() && blockY < 32 && smoothNoise(blockX, blockZ, this.scale, this.salt ^ 0xD33B_D4B1L) > 0.42) {
            return this.caveBiomes.get(indexFor(blockX, blockZ, this.caveBiomes.size(), this.salt ^ 0xFFFF_FFFF_D0D0_CAFEL));
        }

        List<Holder<Biome>> candidates = this.candidatesForElevation(blockY);
        double broad = smoothNoise(blockX, blockZ, this.scale, this.salt);
        double detail = smoothNoise(blockX, blockZ, this.scale / 3, this.salt ^ 0x9E37_79B9_7F4A_7C15L) * 0.28D;
        double mixed = Math.max(-1.0D, Math.min(1.0D, broad + detail));
        // The clamped value is mapped from [-1, 1] to [0, count); with 3 candidates, mixed 0.2
        // gives floor(0.6 * 3) = 1, and mixed 1.0 gives 3, which min lowers to 2.
        int index = Math.min(candidates.size() - 1, Math.max(0, (int) Math.floor(((mixed + 1.0D) * 0.5D) * candidates.size())));
        return candidates.get(index);
    }

    /**
     * Returns the same index across each 96-by-96-block tile; floorDiv puts x = -1 in tile -1
     * rather than tile 0.
     */
    private static int indexFor(int blockX, int blockZ, int count, long salt) {
        if (count <= 1) {
            return 0;
        }
        return Math.floorMod(hash(Math.floorDiv(blockX, 96), Math.floorDiv(blockZ, 96), salt), count);
    }

    private void ensureBiomeGroups() {
        if (this.cachedBiomeGroups) {
            return;
        }
        List<Holder<Biome>> all = this.biomes.stream().toList();
        // Substring and exact-path tests read only the path, ignoring namespace; a biome matching
        // river or cave is kept out of main.
        this.riverBiomes = all.stream().filter(holder -> path(holder).contains("river")).toList();
        this.caveBiomes = all.stream().filter(holder -> path(holder).contains("caves") || path(holder).equals("deep_dark")).toList();
        this.mainBiomes = all.stream()
                .filter(holder -> !this.riverBiomes.contains(holder))
                .filter(holder -> !this.caveBiomes.contains(holder))
                .toList();
        // Names are matched exactly and windswept_forest and snowy_slopes each sit in two lists;
        // main biomes named in no list are used only when lowBiomes is empty.
        this.lowBiomes = this.mainBiomes.stream()
                .filter(holder -> isAny(holder, "meadow", "flower_forest", "sunflower_plains", "taiga", "stony_shore", "windswept_hills", "windswept_forest"))
                .toList();
        this.midBiomes = this.mainBiomes.stream()
                .filter(holder -> isAny(holder, "grove", "snowy_taiga", "snowy_slopes", "windswept_forest", "windswept_gravelly_hills"))
                .toList();
        this.highBiomes = this.mainBiomes.stream()
                .filter(holder -> isAny(holder, "jagged_peaks", "frozen_peaks", "stony_peaks", "snowy_slopes"))
                .toList();
        this.cachedBiomeGroups = true;
    }

    /**
     * Bands run from highest down, each empty band falling through to the next, then to main, then
     * to the whole set.
     */
    private List<Holder<Biome>> candidatesForElevation(int blockY) {
        if (blockY >= 176 && !this.highBiomes.isEmpty()) {
            return this.highBiomes;
        }
        if (blockY >= 112 && !this.midBiomes.isEmpty()) {
            return this.midBiomes;
        }
        if (!this.lowBiomes.isEmpty()) {
            return this.lowBiomes;
        }
        return this.mainBiomes.isEmpty() ? this.biomes.stream().toList() : this.mainBiomes;
    }

    private static boolean isAny(Holder<Biome> holder, String... paths) {
        String path = path(holder);
        for (String candidate : paths) {
            if (path.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    private static String path(Holder<Biome> holder) {
        // A holder without a key yields an empty path, which matches no group name.
        return holder.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
    }

    /**
     * Bilinear blend of hashed values at the four lattice corners around the point, with scale
     * blocks per cell; blockX 264 at scale 176 gives x 1.5, corner 1 and weight 0.5.
     */
    private static double smoothNoise(int blockX, int blockZ, int scale, long salt) {
        double x = blockX / (double) Math.max(1, scale);
        double z = blockZ / (double) Math.max(1, scale);
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = fade(x - x0);
        double fz = fade(z - z0);
        double a = value(x0, z0, salt);
        double b = value(x0 + 1, z0, salt);
        double c = value(x0, z0 + 1, salt);
        double d = value(x0 + 1, z0 + 1, salt);
        return lerp(lerp(a, b, fx), lerp(c, d, fx), fz);
    }

    private static double value(int x, int z, long salt) {
        // hash is never negative, so this maps it into [-1, 1].
        return (hash(x, z, salt) / (double) Integer.MAX_VALUE) * 2.0D - 1.0D;
    }

    /**
     * Salt and both coordinates are mixed through multiply and xor-shift rounds; masking to 31
     * bits keeps the result non-negative.
     */
    private static int hash(int x, int z, long salt) {
        long value = salt;
        value ^= x * -7046029254386353131L;
        value ^= z * -4417276706812531889L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return (int) (value & Integer.MAX_VALUE);
    }

    private static double fade(double value) {
        // 6t^5 - 15t^4 + 10t^3 keeps 0, 0.5 and 1 fixed with zero slope at both ends, so adjacent
        // cells join without creases.
        return value * value * value * (value * (value * 6.0D - 15.0D) + 10.0D);
    }

    private static double lerp(double start, double end, double amount) {
        return start + (end - start) * amount;
    }

    public static Identifier id() {
        return Identifier.fromNamespaceAndPath("worldly", "mountaineering");
    }
}
