/*
 * Chooses the Ultra Hardcore game mode on the create world screen and checks the world it
 * produces. The screen's create callback is replaced by one that captures the request. The Game
 * Mode button is then cycled past Hardcore, and a trip to the World tab and back confirms the
 * choice is kept. The captured request starts a server, which must report Ultra Hardcore active
 * and natural health regeneration off, and is stopped afterwards.
 */
package com.norvenor.skyblock.client.uhc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenor.skyblock.client.ClientGame;
import com.norvenor.skyblock.uhc.UltraHardcoreController;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.gamerules.GameRules;

/** Runs inside the mixin loader (see UltraHardcoreGameModeTest). */
final class UltraHardcoreDriver {
	private UltraHardcoreDriver() {
	}

	static void chooseUltraHardcore(Path gameDir) {
		Minecraft mc = ClientGame.start(gameDir);
		AtomicReference<CreateWorldScreen.WorldRequest> created = new AtomicReference<>();
		// The request is captured rather than acted on, so the test can start the server from it
		// itself.
		CreateWorldScreen.standinCreateWorld = created::set;
		CreateWorldScreen.openFresh(mc, () -> {});
		CreateWorldScreen create = (CreateWorldScreen) mc.screen;
		CycleButton<?> gameMode = ClientGame.widget(create, CycleButton.class, "Game Mode");
		// From the default mode, one click gives Hardcore and a second gives Ultra Hardcore, which
		// also sets the difficulty to Hard.
		ClientGame.click(mc, gameMode);
		assertEquals("Game Mode: Hardcore", gameMode.getMessage().getString());
		ClientGame.click(mc, gameMode);
		assertEquals("Game Mode: Ultra Hardcore", gameMode.getMessage().getString());
		assertEquals(Difficulty.HARD, create.getUiState().getDifficulty());
		// The World tab opens the world-type grid; Back returns to the same tabs, and the Game tab keeps the choice.
		mc.click(create.width / 2.0, 12);
		mc.tick();
		ClientGame.click(mc, ClientGame.widget(mc.screen, Button.class, "Back"));
		mc.click(create.width / 2.0 - 130, 12);
		assertEquals("Game Mode: Ultra Hardcore", ClientGame.widget(create, CycleButton.class, "Game Mode").getMessage().getString());
		// Create passes the request to the capturing callback, and the world must be flagged
		// hardcore.
		ClientGame.click(mc, ClientGame.widget(create, Button.class, "Create"));
		CreateWorldScreen.WorldRequest request = created.get();
		assertTrue(request.hardcore());

		MinecraftServer server = new MinecraftServer(request.folder(), request.preset().identifier(), request.seed());
		server.start();
		// The server is stopped even when an assertion fails.
		try {
			assertTrue(UltraHardcoreController.active(server.overworld()));
			assertFalse(server.getGlobalGameRules().get(GameRules.NATURAL_HEALTH_REGENERATION));
		} finally {
			server.stop();
		}
	}
}
