/*
 * Tests the one-block mode from world creation through 51 breaks. It checks the starting block,
 * bedrock and player position, and that only the host gets the pickaxe. Using the classic
 * profile's first phase, it checks that breaks place blocks of that phase, including the seeded
 * sand, chest and ice rolls. It then reads the floating stage labels.
 */
package com.norvenor.skyblock.oneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.compat.CompatItems;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OneBlockControllerTest {
	@TempDir
	Path dir;

	@Test
	void oneBlockStartsOnAFlatWorldAndEachBreakPlacesTheNextBlockOfItsPhase() {
		try (TestWorld w = TestWorld.create(dir, "oneblock")) {
			ServerLevel level = w.overworld();
			BlockPos pos = new BlockPos(0, 64, 0);
			assertEquals("minecraft:grass_block", id(level, pos));
			assertEquals("minecraft:bedrock", id(level, pos.below()));
			assertEquals(pos.above(), w.player.blockPosition());
			assertEquals(1, w.player.getInventory().countItem(CompatItems.WOODEN_PICKAXE));
			// A player who joins later gets no starting pickaxe.
			assertEquals(0, w.server.getPlayerList().join("Alex").getInventory().countItem(CompatItems.WOODEN_PICKAXE));

			// With the template's seed 0 the plains stage rolls sand at break 10 and a chest at break 17; the ocean stage
			// that follows at break 50 rolls water at break 51.
			Set<String> plains = OneBlockPhaseProfile.classicVanilla().phaseFor(0).entries().stream()
					.map(entry -> entry.blockId().toString()).collect(Collectors.toCollection(HashSet::new));
			plains.remove("minecraft:sand");
			plains.add("minecraft:stone");
			List<String> placed = new ArrayList<>();
			// Index i holds the block placed by break i + 1, so index 16 is break 17 and index 50
			// is break 51.
			for (int i = 0; i < 51; i++) {
				assertTrue(w.player.gameMode.destroyBlock(pos));
				placed.add(id(level, pos));
				if (i == 16) {
					ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
					// The chest from break 17 holds an oak and a birch sapling in its first two
					// slots and a stack of 2 in the third.
					assertTrue(chest.getItem(0).is(CompatItems.OAK_SAPLING) && chest.getItem(1).is(CompatItems.BIRCH_SAPLING));
					assertEquals(2, chest.getItem(2).getCount());
				}
			}
			assertTrue(placed.subList(0, 50).stream().allMatch(plains::contains), placed.toString());
			assertEquals("minecraft:stone", placed.get(9));
			assertEquals("minecraft:chest", placed.get(16));
			// Break 51 rolls water in the ocean stage, and it is placed as ice.
			assertEquals("minecraft:ice", placed.get(50));

			w.tick(1);
			// Name tags on armour stands within 4 blocks, sorted from highest to lowest.
			List<String> hologram = level.getEntitiesOfClass(ArmorStand.class, new AABB(pos).inflate(4)).stream()
					.sorted((a, b) -> Double.compare(b.getY(), a.getY())).map(stand -> stand.getCustomName().getString()).toList();
			// 51 breaks with a 50-break stage: the next stage starts at 100, so 49 breaks remain.
			assertEquals(List.of("Stage: Ocean", "Broken: 51", "Next: 49 blocks"), hologram);
		}
	}

	private static String id(ServerLevel level, BlockPos pos) {
		return BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
	}
}
