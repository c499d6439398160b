/*
 * Serves as the mod's single entry point and wires every feature into the game when the mod loads.
 * It registers items, blocks, network payload codecs, server-side packet receivers, biome sources
 * and chunk generators, then fans each server, player and tick event out to the per-template
 * controllers. On server start it either stores the chosen template id in the overworld (new
 * world) or restores and reactivates it (existing world), then runs that template's one-time
 * initializer. On server stop it resets the controllers' runtime state and clears the active
 * template. Start and stop requests for runtime modes go through handleWorldlyControlRequest,
 * which announces the result and pushes fresh status packets to clients.
 */
package com.norvenor.skyblock;

import com.norvenor.skyblock.border.BorderChallengeBlocks;
import com.norvenor.skyblock.border.BorderChallengeController;
import com.norvenor.skyblock.border.BorderChallengeItems;
import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.border.ChunklockChallengeBookPayload;
import com.norvenor.skyblock.border.ChunklockChallengeBookRequestPayload;
import com.norvenor.skyblock.border.ChunklockChallengeRedeemPayload;
import com.norvenor.skyblock.border.ChunklockChallengeService;
import com.norvenor.skyblock.border.ManualChunkUnlockPayload;
import com.norvenor.skyblock.border.ManualChunkUnlockTokenRequestPayload;
import com.norvenor.skyblock.border.RodUpgradeBookPayload;
import com.norvenor.skyblock.border.RodUpgradeBookRequestPayload;
import com.norvenor.skyblock.border.RodUpgradePurchasePayload;
import com.norvenor.skyblock.border.RodUpgradeService;
import com.norvenor.skyblock.border.UniqueBlocksBookPayload;
import com.norvenor.skyblock.border.UniqueBlocksBookRequestPayload;
import com.norvenor.skyblock.border.UniqueBlocksBookService;
import com.norvenor.skyblock.challenge.ChallengeRuleController;
import com.norvenor.skyblock.chunkoneblock.ChunkOneBlockController;
import com.norvenor.skyblock.color.CantTouchColorController;
import com.norvenor.skyblock.damage.DamageChunkDeleteController;
import com.norvenor.skyblock.damage.DamageChunkWarningPayload;
import com.norvenor.skyblock.mixmatch.MixAndMatchController;
import com.norvenor.skyblock.oneblock.OneBlockController;
import com.norvenor.skyblock.oneblock.OneBlockRandomizerController;
import com.norvenor.skyblock.randomdrops.RandomDropsController;
import com.norvenor.skyblock.simon.SimonSaysActionPayload;
import com.norvenor.skyblock.simon.SimonSaysController;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunReplayPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSetupRequestPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookPayload;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookRequestPayload;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookService;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldlyTemplateWorldState;
import com.norvenor.skyblock.time.TimeControlController;
import com.norvenor.skyblock.twod.TwoDimensionalController;
import com.norvenor.skyblock.uhc.UltraHardcoreController;
import com.norvenor.skyblock.worldgen.BackroomsBlocks;
import com.norvenor.skyblock.worldgen.BackroomsChunkGenerator;
import com.norvenor.skyblock.worldgen.BackroomsSpawnController;
import com.norvenor.skyblock.worldgen.BonusChestController;
import com.norvenor.skyblock.worldgen.ChunkBiomeSource;
import com.norvenor.skyblock.worldgen.IslandFinderController;
import com.norvenor.skyblock.worldgen.MountaineeringBiomeSource;
import com.norvenor.skyblock.worldgen.PlotsChunkGenerator;
import com.norvenor.skyblock.worldgen.SkyblockIslandGenerator;
import com.norvenor.skyblock.worldgen.SurvivalIslandBiomeSource;
import com.norvenor.skyblock.worldgen.SurvivalIslandGenerator;
import com.norvenor.skyblock.worldgen.SurvivalIslandOceanBiomeSource;
import com.norvenor.skyblock.worldgen.SurvivalIslandOceanGenerator;
import com.norvenor.skyblock.worldgen.TwoDimensionalChunkGenerator;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;
import com.norvenor.skyblock.worldly.WorldlyRuntimeModeController;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implemented as a Fabric ModInitializer, so onInitialize runs once at mod load, before any server
 * starts; all wiring below therefore happens exactly once per game process.
 */
public final class SkyblockWorldgenTemplates implements ModInitializer {
	/**
	 * Shared identifier used here as the logger name; the translation keys below use the same word
	 * in their prefix.
	 */
	public static final String MOD_ID = "worldly";

	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Runs the registrations in a fixed order: content first, then payload codecs, then receivers,
	 * then world-generation codecs, then event callbacks.
	 */
	@Override
	public void onInitialize() {
		// Items and blocks go into the game registries here, during initialization, so that world
		// generation and the controllers can look them up later.
		BorderChallengeItems.register();
		BorderChallengeBlocks.register();
		BackroomsBlocks.register();
		RandomDropsController.register();
		// Clientbound registrations let the server send these payloads and serverbound ones let it
		// decode what clients send; each codec is registered before the receivers below that
		// handle its type.
		PayloadTypeRegistry.clientboundPlay().register(BorderChallengeSyncPayload.TYPE, BorderChallengeSyncPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ChunklockChallengeBookPayload.TYPE, ChunklockChallengeBookPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(RodUpgradeBookPayload.TYPE, RodUpgradeBookPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(UniqueBlocksBookPayload.TYPE, UniqueBlocksBookPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ChunklockChallengeBookRequestPayload.TYPE, ChunklockChallengeBookRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ChunklockChallengeRedeemPayload.TYPE, ChunklockChallengeRedeemPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ManualChunkUnlockPayload.TYPE, ManualChunkUnlockPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ManualChunkUnlockTokenRequestPayload.TYPE, ManualChunkUnlockTokenRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(RodUpgradeBookRequestPayload.TYPE, RodUpgradeBookRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(RodUpgradePurchasePayload.TYPE, RodUpgradePurchasePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(UniqueBlocksBookRequestPayload.TYPE, UniqueBlocksBookRequestPayload.CODEC);
		// SpeedrunSetupPayload is registered in both directions because the same setup payload is
		// sent to the client and returned by it; SimonSaysSetupPayload below follows the same
		// pattern.
		PayloadTypeRegistry.clientboundPlay().register(SpeedrunSetupPayload.TYPE, SpeedrunSetupPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SpeedrunSyncPayload.TYPE, SpeedrunSyncPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SpeedrunTimesBookPayload.TYPE, SpeedrunTimesBookPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SpeedrunSetupPayload.TYPE, SpeedrunSetupPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SpeedrunSetupRequestPayload.TYPE, SpeedrunSetupRequestPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SpeedrunReplayPayload.TYPE, SpeedrunReplayPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SpeedrunTimesBookRequestPayload.TYPE, SpeedrunTimesBookRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(SimonSaysSetupPayload.TYPE, SimonSaysSetupPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SimonSaysSetupPayload.TYPE, SimonSaysSetupPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SimonSaysActionPayload.TYPE, SimonSaysActionPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(WorldlyControlPayload.Status.TYPE, WorldlyControlPayload.Status.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(DamageChunkWarningPayload.TYPE, DamageChunkWarningPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(WorldlyControlPayload.Request.TYPE, WorldlyControlPayload.Request.CODEC);
		// Replies only when the player is in a ServerLevel and the client has declared it can
		// receive the book payload; otherwise the request is dropped without an answer.
		ServerPlayNetworking.registerGlobalReceiver(ChunklockChallengeBookRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (player.level() instanceof ServerLevel level && ServerPlayNetworking.canSend(player, ChunklockChallengeBookPayload.TYPE)) {
				ServerPlayNetworking.send(player, ChunklockChallengeService.payload(level, player));
			}
		});
		// The redeem happens only when the client can receive the book, and the book is rebuilt
		// and resent right after, so the screen reflects the state after the redeem.
		ServerPlayNetworking.registerGlobalReceiver(ChunklockChallengeRedeemPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (player.level() instanceof ServerLevel level && ServerPlayNetworking.canSend(player, ChunklockChallengeBookPayload.TYPE)) {
				ChunklockChallengeService.redeem(level, player, payload.key());
				ServerPlayNetworking.send(player, ChunklockChallengeService.payload(level, player));
			}
		});
		// Unlike the book handlers there is no canSend check here, because nothing is sent back;
		// the chunk coordinates come straight from the client payload.
		ServerPlayNetworking.registerGlobalReceiver(ManualChunkUnlockPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (player.level() instanceof ServerLevel level) {
				BorderChallengeController.unlockManualChunk(level, player, payload.chunkX(), payload.chunkZ());
			}
		});
		// Hands the token over with no level check, since the call only needs the player.
		ServerPlayNetworking.registerGlobalReceiver(ManualChunkUnlockTokenRequestPayload.TYPE, (payload, context) -> {
			BorderChallengeController.giveManualUnlockToken(context.player());
		});
		// The rod book is built from the player alone, so only the client's ability to receive it
		// is checked.
		ServerPlayNetworking.registerGlobalReceiver(RodUpgradeBookRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (ServerPlayNetworking.canSend(player, RodUpgradeBookPayload.TYPE)) {
				ServerPlayNetworking.send(player, RodUpgradeService.payload(player));
			}
		});
		// Purchase, then resend the rod book so the client sees the new state; a client that
		// cannot receive the book cannot purchase either.
		ServerPlayNetworking.registerGlobalReceiver(RodUpgradePurchasePayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (ServerPlayNetworking.canSend(player, RodUpgradeBookPayload.TYPE)) {
				RodUpgradeService.purchase(player, payload.key());
				ServerPlayNetworking.send(player, RodUpgradeService.payload(player));
			}
		});
		// This book is built from the level only, so every player in a level gets the same
		// content.
		ServerPlayNetworking.registerGlobalReceiver(UniqueBlocksBookRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (player.level() instanceof ServerLevel level && ServerPlayNetworking.canSend(player, UniqueBlocksBookPayload.TYPE)) {
				ServerPlayNetworking.send(player, UniqueBlocksBookService.payload(level));
			}
		});
		// The three speedrun receivers pass the player, and for setup the raw payload, to the
		// controller, which owns all validation.
		ServerPlayNetworking.registerGlobalReceiver(SpeedrunSetupPayload.TYPE, (payload, context) -> {
			SpeedrunToObjectController.handleSetup(context.player(), payload);
		});
		ServerPlayNetworking.registerGlobalReceiver(SpeedrunSetupRequestPayload.TYPE, (payload, context) -> {
			SpeedrunToObjectController.requestSetup(context.player());
		});
		ServerPlayNetworking.registerGlobalReceiver(SpeedrunReplayPayload.TYPE, (payload, context) -> {
			SpeedrunToObjectController.replayRuntime(context.player());
		});
		// Same guard pattern as the other books: a ServerLevel is needed to build the times, plus
		// client support for the reply.
		ServerPlayNetworking.registerGlobalReceiver(SpeedrunTimesBookRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer player = context.player();
			if (player.level() instanceof ServerLevel level && ServerPlayNetworking.canSend(player, SpeedrunTimesBookPayload.TYPE)) {
				ServerPlayNetworking.send(player, SpeedrunTimesBookService.payload(level));
			}
		});
		ServerPlayNetworking.registerGlobalReceiver(SimonSaysSetupPayload.TYPE, (payload, context) -> {
			SimonSaysController.handleSetup(context.player(), payload);
		});
		ServerPlayNetworking.registerGlobalReceiver(SimonSaysActionPayload.TYPE, (payload, context) -> {
			SimonSaysController.handleAction(context.player(), payload);
		});
		// Delegates to handleWorldlyControlRequest, which also handles announcing the result and
		// syncing status.
		ServerPlayNetworking.registerGlobalReceiver(WorldlyControlPayload.Request.TYPE, (payload, context) -> {
			handleWorldlyControlRequest(context.player(), payload);
		});

		// Biome sources and chunk generators are registered under their ids with their codecs, so
		// world-generation settings can name them and saved worlds can decode them.
		Registry.register(BuiltInRegistries.BIOME_SOURCE, ChunkBiomeSource.id(), ChunkBiomeSource.CODEC);
		Registry.register(BuiltInRegistries.BIOME_SOURCE, MountaineeringBiomeSource.id(), MountaineeringBiomeSource.CODEC);
		Registry.register(BuiltInRegistries.BIOME_SOURCE, SurvivalIslandBiomeSource.id(), SurvivalIslandBiomeSource.CODEC);
		Registry.register(BuiltInRegistries.BIOME_SOURCE, SurvivalIslandOceanBiomeSource.id(), SurvivalIslandOceanBiomeSource.CODEC);
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, BackroomsChunkGenerator.id(), BackroomsChunkGenerator.CODEC);
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, SurvivalIslandOceanGenerator.id(), SurvivalIslandOceanGenerator.CODEC);
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, PlotsChunkGenerator.id(), PlotsChunkGenerator.CODEC);
		Registry.register(BuiltInRegistries.CHUNK_GENERATOR, TwoDimensionalChunkGenerator.id(), TwoDimensionalChunkGenerator.CODEC);

		// Runs once the server has fully started, keyed on the overworld; if the overworld is
		// missing, no template is saved, restored or initialized.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			ServerLevel overworld = server.getLevel(Level.OVERWORLD);
			if (overworld != null) {
				// A freshly created world stores the selected template; an existing one restores it.
				boolean newWorld = TemplateSelectionStore.consumeWorldCreationConfirmation();
				if (newWorld) {
					// New world: whatever template is active gets written into the overworld's
					// saved state, so it can be found again on the next start.
					TemplateSelectionStore.activeTemplateId().ifPresent(id -> WorldlyTemplateWorldState.save(overworld, id));
				} else {
					// Existing world: the id saved in the world, if any, becomes the active
					// template, overriding whatever selection was held before the server started.
					WorldlyTemplateWorldState.restore(overworld).ifPresent(TemplateSelectionStore::activate);
				}
				// Ultra hardcore is initialized for a new world only, before, and apart from, the
				// per-template switch below.
				if (newWorld) {
					UltraHardcoreController.initializeIfSelected(overworld);
				}
				// Dispatches on the active id to the one template initializer it needs; ids not
				// listed here get no startup initialization, and nothing runs when no template is
				// active.
				TemplateSelectionStore.activeTemplateId().ifPresent(id -> {
					if ("skyblock".equals(id)) {
						SkyblockIslandGenerator.shouldInitialize(overworld);
						SkyblockIslandGenerator.initializeIfNeeded(overworld, SkyblockIslandGenerator.defaultSettings(TemplateSelectionStore.template("skyblock")));
					} else if ("oneblock".equals(id)) {
						OneBlockController.initializeIfNeeded(overworld, TemplateSelectionStore.template("oneblock"));
					} else if ("oneblock_randomizer".equals(id)) {
						OneBlockRandomizerController.initializeIfNeeded(overworld, TemplateSelectionStore.template("oneblock_randomizer"));
					} else if ("bonus_chest".equals(id)) {
						BonusChestController.initializeIfNeeded(overworld);
					} else if ("border_challenge".equals(id) || "chunklock".equals(id) || "manual_chunk_unlock".equals(id) || "fish_in_border".equals(id)) {
						BorderChallengeController.initializeIfNeeded(overworld, TemplateSelectionStore.template(id));
					} else if ("survival_island".equals(id)) {
						SurvivalIslandGenerator.initializeIfNeeded(overworld, TemplateSelectionStore.template("survival_island"));
					} else if ("eerie_backrooms".equals(id)) {
						com.norvenor.skyblock.worldgen.BackroomsSpawnController.initializeIfNeeded(overworld);
					} else if ("speedrun_to_object".equals(id) || "manhunt".equals(id) || "mix_and_match".equals(id)) {
						SpeedrunToObjectController.initializeIfNeeded(overworld, TemplateSelectionStore.template(id));
						MixAndMatchController.initializeIfNeeded(overworld, TemplateSelectionStore.template(id));
					} else if ("time_control".equals(id)) {
						TimeControlController.initializeIfNeeded(overworld, TemplateSelectionStore.template("time_control"));
					} else if ("two_dimensional".equals(id)) {
						TwoDimensionalController.initializeIfNeeded(overworld, TemplateSelectionStore.template("two_dimensional"));
					} else if ("simon_says".equals(id)) {
					}
				});
			}
		});
		// Resets each controller's runtime state and turns random drops off; the active template
		// is cleared last, so a later start in the same process begins with no template until one
		// is saved or restored.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			ChunkOneBlockController.onServerStopped();
			DamageChunkDeleteController.onServerStopped();
			ChallengeRuleController.onServerStopped();
			WorldlyRuntimeModeController.INSTANCE.onServerStopped();
			RandomDropsController.setRuntimeEnabled(false);
			SpeedrunToObjectController.onServerStopped();
			SimonSaysController.onServerStopped();
			OneBlockRandomizerController.onServerStopped();
			TemplateSelectionStore.clearActive();
		});
		// Every chunk load is forwarded to the border controller; the generated flag is ignored,
		// so freshly generated chunks and chunks loaded from disk are treated the same.
		ServerChunkEvents.CHUNK_LOAD.register((level, chunk, generated) -> BorderChallengeController.afterChunkLoad(level, chunk));
		// After a block is broken, both controllers are told in turn; neither can stop the break
		// at this point.
		PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
			OneBlockController.afterBlockBreak(level, player, pos, state, blockEntity);
			BorderChallengeController.afterBlockBreak(level, player, pos, state, blockEntity);
		});
		// Returning false cancels the break; because of the short-circuit, the border check runs
		// only when the speedrun gate allows the break.
		PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
			return SpeedrunToObjectController.beforeBlockBreak(level, player) && BorderChallengeController.beforeBlockBreak(level, player, pos);
		});
		// The speedrun gate is checked first; only a PASS falls through to the border controller,
		// so any other speedrun result decides the attack.
		AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
			InteractionResult speedrun = SpeedrunToObjectController.interactionGate(player, level);
			return speedrun == InteractionResult.PASS ? BorderChallengeController.interactionGate(player, level, pos) : speedrun;
		});
		// Same two-step gate for attacking entities, with the border controller using its
		// entity-specific check.
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
			InteractionResult speedrun = SpeedrunToObjectController.interactionGate(player, level);
			return speedrun == InteractionResult.PASS ? BorderChallengeController.entityInteractionGate(player, level, entity) : speedrun;
		});
		// Four checks run in order and the first non-PASS result wins: speedrun gate, manual
		// unlock token use, challenge rule, then the border gate. For example, a successful token
		// use returns before any challenge rule is looked at.
		UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
			InteractionResult speedrun = SpeedrunToObjectController.interactionGate(player, level);
			if (speedrun != InteractionResult.PASS) {
				return speedrun;
			}
			InteractionResult manualUnlock = BorderChallengeController.manualTokenUnlockInteraction(player, level, hand, hitResult.getBlockPos());
			if (manualUnlock != InteractionResult.PASS) {
				return manualUnlock;
			}
			InteractionResult challengeRule = ChallengeRuleController.beforeUseBlock(player, level, hitResult.getBlockPos());
			return challengeRule == InteractionResult.PASS ? BorderChallengeController.interactionGate(player, level, hitResult.getBlockPos()) : challengeRule;
		});
		// Item use is gated by the speedrun controller alone; the border controller is not
		// consulted.
		UseItemCallback.EVENT.register((player, level, hand) -> SpeedrunToObjectController.interactionGate(player, level));
		// Only kills made by a player count; both the border controller and the chunklock service
		// receive the killed entity's type.
		ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((level, entity, killed, damageSource) -> {
			if (entity instanceof ServerPlayer player) {
				BorderChallengeController.afterMobKilled(level, player, killed.getType());
				ChunklockChallengeService.onMobKilled(level, player, killed.getType());
			}
		});
		// Only player damage in a ServerLevel is forwarded. The border controller gets the damage
		// rounded up to whole points (2.5 becomes 3, 0.1 becomes 1, 0 stays 0), while the other
		// two get the raw float.
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, damageSource, baseDamage, damageTaken, blocked) -> {
			if (entity instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
				BorderChallengeController.afterDamageTaken(level, player, (int) Math.ceil(damageTaken));
				SpeedrunToObjectController.afterDamage(level, player, damageSource, damageTaken);
				DamageChunkDeleteController.afterDamage(level, player, damageTaken);
			}
		});
		// Player deaths go to the speedrun controller; deaths of other entities are ignored.
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
			if (entity instanceof ServerPlayer player) {
				SpeedrunToObjectController.onPlayerDeath(player);
			}
		});
		ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
			BorderChallengeController.afterPlayerChangedLevel(player, origin, destination);
			TwoDimensionalController.afterPlayerChangedLevel(player, origin, destination);
		});
		// COPY_FROM also fires when a living player is copied (alive is true), so this block runs
		// only for a respawn after death; the rod is carried from the old player object to the new
		// one.
		ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
			if (!alive) {
				SpeedrunToObjectController.onPlayerDeath(oldPlayer);
				RodUpgradeService.copyRodOnRespawn(oldPlayer, newPlayer);
				CantTouchColorController.placeOnSafeBlockIfNeeded(newPlayer);
				SimonSaysController.onPlayerSpawn(newPlayer);
			}
		});
		// At the end of every server tick, each controller is called for every level in the order
		// shown, so each controller must decide for itself whether a given level and the active
		// template concern it.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			server.getAllLevels().forEach(level -> {
				OneBlockController.serverTick(level);
				OneBlockRandomizerController.serverTick(level);
				BorderChallengeController.serverTick(level);
				CantTouchColorController.serverTick(level);
				IslandFinderController.serverTick(level);
				SpeedrunToObjectController.serverTick(level);
				MixAndMatchController.serverTick(level);
				TimeControlController.serverTick(level);
				TwoDimensionalController.serverTick(level);
				SimonSaysController.serverTick(level);
				UltraHardcoreController.serverTick(level);
				DamageChunkDeleteController.serverTick(level);
				ChunkOneBlockController.serverTick(level);
				ChallengeRuleController.serverTick(level);
			});
		});
		// On join, the placement calls run before the syncs, and the status packet goes out last,
		// once the other controllers have done their join work.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			BackroomsSpawnController.placePlayerInsideIfNeeded(handler.player);
			CantTouchColorController.restartCountdownOnJoin(handler.player);
			CantTouchColorController.placeOnSafeBlockIfNeeded(handler.player);
			MixAndMatchController.placeOnSafeBlockIfNeeded(handler.player);
			OneBlockController.giveStarterPickaxeIfNeeded(handler.player);
			// The island placement runs only when the active template is exactly skyblock, and
			// receives that template's settings.
			TemplateSelectionStore.activeTemplateId()
					.filter("skyblock"::equals)
					.ifPresent(id -> SkyblockIslandGenerator.placePlayerOnIslandIfNeeded(handler.player, TemplateSelectionStore.template(id)));
			OneBlockRandomizerController.onPlayerJoin(handler.player);
			BorderChallengeController.placePlayerOnLandIfNeeded(handler.player);
			BorderChallengeController.syncPlayerOnJoin(handler.player);
			SpeedrunToObjectController.onPlayerJoin(handler.player);
			TwoDimensionalController.placePlayerOnPlaneIfNeeded(handler.player);
			SimonSaysController.onPlayerJoin(handler.player);
			// Simon Says gets both its join hook and its spawn hook, the latter also being called
			// on respawn in the COPY_FROM handler.
			SimonSaysController.onPlayerSpawn(handler.player);
			sendWorldlyStatus(handler.player);
		});

		LOGGER.info("Worldly loaded.");
	}

	/**
	 * The permission check is computed here and passed into start and stop, so the mode controller
	 * decides what a non-controlling player may do. Any action other than START or STOP leaves the
	 * result at NO_CHANGE, and a player outside a ServerLevel passes a null level.
	 */
	private static void handleWorldlyControlRequest(ServerPlayer player, WorldlyControlPayload.Request payload) {
		boolean canControl = WorldlyRuntimeModeController.canControl(player);
		WorldlyRuntimeModeController.ControlResult result = WorldlyRuntimeModeController.ControlResult.NO_CHANGE;
		if (payload.action() == WorldlyRuntimeModeController.ControlAction.START) {
			result = WorldlyRuntimeModeController.INSTANCE.start(payload.modeId(), canControl, player.level() instanceof ServerLevel level ? level : null);
		} else if (payload.action() == WorldlyRuntimeModeController.ControlAction.STOP) {
			result = WorldlyRuntimeModeController.INSTANCE.stop(payload.modeId(), canControl, player.level() instanceof ServerLevel level ? level : null);
		}
		// The requester always gets an announcement attempt and a fresh status packet, whatever
		// the result.
		announceWorldlyControlResult(player, payload, result);
		sendWorldlyStatus(player);
		// A changed mode is pushed to everyone in the level, not just the requester.
		if ((result == WorldlyRuntimeModeController.ControlResult.STARTED || result == WorldlyRuntimeModeController.ControlResult.STOPPED)
				&& player.level() instanceof ServerLevel level) {
			// On a successful change every player in the requester's level, including the
			// requester, gets a new status, so the requester receives the packet twice.
			level.players().forEach(SkyblockWorldgenTemplates::sendWorldlyStatus);
		}
	}

	/**
	 * Only STARTED and STOPPED produce a message, and it goes through the server player list to
	 * every online player, not just the requester's level. The final false sends it as chat rather
	 * than as an action-bar overlay.
	 */
	private static void announceWorldlyControlResult(ServerPlayer player, WorldlyControlPayload.Request payload, WorldlyRuntimeModeController.ControlResult result) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		if (result == WorldlyRuntimeModeController.ControlResult.STARTED) {
			// Both translation keys take the requester's name and the mode id as arguments, in
			// that order.
			level.getServer().getPlayerList().broadcastSystemMessage(
					Component.translatable("screen.worldly.mode.announce.started", player.getName(), payload.modeId()),
					false
			);
		} else if (result == WorldlyRuntimeModeController.ControlResult.STOPPED) {
			level.getServer().getPlayerList().broadcastSystemMessage(
					Component.translatable("screen.worldly.mode.announce.stopped", player.getName(), payload.modeId()),
					false
			);
		}
	}

	/**
	 * Status is built per player because it includes that player's own control permission; clients
	 * that have not declared the status channel are skipped.
	 */
	private static void sendWorldlyStatus(ServerPlayer player) {
		if (ServerPlayNetworking.canSend(player, WorldlyControlPayload.Status.TYPE)) {
			ServerPlayNetworking.send(player, new WorldlyControlPayload.Status(WorldlyRuntimeModeController.INSTANCE.status(WorldlyRuntimeModeController.canControl(player))));
		}
	}
}
