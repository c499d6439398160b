/*
 * Checks the speedrun object pool without a running world. A roll is fixed by its seed and round
 * and builds a 101-entry candidate list with the target once, in the middle. A fixed target is
 * used only when the pool allows it. Synthetic letter and colour targets are matched against real
 * items and turned into readable names.
 */
package com.norvenor.skyblock.speedrun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class SpeedrunObjectPoolTest {
	static {
		// Reading the item registry's size initializes BuiltInRegistries before any test asks the
		// pool about items.
		BuiltInRegistries.ITEM.size();
	}

	@Test
	void rollsPutOneTargetInTheMiddleOfTheirCandidates() {
		// Seed 7 with round 3 must give the same roll every time, and round 4 a different target,
		// so the round takes part in the choice.
		SpeedrunObjectPool.Roll roll = SpeedrunObjectPool.roll(7L, 3);
		assertEquals(roll, SpeedrunObjectPool.roll(7L, 3));
		assertNotEquals(roll.targetItem(), SpeedrunObjectPool.roll(7L, 4).targetItem());
		assertEquals(101, roll.candidates().size());
		// With 101 entries the middle is index 50, leaving 50 candidates on each side of the
		// target.
		assertEquals(roll.targetItem(), roll.candidates().get(50));
		assertEquals(1, roll.candidates().stream().filter(roll.targetItem()::equals).count());
		assertTrue(roll.candidates().stream().allMatch(id -> SpeedrunObjectPool.isAllowedTarget(Identifier.parse(id))));

		SpeedrunObjectPool.Roll fixed = SpeedrunObjectPool.rollFixed(7L, 3, Identifier.parse("minecraft:diamond"));
		assertEquals("minecraft:diamond", fixed.targetItem());
		assertEquals("minecraft:diamond", fixed.candidates().get(50));
		assertEquals(1, fixed.candidates().stream().filter("minecraft:diamond"::equals).count());
		// Netherite ingot is refused by isAllowedTarget below, so asking for it as the fixed
		// target yields the same roll as roll(7L, 3).
		assertEquals(roll, SpeedrunObjectPool.rollFixed(7L, 3, Identifier.parse("minecraft:netherite_ingot")));
	}

	@Test
	void poolKeepsOutUnobtainableItemsAndSyntheticTargetsMatchByNameAndColour() {
		assertTrue(SpeedrunObjectPool.isAllowedTarget(Identifier.parse("minecraft:diamond")));
		assertTrue(SpeedrunObjectPool.isAllowedTarget(Identifier.parse("minecraft:beetroot")));
		// Each of these is refused: items that cannot be obtained, a name that is not an item, and
		// an id outside the minecraft namespace. The id is the failure message.
		for (String id : new String[] {"minecraft:netherite_ingot", "minecraft:zombie_spawn_egg", "minecraft:bedrock", "minecraft:beehive", "minecraft:plains", "mod:diamond"}) {
			assertFalse(SpeedrunObjectPool.isAllowedTarget(Identifier.parse(id)), id);
		}
		assertTrue(SpeedrunObjectPool.matchesSyntheticTarget("minecraft:red_wool", "worldly:letter/w"));
		assertTrue(SpeedrunObjectPool.matchesSyntheticTarget("minecraft:red_wool", "worldly:color/red"));
		// Colour matching uses the whole colour name: redstone is not a red item, and light blue
		// wool is not blue.
		assertFalse(SpeedrunObjectPool.matchesSyntheticTarget("minecraft:redstone", "worldly:color/red"));
		assertFalse(SpeedrunObjectPool.matchesSyntheticTarget("minecraft:light_blue_wool", "worldly:color/blue"));
		assertFalse(SpeedrunObjectPool.matchesSyntheticTarget("minecraft:netherite_ingot", "worldly:letter/n"));
		assertEquals("Letter W", SpeedrunObjectPool.readableSyntheticTarget("worldly:letter/w"));
		assertEquals("Light Blue Item", SpeedrunObjectPool.readableSyntheticTarget("worldly:color/light_blue"));
	}
}
