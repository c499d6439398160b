/*
 * Describes one fixed vertical ocean profile and picks an ocean biome index for any block column
 * from a grid of jittered cells. layerAtY maps a height to a band: bedrock at or below 0, stone to
 * 44, sand to 49, water to 63, and air above. selectedOceanIndex finds the block's region cell and
 * checks the 3x3 cells around it for the nearest jittered centre. It then hashes the winning cell
 * into an index. Nothing is stored between calls, so the same coordinates, count and salt always
 * give the same index.
 */
package com.norvenor.skyblock.worldgen;

public final class SurvivalIslandOceanBase {
	public static final int SEA_LEVEL = 63;
	public static final int BEDROCK_Y = 0;
	public static final int STONE_TOP_Y = 44;
	public static final int SAND_TOP_Y = 49;
	public static final int DEFAULT_REGION_SIZE = 96;
	public static final long DEFAULT_SALT = 89780671745258L;

	private SurvivalIslandOceanBase() {
	}

	/**
	 * Bands are tested from the bottom up, so each y lands in the first band whose top it does not
	 * exceed. For example y=45 gives SAND, y=63 gives WATER and y=64 gives AIR. Any negative y
	 * gives BEDROCK.
	 */
	public static Layer layerAtY(int y) {
		if (y <= BEDROCK_Y) {
			return Layer.BEDROCK;
		}
		if (y <= STONE_TOP_Y) {
			return Layer.STONE;
		}
		if (y <= SAND_TOP_Y) {
			return Layer.SAND;
		}
		if (y <= SEA_LEVEL) {
			return Layer.WATER;
		}
		return Layer.AIR;
	}

	public static boolean isLandAboveSeaLevel(Layer layer, int y) {
		// True only for a solid band (bedrock, stone or sand) at a height above 63.
		return y > SEA_LEVEL && layer != Layer.AIR && layer != Layer.WATER;
	}

	public static int selectedOceanIndex(int blockX, int blockZ, int biomeCount, int regionSize, long salt) {
		// A count of 0 or 1 returns 0 without hashing, so callers must not index an empty list
		// with it.
		if (biomeCount <= 1) {
			return 0;
		}

		// A region size below 16 is raised to 16. floorDiv sends negative blocks to the lower
		// cell, so blockX -1 with size 96 is in region -1, not 0.
		int safeRegionSize = Math.max(16, regionSize);
		int regionX = Math.floorDiv(blockX, safeRegionSize);
		int regionZ = Math.floorDiv(blockZ, safeRegionSize);
		int bestRegionX = regionX;
		int bestRegionZ = regionZ;
		double bestDistance = Double.MAX_VALUE;

		// Each region cell gets a jittered center; the nearest center among the 3x3 neighbours wins.
		for (int offsetX = -1; offsetX <= 1; offsetX++) {
			for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
				int candidateX = regionX + offsetX;
				int candidateZ = regionZ + offsetZ;
				// Jitter lies in [-1, 1] and is scaled by 0.42 of the size, so each centre stays
				// between 0.08 and 0.92 of its cell. For example, cell 0 with size 96 and jitter
				// 0.5 puts the centre at 48 + 20.16 = 68.16.
				double centerX = (candidateX + 0.5D) * safeRegionSize
						+ jitter(candidateX, candidateZ, salt, 17L) * safeRegionSize * 0.42D;
				double centerZ = (candidateZ + 0.5D) * safeRegionSize
						+ jitter(candidateX, candidateZ, salt, 43L) * safeRegionSize * 0.42D;
				double dx = blockX - centerX;
				double dz = blockZ - centerZ;
				// Squared distance is enough for comparison. The strict less-than keeps the
				// earlier candidate on a tie.
				double distance = dx * dx + dz * dz;
				if (distance < bestDistance) {
					bestDistance = distance;
					bestRegionX = candidateX;
					bestRegionZ = candidateZ;
				}
			}
		}

		return biomeIndex(bestRegionX, bestRegionZ, biomeCount, salt);
	}

	private static int biomeIndex(int regionX, int regionZ, int biomeCount, long salt) {
		long mixed = salt;
		mixed ^= regionX * -7046029254386353131L;
		mixed ^= regionZ * -4417276706812531889L;
		mixed ^= mixed >>> 33;
		mixed *= -49064778989728563L;
		mixed ^= mixed >>> 33;
		mixed *= -4265267296055464877L;
		mixed ^= mixed >>> 33;
		// floorMod keeps the result in [0, biomeCount) even when the truncated low 32 bits are
		// negative.
		return Math.floorMod((int) mixed, biomeCount);
	}

	private static double jitter(int regionX, int regionZ, long salt, long axisSalt) {
		// The axis salts (17 and 43 at the call sites) give the x and z offsets of one cell
		// different values.
		long mixed = salt ^ axisSalt;
		mixed ^= regionX * -3335678366873096957L;
		mixed ^= regionZ * -6068174398545744893L;
		mixed ^= mixed >>> 33;
		mixed *= -49064778989728563L;
		mixed ^= mixed >>> 33;
		// floorMod by 10001 yields 0..10000, which maps linearly onto [-1, 1]; for example, 5000
		// becomes 0.0.
		return Math.floorMod((int) mixed, 10001) / 10000.0D * 2.0D - 1.0D;
	}

	public enum Layer {
		BEDROCK,
		STONE,
		SAND,
		WATER,
		AIR
	}
}
