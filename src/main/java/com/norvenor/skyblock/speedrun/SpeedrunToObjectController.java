/*
 * Runs a timed "reach the target" game mode on a server level, from setup and role choice through
 * target rolling, the running round and its win, loss or stop. Public entry points (join, death,
 * setup packets, per-tick updates, jump, damage and interaction hooks) all pass through the same
 * gate that checks whether the runtime is allowed on the level, then read and change the level's
 * saved SpeedrunToObjectWorldState. Static maps keyed by player UUID hold per-round data that is
 * not saved: freeze anchors, role preferences and the timers for the Smelly and Blindly Sluggish
 * modifiers. Each state change that clients must see ends in a sync call that sends every player a
 * fresh payload.
 */
package com.norvenor.skyblock.speedrun;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.compat.EntityMotionSync;
import com.norvenor.skyblock.mixmatch.MixAndMatchController;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only controller; it keeps no per-level data of its own beyond the shared maps and the set
 * of levels started through startRuntime.
 */
public final class SpeedrunToObjectController {
    /**
     * Ticks the target roll lasts before running starts; rollingTicks adds
     * MODIFIER_TARGET_DELAY_TICKS to it when a modifier is active.
     */
    private static final int ROLLING_TICKS = 84;
    /**
     * Length of the modifier roll that comes before the target roll when modifiers are enabled.
     */
    private static final int MODIFIER_ROLLING_TICKS = 76;
    private static final int MODIFIER_TARGET_DELAY_TICKS = 13;
    /**
     * After a player stops sprinting, blindness and slowness stay on for this many more ticks.
     */
    private static final int BLINDLY_SLUGGISH_PENALTY_GRACE_TICKS = 12;
    /**
     * Ticks a player stays clean after touching water under the Smelly modifier; the same count
     * spaces out the stink warnings.
     */
    private static final int SMELLY_CLEAN_TICKS = 300;
    private static final int SMELLY_WARNING_INTERVAL_TICKS = 300;
    /**
     * Pitch at or below this counts as looking up far enough to lift Blindly Sluggish; negative
     * pitch means looking upward.
     */
    private static final float BLINDLY_SLUGGISH_SAFE_LOOK_UP_PITCH = -80.0F;
    /**
     * Boolean key written into the compass's custom data so a hunter compass can be told apart
     * from an ordinary compass.
     */
    private static final String HUNTER_COMPASS_TAG = "worldly_speedrun_hunter_compass";
    /**
     * Squared distance, so a gatherer must move 0.5 blocks from its anchor to start the chase.
     */
    private static final double GATHERER_START_DISTANCE_SQR = 0.25D;
    /**
     * Position each frozen player is pulled back to. Entries are added with putIfAbsent, so the
     * first recorded position wins until the map is cleared.
     */
    private static final Map<UUID, Vec3> FREEZE_ANCHORS = new ConcurrentHashMap<>();
    /**
     * Role choices sent in setup packets. Players with no entry are treated as RANDOM everywhere
     * they are read.
     */
    private static final Map<UUID, SpeedrunSetupPayload.RolePreference> ROLE_PREFERENCES = new ConcurrentHashMap<>();
    /**
     * Game tick up to which Blindly Sluggish effects stay on after sprinting.
     */
    private static final Map<UUID, Long> BLINDLY_SLUGGISH_PENALTY_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SMELLY_CLEAN_UNTIL = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SMELLY_LAST_WARNING_AT = new ConcurrentHashMap<>();
    /**
     * Weak keys let an unloaded level drop out of the set without an explicit remove; membership
     * is what lets a WORLDLY_RUNTIME state run.
     */
    private static final Set<ServerLevel> WORLDLY_RUNTIME_LEVELS = Collections.newSetFromMap(new WeakHashMap<>());

    private SpeedrunToObjectController() {
    }

    /**
     * computeIfAbsent on the level's data storage gives one saved state per level, created empty
     * on first access.
     */
    public static SpeedrunToObjectWorldState state(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(SpeedrunToObjectWorldState.TYPE);
    }

    /**
     * Does nothing for templates outside the three speedrun ids. initialize runs only once per
     * state, but the environment precompute runs on each call unless the target type is STRUCTURE.
     */
    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        if (!speedrunRuntimeTemplate(template.id())) {
            return;
        }
        SpeedrunToObjectWorldState state = state(level);
        if (!state.initialized()) {
            state.initialize(template);
        }
        if (template.speedrunTargetType() != WorldTemplate.SpeedrunTargetType.STRUCTURE) {
            SpeedrunObjectPool.precomputeEnvironment(level, level.getRespawnData().pos());
        }
    }

    /**
     * Starts with default settings and the WORLDLY_RUNTIME source, so the level is added to
     * WORLDLY_RUNTIME_LEVELS and the runtime gate opens for it.
     */
    public static boolean startRuntime(ServerLevel level, WorldTemplate.SpeedrunObjectMode mode) {
        return startRuntime(level, RuntimeSettings.defaults(mode), SpeedrunToObjectWorldState.Source.WORLDLY_RUNTIME);
    }

    /**
     * Starts again from the current state's settings and keeps its source. Fails when the gate is
     * closed or the state was never initialized.
     */
    public static boolean replayRuntime(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !speedrunRuntimeAllowed(level)) {
            return false;
        }
        SpeedrunToObjectWorldState state = state(level);
        if (!state.initialized()) {
            return false;
        }
        return startRuntime(level, RuntimeSettings.fromState(state), state.source());
    }

    /**
     * Shared start path. The state is reset from the built-in template first, then overwritten
     * with explicit settings, then every per-player map is cleared before each online player is
     * enrolled, so nothing from an earlier round survives.
     */
    private static boolean startRuntime(
        ServerLevel level,
        RuntimeSettings settings,
        SpeedrunToObjectWorldState.Source source
    ) {
        SpeedrunToObjectWorldState state = state(level);
        WorldTemplate template = BuiltInTemplates.speedrunToObject().withSpeedrunMode(settings.mode());
        // The runtime source must be registered in WORLDLY_RUNTIME_LEVELS before any later call
        // checks the gate; other sources use the full initialize.
        if (source == SpeedrunToObjectWorldState.Source.WORLDLY_RUNTIME) {
            WORLDLY_RUNTIME_LEVELS.add(level);
            state.initializeRuntime(template);
        } else {
            state.initialize(template);
        }
        // Default settings come from the template itself, so configure is skipped; replayed
        // settings from fromState are written back explicitly.
        if (!settings.defaultSettings()) {
            state.configure(
                settings.targetType(),
                settings.mode(),
                settings.soloMinutes(),
                settings.playerCount(),
                settings.modifiersEnabled(),
                settings.hunterCount(),
                settings.manhuntKillMinutes()
            );
        }
        // Precomputed here for every target type, unlike initializeIfNeeded, which skips
        // STRUCTURE.
        SpeedrunObjectPool.precomputeEnvironment(level, level.getRespawnData().pos());
        FREEZE_ANCHORS.clear();
        ROLE_PREFERENCES.clear();
        BLINDLY_SLUGGISH_PENALTY_UNTIL.clear();
        SMELLY_CLEAN_UNTIL.clear();
        SMELLY_LAST_WARNING_AT.clear();
        // Inventory reset, enrollment, anchor capture, setup screen and an immediate state sync
        // for each player already in the level.
        for (ServerPlayer player : level.players()) {
            resetRoundPlayer(player);
            state.addParticipant(player.getUUID());
            rememberAnchor(player);
            sendSetup(player, state);
            if (ServerPlayNetworking.canSend(player, SpeedrunSyncPayload.TYPE)) {
                ServerPlayNetworking.send(player, SpeedrunSyncPayload.fromState(state));
            }
        }
        return true;
    }

    /**
     * Empties the whole inventory, marks it changed and pushes the open menu's contents, so
     * clients drop the old items at once.
     */
    private static void resetRoundPlayer(ServerPlayer player) {
        player.getInventory().clearContent();
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    /**
     * An unfinished round is first finished as "stopped" and synced so clients see that outcome;
     * the runtime is then cleared and synced again. Always returns true.
     */
    public static boolean stopRuntime(ServerLevel level) {
        SpeedrunToObjectWorldState state = state(level);
        if (state.initialized() && state.phase() != SpeedrunToObjectWorldState.Phase.FINISHED) {
            state.finish("stopped", "");
            sync(level);
        }
        WORLDLY_RUNTIME_LEVELS.remove(level);
        state.clearRuntime();
        sync(level);
        FREEZE_ANCHORS.clear();
        ROLE_PREFERENCES.clear();
        return true;
    }

    /**
     * Only the freeze anchors are dropped here; the other static maps are left as they are.
     */
    public static void onServerStopped() {
        FREEZE_ANCHORS.clear();
    }

    /**
     * A joining player is enrolled and anchored. If that join completes the player count while
     * waiting, the run starts at once and the setup screen is not sent.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !speedrunRuntimeAllowed(level)) {
            return;
        }
        SpeedrunToObjectWorldState state = state(level);
        if (!state.initialized()) {
            return;
        }
        state.addParticipant(player.getUUID());
        syncOnlineParticipants(level, state);
        rememberAnchor(player);
        if (state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
            && state.readyForMultiplayerStart()) {
            tryStartConfiguredRun(level, state);
            sync(level);
            return;
        }
        // During any pre-run phase the newcomer gets the setup screen and everyone else gets a
        // refreshed one with the new participant count.
        if (state.phase() == SpeedrunToObjectWorldState.Phase.SETUP
            || state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
            || state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER) {
            sendSetup(player, state);
            broadcastSetup(level, state);
        }
        if (ServerPlayNetworking.canSend(player, SpeedrunSyncPayload.TYPE)) {
            ServerPlayNetworking.send(player, SpeedrunSyncPayload.fromState(state));
        }
    }

    /**
     * Only deaths that deathOutcome turns into an outcome end the round; any other death is
     * ignored here.
     */
    public static void onPlayerDeath(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !speedrunRuntimeAllowed(level)) {
            return;
        }
        SpeedrunToObjectWorldState state = state(level);
        Optional<String> deathOutcome = deathOutcome(state, player.getUUID());
        if (deathOutcome.isEmpty()) {
            return;
        }

        String outcome = deathOutcome.get();
        state.finish(outcome, "");
        announce(level, deathAnnouncement(outcome, state, player));
        playSound(level, SoundEvents.ELDER_GUARDIAN_CURSE, 0.8F, 1.0F);
        sync(level);
    }

    /**
     * Role preference is stored in every phase, but mode, times and counts change only during
     * SETUP; the target type stays as it is in the state.
     */
    public static void handleSetup(ServerPlayer player, SpeedrunSetupPayload payload) {
        if (!(player.level() instanceof ServerLevel level) || !speedrunRuntimeAllowed(level)) {
            return;
        }
        SpeedrunToObjectWorldState state = state(level);
        if (!state.initialized()) {
            return;
        }

        state.addParticipant(player.getUUID());
        ROLE_PREFERENCES.put(player.getUUID(), payload.rolePreference());
        if (state.phase() == SpeedrunToObjectWorldState.Phase.SETUP) {
            state.configure(
                state.targetType(),
                payload.mode(),
                payload.soloMinutes(),
                payload.playerCount(),
                payload.modifiersEnabled(),
                payload.hunterCount(),
                payload.manhuntKillMinutes()
            );
        }
        // Must run after the preference is stored, because it reads the changed player's entry
        // from ROLE_PREFERENCES.
        normalizeTwoPlayerManhuntRoles(state, player.getUUID());
        // A start request during a later phase still goes through tryStartConfiguredRun, which
        // checks readiness itself.
        if (payload.startRequested()) {
            tryStartConfiguredRun(level, state);
        }
        rememberAnchor(player);
        broadcastSetup(level, state);
        sync(level);
    }

    /**
     * Resends the setup screen to one player, but only while the round is in a pre-run phase.
     */
    public static void requestSetup(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !speedrunRuntimeAllowed(level)) {
            return;
        }

        SpeedrunToObjectWorldState state = state(level);
        if (!state.initialized()) {
            return;
        }
        if (state.phase() != SpeedrunToObjectWorldState.Phase.SETUP
            && state.phase() != SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
            && state.phase() != SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER) {
            return;
        }
        sendSetup(player, state);
    }

    /**
     * Per-tick driver. Order matters: pre-run enrollment and auto-start first, then roll timers,
     * then modifiers and win checks while running, then compass updates, the chase trigger and
     * finally freezing.
     */
    public static void serverTick(ServerLevel level) {
        if (!speedrunRuntimeAllowed(level)) {
            return;
        }
        SpeedrunToObjectWorldState state = state(level);
        if (!state.initialized()) {
            return;
        }
        if (state.phase() == SpeedrunToObjectWorldState.Phase.SETUP
            || state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
            || state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER) {
            // Enrolls every online player each tick before the run starts; in SOLO_TIMED
            // syncOnlineParticipants does nothing.
            syncOnlineParticipants(level, state);
            if (state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
                && state.readyForMultiplayerStart()) {
                tryStartConfiguredRun(level, state);
                sync(level);
                return;
            }
        }

        // The phase is captured before both roll timers advance, so a transition caused by either
        // of them triggers one sync.
        SpeedrunToObjectWorldState.Phase before = state.phase();
        // When the modifier roll ends, the target roll is begun on the same tick.
        if (state.tickModifierRolling(MODIFIER_ROLLING_TICKS)) {
            beginRoll(level, state);
        }
        state.tickRolling(rollingTicks(state));
        if (before != state.phase()) {
            sync(level);
        }
        // Mix and match and manhunt show live data (forbidden color, hunter distance), so those
        // runs resync once a second (every 20 ticks).
        if (state.phase() == SpeedrunToObjectWorldState.Phase.RUNNING
            && (TemplateSelectionStore.isActive("mix_and_match")
                || state.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT)
            && level.getGameTime() % 20L == 0L) {
            sync(level);
        }
        if (state.phase() == SpeedrunToObjectWorldState.Phase.RUNNING) {
            applyActiveModifier(level, state);
            checkWinOrLoss(level, state);
        }
        updateHunterCompass(level, state);
        startManhuntChaseIfGathererMoved(level, state);
        // While frozen each player is held at an anchor; once unfrozen the anchors are dropped so
        // the next freeze records fresh positions.
        if (state.frozen()) {
            for (ServerPlayer player : level.players()) {
                freezeIfNeeded(player, state);
            }
        } else {
            for (ServerPlayer player : level.players()) {
                FREEZE_ANCHORS.remove(player.getUUID());
            }
        }
    }

    /**
     * Hook used by block-break and interaction gates; false when the runtime is not allowed or the
     * state is uninitialized.
     */
    public static boolean shouldFreeze(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel) || !speedrunRuntimeAllowed(serverLevel)) {
            return false;
        }
        SpeedrunToObjectWorldState state = state(serverLevel);
        return state.initialized() && frozenBySpeedrunState(state, player);
    }

    private static boolean speedrunRuntimeAllowed(ServerLevel level) {
        return speedrunRuntimeAllowed(
            state(level),
            WORLDLY_RUNTIME_LEVELS.contains(level),
            TemplateSelectionStore.activeTemplateId()
        );
    }

    /**
     * Checked in order: an active speedrun template allows the runtime even with no state;
     * otherwise the state must be initialized, and a WORLD_TYPE source always passes while
     * WORLDLY_RUNTIME passes only if the level is registered. For example, a WORLDLY_RUNTIME state
     * on a level no longer in the set, with no active template, is refused.
     */
    static boolean speedrunRuntimeAllowed(
        SpeedrunToObjectWorldState state,
        boolean worldlyRuntimeActive,
        Optional<String> activeTemplateId
    ) {
        if (activeTemplateId.map(SpeedrunToObjectController::speedrunRuntimeTemplate).orElse(false)) {
            return true;
        }
        if (!state.initialized()) {
            return false;
        }
        if (state.source() == SpeedrunToObjectWorldState.Source.WORLD_TYPE) {
            return true;
        }
        return state.source() == SpeedrunToObjectWorldState.Source.WORLDLY_RUNTIME && worldlyRuntimeActive;
    }

    /**
     * Exact match against the three template ids that run this mode.
     */
    private static boolean speedrunRuntimeTemplate(String id) {
        return "speedrun_to_object".equals(id)
            || "manhunt".equals(id)
            || "mix_and_match".equals(id);
    }

    /**
     * Returns true to let the break proceed, so a frozen participant cannot break blocks.
     */
    public static boolean beforeBlockBreak(Level level, Player player) {
        return !shouldFreeze(level, player);
    }

    /**
     * FAIL cancels the interaction for a frozen participant; PASS leaves it to the normal
     * handling.
     */
    public static InteractionResult interactionGate(Player player, Level level) {
        return shouldFreeze(level, player) ? InteractionResult.FAIL : InteractionResult.PASS;
    }

    /**
     * Only with Moon Gravity active for this participant during RUNNING. The upward speed is
     * raised to at least 1.75 but a larger one is kept, and the motion is marked for sync to the
     * client. Returns true when it took over the jump.
     */
    public static boolean handleSpeedrunJump(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)
            || !hasActiveModifier(serverLevel, player, SpeedrunModifier.MOON_GRAVITY)) {
            return false;
        }

        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(motion.x, Math.max(motion.y, 1.75D), motion.z);
        EntityMotionSync.mark(player);
        serverLevel.sendParticles(
            ParticleTypes.CLOUD,
            player.getX(),
            player.getY() + 0.15D,
            player.getZ(),
            20,
            0.45D,
            0.08D,
            0.45D,
            0.04D
        );
        serverLevel.playSound(
            null,
            player.blockPosition(),
            SoundEvents.NOTE_BLOCK_CHIME.value(),
            SoundSource.PLAYERS,
            0.8F,
            1.65F
        );
        return true;
    }

    /**
     * Table of allowed phase changes for a mode. Solo runs cannot wait for players, only manhunt
     * waits for a hunter or a gatherer start, a modifier roll always leads into the target roll,
     * and FINISHED has no exits.
     */
    public static boolean transitionAllowed(
        SpeedrunToObjectWorldState.Phase from,
        SpeedrunToObjectWorldState.Phase to,
        WorldTemplate.SpeedrunObjectMode mode
    ) {
        return switch (from) {
            case SETUP -> to == SpeedrunToObjectWorldState.Phase.ROLLING
                || to == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING
                || (mode != WorldTemplate.SpeedrunObjectMode.SOLO_TIMED
                && to == SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS);
            case WAITING_FOR_PLAYERS -> to == SpeedrunToObjectWorldState.Phase.ROLLING
                || to == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING
                || (mode == WorldTemplate.SpeedrunObjectMode.MANHUNT
                && to == SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER);
            case WAITING_FOR_HUNTER -> mode == WorldTemplate.SpeedrunObjectMode.MANHUNT
                && (to == SpeedrunToObjectWorldState.Phase.ROLLING
                || to == SpeedrunToObjectWorldState.Phase.MODIFIER_ROLLING);
            case MODIFIER_ROLLING -> to == SpeedrunToObjectWorldState.Phase.ROLLING;
            case ROLLING -> to == SpeedrunToObjectWorldState.Phase.RUNNING
                || (mode == WorldTemplate.SpeedrunObjectMode.MANHUNT
                && to == SpeedrunToObjectWorldState.Phase.WAITING_FOR_GATHERER_START);
            case WAITING_FOR_GATHERER_START -> mode == WorldTemplate.SpeedrunObjectMode.MANHUNT
                && to == SpeedrunToObjectWorldState.Phase.RUNNING;
            case RUNNING -> to == SpeedrunToObjectWorldState.Phase.FINISHED;
            case FINISHED -> false;
        };
    }

    /**
     * Exact id match on a non-blank target; a null or blank target never counts as held.
     */
    public static boolean hasTargetItem(Collection<String> inventoryItemIds, String targetItem) {
        return targetItem != null && !targetItem.isBlank() && inventoryItemIds.contains(targetItem);
    }

    /**
     * Fires once per round, when 60 × 20 = 1200 ticks or fewer remain but more than zero.
     * Multiplayer races are excluded, and the phaseTicks check keeps it from firing on a round's
     * first tick. Example: 1150 ticks left, not yet sent, gives true.
     */
    public static boolean shouldSendMinuteWarning(SpeedrunToObjectWorldState state) {
        return state.phase() == SpeedrunToObjectWorldState.Phase.RUNNING
            && state.mode() != WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE
            && !state.minuteWarningSent()
            && state.phaseTicks() > 0
            && state.remainingRunTicks() <= 60 * 20
            && state.remainingRunTicks() > 0;
    }

    public static boolean deathCausesLoss(SpeedrunToObjectWorldState state, UUID playerUuid) {
        return deathOutcome(state, playerUuid).isPresent();
    }

    /**
     * Only a participant's death during RUNNING in solo or manhunt ends the round. In manhunt only
     * the gatherer's death gives "hunters_win" when a gatherer is set; a hunter's death gives
     * empty. With no gatherer recorded, any participant's death gives "hunters_win". Solo gives
     * "loss".
     */
    static Optional<String> deathOutcome(SpeedrunToObjectWorldState state, UUID playerUuid) {
        if (!state.initialized()
            || state.phase() != SpeedrunToObjectWorldState.Phase.RUNNING
            || state.mode() == WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE
            || !state.participants().contains(playerUuid)) {
            return Optional.empty();
        }
        if (state.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT) {
            Optional<UUID> runner = state.gathererUuid();
            if (runner.isPresent()) {
                return runner.filter(playerUuid::equals).map(ignored -> "hunters_win");
            }
            return Optional.of("hunters_win");
        }
        return Optional.of("loss");
    }

    /**
     * When time runs out the runner wins a manhunt; in any other mode it is a loss.
     */
    static String timerExpiryOutcome(SpeedrunToObjectWorldState state) {
        return state.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT ? "runner_win" : "loss";
    }

    /**
     * Hunters' win names the dead runner; any other outcome names the player and the readable
     * target.
     */
    private static Component deathAnnouncement(String outcome, SpeedrunToObjectWorldState state, ServerPlayer player) {
        if ("hunters_win".equals(outcome)) {
            return Component.translatable("hud.skyblock.speedrun.manhunt_hunters_win", player.getName());
        }
        return Component.translatable(
            "hud.skyblock.speedrun.death_loss",
            player.getName(),
            readableTarget(state.targetItem())
        );
    }

    public static boolean frozenBySpeedrunState(SpeedrunToObjectWorldState state, Player player) {
        return shouldFreezeParticipant(state, player.getUUID());
    }

    /**
     * Non-participants are never frozen. The gatherer is free during WAITING_FOR_GATHERER_START so
     * its first move can start the chase; everyone else follows the state's frozen flag.
     */
    public static boolean shouldFreezeParticipant(SpeedrunToObjectWorldState state, UUID playerUuid) {
        if (!state.participants().contains(playerUuid)) {
            return false;
        }
        if (state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_GATHERER_START
            && state.gathererUuid().filter(playerUuid::equals).isPresent()) {
            return false;
        }
        return state.frozen();
    }

    /**
     * True only for the gatherer in WAITING_FOR_GATHERER_START once it is at least 0.5 blocks from
     * its anchor; for example, a move of 0.6 blocks gives a squared distance of 0.36, which
     * passes.
     */
    public static boolean gathererMovedEnoughToStartManhunt(
        SpeedrunToObjectWorldState state,
        UUID playerUuid,
        Vec3 anchor,
        Vec3 currentPosition
    ) {
        return state.phase() == SpeedrunToObjectWorldState.Phase.WAITING_FOR_GATHERER_START
            && state.gathererUuid().filter(playerUuid::equals).isPresent()
            && currentPosition.distanceToSqr(anchor) >= GATHERER_START_DISTANCE_SQR;
    }

    /**
     * putIfAbsent keeps the earliest position, so repeated joins or setup packets do not move an
     * existing anchor.
     */
    private static void rememberAnchor(ServerPlayer player) {
        FREEZE_ANCHORS.putIfAbsent(player.getUUID(), player.position());
    }

    /**
     * In solo mode only explicitly enrolled players take part; other modes enroll every online
     * player.
     */
    private static void syncOnlineParticipants(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.mode() == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            state.addParticipant(player.getUUID());
            rememberAnchor(player);
        }
    }

    /**
     * Runs each tick but only in WAITING_FOR_GATHERER_START, and only when the gatherer is online.
     */
    private static void startManhuntChaseIfGathererMoved(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.phase() != SpeedrunToObjectWorldState.Phase.WAITING_FOR_GATHERER_START) {
            return;
        }
        state.gathererUuid()
            .map(uuid -> level.getServer().getPlayerList().getPlayer(uuid))
            .filter(Objects::nonNull)
            .ifPresent(gatherer -> {
                // If the gatherer has no anchor yet its current position becomes one, so the first
                // tick never counts as movement.
                Vec3 anchor = FREEZE_ANCHORS.computeIfAbsent(gatherer.getUUID(), ignored -> gatherer.position());
                if (gathererMovedEnoughToStartManhunt(state, gatherer.getUUID(), anchor, gatherer.position())) {
                    startManhuntChase(level, state);
                }
            });
    }

    /**
     * Anchors are dropped for every player so a later freeze records fresh positions instead of
     * pulling players back to pre-chase spots.
     */
    private static void startManhuntChase(ServerLevel level, SpeedrunToObjectWorldState state) {
        state.startManhuntChase();
        for (ServerPlayer player : level.players()) {
            FREEZE_ANCHORS.remove(player.getUUID());
        }
        announce(level, Component.translatable("hud.skyblock.speedrun.manhunt_started"));
        playSound(level, SoundEvents.NOTE_BLOCK_PLING.value(), 1.0F, 1.8F);
        sync(level);
    }

    /**
     * Solo starts rolling immediately. Other modes wait until the multiplayer start is ready.
     * Manhunt assigns roles, hands out compasses and rolls only when a gatherer was found; with
     * none, the phase is left unchanged.
     */
    private static void tryStartConfiguredRun(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.mode() == WorldTemplate.SpeedrunObjectMode.SOLO_TIMED) {
            beginFirstRoll(level, state);
            return;
        }
        if (!state.readyForMultiplayerStart()) {
            state.waitForPlayersToStart();
            return;
        }
        if (state.mode() == WorldTemplate.SpeedrunObjectMode.MANHUNT) {
            ManhuntRoles roles = selectManhuntRoles(state);
            roles.gatherer().ifPresent(gatherer -> {
                state.startHunters(roles.hunters(), gatherer);
                roles.hunters().stream()
                    .map(uuid -> level.getServer().getPlayerList().getPlayer(uuid))
                    .filter(Objects::nonNull)
                    .forEach(SpeedrunToObjectController::giveHunterCompass);
                beginFirstRoll(level, state);
            });
            return;
        }
        // Multiplayer race skips role selection.
        state.startMultiplayerRace();
        beginFirstRoll(level, state);
    }

    /**
     * Needs at least two participants. Hunters are chosen in participant order in three passes
     * until the requested count is reached: players who asked for HUNTER, then anyone who did not
     * ask for GATHERER, then anyone. The requested count is clamped to 1..(size-1); for example
     * hunterCount 3 with three participants gives 2, and hunterCount 0 gives 1, so at least one
     * non-hunter always remains.
     */
    static ManhuntRoles selectManhuntRoles(SpeedrunToObjectWorldState state) {
        List<UUID> participants = state.participants();
        if (participants.size() < 2) {
            return new ManhuntRoles(List.of(), Optional.empty());
        }
        int requestedHunters = Math.max(1, Math.min(state.hunterCount(), participants.size() - 1));
        LinkedHashSet<UUID> hunters = new LinkedHashSet<>();

        addHuntersByPreference(participants, hunters, requestedHunters, SpeedrunSetupPayload.RolePreference.HUNTER);
        addHuntersExcludingPreference(participants, hunters, requestedHunters, SpeedrunSetupPayload.RolePreference.GATHERER);
        addHuntersByAnyPreference(participants, hunters, requestedHunters);

        // Prefers a non-hunter who asked to be gatherer, otherwise the first non-hunter in
        // participant order; with the clamp above one is always found.
        Optional<UUID> gatherer = participants.stream()
            .filter(uuid -> !hunters.contains(uuid))
            .filter(uuid -> ROLE_PREFERENCES.getOrDefault(uuid, SpeedrunSetupPayload.RolePreference.RANDOM)
                == SpeedrunSetupPayload.RolePreference.GATHERER)
            .findFirst()
            .or(() -> participants.stream().filter(uuid -> !hunters.contains(uuid)).findFirst());
        return new ManhuntRoles(List.copyOf(hunters), gatherer);
    }

    /**
     * Adds players with exactly the given preference; the size filter stops adding once the
     * requested count is met.
     */
    private static void addHuntersByPreference(
        List<UUID> participants,
        LinkedHashSet<UUID> hunters,
        int requestedHunters,
        SpeedrunSetupPayload.RolePreference preference
    ) {
        participants.stream()
            .filter(uuid -> ROLE_PREFERENCES.getOrDefault(uuid, SpeedrunSetupPayload.RolePreference.RANDOM) == preference)
            .filter(uuid -> hunters.size() < requestedHunters)
            .forEach(hunters::add);
    }

    /**
     * Adds players whose preference is anything but the excluded one; a missing preference counts
     * as RANDOM.
     */
    private static void addHuntersExcludingPreference(
        List<UUID> participants,
        LinkedHashSet<UUID> hunters,
        int requestedHunters,
        SpeedrunSetupPayload.RolePreference excludedPreference
    ) {
        participants.stream()
            .filter(uuid -> ROLE_PREFERENCES.getOrDefault(uuid, SpeedrunSetupPayload.RolePreference.RANDOM)
                != excludedPreference)
            .filter(uuid -> hunters.size() < requestedHunters)
            .forEach(hunters::add);
    }

    /**
     * Final fill in participant order; the LinkedHashSet ignores players already added.
     */
    private static void addHuntersByAnyPreference(
        List<UUID> participants,
        LinkedHashSet<UUID> hunters,
        int requestedHunters
    ) {
        participants.stream()
            .filter(uuid -> hunters.size() < requestedHunters)
            .forEach(hunters::add);
    }

    /**
     * The compact constructor copies the hunter list and turns a null gatherer into an empty
     * Optional.
     */
    record ManhuntRoles(List<UUID> hunters, Optional<UUID> gatherer) {
        ManhuntRoles {
            hunters = List.copyOf(hunters);
            gatherer = gatherer == null ? Optional.empty() : gatherer;
        }
    }

    record RuntimeSettings(
        WorldTemplate.SpeedrunTargetType targetType,
        WorldTemplate.SpeedrunObjectMode mode,
        int soloMinutes,
        int playerCount,
        boolean modifiersEnabled,
        int hunterCount,
        int manhuntKillMinutes,
        boolean defaultSettings
    ) {
        /**
         * Defaults to an object target, solo mode when none is given, 10 minutes, 2 players, no
         * modifiers, 1 hunter and 10 kill minutes. defaultSettings is true, so startRuntime does
         * not call configure.
         */
        static RuntimeSettings defaults(WorldTemplate.SpeedrunObjectMode mode) {
            return new RuntimeSettings(
                WorldTemplate.SpeedrunTargetType.OBJECT,
                mode == null ? WorldTemplate.SpeedrunObjectMode.SOLO_TIMED : mode,
                10,
                2,
                false,
                1,
                10,
                true
            );
        }

        /**
         * Copies the current configuration so a replay starts with the same settings;
         * defaultSettings false makes startRuntime reapply them.
         */
        static RuntimeSettings fromState(SpeedrunToObjectWorldState state) {
            return new RuntimeSettings(
                state.targetType(),
                state.mode(),
                state.soloMinutes(),
                state.playerCount(),
                state.modifiersEnabled(),
                state.hunterCount(),
                state.manhuntKillMinutes(),
                false
            );
        }
    }

    /**
     * Keeps a two-player manhunt consistent: when one player picks HUNTER or GATHERER, every other
     * participant is set to the opposite. Example: A picks HUNTER, B is set to GATHERER. A RANDOM
     * choice changes nothing.
     */
    static void normalizeTwoPlayerManhuntRoles(SpeedrunToObjectWorldState state, UUID changedPlayer) {
        if (state.mode() != WorldTemplate.SpeedrunObjectMode.MANHUNT || state.playerCount() != 2) {
            return;
        }
        List<UUID> participants = state.participants();
        if (!participants.contains(changedPlayer) || participants.size() < 2) {
            return;
        }
        SpeedrunSetupPayload.RolePreference changed = ROLE_PREFERENCES.getOrDefault(
            changedPlayer,
            SpeedrunSetupPayload.RolePreference.RANDOM
        );
        if (changed != SpeedrunSetupPayload.RolePreference.HUNTER
            && changed != SpeedrunSetupPayload.RolePreference.GATHERER) {
            return;
        }
        SpeedrunSetupPayload.RolePreference opposite = changed == SpeedrunSetupPayload.RolePreference.HUNTER
            ? SpeedrunSetupPayload.RolePreference.GATHERER
            : SpeedrunSetupPayload.RolePreference.HUNTER;
        participants.stream()
            .filter(uuid -> !uuid.equals(changedPlayer))
            .forEach(uuid -> ROLE_PREFERENCES.put(uuid, opposite));
    }

    /**
     * Builds the setup screen contents from the shared state plus this player's own role
     * preference and the current participant count.
     */
    static SpeedrunSetupPayload setupPayloadFor(
        SpeedrunToObjectWorldState state,
        UUID playerUuid,
        SpeedrunSetupPayload.RolePreference rolePreference
    ) {
        return new SpeedrunSetupPayload(
            state.mode(),
            state.soloMinutes(),
            state.playerCount(),
            state.participants().size(),
            rolePreference,
            state.modifiersEnabled(),
            state.hunterCount(),
            state.manhuntKillMinutes(),
            false
        );
    }

    /**
     * Skipped for clients that cannot receive the setup payload.
     */
    private static void sendSetup(ServerPlayer player, SpeedrunToObjectWorldState state) {
        if (ServerPlayNetworking.canSend(player, SpeedrunSetupPayload.TYPE)) {
            ServerPlayNetworking.send(
                player,
                setupPayloadFor(
                    state,
                    player.getUUID(),
                    ROLE_PREFERENCES.getOrDefault(player.getUUID(), SpeedrunSetupPayload.RolePreference.RANDOM)
                )
            );
        }
    }

    /**
     * Outside the pre-run phases nothing is sent.
     */
    private static void broadcastSetup(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.phase() != SpeedrunToObjectWorldState.Phase.SETUP
            && state.phase() != SpeedrunToObjectWorldState.Phase.WAITING_FOR_PLAYERS
            && state.phase() != SpeedrunToObjectWorldState.Phase.WAITING_FOR_HUNTER) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            sendSetup(player, state);
        }
    }

    /**
     * With modifiers on, the modifier roll runs first and serverTick begins the target roll when
     * it ends.
     */
    private static void beginFirstRoll(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.modifiersEnabled()) {
            beginModifierRoll(level, state);
        } else {
            beginRoll(level, state);
        }
    }

    /**
     * Adds the target delay only when a modifier has actually been picked; for example, 84 + 13 =
     * 97 ticks.
     */
    private static int rollingTicks(SpeedrunToObjectWorldState state) {
        return ROLLING_TICKS + (state.modifiersEnabled() && !state.activeModifier().isBlank()
            ? MODIFIER_TARGET_DELAY_TICKS
            : 0);
    }

    /**
     * The modifier is picked from the seed, the game time and 31 times the participant count,
     * XORed together. The cast keeps the low 32 bits and floorMod gives a non-negative index below
     * the candidate count.
     */
    private static void beginModifierRoll(ServerLevel level, SpeedrunToObjectWorldState state) {
        List<String> candidates = SpeedrunModifier.ids();
        int index = Math.floorMod(
            (int) (level.getSeed() ^ level.getGameTime() ^ state.participants().size() * 31L),
            candidates.size()
        );
        state.startModifierRoll(candidates, candidates.get(index));
        playSound(level, SoundEvents.NOTE_BLOCK_PLING.value(), 1.0F, 0.9F);
    }

    /**
     * Picks the target by type; structure, letter and color each have their own roll, and any
     * other type falls through to a fixed or random object roll.
     */
    private static void beginRoll(ServerLevel level, SpeedrunToObjectWorldState state) {
        int matchNumber = rollMatchNumber(state, level.getGameTime());
        if (state.targetType() == WorldTemplate.SpeedrunTargetType.STRUCTURE) {
            SpeedrunStructurePool.Roll roll = SpeedrunStructurePool.roll(
                level,
                level.getSeed(),
                matchNumber,
                level.getRespawnData().pos()
            );
            state.startRoll(roll.targetStructure(), roll.candidates(), roll.targetX(), roll.targetZ());
        } else if (state.targetType() == WorldTemplate.SpeedrunTargetType.LETTER) {
            SpeedrunObjectPool.Roll roll = SpeedrunObjectPool.rollLetter(
                level,
                level.getSeed(),
                matchNumber,
                level.getRespawnData().pos()
            );
            state.startRoll(roll.targetItem(), roll.candidates(), roll.targetX(), roll.targetZ());
        } else if (state.targetType() == WorldTemplate.SpeedrunTargetType.COLOR) {
            SpeedrunObjectPool.Roll roll = SpeedrunObjectPool.rollColor(
                level,
                level.getSeed(),
                matchNumber,
                level.getRespawnData().pos()
            );
            state.startRoll(roll.targetItem(), roll.candidates(), roll.targetX(), roll.targetZ());
        } else {
            // A blank or unparsable target gives null, which is passed on to rollFixed.
            Identifier fixedTarget = state.targetItem().isBlank() ? null : Identifier.tryParse(state.targetItem());
            SpeedrunObjectPool.Roll roll = SpeedrunObjectPool.rollFixed(
                level,
                level.getSeed(),
                matchNumber,
                fixedTarget,
                level.getRespawnData().pos(),
                noTimeLimit(state)
            );
            state.startRoll(roll.targetItem(), roll.candidates(), roll.targetX(), roll.targetZ());
        }
        playSound(level, SoundEvents.NOTE_BLOCK_PLING.value(), 1.0F, 1.4F);
    }

    /**
     * Mixes game time, participant count and phase ticks into one salt. floorMod by
     * Integer.MAX_VALUE gives 0..MAX-1 and max lifts 0 to 1, so the result is always at least 1.
     */
    static int rollMatchNumber(SpeedrunToObjectWorldState state, long gameTime) {
        long salt = gameTime
            ^ ((long) state.participants().size() * -7046029254386353131L)
            ^ ((long) state.phaseTicks() * -3335678366873096957L);
        return Math.max(1, Math.floorMod(salt, Integer.MAX_VALUE));
    }

    /**
     * Runs every tick in manhunt during ROLLING and RUNNING while the gatherer is online. Each
     * online hunter gets a compass again if it has none, and every hunter compass is pointed at
     * the gatherer's current block.
     */
    private static void updateHunterCompass(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.mode() != WorldTemplate.SpeedrunObjectMode.MANHUNT
            || (state.phase() != SpeedrunToObjectWorldState.Phase.ROLLING
            && state.phase() != SpeedrunToObjectWorldState.Phase.RUNNING)) {
            return;
        }
        Optional<UUID> gathererUuid = state.gathererUuid();
        if (gathererUuid.isEmpty()) {
            return;
        }
        ServerPlayer runner = level.getServer().getPlayerList().getPlayer(gathererUuid.get());
        if (runner == null) {
            return;
        }
        state.hunterUuids().stream()
            .map(uuid -> level.getServer().getPlayerList().getPlayer(uuid))
            .filter(Objects::nonNull)
            .forEach(hunter -> {
                giveHunterCompass(hunter);
                updateHunterCompassTarget(hunter, runner);
            });
    }

    /**
     * Adds a compass only when none is found in any slot, so tick-by-tick calls do not stack
     * copies.
     */
    private static void giveHunterCompass(ServerPlayer hunter) {
        if (!hasHunterCompass(hunter)) {
            hunter.addItem(hunterCompass());
        }
    }

    private static boolean hasHunterCompass(ServerPlayer hunter) {
        for (int slot = 0; slot < hunter.getInventory().getContainerSize(); slot++) {
            if (isHunterCompass(hunter.getInventory().getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Red name and forced glint are for show; the custom data flag is what isHunterCompass checks.
     */
    private static ItemStack hunterCompass() {
        ItemStack stack = new ItemStack(CompatItems.COMPASS);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Hunter Tracker").withStyle(ChatFormatting.RED));
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(HUNTER_COMPASS_TAG, true);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
        return stack;
    }

    /**
     * Requires both the compass item and the flag; a plain compass or a flag on another item does
     * not count.
     */
    private static boolean isHunterCompass(ItemStack stack) {
        if (!stack.is(CompatItems.COMPASS)) {
            return false;
        }
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData.copyTag().getBooleanOr(HUNTER_COMPASS_TAG, false);
    }

    /**
     * Every marked compass is updated, not just the first. The tracker is created untracked, so it
     * points at the stored position without a lodestone block being there.
     */
    private static void updateHunterCompassTarget(ServerPlayer hunter, ServerPlayer runner) {
        GlobalPos target = GlobalPos.of(runner.level().dimension(), runner.blockPosition());
        for (int slot = 0; slot < hunter.getInventory().getContainerSize(); slot++) {
            ItemStack stack = hunter.getInventory().getItem(slot);
            if (isHunterCompass(stack)) {
                stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(target), false));
            }
        }
    }

    /**
     * Each player gets their own payload because the manhunt role differs; the hunter distance is
     * computed once for everyone. The forbidden color fields are filled only when mix and match
     * reports one, otherwise false, an empty key and 0.
     */
    private static void sync(ServerLevel level) {
        SpeedrunToObjectWorldState state = state(level);
        int manhuntDistanceMeters = manhuntDistanceMeters(level, state);
        for (ServerPlayer player : level.players()) {
            if (ServerPlayNetworking.canSend(player, SpeedrunSyncPayload.TYPE)) {
                SpeedrunSyncPayload payload = MixAndMatchController.currentForbiddenColor(level)
                    .map(color -> SpeedrunSyncPayload.fromState(
                        state,
                        manhuntDistanceMeters,
                        manhuntRoleFor(state, player.getUUID()),
                        true,
                        color.translationKey(),
                        color.rgb()
                    ))
                    .orElseGet(() -> SpeedrunSyncPayload.fromState(
                        state,
                        manhuntDistanceMeters,
                        manhuntRoleFor(state, player.getUUID()),
                        false,
                        "",
                        0
                    ));
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * Empty outside manhunt or before hunters are assigned, and for a participant who is neither
     * hunter nor gatherer.
     */
    private static String manhuntRoleFor(SpeedrunToObjectWorldState state, UUID playerUuid) {
        if (state.mode() != WorldTemplate.SpeedrunObjectMode.MANHUNT || !state.hunterStarted()) {
            return "";
        }
        if (state.hunterUuids().contains(playerUuid)) {
            return "hunter";
        }
        return state.gathererUuid().filter(playerUuid::equals).isPresent() ? "runner" : "";
    }

    /**
     * Distance in rounded blocks from the gatherer to the nearest online hunter, or -1 when not in
     * a chase phase or when the gatherer or every hunter is offline.
     */
    private static int manhuntDistanceMeters(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.mode() != WorldTemplate.SpeedrunObjectMode.MANHUNT
            || (state.phase() != SpeedrunToObjectWorldState.Phase.RUNNING
            && state.phase() != SpeedrunToObjectWorldState.Phase.WAITING_FOR_GATHERER_START)) {
            return -1;
        }
        List<UUID> hunterUuids = state.hunterUuids();
        Optional<UUID> gathererUuid = state.gathererUuid();
        if (hunterUuids.isEmpty() || gathererUuid.isEmpty()) {
            return -1;
        }
        ServerPlayer gatherer = level.getServer().getPlayerList().getPlayer(gathererUuid.get());
        if (gatherer == null) {
            return -1;
        }
        return hunterUuids.stream()
            .map(uuid -> level.getServer().getPlayerList().getPlayer(uuid))
            .filter(Objects::nonNull)
            .mapToInt(hunter -> (int) Math.round(hunter.position().distanceTo(gatherer.position())))
            .min()
            .orElse(-1);
    }

    /**
     * Timer expiry is checked before any win, so a target reached on the expiry tick still ends as
     * the timer outcome. Players are scanned in level order and the first one holding or reaching
     * the target wins; the minute warning is sent only when neither happened.
     */
    private static void checkWinOrLoss(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (state.tickRunningTimer()) {
            String outcome = timerExpiryOutcome(state);
            state.finish(outcome, "");
            announce(
                level,
                "runner_win".equals(outcome)
                    ? Component.translatable("hud.skyblock.speedrun.manhunt_runner_win")
                    : Component.translatable("hud.skyblock.speedrun.loss", readableTarget(state.targetItem()))
            );
            playSound(level, SoundEvents.ELDER_GUARDIAN_CURSE, 0.8F, 1.0F);
            sync(level);
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (hasWonTarget(level, player, state)) {
                String winnerName = player.getName().getString();
                // Phase ticks at the winning moment are the finish time; integer division drops
                // partial seconds, so 2530 ticks become 126 seconds, shown as "2:06".
                int finishTicks = state.phaseTicks();
                String finishTime = formattedTime(finishTicks / 20);
                // record reports whether this time beat the stored best for the target, mode and
                // type, which decides the extra announcement.
                boolean newBest = level.getDataStorage()
                    .computeIfAbsent(SpeedrunBestTimesWorldState.TYPE)
                    .record(state.targetItem(), finishTicks, state.mode(), state.targetType(), winnerName, System.currentTimeMillis());
                state.finish("win", winnerName);
                announce(
                    level,
                    Component.translatable("hud.skyblock.speedrun.win", winnerName, readableTarget(state.targetItem()), finishTime)
                );
                if (newBest) {
                    announce(level, Component.translatable(
                        "hud.skyblock.speedrun.best_time",
                        readableTarget(state.targetItem()),
                        finishTime
                    ));
                }
                celebrateWin(level, winnerName, readableTarget(state.targetItem()), finishTime);
                sync(level);
                return;
            }
        }
        if (shouldSendMinuteWarning(state)) {
            state.markMinuteWarningSent();
            announce(
                level,
                Component.translatable("hud.skyblock.speedrun.minute_warning", readableTarget(state.targetItem()))
            );
            playSound(level, SoundEvents.NOTE_BLOCK_BELL.value(), 1.0F, 0.8F);
        }
    }

    /**
     * Structure targets are won by standing inside the target structure; letter and color targets
     * by holding any item that matches; objects by holding the exact item id.
     */
    private static boolean hasWonTarget(ServerLevel level, ServerPlayer player, SpeedrunToObjectWorldState state) {
        if (state.targetType() == WorldTemplate.SpeedrunTargetType.STRUCTURE) {
            return SpeedrunStructurePool.isInsideTargetStructure(
                level,
                player.blockPosition(),
                state.targetItem(),
                state.targetX(),
                state.targetZ()
            );
        }
        if (state.targetType() == WorldTemplate.SpeedrunTargetType.LETTER
            || state.targetType() == WorldTemplate.SpeedrunTargetType.COLOR) {
            return inventoryItemIds(player).stream()
                .anyMatch(itemId -> SpeedrunObjectPool.matchesSyntheticTarget(itemId, state.targetItem()));
        }
        return hasTargetItem(inventoryItemIds(player), state.targetItem());
    }

    /**
     * A limit of zero minutes or less, or a multiplayer race, is treated as untimed for the fixed
     * roll.
     */
    private static boolean noTimeLimit(SpeedrunToObjectWorldState state) {
        return state.soloMinutes() <= 0 || state.mode() == WorldTemplate.SpeedrunObjectMode.MULTIPLAYER_RACE;
    }

    /**
     * Registry ids of every non-empty slot in the inventory container, duplicates included.
     */
    private static List<String> inventoryItemIds(ServerPlayer player) {
        ArrayList<String> ids = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            }
        }
        return ids;
    }

    /**
     * Checked in order: letter or color targets, then names that look like structures, then item
     * ids; a null, blank or unparsable target shows "Unknown".
     */
    private static Component readableTarget(String targetItem) {
        if (SpeedrunObjectPool.isLetterTarget(targetItem) || SpeedrunObjectPool.isColorTarget(targetItem)) {
            return Component.literal(SpeedrunObjectPool.readableSyntheticTarget(targetItem));
        }
        if (stateTargetIsStructure(targetItem)) {
            return Component.literal(SpeedrunStructurePool.readableName(targetItem));
        }
        Identifier id = targetItem == null || targetItem.isBlank() ? null : Identifier.tryParse(targetItem);
        if (id == null) {
            return Component.literal("Unknown");
        }
        return BuiltInRegistries.ITEM.getValue(id).getName(new ItemStack(BuiltInRegistries.ITEM.getValue(id)));
    }

    /**
     * Decides by name only: any id containing "village_" or ending in one of the listed structure
     * names.
     */
    private static boolean stateTargetIsStructure(String targetItem) {
        return targetItem != null && (
            targetItem.contains("village_")
                || targetItem.endsWith("desert_pyramid")
                || targetItem.endsWith("jungle_pyramid")
                || targetItem.endsWith("swamp_hut")
                || targetItem.endsWith("pillager_outpost")
                || targetItem.endsWith("ruined_portal")
                || targetItem.endsWith("shipwreck")
                || targetItem.endsWith("shipwreck_beached")
                || targetItem.endsWith("woodland_mansion")
                || targetItem.endsWith("igloo")
        );
    }

    /**
     * Sent both above the hotbar and to chat, to every player in the level.
     */
    private static void announce(ServerLevel level, Component message) {
        for (ServerPlayer player : level.players()) {
            player.sendOverlayMessage(message);
            player.sendSystemMessage(message);
        }
    }

    /**
     * Title timings are fade-in 5, stay 70 and fade-out 18 ticks; each player also hears two
     * sounds at their own position and gets five rockets around them.
     */
    private static void celebrateWin(ServerLevel level, String winnerName, Component target, String finishTime) {
        for (ServerPlayer player : level.players()) {
            player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 70, 18));
            player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("hud.skyblock.speedrun.victory_title")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
            ));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("hud.skyblock.speedrun.victory_subtitle", winnerName, target, finishTime)
                    .withStyle(ChatFormatting.YELLOW)
            ));
            level.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.4F, 1.0F);
            level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.2F, 0.9F);
            spawnFireworks(level, player);
        }
    }

    /**
     * Negative input is treated as zero and seconds are zero-padded; for example 65 gives "1:05".
     */
    private static String formattedTime(int seconds) {
        int minutes = Math.max(0, seconds) / 60;
        int remainder = Math.max(0, seconds) % 60;
        return minutes + ":" + (remainder < 10 ? "0" : "") + remainder;
    }

    /**
     * Runs every tick while RUNNING; only participants are affected, and an unknown modifier id is
     * ignored.
     */
    private static void applyActiveModifier(ServerLevel level, SpeedrunToObjectWorldState state) {
        if (!state.modifiersEnabled() || state.activeModifier().isBlank()) {
            return;
        }
        SpeedrunModifier.byId(state.activeModifier()).ifPresent(modifier -> {
            for (ServerPlayer player : level.players()) {
                if (state.participants().contains(player.getUUID())) {
                    applyModifier(level, player, modifier);
                }
            }
        });
    }

    /**
     * Effects here last a few seconds but are reapplied every tick, so they hold while the
     * modifier is active and wear off shortly after. The boolean flags mark them ambient, hide the
     * particles and keep the icon.
     */
    private static void applyModifier(ServerLevel level, ServerPlayer player, SpeedrunModifier modifier) {
        long gameTime = level.getGameTime();
        switch (modifier) {
            case MOON_GRAVITY -> player.addEffect(new MobEffectInstance(
                MobEffects.SLOW_FALLING,
                60,
                0,
                true,
                false,
                true
            ));
            case PERMANENT_MINING_FATIGUE -> player.addEffect(new MobEffectInstance(
                MobEffects.MINING_FATIGUE,
                45,
                0,
                true,
                false,
                true
            ));
            case EXPLOSIVE_SNEEZE -> explosiveSneeze(level, player, gameTime);
            case SMELLY -> smelly(level, player, gameTime);
            case AGGRESSIVE_WILDLIFE -> aggressiveWildlife(level, player, gameTime);
            case UNSTABLE_HOTBAR -> unstableHotbar(level, player, gameTime);
            case MIDAS_TOUCH -> applyMidasTouch(player);
            case VAMPIRISM -> applyVampirism(level, player, gameTime);
            case BLINDLY_SLUGGISH -> applyBlindlySluggish(player, gameTime);
            default -> {
            }
        }
    }

    /**
     * Every 200 ticks (ten seconds) the player is thrown 2.4 times the horizontal look vector
     * backwards and lifted 0.58, then the motion is marked for sync to the client.
     */
    private static void explosiveSneeze(ServerLevel level, ServerPlayer player, long gameTime) {
        if (gameTime % 200L != 0L) {
            return;
        }
        player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 20, 8));
        player.connection.send(new ClientboundSetTitleTextPacket(
            Component.literal("ACHOO!").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
        ));
        Vec3 look = player.getLookAngle();
        player.setDeltaMovement(player.getDeltaMovement().add(
            -look.x * 2.4D,
            0.58D,
            -look.z * 2.4D
        ));
        EntityMotionSync.mark(player);
        level.sendParticles(ParticleTypes.SNEEZE, player.getX(), player.getY() + 1.1D, player.getZ(), 28, 0.5D, 0.3D, 0.5D, 0.09D);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.55F, 1.55F);
    }

    /**
     * Touching water starts a clean window of 300 ticks and resets the warning timer. Once it
     * ends, nearby mobs are pushed away every 5 ticks and the player takes 1 damage every 20.
     * Example: leaving water at tick 1000 keeps the player clean through tick 1300.
     */
    private static void smelly(ServerLevel level, ServerPlayer player, long gameTime) {
        UUID playerUuid = player.getUUID();
        if (player.isInWater()) {
            SMELLY_CLEAN_UNTIL.put(playerUuid, gameTime + SMELLY_CLEAN_TICKS);
            SMELLY_LAST_WARNING_AT.remove(playerUuid);
            return;
        }
        long cleanUntil = SMELLY_CLEAN_UNTIL.getOrDefault(playerUuid, 0L);
        if (gameTime <= cleanUntil) {
            return;
        }
        // The stale window is removed once it has passed, so the next lookup falls back to 0.
        SMELLY_CLEAN_UNTIL.remove(playerUuid);
        warnStinkyPlayer(player, gameTime);
        if (gameTime % 5L == 0L) {
            // Mobs within 14 blocks lose their target and path and are pushed 0.62 straight away;
            // a mob on the player's exact spot is skipped, since its direction cannot be
            // normalized.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(14.0D))) {
                Vec3 direction = mob.position().subtract(player.position());
                if (direction.lengthSqr() <= 0.0001D) {
                    continue;
                }
                Vec3 flee = direction.normalize().scale(0.62D);
                mob.setTarget(null);
                mob.getNavigation().stop();
                mob.setDeltaMovement(flee.x, mob.getDeltaMovement().y + (mob.onGround() ? 0.05D : 0.0D), flee.z);
                EntityMotionSync.mark(mob);
            }
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 12, 0.45D, 0.45D, 0.45D, 0.04D);
        }
        if (gameTime % 20L == 0L) {
            player.hurtServer(level, level.damageSources().generic(), 1.0F);
        }
    }

    /**
     * With no recorded warning the default sits one full interval back, so the first stinky tick
     * warns at once; after that one warning every 300 ticks.
     */
    private static void warnStinkyPlayer(ServerPlayer player, long gameTime) {
        UUID playerUuid = player.getUUID();
        long lastWarning = SMELLY_LAST_WARNING_AT.getOrDefault(playerUuid, gameTime - SMELLY_WARNING_INTERVAL_TICKS);
        if (gameTime - lastWarning < SMELLY_WARNING_INTERVAL_TICKS) {
            return;
        }
        SMELLY_LAST_WARNING_AT.put(playerUuid, gameTime);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 45, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(
            Component.translatable("hud.skyblock.speedrun.smelly_warning")
                .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
        ));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
            Component.translatable("hud.skyblock.speedrun.smelly_hint")
                .withStyle(ChatFormatting.AQUA)
        ));
    }

    /**
     * Every 5 ticks each mob within 10 blocks turns toward the player, targets it and is pushed
     * toward it at 0.45. A mob within 1.5 blocks (2.25 squared) deals 2 damage on ticks divisible
     * by 20.
     */
    private static void aggressiveWildlife(ServerLevel level, ServerPlayer player, long gameTime) {
        if (gameTime % 5L != 0L) {
            return;
        }
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(10.0D))) {
            Vec3 direction = player.position().subtract(mob.position());
            double distanceSqr = direction.lengthSqr();
            if (distanceSqr <= 0.0001D) {
                continue;
            }
            facePlayer(mob, direction);
            Vec3 charge = direction.normalize().scale(0.45D);
            mob.setTarget(player);
            mob.getLookControl().setLookAt(player, 35.0F, 35.0F);
            mob.setDeltaMovement(charge.x, mob.getDeltaMovement().y + 0.02D, charge.z);
            EntityMotionSync.mark(mob);
            if (distanceSqr < 2.25D && gameTime % 20L == 0L) {
                player.hurtServer(level, level.damageSources().mobAttack(mob), 2.0F);
            }
        }
    }

    /**
     * atan2 gives the angle from the x axis; subtracting 90 degrees turns it into the game's yaw,
     * where zero faces +z. Body, head and yaw are set together so the mob visibly faces the
     * player.
     */
    private static void facePlayer(Mob mob, Vec3 directionToPlayer) {
        float yaw = (float) (Math.atan2(directionToPlayer.z, directionToPlayer.x) * 180.0D / Math.PI) - 90.0F;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.yBodyRot = yaw;
    }

    /**
     * Every 600 ticks (thirty seconds) the nine hotbar slots are copied, shuffled with a seed from
     * the player's UUID and the game time, and written back.
     */
    private static void unstableHotbar(ServerLevel level, ServerPlayer player, long gameTime) {
        if (gameTime % 600L != 0L) {
            return;
        }
        ArrayList<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < 9; slot++) {
            stacks.add(player.getInventory().getItem(slot).copy());
        }
        Collections.shuffle(stacks, new Random(player.getUUID().getMostSignificantBits() ^ gameTime));
        for (int slot = 0; slot < 9; slot++) {
            player.getInventory().setItem(slot, stacks.get(slot));
        }
        player.getInventory().setChanged();
        player.sendOverlayMessage(Component.literal("Hotbar scrambled!").withStyle(ChatFormatting.GOLD));
        level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.7F, 0.65F);
    }

    /**
     * Speed grows with filled slots: amplifier is filled/6 capped at 7, so 13 filled slots give
     * amplifier 2 and 48 or more give 7.
     */
    private static void applyMidasTouch(ServerPlayer player) {
        int filledSlots = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                filledSlots++;
            }
        }
        int amplifier = Math.min(7, Math.max(0, filledSlots / 6));
        player.addEffect(new MobEffectInstance(
            MobEffects.SPEED,
            45,
            amplifier,
            true,
            false,
            true
        ));
    }

    private static void applyVampirism(ServerLevel level, ServerPlayer player, long gameTime) {
        // Day is the first 13000 ticks of each 24000-tick cycle of the world's time of day. The
        // burn applies once per second, and only under open sky.
        long dayTicks = Math.floorMod(level.getOverworldClockTime(), 24000L);
        boolean daylight = dayTicks < 13000L;
        if (gameTime % 20L == 0L && daylight && level.canSeeSky(player.blockPosition())) {
            player.hurtServer(level, level.damageSources().onFire(), 1.5F);
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 10, 0.35D, 0.45D, 0.35D, 0.03D);
        }
    }

    /**
     * Looking up at pitch -80 or lower clears the effects at once. Sprinting applies them and
     * extends the grace window to now plus 12 ticks; otherwise they stay until that window passes
     * and are then removed.
     */
    private static void applyBlindlySluggish(ServerPlayer player, long gameTime) {
        UUID playerUuid = player.getUUID();
        if (blindlySluggishAllowsClearVision(player.getXRot())) {
            BLINDLY_SLUGGISH_PENALTY_UNTIL.remove(playerUuid);
            clearBlindlySluggish(player);
            return;
        }
        if (player.isSprinting()) {
            BLINDLY_SLUGGISH_PENALTY_UNTIL.put(playerUuid, gameTime + BLINDLY_SLUGGISH_PENALTY_GRACE_TICKS);
            applyBlindlySluggishEffects(player);
            return;
        }
        long penaltyUntil = BLINDLY_SLUGGISH_PENALTY_UNTIL.getOrDefault(playerUuid, 0L);
        if (gameTime <= penaltyUntil) {
            applyBlindlySluggishEffects(player);
            return;
        }
        BLINDLY_SLUGGISH_PENALTY_UNTIL.remove(playerUuid);
        clearBlindlySluggish(player);
    }

    /**
     * Blindness and Slowness II for 45 ticks, refreshed each tick while the penalty holds.
     */
    private static void applyBlindlySluggishEffects(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(
            MobEffects.BLINDNESS,
            45,
            0,
            true,
            false,
            true
        ));
        player.addEffect(new MobEffectInstance(
            MobEffects.SLOWNESS,
            45,
            1,
            true,
            false,
            true
        ));
    }

    private static void clearBlindlySluggish(ServerPlayer player) {
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.SLOWNESS);
    }

    /**
     * Pitch grows more negative the higher the player looks, so -85 passes and -70 does not.
     */
    public static boolean blindlySluggishAllowsClearVision(float xRot) {
        return xRot <= BLINDLY_SLUGGISH_SAFE_LOOK_UP_PITCH;
    }

    /**
     * Brittle Bones adds generic damage equal to twice the fall damage, for three times in total.
     * The extra hit is not a fall, so it does not trigger this hook again.
     */
    public static void afterDamage(ServerLevel level, ServerPlayer player, DamageSource source, float damageTaken) {
        if (damageTaken <= 0.0F || !source.is(DamageTypes.FALL)) {
            return;
        }
        if (hasActiveModifier(level, player, SpeedrunModifier.BRITTLE_BONES)) {
            player.hurtServer(level, level.damageSources().generic(), damageTaken * 2.0F);
        }
    }

    /**
     * Same conditions as the modifier loop: runtime allowed, RUNNING, a participant and a matching
     * modifier id.
     */
    private static boolean hasActiveModifier(ServerLevel level, Player player, SpeedrunModifier modifier) {
        if (!speedrunRuntimeAllowed(level)) {
            return false;
        }
        SpeedrunToObjectWorldState state = state(level);
        return state.initialized()
            && state.phase() == SpeedrunToObjectWorldState.Phase.RUNNING
            && state.participants().contains(player.getUUID())
            && modifier.id().equals(state.activeModifier());
    }

    /**
     * Five rockets on a circle of radius 2.2 around the player, each offset by the index times a
     * fixed angle step and 0.15 higher than the last.
     */
    private static void spawnFireworks(ServerLevel level, ServerPlayer player) {
        for (int index = 0; index < 5; index++) {
            double angle = 1.2566370614359172D * index;
            double x = player.getX() + Math.cos(angle) * 2.2D;
            double z = player.getZ() + Math.sin(angle) * 2.2D;
            double y = player.getY() + 1.0D + index * 0.15D;
            level.addFreshEntity(new FireworkRocketEntity(level, x, y, z, celebrationRocket(index)));
        }
    }

    /**
     * The index picks the primary color (cycling every five), even indexes burst as stars and odd
     * as large balls; every burst has trail and twinkle, and the flight duration is 1.
     */
    private static ItemStack celebrationRocket(int index) {
        ItemStack stack = new ItemStack(CompatItems.FIREWORK_ROCKET);
        int primary = switch (index % 5) {
            case 0 -> 0xFFD43B;
            case 1 -> 0x55D6FF;
            case 2 -> 0x8AF0B1;
            case 3 -> 0xFF7AC8;
            default -> 0xFFFFFF;
        };
        FireworkExplosion.Shape shape = index % 2 == 0
            ? FireworkExplosion.Shape.STAR
            : FireworkExplosion.Shape.LARGE_BALL;
        FireworkExplosion explosion = new FireworkExplosion(
            shape,
            new IntArrayList(new int[]{primary, 0xFFFFFF}),
            new IntArrayList(new int[]{0xFFD43B}),
            true,
            true
        );
        stack.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(explosion)));
        return stack;
    }

    /**
     * The sound plays at each player's position, so every player hears it where they stand.
     */
    private static void playSound(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        for (ServerPlayer player : level.players()) {
            level.playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    /**
     * Motion and fall distance are reset every tick. The player is teleported back only after
     * drifting more than 0.2 blocks (0.04 squared) from the anchor, which avoids teleporting on
     * tiny moves.
     */
    private static void freezeIfNeeded(ServerPlayer player, SpeedrunToObjectWorldState state) {
        if (!frozenBySpeedrunState(state, player)) {
            return;
        }
        Vec3 anchor = FREEZE_ANCHORS.computeIfAbsent(player.getUUID(), ignored -> player.position());
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        if (player.position().distanceToSqr(anchor) > 0.04D) {
            player.teleportTo(player.level(), anchor.x, anchor.y, anchor.z, Set.of(), player.getYRot(), player.getXRot(), false);
        }
    }
}
