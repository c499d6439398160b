/*
 * Checks that world presets using the mod's generators decode, and that presets with wrong or
 * missing fields fail to decode.
 */
package com.norvenor.skyblock.worldgen;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.norvenor.skyblock.TestWorld;

import java.nio.file.Path;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldgenPresetDecodeTest {
	@TempDir
	Path gameDir;

	@Test
	void decodingAPresetWithAWrongFieldOfTheModsGeneratorsFails() {
		TestWorld.initialize(gameDir);
		DataResult<WorldPreset> plots = decode("{\"type\":\"worldly:plots\",\"biome_source\":{\"type\":\"minecraft:fixed\",\"biome\":\"minecraft:plains\"}}");
		// A plots generator with a fixed plains biome source decodes into a PlotsChunkGenerator
		// for the overworld.
		assertInstanceOf(PlotsChunkGenerator.class, plots.getOrThrow().get(Level.OVERWORLD).orElseThrow().generator());

		// Leaving out the biome source is an error.
		assertTrue(decode("{\"type\":\"worldly:plots\"}").isError());
		// Decoding fails when sea_level, or chunk_size below, is given as a word instead of a
		// number.
		assertTrue(decode("{\"type\":\"worldly:survival_island_ocean\",\"sea_level\":\"deep\",\"biome_source\":{\"type\":\"minecraft:fixed\",\"biome\":\"minecraft:plains\"}}").isError());
		assertTrue(decode("{\"type\":\"worldly:backrooms\",\"biome_source\":{\"type\":\"worldly:chunk_biomes\",\"biomes\":[\"minecraft:plains\"],\"chunk_size\":\"wide\"}}").isError());
		// A survival island biome source given only island and beach biomes is rejected as well.
		assertTrue(decode("{\"type\":\"worldly:backrooms\",\"biome_source\":{\"type\":\"worldly:survival_island_biomes\",\"island_biomes\":[\"minecraft:plains\"],\"beach_biome\":\"minecraft:beach\"}}").isError());
	}

	private static DataResult<WorldPreset> decode(String generator) {
		// Wraps the generator in a preset whose only dimension is the overworld, then decodes it
		// against the worldgen registries.
		String json = "{\"dimensions\":{\"minecraft:overworld\":{\"type\":\"minecraft:overworld\",\"generator\":" + generator + "}}}";
		return WorldPreset.decode(JsonParser.parseString(json), WorldPreset.worldgenRegistries());
	}
}
