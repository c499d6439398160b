/*
 * Checks which action the R key takes in three worlds. In a speedrun world it first sends the
 * setup request and later opens the target guide. In the manual chunk unlock world it sends the
 * token request, and in the chunklock world the book request. Each world gets its own subdirectory
 * of one temporary directory, and the server's received list spans all of them.
 */
package com.norvenor.skyblock.client.play;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.norvenor.skyblock.border.ChunklockChallengeBookRequestPayload;
import com.norvenor.skyblock.border.ManualChunkUnlockTokenRequestPayload;
import com.norvenor.skyblock.client.gui.SpeedrunSetupScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTargetGuideScreen;
import com.norvenor.skyblock.speedrun.SpeedrunSetupRequestPayload;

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
			// R sends exactly one setup request and opens the setup screen again.
			assertEquals(1, c.sent(SpeedrunSetupRequestPayload.class).size());
			assertInstanceOf(SpeedrunSetupScreen.class, c.mc.screen);
			c.click("Start");
			// After Start and five ticks, R opens the target guide and sends no second setup
			// request.
			c.tick(5);
			c.mc.setScreen(null);
			c.press(R);
			assertInstanceOf(SpeedrunTargetGuideScreen.class, c.mc.screen);
			assertEquals(1, c.sent(SpeedrunSetupRequestPayload.class).size());
		}
		// The rod upgrade and unique blocks branches open their books in BorderBooksTest.
		try (ClientWorld c = ClientWorld.create(dir.resolve("manual"), "manual_chunk_unlock")) {
			c.tick(2).press(R);
			assertEquals(1, c.sent(ManualChunkUnlockTokenRequestPayload.class).size());
			// The manual world takes the token branch and sends no book request.
			assertEquals(0, c.sent(ChunklockChallengeBookRequestPayload.class).size());
		}
		try (ClientWorld c = ClientWorld.create(dir.resolve("chunklock"), "chunklock")) {
			c.tick(2).press(R);
			assertEquals(1, c.sent(ChunklockChallengeBookRequestPayload.class).size());
			assertEquals(1, c.sent(ManualChunkUnlockTokenRequestPayload.class).size(), "still only the manual world's (the server's list spans the JVM)");
		}
	}
}
