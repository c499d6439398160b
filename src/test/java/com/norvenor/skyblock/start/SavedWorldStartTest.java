package com.norvenor.skyblock.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** A saved world played again from the world list (launcher --open) remembers its template. */
class SavedWorldStartTest {
	@Test
	void aSkyblockWorldOpenedAgainHasItsTemplateAndItsIslandOnce(@TempDir Path gameDir) throws Exception {
		Launcher.run("skyblock", 1, gameDir, DigOut.class.getName());
		String report = Launcher.run("--open=New World", 1, gameDir, Reopened.class.getName());
		assertTrue(report.startsWith("World worldly:skyblock after 1 ticks"), report);
	}

	/** First run: the player digs out the island's middle, where a second island would be placed. */
	public static final class DigOut {
		public static void run(Launcher.Game game) {
			assertTrue(game.player().gameMode.destroyBlock(new BlockPos(0, 64, 0)));
			assertTrue(game.player().gameMode.destroyBlock(new BlockPos(0, 63, 0)));
		}
	}

	/** Second run: the skyblock template is active again and the dug-out blocks stay air. */
	public static final class Reopened {
		public static void run(Launcher.Game game) {
			assertEquals(Optional.of("skyblock"), TemplateSelectionStore.activeTemplateId());
			ServerLevel level = game.server.overworld();
			assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir() && level.getBlockState(new BlockPos(0, 63, 0)).isAir());
		}
	}
}
