package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.norvenor.skyblock.border.ChunklockChallengeBookRequestPayload;
import com.norvenor.skyblock.border.ManualChunkUnlockTokenRequestPayload;
import com.norvenor.skyblock.border.RodUpgradeBookRequestPayload;
import com.norvenor.skyblock.border.UniqueBlocksBookRequestPayload;
import com.norvenor.skyblock.client.gui.SpeedrunSetupScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTargetGuideScreen;
import com.norvenor.skyblock.speedrun.SpeedrunSetupRequestPayload;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.WorldTemplate.BorderChallengeMode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChallengeBookKeyTest {
	private static final int R = 82;

	@TempDir
	Path dir;

	@Test
	void rKeyTakesTheFirstMatchingBranchInTheDocumentedOrder() throws Exception {
		try (ClientWorld c = ClientWorld.create(dir.resolve("speedrun"), "speedrun_to_object")) {
			// The setup screen the server sent on join is closed first; R then asks for it again.
			c.tick(1);
			assertInstanceOf(SpeedrunSetupScreen.class, c.mc.screen);
			c.mc.setScreen(null);
			c.press(R);
			assertEquals(1, c.sent(SpeedrunSetupRequestPayload.class).size());
			assertInstanceOf(SpeedrunSetupScreen.class, c.mc.screen);
			c.click("Start");
			c.tick(5);
			c.mc.setScreen(null);
			c.press(R);
			assertInstanceOf(SpeedrunTargetGuideScreen.class, c.mc.screen);
			assertEquals(1, c.sent(SpeedrunSetupRequestPayload.class).size());
		}
		try (ClientWorld c = ClientWorld.create(dir.resolve("fish"), "fish_in_border")) {
			c.tick(2).press(R);
			assertEquals(1, c.sent(RodUpgradeBookRequestPayload.class).size());
		}
		try (ClientWorld c = ClientWorld.create(dir.resolve("unique"), BuiltInTemplates.borderChallenge().withBorderChallengeMode(BorderChallengeMode.UNIQUE_BLOCKS))) {
			c.tick(2).press(R);
			assertEquals(1, c.sent(UniqueBlocksBookRequestPayload.class).size());
		}
		try (ClientWorld c = ClientWorld.create(dir.resolve("manual"), "manual_chunk_unlock")) {
			c.tick(2).press(R);
			assertEquals(1, c.sent(ManualChunkUnlockTokenRequestPayload.class).size());
			assertEquals(0, c.sent(ChunklockChallengeBookRequestPayload.class).size());
		}
		try (ClientWorld c = ClientWorld.create(dir.resolve("chunklock"), "chunklock")) {
			c.tick(2).press(R);
			assertEquals(1, c.sent(ChunklockChallengeBookRequestPayload.class).size());
			assertEquals(1, c.sent(ManualChunkUnlockTokenRequestPayload.class).size(), "still only the manual world's (the server's list spans the JVM)");
		}
	}
}
