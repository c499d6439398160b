/*
 * Tracks which single worldly runtime mode is active and gates starting and stopping behind a
 * permission flag. The start and stop methods check the caller's permission, the requested mode
 * and the current active id, and only then call the injected start or stop action. They record the
 * new active id only when that action returns true. INSTANCE wires the actions to the integrated
 * mode controllers, while the no-argument constructor uses actions that always succeed. The status
 * method builds the snapshot that the status payload sends, and every method that reads or changes
 * the active id is synchronized on the controller.
 */
package com.norvenor.skyblock.worldly;

import com.norvenor.skyblock.challenge.ChallengeRuleController;
import com.norvenor.skyblock.chunkoneblock.ChunkOneBlockController;
import com.norvenor.skyblock.damage.DamageChunkDeleteController;
import com.norvenor.skyblock.randomdrops.RandomDropsController;
import com.norvenor.skyblock.simon.SimonSaysController;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class WorldlyRuntimeModeController {
	public static final WorldlyRuntimeModeController INSTANCE = new WorldlyRuntimeModeController(
			WorldlyRuntimeModeController::startIntegratedMode,
			WorldlyRuntimeModeController::stopIntegratedMode
	);

	/**
	 * Empty means no mode is active; otherwise it holds the id of the one active mode.
	 */
	private String activeModeId = "";
	private final ModeAction startAction;
	private final ModeAction stopAction;

	public WorldlyRuntimeModeController() {
		this((mode, level) -> true, (mode, level) -> true);
	}

	public WorldlyRuntimeModeController(ModeAction startAction, ModeAction stopAction) {
		this.startAction = startAction;
		this.stopAction = stopAction;
	}

	/**
	 * Each listed mode is marked active by id equality, so with an empty active id no mode is
	 * marked active.
	 */
	public synchronized Status status(boolean canControl) {
		return new Status(
				canControl,
				this.activeModeId,
				WorldlyRuntimeMode.startableModes().stream()
						.map(mode -> new ModeStatus(mode.id(), mode.translationKey(), mode.kind(), mode.startable(), mode.id().equals(this.activeModeId)))
						.toList()
		);
	}

	public synchronized ControlResult start(String modeId, boolean canControl) {
		return this.start(modeId, canControl, null);
	}

	/**
	 * The checks run in a fixed order: permission first, then whether the mode is known and
	 * startable, then whether it conflicts with the active mode. For example, with race active,
	 * starting flood returns ALREADY_ACTIVE and starting race returns NO_CHANGE, and neither calls
	 * the start action.
	 */
	public synchronized ControlResult start(String modeId, boolean canControl, ServerLevel level) {
		if (!canControl) {
			return ControlResult.DENIED;
		}
		WorldlyRuntimeMode mode = WorldlyRuntimeMode.byId(modeId);
		if (mode == null || !mode.startable()) {
			return ControlResult.UNSUPPORTED;
		}
		if (!this.activeModeId.isBlank() && !this.activeModeId.equals(mode.id())) {
			return ControlResult.ALREADY_ACTIVE;
		}
		if (this.activeModeId.equals(mode.id())) {
			return ControlResult.NO_CHANGE;
		}
		// A failed start action leaves the active id unchanged. The overloads without a level pass
		// null, so round modes report UNSUPPORTED through the integrated actions.
		if (!this.startAction.apply(mode, level)) {
			return ControlResult.UNSUPPORTED;
		}
		this.activeModeId = mode.id();
		return ControlResult.STARTED;
	}

	public synchronized ControlResult stop(String modeId, boolean canControl) {
		return this.stop(modeId, canControl, null);
	}

	public synchronized ControlResult stop(String modeId, boolean canControl, ServerLevel level) {
		if (!canControl) {
			return ControlResult.DENIED;
		}
		if (this.activeModeId.isBlank()) {
			return ControlResult.NO_CHANGE;
		}
		// Stopping a mode other than the active one is refused, for example stopping flood while
		// race runs returns ALREADY_ACTIVE.
		if (!this.activeModeId.equals(modeId)) {
			return ControlResult.ALREADY_ACTIVE;
		}
		WorldlyRuntimeMode mode = WorldlyRuntimeMode.byId(modeId);
		// An id with no matching mode skips the stop action, and the active id is still cleared.
		if (mode != null && !this.stopAction.apply(mode, level)) {
			return ControlResult.UNSUPPORTED;
		}
		this.activeModeId = "";
		return ControlResult.STOPPED;
	}

	/**
	 * Clears the active id without calling any stop action.
	 */
	public synchronized void onServerStopped() {
		this.activeModeId = "";
	}

	public static boolean canControl(ServerPlayer player) {
		// A null player can never control; otherwise the gamemaster command permission decides.
		return player != null && player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	public enum ControlAction {
		START,
		STOP,
		REQUEST_STATUS
	}

	public enum ControlResult {
		STARTED,
		STOPPED,
		NO_CHANGE,
		ALREADY_ACTIVE,
		DENIED,
		UNSUPPORTED
	}

	public record Status(boolean canControl, String activeModeId, List<ModeStatus> modes) {
	}

	public record ModeStatus(String id, String translationKey, WorldlyRuntimeMode.Kind kind, boolean startable, boolean active) {
	}

	/**
	 * Returns true when the mode was started or stopped; a false result makes start and stop
	 * report UNSUPPORTED.
	 */
	public interface ModeAction {
		boolean apply(WorldlyRuntimeMode mode, ServerLevel level);
	}

	/**
	 * Round modes need a level and return false without one. Persistent modes switch their rule
	 * through the owning controller and return that controller's result. The default branch covers
	 * modes with no integrated start, such as BORDER_CHALLENGE.
	 */
	private static boolean startIntegratedMode(WorldlyRuntimeMode mode, ServerLevel level) {
		return switch (mode) {
			case SPEEDRUN -> level != null && SpeedrunToObjectController.startRuntime(level, WorldTemplate.SpeedrunObjectMode.SOLO_TIMED);
			case RACE -> level != null && SpeedrunToObjectController.startRuntime(level, WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE);
			case MANHUNT -> level != null && SpeedrunToObjectController.startRuntime(level, WorldTemplate.SpeedrunObjectMode.MANHUNT);
			case SIMON_SAYS -> level != null && SimonSaysController.startRuntime(level);
			case RANDOM_DROPS -> RandomDropsController.setRuntimeEnabled(true);
			case DAMAGE_CHUNK_DELETE -> DamageChunkDeleteController.setRuntimeEnabled(true);
			case CHUNK_ONE_BLOCK -> ChunkOneBlockController.setRuntimeEnabled(true);
			case FLOOR_IS_LAVA -> ChallengeRuleController.setRuntimeMode("floor_is_lava", true);
			case FLOOD -> ChallengeRuleController.setRuntimeMode("flood", true);
			case NO_CRAFTING -> ChallengeRuleController.setRuntimeMode("no_crafting", true);
			case BIOME_LOCKED -> ChallengeRuleController.setRuntimeMode("biome_locked", true);
			case GRAVITY_CHUNKS -> ChallengeRuleController.setRuntimeMode("gravity_chunks", true);
			case DISASTER -> ChallengeRuleController.setRuntimeMode("disaster", true);
			case SHRINKING_WORLD -> ChallengeRuleController.setRuntimeMode("shrinking_world", true);
			default -> false;
		};
	}

	private static boolean stopIntegratedMode(WorldlyRuntimeMode mode, ServerLevel level) {
		return switch (mode) {
			// The three speedrun-based modes share one stopRuntime call on the level.
			case SPEEDRUN, RACE, MANHUNT -> level != null && SpeedrunToObjectController.stopRuntime(level);
			case SIMON_SAYS -> level != null && SimonSaysController.stopRuntime(level);
			case RANDOM_DROPS -> RandomDropsController.setRuntimeEnabled(false);
			case DAMAGE_CHUNK_DELETE -> DamageChunkDeleteController.setRuntimeEnabled(false);
			case CHUNK_ONE_BLOCK -> ChunkOneBlockController.setRuntimeEnabled(false);
			case FLOOR_IS_LAVA -> ChallengeRuleController.setRuntimeMode("floor_is_lava", false);
			case FLOOD -> ChallengeRuleController.setRuntimeMode("flood", false);
			case NO_CRAFTING -> ChallengeRuleController.setRuntimeMode("no_crafting", false);
			case BIOME_LOCKED -> ChallengeRuleController.setRuntimeMode("biome_locked", false);
			case GRAVITY_CHUNKS -> ChallengeRuleController.setRuntimeMode("gravity_chunks", false);
			case DISASTER -> ChallengeRuleController.setRuntimeMode("disaster", false);
			case SHRINKING_WORLD -> ChallengeRuleController.setRuntimeMode("shrinking_world", false);
			default -> false;
		};
	}
}
