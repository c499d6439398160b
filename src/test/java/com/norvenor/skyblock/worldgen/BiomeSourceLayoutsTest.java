/*
 * Checks that each biome source gives the biome predicted at sampled blocks. Expected names come
 * from the static selectors of ChunkBiomeSource, SurvivalIslandOceanBase and
 * SurvivalIslandOceanBiomeSource, fed with lists read from the preset JSON on the classpath. Each
 * name is compared with what the running level reports through biome(). Templates passed to
 * TestWorld.create set cell size, salt, chosen biomes and fallback, while the island cases open a
 * preset directly.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.biome.BiomeSelection;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BiomeSourceLayoutsTest {
	@TempDir
	Path gameDir;

	@Test
	void chunkBiomesCellsHaveTheChosenSizeAndSalt() {
		// Each entry loses its first ten characters, the length of "minecraft:", leaving bare
		// paths like those biome() returns, in the order selectedIndex indexes into.
		List<String> biomes = presetBiomeSource("chunk_biomes").getAsJsonArray("biomes").asList().stream().map(e -> e.getAsString().substring(10)).toList();
		try (TestWorld world = TestWorld.create(gameDir, TemplateSelectionStore.template("chunk_biomes").withChunkSize(64).withChunkSalt(7L))) {
			Set<String> seen = new HashSet<>();
			for (int cx = -3; cx <= 3; cx++) {
				for (int cz = -3; cz <= 3; cz += 2) {
					// Cells are 64 blocks wide, so cell (cx, cz) spans x from cx*64 to cx*64+63;
					// for cx = -1 that is -64..-1. Opposite corners, at heights 70 and -40, must
					// both show the cell's biome.
					String expected = biomes.get(ChunkBiomeSource.selectedIndex(cx, cz, biomes.size(), 7L));
					assertEquals(expected, biome(world.overworld(), cx * 64, 70, cz * 64));
					assertEquals(expected, biome(world.overworld(), cx * 64 + 63, -40, cz * 64 + 63));
					seen.add(expected);
				}
			}
			// Across the 28 sampled cells, more than five different biomes must appear.
			assertTrue(seen.size() > 5);
		}
	}

	@Test
	void customBiomeWorldHoldsOnlyTheChosenBiomesByTheirWeights() {
		Identifier desert = Identifier.parse("minecraft:desert");
		// Only jungle and desert are toggled on. The test expects desert, after
		// changeWeight(desert, 2), to weigh 3 against jungle's 1.
		WorldTemplate template = TemplateSelectionStore.template("custom_biome_world")
				.withBiomeSelection(BiomeSelection.empty().toggle(Identifier.parse("minecraft:jungle")).toggle(desert).changeWeight(desert, 2));
		try (TestWorld world = TestWorld.create(gameDir, template)) {
			Set<String> seen = new HashSet<>();
			for (int cx = -6; cx <= 6; cx++) {
				for (int cz = -6; cz <= 6; cz += 3) {
					// Desert comes before jungle in the preset's list; cells are the template's 32 blocks.
					String expected = List.of("desert", "jungle").get(ChunkBiomeSource.selectedWeightedIndex(cx, cz, List.of(3, 1), 0L));
					// The x is the last block of its 32-block cell and the z is the first, so one
					// probe touches both edges.
					assertEquals(expected, biome(world.overworld(), cx * 32 + 31, 70, cz * 32));
					seen.add(expected);
				}
			}
			assertEquals(Set.of("desert", "jungle"), seen);
		}
	}

	@Test
	void customBiomeWorldWithNothingChosenIsItsFallbackBiome() {
		try (TestWorld world = TestWorld.create(gameDir, TemplateSelectionStore.template("custom_biome_world").withCustomFallbackBiome(Identifier.parse("minecraft:badlands")))) {
			// With no biome chosen, all 13 diagonal probes from (-300, 300) to (300, -300) must be
			// badlands.
			for (int x = -300; x <= 300; x += 50) {
				assertEquals("badlands", biome(world.overworld(), x, 70, -x));
			}
		}
	}

	@Test
	void mountaineeringBiomesFollowTheElevationBands() {
		// The bands overlap: snowy_slopes is allowed both high and mid, and windswept_forest both
		// mid and low.
		Set<String> high = Set.of("jagged_peaks", "frozen_peaks", "stony_peaks", "snowy_slopes");
		Set<String> mid = Set.of("grove", "snowy_taiga", "snowy_slopes", "windswept_forest", "windswept_gravelly_hills");
		Set<String> low = Set.of("meadow", "flower_forest", "sunflower_plains", "taiga", "stony_shore", "windswept_hills", "windswept_forest");
		try (TestWorld world = TestWorld.create(gameDir, "mountaineering")) {
			ServerLevel level = world.overworld();
			Set<String> lowSeen = new HashSet<>();
			boolean river = false;
			for (int x = -400; x <= 400; x += 40) {
				for (int z = -400; z <= 400; z += 40) {
					assertTrue(high.contains(biome(level, x, 200, z)));
					assertTrue(mid.contains(biome(level, x, 130, z)));
					String valley = biome(level, x, 80, z);
					// Valleys at y 80 may also be river, which no band lists. Among the 441
					// columns there must be at least one river and more than three valley biomes.
					assertTrue(low.contains(valley) || valley.equals("river"), valley);
					river |= valley.equals("river");
					lowSeen.add(valley);
				}
			}
			assertTrue(river);
			assertTrue(lowSeen.size() > 3);
		}
	}

	@Test
	void survivalIslandBiomesRingTheIslandWithBeachAndOceanRegions() {
		List<String> oceans = presetBiomeSource("survival_island").getAsJsonArray("ocean_biomes").asList().stream().map(e -> e.getAsString().substring(10)).toList();
		// Opened without the template's start, so nothing is stamped; the biome source alone decides.
		try (TestWorld world = TestWorld.open(gameDir, Identifier.parse("worldly:survival_island"))) {
			ServerLevel level = world.overworld();
			assertEquals("plains", biome(level, 0, 70, 0));
			int beachX = 0;
			// Walks east from the origin until the terrain reports a beach at an x that is also a
			// multiple of 4, the width of a biome cell.
			while (SurvivalIslandTerrain.surfaceRole(beachX, 0, SurvivalIslandBiomeSource.DEFAULT_ISLAND_RADIUS) != SurvivalIslandTerrain.SurfaceRole.BEACH || beachX % 4 != 0) {
				beachX++;
			}
			assertEquals("beach", biome(level, beachX, 70, 0));
			Set<String> seen = new HashSet<>();
			// Thirteen probes run along z = -x for x from 200 to 968, well off the island. Each is
			// checked against the 64-block ocean region that the selector picks with salt 0.
			for (int x = 200; x <= 1000; x += 64) {
				String ocean = biome(level, x, 40, -x);
				assertEquals(oceans.get(SurvivalIslandOceanBase.selectedOceanIndex(x, -x, oceans.size(), 64, 0L)), ocean);
				seen.add(ocean);
			}
			assertTrue(seen.size() > 1);
		}
	}

	@Test
	void survivalIslandOceanBiomesFollowTheJitteredRegions() {
		List<String> oceans = presetBiomeSource("fish_in_border").getAsJsonArray("ocean_biomes").asList().stream().map(e -> e.getAsString().substring(10)).toList();
		try (TestWorld world = TestWorld.open(gameDir, Identifier.parse("worldly:fish_in_border"))) {
			Set<String> seen = new HashSet<>();
			for (int x = -480; x <= 480; x += 48) {
				// Here the regions are 96 blocks wide and use the source's default salt, probed
				// along z = 3x at 21 points.
				String expected = oceans.get(SurvivalIslandOceanBiomeSource.selectedOceanIndex(x, 3 * x, oceans.size(), 96, SurvivalIslandOceanBiomeSource.DEFAULT_SALT));
				assertEquals(expected, biome(world.overworld(), x, 60, 3 * x));
				seen.add(expected);
			}
			assertTrue(seen.size() > 2);
		}
	}

	private static String biome(ServerLevel level, int x, int y, int z) {
		// Returns only the path of the biome's registry key; orElseThrow fails for a biome that
		// has no key.
		return level.getBiome(new BlockPos(x, y, z)).unwrapKey().orElseThrow().identifier().getPath();
	}

	private static JsonObject presetBiomeSource(String preset) {
		// Follows dimensions, minecraft:overworld, generator and biome_source in the preset file.
		// A read failure surfaces as IllegalStateException.
		try (InputStreamReader reader = new InputStreamReader(BiomeSourceLayoutsTest.class.getResourceAsStream("/data/worldly/worldgen/world_preset/" + preset + ".json"), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld")
					.getAsJsonObject("generator").getAsJsonObject("biome_source");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
