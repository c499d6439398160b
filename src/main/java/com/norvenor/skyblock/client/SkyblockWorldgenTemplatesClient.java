/*
 * Client entry point. At startup it loads saved templates into the selection store, registers
 * three key mappings, the /worldly client command, the packet receivers and the HUD renderers.
 * Server payloads either update client-side state holders or open screens, and joining or leaving
 * a server clears that state. The end-of-tick handler runs the 2D camera, Simon Says action
 * reporting and the pending post-game screen, then handles key presses. The challenge book key
 * sends one request, chosen by the first matching condition in a fixed order of modes.
 */
package com.norvenor.skyblock.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.border.ChunklockChallengeBookPayload;
import com.norvenor.skyblock.border.ChunklockChallengeBookRequestPayload;
import com.norvenor.skyblock.border.ManualChunkUnlockTokenRequestPayload;
import com.norvenor.skyblock.border.RodUpgradeBookPayload;
import com.norvenor.skyblock.border.RodUpgradeBookRequestPayload;
import com.norvenor.skyblock.border.UniqueBlocksBookPayload;
import com.norvenor.skyblock.border.UniqueBlocksBookRequestPayload;
import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.client.gui.BorderChallengeClientState;
import com.norvenor.skyblock.client.gui.BorderChallengeHud;
import com.norvenor.skyblock.client.gui.BorderChallengeHudOverlay;
import com.norvenor.skyblock.client.gui.ChunkUnlockLockedChunkRenderer;
import com.norvenor.skyblock.client.gui.ChunklockChallengeBookScreen;
import com.norvenor.skyblock.client.gui.DamageChunkWarningRenderer;
import com.norvenor.skyblock.client.gui.RodUpgradeBookScreen;
import com.norvenor.skyblock.client.gui.SacrificeAltarScreen;
import com.norvenor.skyblock.client.gui.SimonSaysSetupScreen;
import com.norvenor.skyblock.client.gui.SpeedrunPostGameScreen;
import com.norvenor.skyblock.client.gui.SpeedrunRouletteOverlay;
import com.norvenor.skyblock.client.gui.SpeedrunSetupScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTargetGuideScreen;
import com.norvenor.skyblock.client.gui.SpeedrunTimesBookScreen;
import com.norvenor.skyblock.client.gui.SpeedrunToObjectHudOverlay;
import com.norvenor.skyblock.client.gui.TwoDimensionalCameraSettingsScreen;
import com.norvenor.skyblock.client.gui.UniqueBlocksBookScreen;
import com.norvenor.skyblock.client.gui.WorldTypeThemeColorScreen;
import com.norvenor.skyblock.client.gui.WorldlyControlCenterScreen;
import com.norvenor.skyblock.client.gui.WorldlyHudElementRegistry;
import com.norvenor.skyblock.client.gui.WorldlyModeClientState;
import com.norvenor.skyblock.damage.DamageChunkWarningPayload;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSetupRequestPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookPayload;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.TemplateRepository;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeMode;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SkyblockWorldgenTemplatesClient implements ClientModInitializer {
	private static final Logger LOGGER = LoggerFactory.getLogger("skyblock-client");
	/**
	 * Assigned in onInitializeClient before the tick handler that reads them is registered, so
	 * that handler never sees them as null.
	 */
	private static KeyMapping challengeBookKey;
	private static KeyMapping twoDimensionalCameraKey;
	private static KeyMapping hudThemeColorKey;

	@Override
	public void onInitializeClient() {
		BorderChallengeHud.modeInfo(WorldTemplate.BorderChallengeMode.CLASSIC_BORDER);
		SacrificeAltarScreen.title();
		WorldlyHudElementRegistry.registerBuiltIns();
		loadSavedTemplates();
		// The third argument is the default key code, read in the input type that
		// keyboardInputType returns.
		challengeBookKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.skyblock.challenge_quest_book",
				keyboardInputType(),
				82,
				KeyMapping.Category.GAMEPLAY
		));
		twoDimensionalCameraKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.skyblock.two_d_camera",
				keyboardInputType(),
				90,
				KeyMapping.Category.GAMEPLAY
		));
		hudThemeColorKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.skyblock.hud_theme_color",
				keyboardInputType(),
				72,
				KeyMapping.Category.GAMEPLAY
		));
		// /worldly asks the server for the current mode status when that packet type is accepted,
		// and opens the control center either way. The reply comes back through the
		// WorldlyControlPayload.Status receiver registered below.
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
				ClientCommands.literal("worldly")
						.executes(context -> {
							context.getSource().getClient().execute(() -> {
								if (ClientPlayNetworking.canSend(WorldlyControlPayload.Request.TYPE)) {
									ClientPlayNetworking.send(new WorldlyControlPayload.Request(
											WorldlyRuntimeModeController.ControlAction.REQUEST_STATUS,
											""
									));
								}
								ClientCompat.setScreen(context.getSource().getClient(), new WorldlyControlCenterScreen(null));
							});
							// Brigadier treats a positive return as success.
							return 1;
						})
		));
		// Updates the shared border state in place without going through execute, unlike the
		// receivers that open screens.
		ClientPlayNetworking.registerGlobalReceiver(BorderChallengeSyncPayload.TYPE, (payload, context) -> {
			BorderChallengeClientState.update(payload);
		});
		ClientPlayNetworking.registerGlobalReceiver(DamageChunkWarningPayload.TYPE, (payload, context) ->
				context.client().execute(() -> DamageChunkWarningRenderer.update(payload))
		);
		// Leaving a server clears every per-server holder, resets the 2D camera, stops Simon Says
		// reporting and drops the active template, so none of it carries over to the next server.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			BorderChallengeClientState.clear();
			DamageChunkWarningRenderer.clear();
			WorldlyModeClientState.clear();
			TwoDimensionalCamera.reset();
			SpeedrunRouletteOverlay.clear();
			SpeedrunToObjectHudOverlay.clear();
			SpeedrunPostGameScreen.clearSeen();
			SimonSaysClientActions.disable();
			TemplateSelectionStore.clearActive();
		});
		// Joining clears the same overlays and stops Simon Says, but unlike disconnect it leaves
		// the 2D camera and the active template selection alone.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			BorderChallengeClientState.clear();
			DamageChunkWarningRenderer.clear();
			WorldlyModeClientState.clear();
			SpeedrunRouletteOverlay.clear();
			SpeedrunToObjectHudOverlay.clear();
			SpeedrunPostGameScreen.clearSeen();
			SimonSaysClientActions.disable();
		});
		ClientPlayNetworking.registerGlobalReceiver(ChunklockChallengeBookPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientCompat.setScreen(context.client(), new ChunklockChallengeBookScreen(payload)))
		);
		ClientPlayNetworking.registerGlobalReceiver(RodUpgradeBookPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientCompat.setScreen(context.client(), new RodUpgradeBookScreen(payload)))
		);
		ClientPlayNetworking.registerGlobalReceiver(UniqueBlocksBookPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientCompat.setScreen(context.client(), new UniqueBlocksBookScreen(payload)))
		);
		ClientPlayNetworking.registerGlobalReceiver(SpeedrunSetupPayload.TYPE, (payload, context) ->
				context.client().execute(() -> SpeedrunSetupScreen.openFromPayload(context.client(), payload))
		);
		ClientPlayNetworking.registerGlobalReceiver(SpeedrunTimesBookPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientCompat.setScreen(context.client(), new SpeedrunTimesBookScreen(payload)))
		);
		// A payload with started false leaves reporting as it was; in this file only join and
		// disconnect call disable.
		ClientPlayNetworking.registerGlobalReceiver(SimonSaysSetupPayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					if (payload.started()) {
						SimonSaysClientActions.enable();
					}
					SimonSaysSetupScreen.openIfNeeded(context.client(), payload);
				})
		);
		// Any phase other than FINISHED calls clearSeen, the same reset that join and disconnect
		// perform; only the FINISHED path defers to the client thread to open a screen.
		ClientPlayNetworking.registerGlobalReceiver(SpeedrunSyncPayload.TYPE, (payload, context) -> {
			SpeedrunRouletteOverlay.update(payload);
			SpeedrunToObjectHudOverlay.update(payload);
			if (payload.phase() == SpeedrunToObjectWorldState.Phase.FINISHED) {
				context.client().execute(() -> SpeedrunPostGameScreen.openIfNeeded(payload));
			} else {
				SpeedrunPostGameScreen.clearSeen();
			}
		});
		// The overlays are cleared only when the active mode is none of speedrun, race or manhunt
		// and the latest speedrun payload did not come from the WORLD_TYPE source.
		ClientPlayNetworking.registerGlobalReceiver(WorldlyControlPayload.Status.TYPE, (payload, context) -> {
			WorldlyModeClientState.update(payload.status());
			if (shouldClearSpeedrunOverlays(payload.status().activeModeId())) {
				SpeedrunRouletteOverlay.clear();
				SpeedrunToObjectHudOverlay.clear();
				SpeedrunPostGameScreen.clearSeen();
			}
		});
		// The camera and Simon Says ticks run before any key handling, on every client tick, even
		// with no key pressed.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			TwoDimensionalCamera.clientTick(client);
			SimonSaysClientActions.tick(client);
			SpeedrunPostGameScreen.tickPending();
			// consumeClick is drained in a loop, so each press queued since the last tick is
			// handled separately.
			while (twoDimensionalCameraKey.consumeClick()) {
				// With no player or level, or with the camera unavailable, a press resets the
				// camera instead of opening its settings.
				if (client.player != null && client.level != null && TwoDimensionalCamera.available()) {
					// The current screen is passed in as the parent of the settings screen.
					ClientCompat.setScreen(client, new TwoDimensionalCameraSettingsScreen(ClientCompat.currentScreen(client)));
				} else {
					TwoDimensionalCamera.reset();
				}
			}
			// If pressed while no world is loaded, the click is consumed and nothing happens.
			while (hudThemeColorKey.consumeClick()) {
				if (client.player != null && client.level != null) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.UI_BUTTON_CLICK.value(),
							1.0F
					));
					ClientCompat.setScreen(client, new WorldTypeThemeColorScreen(ClientCompat.currentScreen(client)));
				}
			}
			// The first matching branch wins. The order is: speedrun setup in the setup and
			// waiting phases, the target guide once a target exists, then the fish, unique-blocks,
			// manual-unlock and chunklock requests, and finally a plain token request. For
			// example, a RUNNING speedrun with a target item opens the guide even when chunklock
			// is selected.
			while (challengeBookKey.consumeClick()) {
				SpeedrunSyncPayload speedrun = SpeedrunToObjectHudOverlay.latest();
				if (client.player != null && client.level != null && canOpenSpeedrunSetup(speedrun) && ClientPlayNetworking.canSend(SpeedrunSetupRequestPayload.TYPE)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.UI_BUTTON_CLICK.value(),
							1.0F
					));
					// Called before the request is sent, so it runs ahead of the server's reply
					// that openFromPayload handles.
					SpeedrunSetupScreen.forceNextOpen();
					ClientPlayNetworking.send(SpeedrunSetupRequestPayload.INSTANCE);
				} else if (client.player != null && client.level != null && speedrun != null && canOpenSpeedrunTargetGuide(speedrun)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.BOOK_PAGE_TURN,
							1.0F
					));
					// The guide is built from the cached sync payload, so no request goes to the
					// server.
					ClientCompat.setScreen(client, new SpeedrunTargetGuideScreen(speedrun));
				} else if (client.player != null && client.level != null && isFishBorderMode() && ClientPlayNetworking.canSend(RodUpgradeBookRequestPayload.TYPE)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.BOOK_PAGE_TURN,
							1.0F
					));
					ClientPlayNetworking.send(RodUpgradeBookRequestPayload.INSTANCE);
				} else if (client.player != null && client.level != null && isUniqueBlocksMode() && ClientPlayNetworking.canSend(UniqueBlocksBookRequestPayload.TYPE)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.BOOK_PAGE_TURN,
							1.0F
					));
					ClientPlayNetworking.send(UniqueBlocksBookRequestPayload.INSTANCE);
				} else if (client.player != null && client.level != null && isManualChunkUnlockMode() && ClientPlayNetworking.canSend(ManualChunkUnlockTokenRequestPayload.TYPE)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.UI_BUTTON_CLICK.value(),
							1.0F
					));
					ClientPlayNetworking.send(ManualChunkUnlockTokenRequestPayload.INSTANCE);
				} else if (client.player != null && client.level != null && isChunklockMode() && ClientPlayNetworking.canSend(ChunklockChallengeBookRequestPayload.TYPE)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.BOOK_PAGE_TURN,
							1.0F
					));
					ClientPlayNetworking.send(ChunklockChallengeBookRequestPayload.INSTANCE);
				} else if (client.player != null && client.level != null && ClientPlayNetworking.canSend(ManualChunkUnlockTokenRequestPayload.TYPE)) {
					client.getSoundManager().play(SimpleSoundInstance.forUI(
							SoundEvents.UI_BUTTON_CLICK.value(),
							1.0F
					));
					ClientPlayNetworking.send(ManualChunkUnlockTokenRequestPayload.INSTANCE);
				}
			}
		});
		// Overlay and renderer hooks are registered last, after every receiver that feeds them.
		BorderChallengeHudOverlay.register();
		SpeedrunRouletteOverlay.register();
		SpeedrunToObjectHudOverlay.register();
		ChunkUnlockLockedChunkRenderer.register();
		DamageChunkWarningRenderer.register();
		LOGGER.info("Worldly native world customization hooks are ready.");
	}

	/**
	 * Puts each template the builder saved as <id>.json (not the -export.json files) into the
	 * selection store, so it is the one in effect in this game too. A file that can't be read
	 * leaves that id on its built-in default.
	 */
	private static void loadSavedTemplates() {
		TemplateRepository repository = new TemplateRepository(FabricLoader.getInstance().getGameDir());
		// try-with-resources closes the directory stream even if a load throws.
		try (Stream<Path> files = Files.list(repository.templatesDirectory())) {
			files.filter(file -> file.toString().endsWith(".json") && !file.toString().endsWith("-export.json")).forEach(file -> {
				try {
					TemplateSelectionStore.save(repository.load(file).template());
				} catch (IOException | IllegalArgumentException error) {
					LOGGER.warn("Could not read saved template {}: {}", file, error.getMessage());
				}
			});
		} catch (IOException ignored) {
			// No templates directory: nothing was saved.
		}
	}

	/**
	 * Tries the constant names KEYBOARD and then KEYSYM, because valueOf throws for a name the
	 * enum lacks; if neither exists it falls back to MOUSE.
	 */
	private static InputConstants.Type keyboardInputType() {
		for (String name : new String[]{"KEYBOARD", "KEYSYM"}) {
			try {
				return InputConstants.Type.valueOf(name);
			} catch (IllegalArgumentException ignored) {
				// Try the next known keyboard input type name.
			}
		}
		return InputConstants.Type.MOUSE;
	}

	/**
	 * This and the three similar checks below read the mode selection last synced into
	 * BorderChallengeClientState.
	 */
	private static boolean isFishBorderMode() {
		return BorderChallengeClientState.fishBorderSelected();
	}

	/**
	 * A null payload, meaning no speedrun sync has arrived yet, gives false and lets the key fall
	 * through to later branches.
	 */
	private static boolean canOpenSpeedrunSetup(SpeedrunSyncPayload speedrun) {
		if (speedrun == null) {
			return false;
		}
		return speedrun.phase() == SpeedrunToObjectWorldState.Phase.SETUP
				|| speedrun.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
				|| speedrun.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER;
	}

	/**
	 * A blank target item gives false even in an allowed phase. FINISHED is included, so the guide
	 * still opens after a run ends.
	 */
	private static boolean canOpenSpeedrunTargetGuide(SpeedrunSyncPayload speedrun) {
		return speedrun != null
				&& !speedrun.targetItem().isBlank()
				&& (speedrun.phase() == SpeedrunToObjectWorldState.Phase.ROLLING
				|| speedrun.phase() == SpeedrunToObjectWorldState.Phase.RUNNING
				|| speedrun.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_GATHERER_START
				|| speedrun.phase() == SpeedrunToObjectWorldState.Phase.FINISHED);
	}

	private static boolean isUniqueBlocksMode() {
		return BorderChallengeClientState.uniqueBlocksSelected();
	}

	private static boolean isChunklockMode() {
		return BorderChallengeClientState.chunklockSelected();
	}

	private static boolean isManualChunkUnlockMode() {
		return BorderChallengeClientState.manualChunkUnlockSelected();
	}

	/**
	 * equals is called on the constant ids, so a null activeModeId simply gives false.
	 */
	private static boolean speedrunRuntimeActive(String activeModeId) {
		return WorldlyRuntimeMode.SPEEDRUN.id().equals(activeModeId)
				|| WorldlyRuntimeMode.RACE.id().equals(activeModeId)
				|| WorldlyRuntimeMode.MANHUNT.id().equals(activeModeId);
	}

	/**
	 * Examples: an active mode of RACE gives false. No speedrun mode with the latest payload from
	 * WORLD_TYPE gives false. No speedrun mode with the latest payload null, or from another
	 * source, gives true.
	 */
	private static boolean shouldClearSpeedrunOverlays(String activeModeId) {
		if (speedrunRuntimeActive(activeModeId)) {
			return false;
		}
		SpeedrunSyncPayload latest = SpeedrunToObjectHudOverlay.latest();
		return latest == null || latest.source() != SpeedrunToObjectWorldState.Source.WORLD_TYPE;
	}
}
