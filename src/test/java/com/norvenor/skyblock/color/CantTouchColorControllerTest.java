/*
 * Tests the "can't touch colour" mode on a real test world. The tests read the countdown titles
 * and the subtitle that names the forbidden colour. They find a block whose map colour counts as
 * that colour, place it under players, and check three things: who dies, where players join and
 * respawn, and when the colour changes. The last test checks the pure helpers that encode
 * intervals and find the nearest playable colour.
 */
package com.norvenor.skyblock.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.color.CantTouchColorController.ForbiddenColor;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CantTouchColorControllerTest {
	@TempDir
	Path dir;

	/** The colour the last countdown subtitle forbids. */
	private static ForbiddenColor forbidden(ServerPlayer player) {
		// Compares the whole latest subtitle with "Forbidden colour: " plus each colour's
		// translated name. If no colour matches, it fails and shows the subtitle it read.
		String subtitle = player.subtitles.getLast().getString();
		return Arrays.stream(ForbiddenColor.values())
				.filter(color -> subtitle.equals("Forbidden colour: " + Component.translatable(color.translationKey()).getString()))
				.findFirst().orElseThrow(() -> new AssertionError(subtitle));
	}

	private static Block blockOf(ServerLevel level, ForbiddenColor color) {
		// Scans the block registry in order and takes the first block whose default map colour,
		// read at BlockPos.ZERO, is not NONE and maps to the given colour through
		// closestPlayableColor.
		return BuiltInRegistries.BLOCK.stream().filter(block -> {
			MapColor map = block.defaultBlockState().getMapColor(level, BlockPos.ZERO);
			return map != MapColor.NONE && CantTouchColorController.closestPlayableColor(map.col) == color;
		}).findFirst().orElseThrow(() -> new AssertionError("no block of " + color));
	}

	@Test
	void countdownColourRuleRotationAndSafePlacementAtJoin() {
		try (TestWorld w = TestWorld.create(dir, "cant_touch_color")) {
			ServerLevel level = w.overworld();
			w.tick(20);
			// After 20 ticks the countdown title reads "9".
			assertEquals("9", w.player.titles.getLast().getString());
			ForbiddenColor color = forbidden(w.player);
			Block forbiddenBlock = blockOf(level, color);

			BlockPos spawn = level.getRespawnData().pos();
			// The spawn floor is made forbidden before Alex joins, so the test can show that the
			// join moves Alex off that spot onto ground that is not forbidden.
			level.setBlock(spawn.below(), forbiddenBlock.defaultBlockState(), 3);
			ServerPlayer alex = w.server.getPlayerList().join("Alex");
			assertNotEquals(spawn, alex.blockPosition());
			assertFalse(CantTouchColorController.touchesForbiddenColor(level, alex, color));

			w.tick(200);
			assertEquals("Go!", w.player.titles.getLast().getString());
			// The floor is the top solid block at column 40, 40. The heightmap gives the first
			// free height, so the test takes one less.
			BlockPos floor = new BlockPos(40, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 40, 40) - 1, 40);
			level.setBlock(floor, forbiddenBlock.defaultBlockState(), 3);
			w.player.teleportTo(level, 40.5, floor.getY() + 1, 40.5, Set.of(), 0, 0, true);
			w.tick(1);
			// Only the host standing on the colour dies. Alex, placed safely at join, survives the
			// same tick.
			assertTrue(w.player.isDeadOrDying());
			assertFalse(alex.isDeadOrDying());
			BlockPos respawn = w.player.getRespawnPosition();
			// The block under the respawn point must map to a different colour from the one that
			// killed the player.
			assertNotEquals(color, CantTouchColorController.closestPlayableColor(level.getBlockState(respawn.below()).getMapColor(level, respawn.below()).col));

			// Setting the day time to 24000 moves the world one full day on. After 20 more ticks,
			// Alex sees a new countdown title ("10") and a different forbidden colour.
			level.setDayTime(24_000L);
			w.tick(20);
			assertEquals("10", alex.titles.getLast().getString());
			assertNotEquals(color, forbidden(alex));
		}
	}

	@Test
	void dyingOnTheColourInTheNetherRespawnsInTheNether() {
		try (TestWorld w = TestWorld.create(dir, "cant_touch_color")) {
			ServerLevel nether = w.server.getLevel(Level.NETHER);
			// Between the Nether's floor and its ceiling: a platform of another colour with the forbidden block in the middle.
			w.player.teleportTo(nether, 0.5, 61, 0.5, Set.of(), 0, 0, true);
			w.tick(20);
			ForbiddenColor color = forbidden(w.player);
			// The surrounding platform uses white, or black when white is the forbidden colour, so
			// the platform never matches the rule.
			Block other = blockOf(nether, color == ForbiddenColor.WHITE ? ForbiddenColor.BLACK : ForbiddenColor.WHITE);
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					// Builds a 5 by 5 platform at y 60 with only the centre block, under the
					// player at 0.5, 61, 0.5, in the forbidden colour.
					nether.setBlock(new BlockPos(x, 60, z), (x == 0 && z == 0 ? blockOf(nether, color) : other).defaultBlockState(), 3);
				}
			}
			w.tick(200);
			assertTrue(w.player.isDeadOrDying());
			// The respawn must stay in the Nether and land on a spot that does not touch the
			// colour.
			ServerPlayer respawned = w.server.getPlayerList().respawn(w.player, false, Entity.RemovalReason.KILLED);
			assertEquals(Level.NETHER, respawned.level().dimension());
			assertFalse(CantTouchColorController.touchesForbiddenColor(nether, respawned, color));
		}
	}

	@Test
	void subMinuteRotationFollowsGameTimeWithTheShortCountdown() {
		// Puts the encoded 30-second interval (1030, as the last test shows) in the template's
		// multiplayer spacing field.
		WorldTemplate template = BuiltInTemplates.cantTouchColor().withMultiplayerSpacing(CantTouchColorController.encodeSubMinuteIntervalSeconds(30));
		try (TestWorld w = TestWorld.create(dir, template)) {
			w.tick(20);
			// With a sub-minute interval the countdown title after 20 ticks reads "4" instead of
			// "9".
			assertEquals("4", w.player.titles.getLast().getString());
			ForbiddenColor first = forbidden(w.player);
			// 20 + 580 = 600 ticks, which is 30 seconds, so one rotation has happened.
			w.tick(580);
			assertEquals("5", w.player.titles.getLast().getString());
			assertNotEquals(first, forbidden(w.player));
		}
	}

	@Test
	void intervalCodesTemplateColourAndNearestColour() {
		// Codes are 1000 plus the seconds, kept between 1 and 59: 30 gives 1030, 90 gives 1059 and
		// 0 gives 1001. Plain values count as minutes, so 5 gives 300 seconds, and -1 falls back
		// to 60 seconds.
		assertEquals(1030, CantTouchColorController.encodeSubMinuteIntervalSeconds(30));
		assertEquals(1059, CantTouchColorController.encodeSubMinuteIntervalSeconds(90));
		assertEquals(1001, CantTouchColorController.encodeSubMinuteIntervalSeconds(0));
		assertTrue(CantTouchColorController.subMinuteInterval(1059));
		assertFalse(CantTouchColorController.subMinuteInterval(1000));
		assertFalse(CantTouchColorController.subMinuteInterval(1060));
		assertEquals(30, CantTouchColorController.rotationIntervalSeconds(1030));
		assertEquals(300, CantTouchColorController.rotationIntervalSeconds(5));
		assertEquals(60, CantTouchColorController.rotationIntervalSeconds(-1));
		assertEquals(ForbiddenColor.RED, ForbiddenColor.fromTemplate(BuiltInTemplates.cantTouchColor()));
		assertEquals(ForbiddenColor.RED, CantTouchColorController.closestPlayableColor(0x993333));
		assertEquals(ForbiddenColor.WHITE, CantTouchColorController.closestPlayableColor(0xFFFFFF));
	}
}
