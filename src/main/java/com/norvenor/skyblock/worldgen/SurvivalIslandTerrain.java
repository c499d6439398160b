/*
 * Pure, deterministic math for an island centred on the origin. The coastline radius changes with
 * angle through sine lobes, a one-sided pinch and coarse hashed noise, and a column is land when
 * its distance from the origin is within that radius. Surface role, height, biome choice and
 * underwater shelf height all build on coastlineRadius and beachWidth. maxNeighborStep and
 * approximateMaxDiameter scan a square sized by coastlineScan to measure the resulting shape. The
 * noise helpers hash integer coordinates with a salt, so the same inputs always give the same
 * terrain.
 */
package com.norvenor.skyblock.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public final class SurvivalIslandTerrain {
	private SurvivalIslandTerrain() {
	}

	public static boolean isIslandLand(int x, int z, int radius) {
		return Math.sqrt(distanceSquared(x, z)) <= coastlineRadius(x, z, radius);
	}

	public static SurfaceRole surfaceRole(int x, int z, int radius) {
		if (!isIslandLand(x, z, radius)) {
			return SurfaceRole.OCEAN;
		}
		double distance = Math.sqrt(distanceSquared(x, z));
		double coast = coastlineRadius(x, z, radius);
		// A land column counts as beach when it lies within beachWidth of the coast. For radius 20
		// the beach width is max(5, 3.2) = 5 blocks.
		return coast - distance <= beachWidth(radius) ? SurfaceRole.BEACH : SurfaceRole.INTERIOR;
	}

	public static int islandSurfaceHeight(int x, int z, int radius, int seaLevel) {
		// Uses salt 0 for the rolling noise.
		return islandSurfaceHeight(x, z, radius, seaLevel, 0L);
	}

	public static int islandSurfaceHeight(int x, int z, int radius, int seaLevel, long salt) {
		if (!isIslandLand(x, z, radius)) {
			return oceanFloorHeight(x, z, radius, seaLevel);
		}

		double distance = Math.sqrt(distanceSquared(x, z));
		double coast = coastlineRadius(x, z, radius);
		// shoreFade rises from 0 at the coastline to 1 at beach width inland. crestFade rises over
		// the wider span max(beach, 0.58·radius), so the crest builds further in.
		double shoreFade = smoothStep(Math.min(1.0D, Math.max(0.0D, (coast - distance) / beachWidth(radius))));
		double crestFade = smoothStep(Math.min(1.0D, Math.max(0.0D, (coast - distance) / Math.max(beachWidth(radius), radius * 0.58D))));
		double sizeLift = radius >= 20 ? 4.25D : radius >= 16 ? 3.35D : 2.6D;
		// Each noise term lies in [-1, 1], so rolling lies in [-2, 2].
		double rolling = smoothTerrainNoise(x, z, 10.0D, salt) * 1.35D + smoothTerrainNoise(x, z, 21.0D, salt ^ 0x5eedL) * 0.65D;
		// At the coastline both fades are 0, so the height equals seaLevel. Deep inland with
		// radius 20, the height is seaLevel + 1 + 4.25 + rolling, which falls between
		// seaLevel+3.25 and seaLevel+7.25.
		double height = seaLevel + (1.0D + sizeLift * crestFade + rolling * crestFade) * shoreFade;
		// Land never reports a surface below seaLevel.
		return Math.max(seaLevel, (int) Math.round(height));
	}

	public static boolean isSafeSpawnSurface(SurfaceRole role) {
		return role == SurfaceRole.INTERIOR || role == SurfaceRole.BEACH;
	}

	public static Identifier selectBiomeId(
			List<Identifier> islandBiomes,
			Identifier beachBiome,
			Identifier oceanBiome,
			int blockX,
			int blockZ,
			int radius
	) {
		SurfaceRole role = surfaceRole(blockX, blockZ, radius);
		if (role == SurfaceRole.OCEAN) {
			return oceanBiome;
		}
		// An empty island list falls back to the beach biome, so the list is never indexed while
		// empty.
		if (role == SurfaceRole.BEACH || islandBiomes.isEmpty()) {
			return beachBiome;
		}

		return islandBiomes.get(regionIndex(blockX, blockZ, islandBiomes.size(), radius));
	}

	public static int wedgeIndex(int blockX, int blockZ, int biomeCount) {
		// The radius is set from the point's own larger axis distance, so anchors scale with the
		// point. For example, (10, -3) uses radius 21.
		return regionIndex(blockX, blockZ, biomeCount, Math.max(Math.abs(blockX), Math.abs(blockZ)) * 2 + 1);
	}

	public static int regionIndex(int blockX, int blockZ, int biomeCount, int radius) {
		// Only up to three biomes are told apart, so any entries past the third are never chosen;
		// a count of zero or less returns 0.
		int count = Math.max(1, Math.min(3, biomeCount));
		if (count == 1) {
			return 0;
		}

		// A sine warp bends the borders. Its amplitudes are at least 4 and 2 blocks and grow with
		// the radius.
		double warp = Math.sin(blockZ / 23.0D) * Math.max(4.0D, radius * 0.08D)
				+ Math.sin((blockX + blockZ) / 37.0D) * Math.max(2.0D, radius * 0.04D);

		if (count == 2) {
			// With two biomes, the map splits along a warped x=0 line, with the east side getting
			// index 0.
			return blockX + warp >= 0.0D ? 0 : 1;
		}

		double[][] anchors = {
				{radius * 0.48D, -radius * 0.16D},
				{-radius * 0.34D, radius * 0.42D},
				{-radius * 0.28D, -radius * 0.48D}
		};
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int index = 0; index < anchors.length; index++) {
			// Each anchor sits at a fixed fraction of the radius and is nudged by up to
			// 0.06·radius. The nearest anchor wins, and a tie keeps the lower index.
			double anchorX = anchors[index][0] + Math.sin((blockZ + index * 29.0D) / 31.0D) * radius * 0.06D;
			double anchorZ = anchors[index][1] + Math.cos((blockX - index * 17.0D) / 35.0D) * radius * 0.06D;
			double dx = blockX - anchorX;
			double dz = blockZ - anchorZ;
			double distance = dx * dx + dz * dz;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = index;
			}
		}
		return best;
	}

	public static List<BlockPos> secondaryIslandOffsets(int count, int mainRadius) {
		int safeCount = Math.max(0, count);
		// The ring distance is mainRadius + 52, limited to 72..160; for example, a mainRadius of
		// 40 gives 92.
		int distance = Math.max(72, Math.min(160, mainRadius + 52));
		ArrayList<BlockPos> offsets = new ArrayList<>();
		for (int index = 0; index < safeCount; index++) {
			// Islands are spread evenly around the full circle, all rotated by the same fixed
			// angle. A count of 0 yields an empty list.
			double angle = Math.PI * 2.0D * index / safeCount + 0.4487989505128276D;
			int x = (int) Math.round(Math.cos(angle) * distance);
			int z = (int) Math.round(Math.sin(angle) * distance);
			offsets.add(new BlockPos(x, 0, z));
		}
		// List.copyOf returns an unmodifiable list. Every offset has y = 0.
		return List.copyOf(offsets);
	}

	public static int oceanFloorHeight(int x, int z, int radius, int seaLevel) {
		// Always the sand top, 49, whatever the arguments.
		return SurvivalIslandOceanGenerator.SAND_TOP_Y;
	}

	public static int islandBaseHeight(int x, int z, int radius, int seaLevel) {
		return 0;
	}

	public static int underwaterShelfTopHeight(int x, int z, int radius, int seaLevel) {
		// Land columns return the island surface height using salt 0.
		if (isIslandLand(x, z, radius)) {
			return islandSurfaceHeight(x, z, radius, seaLevel);
		}

		double distance = Math.sqrt(distanceSquared(x, z));
		double coast = coastlineRadius(x, z, radius);
		int floor = oceanFloorHeight(x, z, radius, seaLevel);
		// For radius 20 and seaLevel 63, the floor is 49 and shelfWidth is max(25, 17.5) = 25.
		double shelfWidth = Math.max(Math.max(16.0D, radius * 1.25D), (seaLevel - floor) * 1.25D);
		double distanceFromCoast = distance - coast;
		if (distanceFromCoast > shelfWidth) {
			return oceanFloorHeight(x, z, radius, seaLevel);
		}

		// The shelf ramps from seaLevel-1 at the coast down to the floor at shelfWidth. In the
		// example, 12.5 blocks out gives a fade of 0.5 and a height of 49 + 13·0.5 = 55.5, which
		// rounds to 56.
		double fade = 1.0D - Math.max(0.0D, distanceFromCoast) / shelfWidth;
		double smoothFade = fade * fade * (3.0D - 2.0D * fade);
		int nearShore = seaLevel - 1;
		return Math.max(floor, (int) Math.round(floor + (nearShore - floor) * smoothFade));
	}

	public static boolean isInteriorFeatureSurface(int x, int z, int radius) {
		return surfaceRole(x, z, radius) == SurfaceRole.INTERIOR;
	}

	public static int maxNeighborStep(int radius, int seaLevel, long salt) {
		int max = 0;
		int scan = coastlineScan(radius);
		for (int x = -scan; x <= scan; x++) {
			for (int z = -scan; z <= scan; z++) {
				// Each land column is compared only with its east and south neighbours, and only
				// when they are land too. Each adjacent land pair is therefore counted once, and
				// drops from coast to ocean are ignored.
				if (!isIslandLand(x, z, radius)) {
					continue;
				}
				int height = islandSurfaceHeight(x, z, radius, seaLevel, salt);
				if (isIslandLand(x + 1, z, radius)) {
					max = Math.max(max, Math.abs(height - islandSurfaceHeight(x + 1, z, radius, seaLevel, salt)));
				}
				if (isIslandLand(x, z + 1, radius)) {
					max = Math.max(max, Math.abs(height - islandSurfaceHeight(x, z + 1, radius, seaLevel, salt)));
				}
			}
		}
		return max;
	}

	private static double beachWidth(int radius) {
		return Math.max(5.0D, radius * 0.16D);
	}

	/**
	 * The bounds start at 0, and the origin is always land because the coastline radius is at
	 * least 5, so the result is at least 1.
	 */
	public static int approximateMaxDiameter(int radius) {
		int maxX = 0;
		int minX = 0;
		int maxZ = 0;
		int minZ = 0;

		int scan = coastlineScan(radius);
		for (int x = -scan; x <= scan; x++) {
			for (int z = -scan; z <= scan; z++) {
				if (isIslandLand(x, z, radius)) {
					maxX = Math.max(maxX, x);
					minX = Math.min(minX, x);
					maxZ = Math.max(maxZ, z);
					minZ = Math.min(minZ, z);
				}
			}
		}

		return Math.max(maxX - minX + 1, maxZ - minZ + 1);
	}

	/** The coastline reaches at most max(5, radius × 1.053), so this half-width covers it. */
	private static int coastlineScan(int radius) {
		// For example, radius 20 gives ceil(21.2) = 22.
		return (int) Math.ceil(Math.max(5.0D, radius * 1.06D));
	}

	private static double coastlineRadius(int x, int z, int radius) {
		double angle = Math.atan2(z, x);
		// The lobe terms add up to at most ±0.195.
		double lobe = Math.sin(angle * 3.0D + 0.65D) * 0.10D
				+ Math.cos(angle * 5.0D - 0.20D) * 0.06D
				+ Math.sin(angle * 7.0D + 1.40D) * 0.035D;
		// The pinch shrinks the radius by up to 7% around angle 2.35 rad and leaves the opposite
		// side untouched.
		double pinch = 1.0D - 0.07D * Math.max(0.0D, Math.cos(angle - 2.35D));
		// Noise with spread 3 yields -1, 0 or 1, held constant over 4x4 blocks, so it shifts the
		// radius factor by ±0.018. The largest factor is therefore 0.84 + 0.195 + 0.018 = 1.053,
		// and the radius is never below 5.
		double localNoise = terrainNoise(Math.floorDiv(x, 4), Math.floorDiv(z, 4), 3, 19L) * 0.018D;
		return Math.max(5.0D, radius * (0.84D + lobe + localNoise) * pinch);
	}

	private static long distanceSquared(int x, int z) {
		// Widening to long before multiplying keeps large coordinates from overflowing int.
		return (long) x * x + (long) z * z;
	}

	private static int terrainNoise(int x, int z, int spread, long salt) {
		long mixed = x * 341873128712L + z * 132897987541L + salt;
		mixed ^= mixed >>> 33;
		mixed *= -49064778989728563L;
		mixed ^= mixed >>> 33;
		int range = Math.max(1, spread);
		// The result is centred on zero; for example, spread 3 gives -1, 0 or 1.
		return Math.floorMod((int) mixed, range) - range / 2;
	}

	/**
	 * Interpolates hashed corner values across the grid cell with smoothStep weights and returns a
	 * value in [-1, 1]. For example, scale 10 at x=25 gives cell 2 with a weight of 0.5.
	 */
	private static double smoothTerrainNoise(int x, int z, double scale, long salt) {
		double scaledX = x / scale;
		double scaledZ = z / scale;
		int cellX = (int) Math.floor(scaledX);
		int cellZ = (int) Math.floor(scaledZ);
		double localX = smoothStep(scaledX - cellX);
		double localZ = smoothStep(scaledZ - cellZ);

		double northWest = valueNoise(cellX, cellZ, salt);
		double northEast = valueNoise(cellX + 1, cellZ, salt);
		double southWest = valueNoise(cellX, cellZ + 1, salt);
		double southEast = valueNoise(cellX + 1, cellZ + 1, salt);
		double north = lerp(northWest, northEast, localX);
		double south = lerp(southWest, southEast, localX);
		return lerp(north, south, localZ) * 2.0D - 1.0D;
	}

	private static double valueNoise(int x, int z, long salt) {
		long mixed = x * 341873128712L + z * 132897987541L + salt;
		mixed ^= mixed >>> 33;
		mixed *= -49064778989728563L;
		mixed ^= mixed >>> 33;
		mixed *= -4265267296055464877L;
		mixed ^= mixed >>> 33;
		// floorMod 10000 gives 0..9999, which divided by 9999 spans [0, 1] inclusive.
		return Math.floorMod((int) mixed, 10000) / 9999.0D;
	}

	private static double smoothStep(double value) {
		// Clamps the input to [0, 1] and then applies 3t² − 2t³, so 0.5 maps to 0.5 and both ends
		// have zero slope.
		double clamped = Math.min(1.0D, Math.max(0.0D, value));
		return clamped * clamped * (3.0D - 2.0D * clamped);
	}

	private static double lerp(double from, double to, double amount) {
		return from + (to - from) * amount;
	}

	public enum SurfaceRole {
		BEACH,
		INTERIOR,
		OCEAN
	}
}
