/*
 * Checks the prices ChunkUnlockPaymentService asks for unlocking a chunk: the token cost that
 * grows with the distance between the chunk and the origin, the resource amount and units per
 * token, the difficulty step, and how a biome name picks its resource list.
 */
package com.norvenor.skyblock.border;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.template.WorldTemplate;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ChunkUnlockPaymentServiceTest {
	private static final Identifier PLAINS = Identifier.parse("minecraft:plains");

	@Test
	void pricesGrowWithDistanceFromTheOriginAndScaleWithDifficulty() {
		// The origins below differ along x only, giving distances of 1, 6 and 20 chunks.
		ChunkPos chunk = new ChunkPos(11, 10);
		ChunkUnlockPaymentService.ResourceRequirement starter = ChunkUnlockPaymentService.requirementFor(PLAINS, chunk, new ChunkPos(10, 10));
		assertEquals(1, starter.tokenCost());
		assertTrue(starter.amount() == 1 || starter.amount() == 2);
		assertEquals(starter.amount(), starter.unitsPerToken());
		// At distance 1 the default price equals EASY.
		assertEquals(starter, ChunkUnlockPaymentService.requirementFor(PLAINS, chunk, new ChunkPos(10, 10), WorldTemplate.ChunklockDifficulty.EASY));

		ChunkUnlockPaymentService.ResourceRequirement early = ChunkUnlockPaymentService.requirementFor(PLAINS, chunk, new ChunkPos(5, 10));
		assertEquals(4, early.tokenCost());
		assertTrue(early.amount() >= 1 && early.amount() <= 3);

		ChunkUnlockPaymentService.ResourceRequirement far = ChunkUnlockPaymentService.requirementFor(PLAINS, chunk, new ChunkPos(-9, 10));
		assertEquals(11, far.tokenCost());
		assertTrue(far.amount() >= 1 && far.amount() <= 24);
		// Units per token is the amount divided by the tokens, rounded up, e.g. 24 units over 11
		// tokens gives (24 + 10) / 11 = 3.
		assertEquals((far.amount() + 10) / 11, far.unitsPerToken());
		ChunkUnlockPaymentService.ResourceRequirement hard = ChunkUnlockPaymentService.requirementFor(PLAINS, chunk, new ChunkPos(-9, 10), WorldTemplate.ChunklockDifficulty.HARD);
		// HARD adds one token at distance 20 and never lowers the amount, while the item stays the
		// same.
		assertEquals(12, hard.tokenCost());
		assertEquals(far.item(), hard.item());
		assertTrue(hard.amount() >= far.amount());
	}

	@Test
	void biomesPickTheirResourceListsWithNetherAndEndPathsWinningOverTheDimension() {
		Identifier wastes = Identifier.parse("minecraft:nether_wastes");
		ChunkPos chunk = new ChunkPos(4, -3);
		// The nether_wastes path alone decides the list, whatever dimension key is passed.
		assertEquals(ChunkUnlockPaymentService.requirementFor(wastes, chunk, new ChunkPos(0, 0), WorldTemplate.ChunklockDifficulty.NORMAL, Level.NETHER),
				ChunkUnlockPaymentService.requirementFor(wastes, chunk, new ChunkPos(0, 0), WorldTemplate.ChunklockDifficulty.NORMAL, Level.OVERWORLD));
		assertEquals(ChunkUnlockPaymentService.BiomeCategory.FOREST, ChunkUnlockPaymentService.overworldCategory("forest"));
		assertEquals(ChunkUnlockPaymentService.BiomeCategory.FLOWER, ChunkUnlockPaymentService.overworldCategory("meadow"));
		assertEquals(ChunkUnlockPaymentService.BiomeCategory.BEACH, ChunkUnlockPaymentService.overworldCategory("snowy_beach"));
		// Both snowy coastal names land in BEACH.
		assertEquals(ChunkUnlockPaymentService.BiomeCategory.BEACH, ChunkUnlockPaymentService.overworldCategory("snowy_shore_cliffs"));
		// tall_birch_woods maps to BIRCH_FOREST even though its name holds no "forest".
		assertEquals(ChunkUnlockPaymentService.BiomeCategory.BIRCH_FOREST, ChunkUnlockPaymentService.overworldCategory("tall_birch_woods"));
		// Registry paths become title-cased names, so oak_log reads Oak Log.
		assertEquals("Oak Log", ChunkUnlockPaymentService.resourceName(com.norvenor.skyblock.compat.CompatItems.OAK_LOG));
	}
}
