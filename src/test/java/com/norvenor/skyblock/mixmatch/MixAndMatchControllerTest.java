/*
 * Tests the mix-and-match mode, which runs the speedrun-to-object setup with a forbidden colour
 * and chaos events. The test sends the setup from the client, waits for the running phase, reads
 * the colour from the last sync payload, and expects TNT, mobs and a warning message nearby. It
 * then waits for the colour to change at a 600-tick boundary and checks that touching it kills
 * only in survival.
 */
package com.norvenor.skyblock.mixmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.TestWorld;
import com.norvenor.skyblock.color.CantTouchColorController.ForbiddenColor;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState.Phase;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Network;

class MixAndMatchControllerTest {
	@TempDir
	Path dir;

	/**
	 * Keeps the last SpeedrunSyncPayload the player received; the reduce drops every earlier one.
	 */
	private static SpeedrunSyncPayload lastSync(TestWorld w) {
		return Network.receivedBy(w.player).stream().filter(SpeedrunSyncPayload.class::isInstance).map(SpeedrunSyncPayload.class::cast)
				.reduce((a, b) -> b).orElseThrow();
	}

	@Test
	void mixAndMatchRotatesAForbiddenColourThatKillsAndRainsChaosDuringTheRun() {
		TestWorld.initialize(dir);
		TestWorld.initializeClient();
		// Red as the colour and every chaos attribute enabled.
		WorldTemplate template = BuiltInTemplates.mixAndMatch().withMixMatchColor(ForbiddenColor.RED)
				.withMixMatchChaosAttribute(WorldTemplate.MixMatchChaosAttribute.ALL);
		// The speedrun target type and the colour are set apart: choosing one keeps the other.
		WorldTemplate letter = template.withSpeedrunTargetType(WorldTemplate.SpeedrunTargetType.LETTER);
		assertEquals(ForbiddenColor.RED, letter.mixMatchColor());
		assertEquals(WorldTemplate.SpeedrunTargetType.LETTER, letter.withMixMatchColor(null).speedrunTargetType());
		assertFalse(letter.withMixMatchColor(null).mixMatchColorEnabled());
		try (TestWorld w = TestWorld.create(dir, template)) {
			ServerLevel level = w.overworld();
			w.player.setGameMode(GameType.CREATIVE);
			ClientPlayNetworking.send(new SpeedrunSetupPayload(WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, 10, 1, 1,
					SpeedrunSetupPayload.RolePreference.RANDOM, false, true));
			// After 60 ticks no TNT is near the player yet: chaos waits for the run.
			w.tick(60);
			assertTrue(level.getEntitiesOfClass(PrimedTnt.class, new AABB(w.player.blockPosition()).inflate(20)).isEmpty());
			w.tick(40);
			// By 100 ticks the setup has moved the run into the RUNNING phase.
			assertEquals(Phase.RUNNING, SpeedrunToObjectController.state(level).phase());
			// With the world seed 12345 the colour is red for the first 600 ticks, then blue.
			assertTrue(lastSync(w).mixColorEnabled());
			assertEquals(ForbiddenColor.RED.translationKey(), lastSync(w).mixColorTranslationKey());
			w.tick(80);
			// 80 ticks into the run, both TNT and a mob must be within 20 blocks, with the overlay
			// warning.
			AABB around = new AABB(w.player.blockPosition()).inflate(20);
			assertFalse(level.getEntitiesOfClass(PrimedTnt.class, around).isEmpty());
			assertFalse(level.getEntitiesOfClass(Mob.class, around).isEmpty());
			List<String> overlays = w.player.overlayMessages.stream().map(message -> message.getString()).toList();
			assertTrue(overlays.contains("TNT incoming!"), overlays.toString());

			// Ticks up to the next multiple of 600 game ticks. For example, at game time 180 this
			// ticks 420 more to reach 600.
			w.tick(600 - (int) (level.getGameTime() % 600));
			assertEquals(ForbiddenColor.BLUE.translationKey(), lastSync(w).mixColorTranslationKey());
			// Blue concrete under a creative player does not kill. After switching to survival,
			// the next tick does.
			level.setBlock(w.player.blockPosition().below(), Blocks.BLUE_CONCRETE.defaultBlockState(), 3);
			w.tick(1);
			assertFalse(w.player.isDeadOrDying());
			w.player.setGameMode(GameType.SURVIVAL);
			w.tick(1);
			assertTrue(w.player.isDeadOrDying());
			// The respawn point must differ from where the player died on the colour.
			assertFalse(w.player.getRespawnConfig().respawnData().pos().equals(w.player.blockPosition()));
		}
	}
}
