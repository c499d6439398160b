/*
 * Runs a per-level Simon Says minigame from the server tick. Each level cycles through three
 * phases: a waiting period shown on a boss bar, a three-second title countdown, and a five-second
 * round. In that round players must either obey a command prefixed with Simon says or ignore a
 * trick command. serverTick drives the cycle through an immutable Round stored per level,
 * replacing it with modified copies as each phase advances. Player input arrives through onJump
 * and handleAction, which stamp the game tick of each action into per-UUID maps that the round
 * checks read. A failing player is killed, and resetPlayer opens a short grace window in which
 * that player is not checked.
 */
package com.norvenor.skyblock.simon;

import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class SimonSaysController {

    /**
     * Waiting time between rounds is drawn from 100 to 200 ticks inclusive by nextDelay, that is
     * five to ten seconds.
     */
    private static final int MIN_DELAY_TICKS = 100;
    private static final int MAX_DELAY_TICKS = 200;
    /**
     * Countdown, active window and grace are all counted from startTick: a round begun at tick
     * 1000 counts down until 1060, is checked from 1060, and is replaced on the first tick after
     * 1160.
     */
    private static final int COUNTDOWN_TICKS = 60;
    private static final int ACTIVE_TICKS = 100;
    private static final int GRACE_TICKS = 30;
    /**
     * Subtitles carrying the live timer are resent only on even game ticks.
     */
    private static final int TIMER_UPDATE_TICKS = 2;
    /**
     * A respawned or failed player is exempt from checks for 60 ticks, which sendRespawnGrace
     * shows as 3, 2, 1.
     */
    private static final int RESPAWN_GRACE_TICKS = 60;
    /**
     * Squared horizontal distance equal to 0.0125 squared, so drifting more than about 0.0125
     * blocks on X/Z counts as moved; vertical motion is caught through JUMP actions instead.
     */
    private static final double MOVE_THRESHOLD_SQUARED = 0.00015625000000000003;

    /**
     * Weak keys let a round be dropped along with its level; boss bars below are held strongly and
     * leave only through removeBossbar or onServerStopped.
     */
    private static final Map<net.minecraft.server.level.ServerLevel, Round> ROUNDS = new WeakHashMap<>();
    private static final Map<net.minecraft.server.level.ServerLevel, ServerBossEvent> BOSSBARS = new ConcurrentHashMap<>();
    /**
     * Last game tick at which each action was recorded per player; a later record overwrites the
     * earlier one, so only the most recent tick is compared with a round's start.
     */
    private static final Map<UUID, Map<SimonSaysActionPayload.Action, Long>> ACTION_TICKS = new HashMap<>();
    /**
     * Debounced jump count since the player's last reset, read only by the JUMP_TWICE check.
     */
    private static final Map<UUID, Integer> JUMP_COUNTS = new HashMap<>();
    private static final Map<UUID, Long> LAST_COUNTED_JUMP_TICK = new HashMap<>();
    /**
     * Highest two-jump progress already shown, so each step is announced once.
     */
    private static final Map<UUID, Integer> LAST_REPORTED_JUMP_COUNT = new HashMap<>();
    /**
     * Tick until which the player is exempt from round checks, and below it the last whole second
     * shown for that grace, where -1 forces the next display.
     */
    private static final Map<UUID, Long> PLAYER_GRACE_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> PLAYER_GRACE_LAST_SECOND = new HashMap<>();

    private SimonSaysController() {
    }

    /** Bars of the stopped server's levels are dropped, so they don't outlive it. */
    public static void onServerStopped() {
        BOSSBARS.clear();
    }

    /**
     * Each phase change fires on the first call at or past its boundary tick, so a skipped tick
     * only delays it rather than losing it.
     */
    public static void serverTick(ServerLevel level) {
        // Levels not running Simon Says keep no round or boss bar.
        if (!active(level)) {
            ROUNDS.remove(level);
            removeBossbar(level);
            return;
        }

        SimonSaysWorldState state = saveActiveTemplateIfNeeded(level);
        if (!state.started()) {
            ROUNDS.remove(level);
            removeBossbar(level);
            // The setup prompt goes out every 40 ticks, two seconds, rather than every tick.
            if (level.getGameTime() % 40L == 0L) {
                level.players().forEach(SimonSaysController::sendSetupIfNeeded);
            }
            return;
        }
        long now = level.getGameTime();
        // The first tick after a start, or after the round map lost this level, creates a waiting
        // round ending after a random delay.
        Round round = ROUNDS.computeIfAbsent(level, ignored -> Round.nextInstruction(now + nextDelay(level, now)));

        // Waiting phase: the boss bar shows time to the next round until startRound replaces the
        // waiting round with a counting-down one.
        if (!round.active()) {
            updateBossbar(level, round, now);
            if (now >= round.nextStartTick()) {
                startRound(level, now);
            }
            return;
        }

        // The boss bar stays hidden for a round's whole countdown and active window.
        removeBossbar(level);
        if (now < round.startTick()) {
            sendCountdown(level, round, now);
            return;
        }

        // Runs once per round on the first tick at or after startTick. Clearing the action history
        // here makes only actions after the command count. Start positions are recaptured,
        // replacing those from the countdown's start, so moving during the countdown is not held
        // against anyone.
        if (!round.instructionSent()) {
            resetRoundActions(level);
            round = round.withInstructionSent(currentPositions(level));
            ROUNDS.put(level, round);
            for (ServerPlayer player : level.players()) {
                sendInstruction(player, round);
            }
        }

        // endTick is startTick + 100, so a JUMP_TWICE deadline at startTick + 100 is still checked
        // before the round ends.
        if (now > round.endTick()) {
            ROUNDS.put(level, Round.nextInstruction(now + nextDelay(level, now)));
            return;
        }

        sendRoundTimers(level, round, now);

        // Spectators, dying players and players inside their grace window are skipped; grace
        // players are shown their countdown instead.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isDeadOrDying()) {
                continue;
            }
            if (inPlayerGrace(player, now)) {
                sendRespawnGrace(player, now);
                continue;
            }
            if (round.simonSays()) {
                checkSimonSays(level, player, round, now);
            } else {
                checkTrickCommand(level, player, round, now);
            }
        }
    }

    /**
     * A joiner gets the setup prompt if the game is not started; otherwise the started state, plus
     * the current command if its instruction already went out. A player joining during the
     * countdown sees the next second that changes.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !active(level)) {
            return;
        }
        SimonSaysWorldState state = level.getDataStorage().computeIfAbsent(SimonSaysWorldState.TYPE);
        if (!state.started()) {
            sendSetupIfNeeded(player);
            return;
        }
        if (ServerPlayNetworking.canSend(player, SimonSaysSetupPayload.TYPE)) {
            ServerPlayNetworking.send(player, new SimonSaysSetupPayload(true, false));
        }
        Round round = ROUNDS.get(level);
        if (round != null && round.active() && round.instructionSent()) {
            sendInstruction(player, round);
        }
    }

    /**
     * Feeds the same recordAction path as client JUMP payloads, and shouldCountJump keeps one jump
     * reported by both within four ticks from counting twice.
     */
    public static void onJump(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(serverPlayer.level() instanceof ServerLevel level)
                || !active(level)) {
            return;
        }
        recordAction(serverPlayer, SimonSaysActionPayload.Action.JUMP);
    }

    /**
     * Each spawn in an active level clears the player's history, opens the 60-tick grace and shows
     * its first second at once.
     */
    public static void onPlayerSpawn(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !active(level)) {
            return;
        }
        resetPlayer(player, level.getGameTime());
        sendRespawnGrace(player, level.getGameTime());
    }

    /**
     * Client actions are stored in any phase; round checks ignore those whose tick falls before
     * the round's startTick.
     */
    public static void handleAction(ServerPlayer player, SimonSaysActionPayload payload) {
        if (!(player.level() instanceof ServerLevel level) || !active(level)) {
            return;
        }
        recordAction(player, payload.action());
    }

    /**
     * Only a payload whose startRequested is set has any effect.
     */
    public static void handleSetup(ServerPlayer player, SimonSaysSetupPayload payload) {
        if (!(player.level() instanceof ServerLevel level) || !active(level) || !payload.startRequested()) {
            return;
        }
        startRuntime(level);
    }

    /**
     * The first round is scheduled 20 ticks ahead instead of after a random delay. Resetting every
     * player also gives each a 60-tick grace, which ends before the instruction at 80 ticks.
     * Always returns true.
     */
    public static boolean startRuntime(ServerLevel level) {
        SimonSaysWorldState state = level.getDataStorage().computeIfAbsent(SimonSaysWorldState.TYPE);
        state.startGame();
        long now = level.getGameTime();
        ROUNDS.put(level, Round.nextInstruction(now + 20L));
        for (ServerPlayer levelPlayer : level.players()) {
            resetPlayer(levelPlayer, now);
            if (ServerPlayNetworking.canSend(levelPlayer, SimonSaysSetupPayload.TYPE)) {
                ServerPlayNetworking.send(levelPlayer, new SimonSaysSetupPayload(true, false));
            }
            levelPlayer.sendOverlayMessage(Component.translatable("hud.skyblock.simon_says.started")
                    .withStyle(ChatFormatting.GREEN));
        }
        return true;
    }

    /**
     * Round and boss bar are dropped at once rather than on the next tick; per-player maps stay
     * until the next reset. Always returns true.
     */
    public static boolean stopRuntime(ServerLevel level) {
        SimonSaysWorldState state = level.getDataStorage().computeIfAbsent(SimonSaysWorldState.TYPE);
        state.stopGame();
        ROUNDS.remove(level);
        removeBossbar(level);
        for (ServerPlayer levelPlayer : level.players()) {
            if (ServerPlayNetworking.canSend(levelPlayer, SimonSaysSetupPayload.TYPE)) {
                ServerPlayNetworking.send(levelPlayer, new SimonSaysSetupPayload(false, false, false));
            }
            levelPlayer.sendOverlayMessage(Component.translatable("hud.skyblock.simon_says.stopped")
                    .withStyle(ChatFormatting.YELLOW));
        }
        return true;
    }

    private static void startRound(ServerLevel level, long now) {
        // floorMod over the seven commands keeps the index in 0..6 even when the int cast is
        // negative; the Simon prefix below is a uniform coin flip.
        Command command = Command.values()[Math.floorMod((int) (ThreadLocalRandom.current().nextLong() ^ level.getSeed() ^ now), Command.values().length)];
        boolean simonSays = ThreadLocalRandom.current().nextBoolean();
        Round round = new Round(command, simonSays, now + COUNTDOWN_TICKS, now + COUNTDOWN_TICKS + ACTIVE_TICKS, 0L, Set.of(), Map.of(), false, -1);
        // withStarts gives the round a fresh mutable satisfied set, which checkSimonSays adds to
        // in place.
        round = round.withStarts(currentPositions(level));
        ROUNDS.put(level, round);
    }

    private static Map<UUID, Vec3> currentPositions(ServerLevel level) {
        Map<UUID, Vec3> positions = new HashMap<>();
        for (ServerPlayer player : level.players()) {
            // Vec3 is immutable, so later movement does not alter this snapshot.
            positions.put(player.getUUID(), player.position());
        }
        return positions;
    }

    /**
     * For STAND_STILL and DONT_MOVE the player fails on any movement once the 30-tick grace has
     * passed. For action commands they fail if the deadline passes without the action. Once
     * satisfied, a player stays safe for the round even if the condition later turns false, such
     * as looking down again after LOOK_UP.
     */
    private static void checkSimonSays(ServerLevel level, ServerPlayer player, Round round, long now) {
        if (round.command().requiresStillness()) {
            if (now >= round.startTick() + GRACE_TICKS && movedFromStart(player, round)) {
                fail(level, player, Component.translatable("death.attack.worldly.simon_says.moved"));
            }
            return;
        }
        if (didAction(level, player, round.command(), round.startTick(), now)) {
            if (round.satisfiedPlayers().add(player.getUUID())) {
                sendSuccess(player, round.command());
            }
            return;
        }
        // The deadline is startTick + 30 for most commands and startTick + 100 for JUMP_TWICE; in
        // a JUMP round starting at 1060 a player who never jumped fails at 1090.
        if (now >= round.startTick() + round.command().failAfterTicks() && !round.satisfiedPlayers().contains(player.getUUID())) {
            fail(level, player, Component.translatable("death.attack.worldly.simon_says.missed"));
        }
    }

    /**
     * Trick rounds carry no Simon prefix. A stillness command must be disobeyed: every tick after
     * the grace, a player still counted as unmoved fails. An action command performed at any point
     * in the round is a failure.
     */
    private static void checkTrickCommand(ServerLevel level, ServerPlayer player, Round round, long now) {
        if (round.command().requiresStillness()) {
            if (now >= round.startTick() + GRACE_TICKS && !movedFromStart(player, round)) {
                fail(level, player, Component.translatable("death.attack.worldly.simon_says.tricked"));
            }
            return;
        }
        if (didAction(level, player, round.command(), round.startTick(), now)) {
            fail(level, player, Component.translatable("death.attack.worldly.simon_says.tricked"));
        }
    }

    /**
     * Pitch of 45 degrees or more up (negative X rotation) or down counts live, as does holding
     * sneak, alongside a matching client action stamped at or after startTick. JUMP_TWICE reads
     * the debounced count, which resetRoundActions zeroed when the instruction went out.
     */
    private static boolean didAction(ServerLevel level, ServerPlayer player, Command command, long startTick, long now) {
        return switch (command) {
            case LOOK_UP -> player.getXRot() <= -45.0F || actionAfter(player, SimonSaysActionPayload.Action.LOOK_UP, startTick);
            case LOOK_DOWN -> player.getXRot() >= 45.0F || actionAfter(player, SimonSaysActionPayload.Action.LOOK_DOWN, startTick);
            case JUMP -> actionAfter(player, SimonSaysActionPayload.Action.JUMP, startTick);
            case JUMP_TWICE -> JUMP_COUNTS.getOrDefault(player.getUUID(), 0) >= 2;
            case CROUCH -> player.isShiftKeyDown() || actionAfter(player, SimonSaysActionPayload.Action.CROUCH, startTick);
            case STAND_STILL, DONT_MOVE -> now >= startTick + GRACE_TICKS;
        };
    }

    /**
     * Moved means horizontal displacement beyond the threshold, or any MOVE or JUMP action since
     * startTick, so jumping in place breaks stillness.
     */
    private static boolean movedFromStart(ServerPlayer player, Round round) {
        Vec3 start = round.startPositions().get(player.getUUID());
        // A player with no recorded start position, such as one who joined after the instruction,
        // counts as not moved.
        if (start == null) {
            return false;
        }
        Vec3 current = player.position();
        double dx = current.x - start.x;
        double dz = current.z - start.z;
        return dx * dx + dz * dz > MOVE_THRESHOLD_SQUARED
                || actionAfter(player, SimonSaysActionPayload.Action.MOVE, round.startTick())
                || actionAfter(player, SimonSaysActionPayload.Action.JUMP, round.startTick());
    }

    private static void fail(ServerLevel level, ServerPlayer player, Component reason) {
        player.sendOverlayMessage(reason.copy().withStyle(ChatFormatting.RED));
        // Resetting before the kill clears the player's history and opens the grace window from
        // this tick; onPlayerSpawn restarts that window on respawn.
        resetPlayer(player, level.getGameTime());
        player.kill(level);
    }

    private static void sendInstruction(ServerPlayer player, Round round) {
        // The title stays for ACTIVE_TICKS with no fade-in. The subtitle starts at the command's
        // full deadline for both kinds of round and is replaced by sendRoundTimers on the next
        // even tick.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(0, ACTIVE_TICKS, 6));
        player.connection.send(new ClientboundSetTitleTextPacket(round.title()));
        player.connection.send(new ClientboundSetSubtitleTextPacket(round.subtitle(round.command().initialTimerText())));
        // A high orb chime marks a Simon-says round and a low bass note marks a trick.
        sendSound(player, round.simonSays() ? "entity.experience_orb.pickup" : "block.note_block.bass", 0.75F, round.simonSays() ? 1.45F : 0.75F);
    }

    private static void updateBossbar(ServerLevel level, Round round, long now) {
        // Seconds round up, so 21 remaining ticks read as 2.
        int seconds = Math.max(0, (int) Math.ceil((round.nextStartTick() - now) / 20.0D));
        // Progress divides by a fixed 200 rather than the drawn delay, so a 150-tick wait starts
        // at 0.75 and the 20-tick wait after startRuntime at 0.1.
        int totalTicks = Math.max(1, round.totalWaitingTicks(now));
        int remainingTicks = Math.max(0, (int) (round.nextStartTick() - now));

        ServerBossEvent bar = bossbar(level);
        // Players are cleared and re-added each tick so joins, leaves and spectator switches show
        // at once.
        bar.removeAllPlayers();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                bar.addPlayer(player);
            }
        }
        bar.setName(Component.translatable("bossbar.worldly.simon_says.next", seconds));
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) remainingTicks / totalTicks)));
    }

    private static void sendRoundTimers(ServerLevel level, Round round, long now) {
        if (now % TIMER_UPDATE_TICKS != 0L) {
            return;
        }
        // Simon-says rounds count down to the command's deadline, trick rounds to endTick; 10
        // ticks into a JUMP round the subtitle shows 1.0.
        String timeLeft = round.simonSays()
                ? round.command().actionTimerText(now - round.startTick())
                : formattedSeconds(Math.max(0L, round.endTick() - now));
        for (ServerPlayer player : level.players()) {
            player.connection.send(new ClientboundSetSubtitleTextPacket(round.subtitle(timeLeft)));
        }
    }

    private static void sendCountdown(ServerLevel level, Round round, long now) {
        // 60 ticks before start this is 3, 40 before it is 2, 20 before it is 1.
        int remaining = Math.max(1, (int) Math.ceil((round.startTick() - now) / 20.0D));
        if (remaining == round.lastCountdownSecond()) {
            return;
        }
        // Storing the shown second in the round suppresses repeats on the following ticks.
        ROUNDS.put(level, round.withLastCountdownSecond(remaining));
        for (ServerPlayer player : level.players()) {
            player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 18, 2));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(Integer.toString(remaining))
                    .withStyle(ChatFormatting.BOLD, ChatFormatting.GOLD)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("hud.skyblock.simon_says.countdown")
                    .withStyle(ChatFormatting.YELLOW)));
            // Pitch falls with each second: 1.18, then 1.02, then 0.86.
            sendSound(player, "block.note_block.hat", 0.9F, 0.7F + remaining * 0.16F);
        }
    }

    private static void sendSound(ServerPlayer player, String soundId, float volume, float pitch) {
        // Builds a variable-range event for a vanilla sound id and plays it attached to the
        // player, sent only to that player's connection with a fresh random seed.
        SoundEvent sound = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", soundId));
        player.connection.send(new ClientboundSoundEntityPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), SoundSource.PLAYERS, player, volume, pitch, ThreadLocalRandom.current().nextLong()));
    }

    private static int nextDelay(ServerLevel level, long now) {
        // floorMod over 101 gives 0..100, so mixed bits whose floorMod is 37 give a 137-tick wait.
        return MIN_DELAY_TICKS + Math.floorMod((int) (level.getSeed() ^ now ^ ThreadLocalRandom.current().nextLong()), MAX_DELAY_TICKS - MIN_DELAY_TICKS + 1);
    }

    private static ServerBossEvent bossbar(ServerLevel level) {
        // One bar per level, created on first use; its name-based UUID comes from the dimension
        // id, so a recreated bar for the same dimension gets the same UUID.
        return BOSSBARS.computeIfAbsent(level, ignored -> new ServerBossEvent(
                UUID.nameUUIDFromBytes(("worldly:simon_says:" + level.dimension().identifier()).getBytes(StandardCharsets.UTF_8)),
                Component.translatable("bossbar.worldly.simon_says.next", 0),
                BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarOverlay.PROGRESS
        ));
    }

    private static void removeBossbar(ServerLevel level) {
        ServerBossEvent bar = BOSSBARS.remove(level);
        if (bar != null) {
            // Players are detached before the bar is forgotten, so clients do not keep a bar
            // nothing updates.
            bar.removeAllPlayers();
        }
    }

    /**
     * A level runs Simon Says while the template is selected or once its saved state is
     * initialized, so an initialized level stays active from its own data.
     */
    private static boolean active(ServerLevel level) {
        if (TemplateSelectionStore.activeTemplateId().filter("simon_says"::equals).isPresent()) {
            return true;
        }
        return level.getDataStorage().computeIfAbsent(SimonSaysWorldState.TYPE).initialized();
    }

    private static SimonSaysWorldState saveActiveTemplateIfNeeded(ServerLevel level) {
        SimonSaysWorldState state = level.getDataStorage().computeIfAbsent(SimonSaysWorldState.TYPE);
        // Initializing the saved state the first time the selected template is seen lets active()
        // answer true from that state alone.
        if (TemplateSelectionStore.isActive("simon_says") && !state.initialized()) {
            state.initialize();
        }
        return state;
    }

    private static void sendSetupIfNeeded(ServerPlayer player) {
        // Clients that have not registered the setup channel are skipped silently.
        if (ServerPlayNetworking.canSend(player, SimonSaysSetupPayload.TYPE)) {
            ServerPlayNetworking.send(player, new SimonSaysSetupPayload(false, false, true));
        }
    }

    private static void recordAction(ServerPlayer player, SimonSaysActionPayload.Action action) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        // Each action overwrites its last tick; a jump also counts only when debounced, then may
        // show two-jump progress.
        ACTION_TICKS.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>()).put(action, level.getGameTime());
        if (action == SimonSaysActionPayload.Action.JUMP) {
            long now = level.getGameTime();
            long previous = LAST_COUNTED_JUMP_TICK.getOrDefault(player.getUUID(), Long.MIN_VALUE);
            if (shouldCountJump(now, previous)) {
                LAST_COUNTED_JUMP_TICK.put(player.getUUID(), now);
                int count = JUMP_COUNTS.merge(player.getUUID(), 1, Integer::sum);
                sendJumpProgressIfNeeded(level, player, count);
            }
        }
    }

    /**
     * The first jump always counts; later ones need at least four ticks since the last counted
     * jump, so with previous 100 the tick 102 is rejected and 104 accepted. Long.MIN_VALUE is
     * tested first because now minus Long.MIN_VALUE overflows to a negative value.
     */
    static boolean shouldCountJump(long now, long previous) {
        return previous == Long.MIN_VALUE || now != previous && now - previous >= 4L;
    }

    /**
     * Locale.ROOT keeps the separator a dot; 30 ticks gives 1.5 and negative input gives 0.0.
     */
    static String formattedSeconds(long ticks) {
        return String.format(Locale.ROOT, "%.1f", Math.max(0.0D, ticks / 20.0D));
    }

    /**
     * A missing player or action reads as Long.MIN_VALUE, below any real start tick, so it means
     * not done.
     */
    private static boolean actionAfter(ServerPlayer player, SimonSaysActionPayload.Action action, long tick) {
        Map<SimonSaysActionPayload.Action, Long> actions = ACTION_TICKS.get(player.getUUID());
        return actions != null && actions.getOrDefault(action, Long.MIN_VALUE) >= tick;
    }

    /**
     * The -1 guarantees the next sendRespawnGrace call shows its title.
     */
    private static void resetPlayer(ServerPlayer player, long now) {
        ACTION_TICKS.remove(player.getUUID());
        JUMP_COUNTS.remove(player.getUUID());
        LAST_COUNTED_JUMP_TICK.remove(player.getUUID());
        LAST_REPORTED_JUMP_COUNT.remove(player.getUUID());
        PLAYER_GRACE_UNTIL.put(player.getUUID(), now + RESPAWN_GRACE_TICKS);
        PLAYER_GRACE_LAST_SECOND.put(player.getUUID(), -1);
    }

    /**
     * Unlike resetPlayer this grants no grace, so any grace already running is left as it is.
     */
    private static void resetRoundActions(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            ACTION_TICKS.remove(player.getUUID());
            JUMP_COUNTS.remove(player.getUUID());
            LAST_COUNTED_JUMP_TICK.remove(player.getUUID());
            LAST_REPORTED_JUMP_COUNT.remove(player.getUUID());
        }
    }

    /**
     * Called at most once per player per round, guarded by the satisfied set's add returning true.
     */
    private static void sendSuccess(ServerPlayer player, Command command) {
        player.sendOverlayMessage(Component.translatable("hud.skyblock.simon_says.counted", command.label())
                .withStyle(ChatFormatting.GREEN));
        sendSound(player, "entity.experience_orb.pickup", 0.45F, 1.65F);
    }

    /**
     * Only during an active Simon-says JUMP_TWICE round after its instruction, and before the
     * player is satisfied. The count is capped at 2 and announced only when it rises, at pitch
     * 1.25 for the first jump and 1.5 for the second.
     */
    private static void sendJumpProgressIfNeeded(ServerLevel level, ServerPlayer player, int count) {
        Round round = ROUNDS.get(level);
        if (round == null || !round.active() || !round.instructionSent() || !round.simonSays() || round.command() != Command.JUMP_TWICE) {
            return;
        }
        if (round.satisfiedPlayers().contains(player.getUUID())) {
            return;
        }
        int shown = Math.min(2, count);
        if (LAST_REPORTED_JUMP_COUNT.getOrDefault(player.getUUID(), 0) >= shown) {
            return;
        }
        LAST_REPORTED_JUMP_COUNT.put(player.getUUID(), shown);
        player.sendOverlayMessage(Component.translatable("hud.skyblock.simon_says.jump_progress", shown, 2)
                .withStyle(ChatFormatting.YELLOW));
        sendSound(player, "block.note_block.hat", 0.35F, 1.0F + shown * 0.25F);
    }

    private static boolean inPlayerGrace(ServerPlayer player, long now) {
        // Strictly greater, so a grace ending at tick 1060 lets the player be checked from 1060
        // on.
        return PLAYER_GRACE_UNTIL.getOrDefault(player.getUUID(), Long.MIN_VALUE) > now;
    }

    private static void sendRespawnGrace(ServerPlayer player, long now) {
        long until = PLAYER_GRACE_UNTIL.getOrDefault(player.getUUID(), Long.MIN_VALUE);
        if (until <= now) {
            return;
        }
        // Seconds round up, so 60 ticks left gives 3 and 41 still gives 3; the title is resent
        // only when this number changes.
        int seconds = Math.max(1, (int) Math.ceil((until - now) / 20.0D));
        if (PLAYER_GRACE_LAST_SECOND.getOrDefault(player.getUUID(), -1) == seconds) {
            return;
        }
        PLAYER_GRACE_LAST_SECOND.put(player.getUUID(), seconds);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 18, 2));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(Integer.toString(seconds))
                .withStyle(ChatFormatting.BOLD, ChatFormatting.AQUA)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("hud.skyblock.simon_says.spawn_grace")
                .withStyle(ChatFormatting.YELLOW)));
        sendSound(player, "block.note_block.hat", 0.75F, 0.8F + seconds * 0.12F);
    }

    /**
     * Each constant carries the translation key of its label.
     */
    private enum Command {
        LOOK_UP("hud.skyblock.simon_says.look_up"),
        LOOK_DOWN("hud.skyblock.simon_says.look_down"),
        JUMP("hud.skyblock.simon_says.jump"),
        JUMP_TWICE("hud.skyblock.simon_says.jump_twice"),
        CROUCH("hud.skyblock.simon_says.crouch"),
        STAND_STILL("hud.skyblock.simon_says.stand_still"),
        DONT_MOVE("hud.skyblock.simon_says.dont_move");

        private final String translationKey;

        Command(String translationKey) {
            this.translationKey = translationKey;
        }

        Component label() {
            return Component.translatable(translationKey);
        }

        boolean requiresStillness() {
            return this == STAND_STILL || this == DONT_MOVE;
        }

        /**
         * Ticks after startTick by which an obeyed action must have happened.
         */
        int failAfterTicks() {
            return this == JUMP_TWICE ? ACTIVE_TICKS : GRACE_TICKS;
        }

        String initialTimerText() {
            return formattedSeconds(failAfterTicks());
        }

        /**
         * Clamped at zero, so past the deadline the timer reads 0.0 until the round ends.
         */
        String actionTimerText(long elapsedTicks) {
            return formattedSeconds(Math.max(0L, failAfterTicks() - elapsedTicks));
        }
    }

    /**
     * A waiting round has a null command and endTick 0 and uses only nextStartTick, while an
     * active round uses the tick window and ignores nextStartTick. After withStarts,
     * satisfiedPlayers is mutated in place; the with methods copy everything else.
     */
    private record Round(
            Command command,
            boolean simonSays,
            long startTick,
            long endTick,
            long nextStartTick,
            Set<UUID> satisfiedPlayers,
            Map<UUID, Vec3> startPositions,
            boolean instructionSent,
            int lastCountdownSecond
    ) {
        static Round nextInstruction(long nextStartTick) {
            return new Round(null, false, 0L, 0L, nextStartTick, Set.of(), Map.of(), false, -1);
        }

        boolean active() {
            return command != null && endTick > 0L;
        }

        /**
         * Always the maximum delay regardless of now: the fixed denominator of the boss bar's
         * progress.
         */
        int totalWaitingTicks(long now) {
            return MAX_DELAY_TICKS;
        }

        Component title() {
            return simonSays
                    ? Component.translatable("hud.skyblock.simon_says.simon_title", command.label()).withStyle(ChatFormatting.BOLD, ChatFormatting.GREEN)
                    : command.label().copy().withStyle(ChatFormatting.BOLD, ChatFormatting.GREEN);
        }

        Component subtitle(String timeLeft) {
            return simonSays
                    ? Component.translatable("hud.skyblock.simon_says.do_it_timer", timeLeft).withStyle(ChatFormatting.YELLOW)
                    : Component.translatable("hud.skyblock.simon_says.dont_do_it_timer", timeLeft).withStyle(ChatFormatting.YELLOW);
        }

        Round withStarts(Map<UUID, Vec3> starts) {
            // The new mutable set then passes by reference through every later copy of this round.
            return new Round(command, simonSays, startTick, endTick, nextStartTick, new HashSet<>(), starts, instructionSent, lastCountdownSecond);
        }

        Round withInstructionSent(Map<UUID, Vec3> starts) {
            // Also replaces start positions with those taken when the command appears.
            return new Round(command, simonSays, startTick, endTick, nextStartTick, satisfiedPlayers, starts, true, lastCountdownSecond);
        }

        Round withLastCountdownSecond(int second) {
            return new Round(command, simonSays, startTick, endTick, nextStartTick, satisfiedPlayers, startPositions, instructionSent, second);
        }
    }
}
