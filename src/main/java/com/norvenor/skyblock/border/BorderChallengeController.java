/*
 * Runs the server side of several border challenge modes. In some, a world border starts small and
 * grows through goals, newly held items, passing days or fishing. In the others, players open
 * chunks one at a time by paying items or spending tokens. Each entry point, whether a game event,
 * the per-level tick or a player command, reads the per-level BorderChallengeWorldState (mode,
 * border size, origin chunk, unlocked chunk keys, progress) and branches on the mode; serverTick
 * initializes that state on first use, then does the per-mode work and pushes a HUD payload to
 * every player through syncHud. In manual unlock mode a locked chunk's sections are replaced with
 * barriers while its real blocks are kept as snapshots, saved ones for chunks touching the
 * unlocked area and in-memory ones for the rest, and the blocks come back when the chunk unlocks.
 * Classic chunk unlock places per-player armor-stand text and item-display icons at locked edges
 * and reads dropped items near players as payment.
 */
package com.norvenor.skyblock.border;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldgen.SurvivalIslandGenerator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.Strategy;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no instance state: everything persistent lives in level data storage, and only the two
 * snapshot maps below live in memory. Each method reloads the world state through computeIfAbsent
 * instead of keeping a reference across calls, so changes made by one entry point are seen by the
 * next.
 */
public final class BorderChallengeController {
    private static final int CHUNK_UNLOCK_TOKEN_COST = 1;
    /**
     * Upper bound on how many locked-chunk entries go into one player's HUD payload;
     * nearbyLockedDisplays is asked for at most this many.
     */
    private static final int MAX_LOCKED_CHUNK_DISPLAYS = 64;
    /**
     * Also the prefix of every per-player tag, built as this value plus an underscore, the player
     * UUID and another underscore. Cleanup code matches on that prefix, so changing this string
     * orphans holograms already in a world.
     */
    private static final String BORDER_HOLOGRAM_TAG = "skyblock_border_hologram";
    /**
     * Marks item-icon holograms. isPlayerDroppedDeposit skips entities with this tag, so a
     * hologram icon is never read as a payment drop. This tag itself starts with the hologram tag
     * plus an underscore, which the shared-icon cleanup has to exclude explicitly.
     */
    private static final String BORDER_HOLOGRAM_ITEM_TAG = "skyblock_border_hologram_item";
    /**
     * Number of stacked armor-stand text lines per locked chunk, placed 0.28 blocks apart going
     * down; tags carry the line index from 0 to this value minus one.
     */
    private static final int BORDER_HOLOGRAM_LINES = 3;
    /**
     * Holograms update only on game ticks divisible by this, unless a forced refresh is requested
     * on player join.
     */
    private static final int BORDER_HOLOGRAM_UPDATE_TICKS = 40;
    /**
     * The old-tag cleanup check sits inside the 40-tick hologram gate, so this interval only takes
     * effect on ticks that are multiples of both; 200 is a multiple of 40, so it runs every 200
     * ticks.
     */
    private static final int LEGACY_HOLOGRAM_CLEANUP_TICKS = 200;
    /**
     * With radius 1, non-manual chunk modes force-load the 3x3 square of chunks around the origin
     * before play starts; manual mode forces only the origin and releases this ring.
     */
    private static final int INITIAL_LOAD_RADIUS = 1;
    /**
     * Manual-mode barrier curtains are re-applied once every this many ticks.
     */
    private static final int MANUAL_BARRIER_UPDATE_TICKS = 20;
    /**
     * At most this many locked chunks, nearest first, are hidden per player on each curtain pass,
     * spreading the chunk rewrites over many ticks.
     */
    private static final int MANUAL_BARRIER_FALLBACK_CHUNKS_PER_PLAYER = 12;
    /**
     * Fish-in-border worlds ignore the template's start size and open with a border this wide.
     */
    private static final int FISH_IN_BORDER_START_SIZE = 32;
    private static final long MINECRAFT_DAY_TICKS = 24000L;
    /**
     * Reported as the expansion size for unique-block worlds; the inventory scan adds its own two
     * blocks per discovery.
     */
    private static final int UNIQUE_BLOCK_EXPANSION_SIZE = 2;
    private static final int DAILY_SPAWN_ASSIST_INTERVAL_TICKS = 100;
    /**
     * Daily-expansion worlds below this border size get extra monster spawns near players; at this
     * size and above no extra spawns are added.
     */
    private static final int DAILY_VANILLA_FRIENDLY_BORDER_SIZE = 49;
    private static final int DAILY_SPAWN_ASSIST_ATTEMPTS_PER_PLAYER = 24;
    private static final int DAILY_SPAWN_ASSIST_MAX_MONSTERS_NEAR_PLAYER = 8;
    /**
     * Candidates for assisted spawns; each attempt picks one uniformly at random.
     */
    private static final List<EntityType<? extends Monster>> DAILY_SPAWN_ASSIST_MOBS =
            List.of(
                    CompatEntityTypes.cast(CompatEntityTypes.ZOMBIE),
                    CompatEntityTypes.cast(CompatEntityTypes.SKELETON),
                    CompatEntityTypes.cast(CompatEntityTypes.CREEPER),
                    CompatEntityTypes.cast(CompatEntityTypes.SPIDER)
            );
    /**
     * In-memory snapshots of hidden overworld chunks, keyed by chunk key. Other dimensions keep
     * theirs in a separate map per dimension. They are lost when the server stops.
     */
    private static final Map<Long, List<ManualChunkSnapshotWorldState.BlockSnapshot>> TRANSIENT_MANUAL_CHUNK_SNAPSHOTS = new HashMap<>();
    /**
     * Snapshot maps for every dimension other than the overworld, created on first use by
     * transientManualChunkSnapshots.
     */
    private static final Map<ResourceKey<Level>, Map<Long, List<ManualChunkSnapshotWorldState.BlockSnapshot>>> DIMENSION_TRANSIENT_MANUAL_CHUNK_SNAPSHOTS = new HashMap<>();

    private BorderChallengeController() {
    }

    /**
     * The overworld always uses the dedicated map; any other dimension gets its own map, created
     * lazily, so chunk keys from different dimensions never collide.
     */
    private static Map<Long, List<ManualChunkSnapshotWorldState.BlockSnapshot>> transientManualChunkSnapshots(ServerLevel level) {
        return level.dimension() == Level.OVERWORLD
                ? TRANSIENT_MANUAL_CHUNK_SNAPSHOTS
                : DIMENSION_TRANSIENT_MANUAL_CHUNK_SNAPSHOTS.computeIfAbsent(level.dimension(), dimension -> new HashMap<>());
    }

    /**
     * Takes the template selected for the session and keeps it only if its id is one of the four
     * border-runtime ids; any other selection yields empty.
     */
    private static Optional<WorldTemplate> activeBorderTemplate() {
        return TemplateSelectionStore.activeTemplateId()
                .map(TemplateSelectionStore::template)
                .filter(BorderChallengeController::isBorderRuntimeTemplate);
    }

    /**
     * The order of the lookup matters. A level with saved state always uses its saved mode and
     * difficulty. A nether or End level without state follows the overworld's saved mode. Only
     * after world creation is confirmed does the session selection apply. When none of these hold,
     * the result is empty, and every caller treats empty as "no border challenge here" and does
     * nothing.
     */
    private static Optional<WorldTemplate> activeBorderTemplate(ServerLevel level) {
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (state.initialized()) {
            return Optional.of(templateForSavedMode(state.mode())
                    .withChunklockDifficulty(state.chunklockDifficulty()));
        }
        Optional<WorldTemplate> inherited = inheritedOverworldBorderTemplate(level);
        if (inherited.isPresent()) {
            return inherited;
        }
        if (!TemplateSelectionStore.worldCreationConfirmed()) {
            return Optional.empty();
        }
        Optional<WorldTemplate> active = activeBorderTemplate();
        if (active.isPresent()) {
            return active;
        }
        if (TemplateSelectionStore.activeTemplateId().isPresent()) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Lets the nether and End behave like the overworld's challenge before their own state exists.
     * The result is empty in the overworld itself, when there is no server, when the overworld
     * level is missing, or when the overworld state is not yet initialized.
     */
    private static Optional<WorldTemplate> inheritedOverworldBorderTemplate(ServerLevel level) {
        if (level.dimension() == Level.OVERWORLD || level.getServer() == null) {
            return Optional.empty();
        }
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return Optional.empty();
        }
        BorderChallengeWorldState overworldState = overworld.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!overworldState.initialized()) {
            return Optional.empty();
        }
        return Optional.of(templateForSavedMode(overworldState.mode())
                .withChunklockDifficulty(overworldState.chunklockDifficulty()));
    }

    /**
     * The session's template for the world's id applies while it has the saved mode. Otherwise
     * the four plain border modes share one built-in template with the mode overridden, and the
     * other modes each have their own template.
     */
    private static WorldTemplate templateForSavedMode(WorldTemplate.BorderChallengeMode mode) {
        // The session template wins only when its mode equals the saved one. A world saved as
        // FISH_IN_BORDER while the session has chunklock selected therefore falls through to the
        // built-in fish template rather than switching modes.
        Optional<WorldTemplate> session = activeBorderTemplate().filter(template -> template.borderChallengeMode() == mode);
        if (session.isPresent()) {
            return session.get();
        }
        // The switch covers every mode, so adding a mode to the enum makes this fail to compile
        // until it is mapped.
        return switch (mode) {
            case CHUNK_UNLOCK_CLASSIC -> BuiltInTemplates.chunklock();
            case MANUAL_CHUNK_UNLOCK -> BuiltInTemplates.manualChunkUnlock();
            case FISH_IN_BORDER -> BuiltInTemplates.fishInBorder();
            case CLASSIC_BORDER, GOAL_DRIVEN_BORDER, UNIQUE_BLOCKS, DAILY_EXPANSION ->
                    BuiltInTemplates.borderChallenge().withBorderChallengeMode(mode);
        };
    }

    /**
     * Template ids recognized as driving the border runtime; templates with any other id are
     * ignored by initialization and by the session lookup.
     */
    private static boolean isBorderRuntimeTemplate(WorldTemplate template) {
        return "border_challenge".equals(template.id())
                || "chunklock".equals(template.id())
                || "manual_chunk_unlock".equals(template.id())
                || "fish_in_border".equals(template.id());
    }

    private static boolean isChunkUnlockMode(WorldTemplate.BorderChallengeMode mode) {
        return mode == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC
                || mode == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK;
    }

    /**
     * Turns a template into the numbers used at runtime. FISH_IN_BORDER starts at 32 and grows by
     * 1. UNIQUE_BLOCKS starts at 1 and grows by 2. DAILY_EXPANSION starts at 1 and grows by 1.
     * Every other mode takes both values from the template. progressionActive is false only for
     * CLASSIC_BORDER.
     */
    public static RuntimePlan runtimePlan(WorldTemplate template) {
        boolean fishMode = template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER;
        boolean uniqueBlocksMode = template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS;
        boolean dailyMode = template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION;
        return new RuntimePlan(
                template.borderChallengeMode(),
                fishMode ? FISH_IN_BORDER_START_SIZE : (uniqueBlocksMode || dailyMode ? 1 : template.borderStartSize()),
                fishMode || dailyMode ? 1 : (uniqueBlocksMode ? UNIQUE_BLOCK_EXPANSION_SIZE : template.borderExpansionSize()),
                template.borderChallengeMode() != WorldTemplate.BorderChallengeMode.CLASSIC_BORDER
        );
    }

    /**
     * Safe to call repeatedly: templates with other ids are ignored, and an existing state with
     * the same mode only gets its border re-applied. For CLASSIC_BORDER the saved size must also
     * match the plan; a different size, like a different mode, falls through and re-initializes
     * the state from scratch.
     */
    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        if (!isBorderRuntimeTemplate(template)) {
            return;
        }
        RuntimePlan plan = runtimePlan(template);
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (state.initialized()
                && state.mode() == plan.mode()
                && (plan.mode() != WorldTemplate.BorderChallengeMode.CLASSIC_BORDER
                || state.borderSize() == plan.borderSize())) {
            applyExistingModeBorder(level, state, plan);
            return;
        }
        // The starter island is placed before the spawn search, so the land search below can find
        // the new island.
        if ("fish_in_border".equals(template.id())) {
            placeBorderChallengeStarterIsland(level, template);
        }
        // Uses the first player's position when someone is in the level; otherwise it uses the
        // level's respawn point.
        BlockPos anchor = initialAnchorPos(level);
        Optional<BlockPos> spawn = initialSpawnFor(level, plan.mode(), anchor);
        // An arithmetic shift by four floors toward negative infinity, so block x = -1 lands in
        // chunk -1 and block x = 15 in chunk 0; when no land spawn is found, the anchor's chunk
        // becomes the origin.
        ChunkPos spawnChunk = spawn.map(pos -> new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4))
                .orElseGet(() -> new ChunkPos(anchor.getX() >> 4, anchor.getZ() >> 4));
        // The border and the saved centre both use the block centre, which is the spawn or anchor
        // coordinate plus 0.5.
        BlockPos borderCenter = spawn.orElse(anchor);
        applyModeBorder(level, plan, borderCenter);
        state.initialize(plan.mode(), plan.borderSize(), spawnChunk, template.chunklockDifficulty(),
                borderCenter.getX() + 0.5D, borderCenter.getZ() + 0.5D);
        // The world respawn moves only when a land spawn was actually found; otherwise the
        // existing respawn point stays.
        spawn.ifPresent(pos -> level.setRespawnData(LevelData.RespawnData.of(level.dimension(), pos, 0.0F, 0.0F)));
    }

    /**
     * Called when a player needs positioning. In chunklock classic, a player in the End is first
     * sent to an overworld plot. Unique-block and daily worlds always teleport the player onto
     * safe ground inside the border. Other modes keep a player who already stands on land and only
     * move them when they do not.
     */
    public static void placePlayerOnLandIfNeeded(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(level);
        if (activeTemplate.isEmpty()) {
            return;
        }
        // The transfer to the overworld can fail, for example when the overworld state is not
        // chunklock classic; the player then continues through the usual placement below.
        if (activeTemplate.get().borderChallengeMode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC
                && level.dimension() == Level.END
                && moveChunklockedPlayerToOverworld(player, level, activeTemplate.get())) {
            return;
        }
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized()) {
            return;
        }
        giveFishingRodIfNeeded(player, activeTemplate.get());
        // Both modes centre the border on a single block, so the player is always teleported to a
        // safe surface inside it. The re-anchor only acts on an untouched UNIQUE_BLOCKS world.
        if (activeTemplate.get().borderChallengeMode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS
                || activeTemplate.get().borderChallengeMode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION) {
            reanchorPristineUniqueBlockBorderToPlayerSpawn(level, player, activeTemplate.get(), state);
            placePlayerInsideBorder(level, player, state);
            return;
        }
        // A player already standing on land stays put; in a chunk mode with an untouched start,
        // the origin may move to their chunk first.
        if (isLandSpawn(level, player.blockPosition())) {
            reanchorPristineChunklockToPlayerSpawn(level, player, activeTemplate.get(), state);
            setWorldAndPlayerRespawn(level, player, player.blockPosition());
            return;
        }
        // When no land spawn is found, the player is left where they are and no respawn point is
        // set.
        findBestLandSpawn(level, state).ifPresent(spawn -> {
            player.teleportTo(level, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot(), true);
            setWorldAndPlayerRespawn(level, player, spawn);
        });
    }

    /**
     * On join, every chunk-unlock hologram in the level is removed before classic mode rebuilds
     * them with a forced refresh. The joining player's HUD is then sent together with everyone
     * else's.
     */
    public static void syncPlayerOnJoin(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(level);
        if (activeTemplate.isEmpty()) {
            return;
        }
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized()) {
            return;
        }
        WorldTemplate template = activeTemplate.get();
        if (isChunkUnlockMode(template.borderChallengeMode())) {
            clearAllChunkUnlockHolograms(level);
            if (template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
                refreshChunkUnlockBorderHolograms(level, state);
            }
        }
        syncHud(level, state, runtimePlan(template), template);
    }

    /**
     * Only chunk-unlock modes react to a dimension change. Classic players entering the End are
     * sent to the overworld. Classic players coming back to the overworld from the nether or End
     * land on an unlocked plot. Players entering the nether or End unlock the chunk they arrive in
     * and are placed at its centre.
     */
    public static void afterPlayerChangedLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination) {
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(destination);
        if (activeTemplate.isEmpty() || !isChunkUnlockMode(activeTemplate.get().borderChallengeMode())) {
            return;
        }
        WorldTemplate template = activeTemplate.get();
        BorderChallengeWorldState state = destination.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC
                && destination.dimension() == Level.END
                && moveChunklockedPlayerToOverworld(player, destination, template)) {
            return;
        }
        // The origin dimension is checked as well, so overworld-to-overworld moves never reach
        // this branch.
        if (template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC
                && destination.dimension() == Level.OVERWORLD
                && (origin.dimension() == Level.NETHER || origin.dimension() == Level.END)) {
            movePlayerToOverworldUnlockedPlot(player, origin, destination, state);
            return;
        }
        // Nothing else in this method applies to the overworld, so it stops here for overworld
        // arrivals.
        if (destination.dimension() != Level.NETHER && destination.dimension() != Level.END) {
            return;
        }

        // The arrival is moved to a fixed spot near the centre of the portal chunk, at a clamped
        // height.
        BlockPos anchor = centeredChunkArrivalPos(destination, player.blockPosition());
        ChunkPos chunk = new ChunkPos(anchor.getX() >> 4, anchor.getZ() >> 4);
        // The first arrival in a dimension, or a saved mode that no longer matches, starts the
        // state over with the arrival chunk as origin. In the nether the four side neighbours are
        // also unlocked, giving a plus shape whose furthest chunk is one away, so the border
        // becomes (1 * 2 + 1) * 16 = 48.
        if (!state.initialized() || state.mode() != template.borderChallengeMode()) {
            RuntimePlan plan = runtimePlan(template);
            state.initialize(plan.mode(), plan.borderSize(), chunk, template.chunklockDifficulty());
            if (destination.dimension() == Level.NETHER) {
                unlockNetherArrivalArea(state, chunk);
                state.applyChunkBorderSize(borderSizeForUnlockedChunks(state.unlockedChunkKeys(), state.originChunk()));
            }
        } else {
            boolean changed = false;
            // A copy taken before any unlock, so manual mode can tell which chunks this arrival
            // newly opened.
            Set<Long> unlockedBefore = Set.copyOf(state.unlockedChunkKeys());
            if (!state.unlockedChunkKeys().contains(ChunkUnlockRules.key(chunk))) {
                state.unlockChunk(chunk);
                changed = true;
            }
            if (destination.dimension() == Level.NETHER) {
                changed |= unlockNetherArrivalArea(state, chunk);
            }
            if (changed) {
                // The border size is recomputed only when a chunk was actually added, which avoids
                // a state write on every arrival.
                state.applyChunkBorderSize(borderSizeForUnlockedChunks(state.unlockedChunkKeys(), state.originChunk()));
            }
            // In manual mode the chunks this arrival unlocked (the arrival chunk and its four
            // neighbours at most) get their hidden blocks back.
            if (template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        ChunkPos near = new ChunkPos(chunk.x() + dx, chunk.z() + dz);
                        long key = ChunkUnlockRules.key(near);
                        if (!unlockedBefore.contains(key) && state.unlockedChunkKeys().contains(key)) {
                            restoreManualChunkSnapshot(destination, near);
                        }
                    }
                }
            }
        }

        // Runs on both branches, so the player always ends at the prepared arrival spot with a
        // matching respawn.
        movePlayerToChunklockedArrival(destination, player, anchor);
    }

    /**
     * Only the four side neighbours are unlocked, never the diagonals. The return value is true
     * when at least one of them was newly added, which tells the caller whether the border size
     * needs recomputing.
     */
    private static boolean unlockNetherArrivalArea(BorderChallengeWorldState state, ChunkPos center) {
        boolean changed = false;
        for (ChunkPos chunk : List.of(
                new ChunkPos(center.x(), center.z() - 1),
                new ChunkPos(center.x(), center.z() + 1),
                new ChunkPos(center.x() - 1, center.z()),
                new ChunkPos(center.x() + 1, center.z())
        )) {
            if (!state.unlockedChunkKeys().contains(ChunkUnlockRules.key(chunk))) {
                state.unlockChunk(chunk);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns false, leaving the caller to handle the player, when there is no overworld, when the
     * origin already is the overworld, or when the overworld state is not chunklock classic.
     * initializeIfNeeded runs first so a brand-new overworld has state before it is read.
     */
    private static boolean moveChunklockedPlayerToOverworld(ServerPlayer player, ServerLevel origin, WorldTemplate template) {
        ServerLevel overworld = origin.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null || origin == overworld) {
            return false;
        }
        initializeIfNeeded(overworld, template);
        BorderChallengeWorldState overworldState = overworld.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!overworldState.initialized() || overworldState.mode() != WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return false;
        }
        movePlayerToOverworldUnlockedPlot(player, origin, overworld, overworldState);
        return true;
    }

    /**
     * Chooses a target chunk: the player's current chunk when it is unlocked, otherwise the
     * unlocked chunk whose centre is nearest, and the origin when nothing is unlocked. Coming from
     * the nether, an existing portal in that chunk is reused. When there is none, a platform and
     * exit pad are built at the chunk centre. Coming from the End, the player lands two blocks
     * south of that centre.
     */
    private static void movePlayerToOverworldUnlockedPlot(ServerPlayer player, ServerLevel origin, ServerLevel destination, BorderChallengeWorldState state) {
        if (!state.initialized() || state.mode() != WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return;
        }
        // Uses the player's block position from the dimension they are leaving, read as if it were
        // an overworld coordinate.
        ChunkPos currentChunk = new ChunkPos(player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4);
        ChunkPos chunk = state.unlockedChunkKeys().contains(ChunkUnlockRules.key(currentChunk))
                ? currentChunk
                : nearestUnlockedChunk(state, player.blockPosition()).orElse(state.originChunk());
        Optional<BlockPos> existingPortalExit = origin.dimension() == Level.NETHER
                ? existingPortalExit(destination, chunk)
                : Optional.empty();
        BlockPos arrival;
        if (existingPortalExit.isPresent()) {
            arrival = existingPortalExit.get();
        } else if (origin.dimension() == Level.NETHER) {
            arrival = centeredPortalArrivalInChunk(destination, chunk, player.blockPosition().getY());
            placeCenteredSafePlatform(destination, arrival);
            placePortalExit(destination, arrival);
        } else {
            BlockPos portal = centeredPortalArrivalInChunk(destination, chunk, player.blockPosition().getY());
            placeCenteredSafePlatform(destination, portal);
            arrival = portalExitPos(portal);
            placePortalExit(destination, arrival);
        }
        player.teleportTo(destination, arrival.getX() + 0.5D, arrival.getY(), arrival.getZ() + 0.5D, Set.of(),
                player.getYRot(), player.getXRot(), true);
        setWorldAndPlayerRespawn(destination, player, arrival);
    }

    /**
     * Only a chunk-unlock world whose start is still untouched can move its origin to where the
     * player actually spawned. When the player is already in the origin chunk, nothing is
     * re-initialized, but a player outside the overworld is still moved to the prepared arrival
     * spot.
     */
    private static void reanchorPristineChunklockToPlayerSpawn(ServerLevel level,
            ServerPlayer player,
            WorldTemplate template,
            BorderChallengeWorldState state) {
        if (!isChunkUnlockMode(state.mode()) || !state.isPristineChunkUnlockStart()) {
            return;
        }

        // In the overworld the player's exact block is the anchor; elsewhere the anchor is the
        // chunk centre with a clamped Y, matching portal arrivals.
        BlockPos anchor = level.dimension() == Level.OVERWORLD
                ? player.blockPosition()
                : centeredChunkArrivalPos(level, player.blockPosition());
        ChunkPos playerChunk = new ChunkPos(anchor.getX() >> 4, anchor.getZ() >> 4);
        if (playerChunk.equals(state.originChunk())) {
            if (level.dimension() != Level.OVERWORLD) {
                movePlayerToChunklockedArrival(level, player, anchor);
            }
            return;
        }

        RuntimePlan plan = runtimePlan(template);
        // Re-initializing discards the previous origin, which is acceptable only because the
        // pristine check proved nothing was unlocked or paid yet.
        state.initialize(plan.mode(), plan.borderSize(), playerChunk, template.chunklockDifficulty());
        if (level.dimension() != Level.OVERWORLD) {
            movePlayerToChunklockedArrival(level, player, anchor);
        } else {
            setWorldAndPlayerRespawn(level, player, anchor);
        }
    }

    /**
     * Re-centres a UNIQUE_BLOCKS world on the joining player while it has no expansions, no goal
     * progress and no discovered items. Any other state, including every DAILY_EXPANSION world,
     * returns at once.
     */
    private static void reanchorPristineUniqueBlockBorderToPlayerSpawn(ServerLevel level,
            ServerPlayer player,
            WorldTemplate template,
            BorderChallengeWorldState state) {
        if (state.mode() != WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS
                || state.expansionCount() != 0
                || state.goalProgress() != 0
                || state.uniqueBlockCount() != 0) {
            return;
        }

        BlockPos anchor = player.blockPosition();
        // Tries three spawn points in order: the player's own block when it is land, then the
        // heightmap surface of that column when it is land, then a forced dirt pad at that column.
        // This always yields a spot the player can stand on.
        BlockPos spawn = isLandSpawn(level, anchor)
                ? anchor
                : safeSurfaceAt(level, anchor).orElseGet(() -> forceSafeSurfaceAt(level, anchor));
        RuntimePlan plan = runtimePlan(template);
        ChunkPos spawnChunk = new ChunkPos(spawn.getX() >> 4, spawn.getZ() >> 4);
        state.initialize(plan.mode(), plan.borderSize(), spawnChunk, template.chunklockDifficulty(),
                spawn.getX() + 0.5D, spawn.getZ() + 0.5D);
        applyModeBorder(level, plan, spawn);
        setWorldAndPlayerRespawn(level, player, spawn);
    }

    /**
     * Picks x = chunk minimum + 7 and z = minimum + 8. A portal at (-20, 70, 35) sits in chunk
     * (-2, 2), whose minimum is (-32, 32), so the anchor becomes (-25, y, 40). The two-wide portal
     * built there fills columns +7 and +8, straddling the chunk's middle.
     */
    private static BlockPos centeredChunkArrivalPos(ServerLevel level, BlockPos portalArrival) {
        ChunkPos chunk = new ChunkPos(portalArrival.getX() >> 4, portalArrival.getZ() >> 4);
        int x = chunk.getMinBlockX() + 7;
        int z = chunk.getMinBlockZ() + 8;
        int y = centeredArrivalY(level, portalArrival.getY());
        return new BlockPos(x, y, z);
    }

    /**
     * Keeps the preferred Y only when it lies strictly between floor + 8 and top - 12; otherwise
     * it falls back to 64 in the nether or to max(64, floor + 8) elsewhere. The final clamp keeps
     * even the fallback in range. In a nether 256 high starting at 0, the allowed range is 8 to
     * 244, so a portal at y = 250 lands at 64.
     */
    private static int centeredArrivalY(ServerLevel level, int preferredY) {
        int minY = level.getMinY() + 8;
        int maxY = level.getMinY() + level.getHeight() - 12;
        int fallback = level.dimension() == Level.NETHER ? 64 : Math.max(64, minY);
        int y = preferredY > minY && preferredY < maxY ? preferredY : fallback;
        return Math.max(minY, Math.min(maxY, y));
    }

    /**
     * In the nether the arrival chunk's existing portal is reused when there is one; otherwise a
     * new portal is built at the arrival point and the player stands two blocks south of it. In
     * other dimensions only a platform and an exit pad are built. Either way the respawn is
     * updated afterwards.
     */
    private static void movePlayerToChunklockedArrival(ServerLevel level, ServerPlayer player, BlockPos arrival) {
        if (level.dimension() == Level.NETHER) {
            ChunkPos chunk = new ChunkPos(arrival.getX() >> 4, arrival.getZ() >> 4);
            Optional<BlockPos> existingPortalExit = existingPortalExit(level, chunk);
            if (existingPortalExit.isPresent()) {
                arrival = existingPortalExit.get();
            } else {
                placeCenteredNetherPortal(level, arrival);
                arrival = portalExitPos(arrival);
            }
        } else {
            placeCenteredSafePlatform(level, arrival);
            arrival = portalExitPos(arrival);
            placePortalExit(level, arrival);
        }
        player.teleportTo(level, arrival.getX() + 0.5D, arrival.getY(), arrival.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot(), true);
        setWorldAndPlayerRespawn(level, player, arrival);
    }

    /**
     * The overworld uses the surface: heightmap + 1, never below floor + 8. Other dimensions use
     * the clamped preferred Y so the spot stays inside the dimension's vertical range.
     */
    private static BlockPos centeredPortalArrivalInChunk(ServerLevel level, ChunkPos chunk, int preferredY) {
        int x = chunk.getMinBlockX() + 7;
        int z = chunk.getMinBlockZ() + 8;
        int y = level.dimension() == Level.OVERWORLD
                ? Math.max(level.getMinY() + 8, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1)
                : centeredArrivalY(level, preferredY);
        return new BlockPos(x, y, z);
    }

    /**
     * Ranks unlocked chunks by the squared distance from each chunk's centre to the given position
     * and returns the closest. The result is empty only when nothing is unlocked.
     */
    private static Optional<ChunkPos> nearestUnlockedChunk(BorderChallengeWorldState state, BlockPos pos) {
        return state.unlockedChunkKeys().stream()
                .map(ChunkUnlockRules::chunkFromKey)
                .min(Comparator.comparingDouble(chunk -> {
                    double dx = chunk.getMinBlockX() + 8.0D - pos.getX();
                    double dz = chunk.getMinBlockZ() + 8.0D - pos.getZ();
                    return dx * dx + dz * dz;
                }));
    }

    /**
     * Empty when the chunk has no portal block; otherwise the exit is always present, because
     * usablePortalExitNear builds a pad when it finds no safe spot.
     */
    private static Optional<BlockPos> existingPortalExit(ServerLevel level, ChunkPos chunk) {
        return existingPortalInChunk(level, chunk)
                .map(portal -> usablePortalExitNear(level, chunk, portal));
    }

    /**
     * Scans x, then z, then y from the bottom up, returning the first portal block found. This is
     * the lowest portal block in the first column that has one. A full miss costs one block lookup
     * per position: 16 * 16 * 256 = 65,536 in a nether 256 high.
     */
    private static Optional<BlockPos> existingPortalInChunk(ServerLevel level, ChunkPos chunk) {
        int minY = level.getMinY();
        int maxY = level.getMinY() + level.getHeight() - 1;
        for (int x = chunk.getMinBlockX(); x < chunk.getMinBlockX() + 16; x++) {
            for (int z = chunk.getMinBlockZ(); z < chunk.getMinBlockZ() + 16; z++) {
                for (int y = minY; y <= maxY; y++) {
                    BlockPos portal = new BlockPos(x, y, z);
                    if (level.getBlockState(portal).is(CompatBlocks.NETHER_PORTAL)) {
                        return Optional.of(portal);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Candidates lie two blocks out in each direction, then one block out. Only those in the given
     * chunk are kept, so the player arrives inside the chunk they are allowed to use. The first
     * safe candidate wins. Without one, the first in-chunk candidate gets a built pad. Only when
     * no candidate lies in the chunk does it fall back to two blocks south of the portal, which
     * may be outside the chunk.
     */
    private static BlockPos usablePortalExitNear(ServerLevel level, ChunkPos chunk, BlockPos portal) {
        List<BlockPos> candidates = Stream.of(
                        portal.south(2),
                        portal.north(2),
                        portal.east(2),
                        portal.west(2),
                        portal.south(),
                        portal.north(),
                        portal.east(),
                        portal.west()
                )
                .filter(pos -> ChunkUnlockRules.key(pos) == ChunkUnlockRules.key(chunk))
                .toList();
        Optional<BlockPos> safe = candidates.stream()
                .filter(pos -> isSafePortalExit(level, pos))
                .findFirst();
        if (safe.isPresent()) {
            return safe.get();
        }
        BlockPos fallback = candidates.stream()
                .findFirst()
                .orElse(portalExitPos(portal));
        placePortalExit(level, fallback);
        return fallback;
    }

    /**
     * The same test as isLandSpawn: two air blocks with no fluid, standing on a block that is
     * neither air, water nor lava.
     */
    private static boolean isSafePortalExit(ServerLevel level, BlockPos pos) {
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState ground = level.getBlockState(pos.below());
        return feet.isAir()
                && head.isAir()
                && !ground.isAir()
                && !ground.is(CompatBlocks.LAVA)
                && !ground.is(CompatBlocks.WATER)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.below()).isEmpty();
    }

    /**
     * Builds an X-axis frame four wide and five tall (dx -1 to 2, dy -1 to 3): its edge positions
     * become obsidian and the 2x3 interior becomes portal. The rows at dz from -2 to 2, except the
     * frame plane dz = 0, are then cleared on both sides. Flag 3 sends both neighbour and client
     * updates.
     */
    private static void placeCenteredNetherPortal(ServerLevel level, BlockPos arrival) {
        placeCenteredSafePlatform(level, arrival);
        // The portal axis must match the frame, which runs along x, or the portal blocks would not
        // fit the frame.
        BlockState portal = CompatBlocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, Direction.Axis.X);
        int frameZ = arrival.getZ();
        for (int dx = -1; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                BlockPos pos = arrival.offset(dx, dy, 0);
                boolean frame = dx == -1 || dx == 2 || dy == -1 || dy == 3;
                level.setBlock(pos, frame ? CompatBlocks.OBSIDIAN.defaultBlockState() : portal, 3);
            }
        }
        for (int dx = -2; dx <= 3; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dz != 0) {
                    clearArrivalSpace(level, new BlockPos(arrival.getX() + dx, arrival.getY(), frameZ + dz));
                }
            }
        }
        placePortalExit(level, portalExitPos(arrival));
    }

    /**
     * Two blocks south is clear of the portal plane for an X-axis portal, so the player does not
     * stand inside the portal and get pulled back through it.
     */
    private static BlockPos portalExitPos(BlockPos portal) {
        return portal.south(2);
    }

    /**
     * Builds a 3x3 pad: any air or lava floor under the pad becomes obsidian, and two layers above
     * it are cleared. clearArrivalSpace leaves portal and obsidian, so a nearby frame is not
     * broken.
     */
    private static void placePortalExit(ServerLevel level, BlockPos exit) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos floor = exit.offset(dx, -1, dz);
                if (level.getBlockState(floor).isAir() || level.getBlockState(floor).is(CompatBlocks.LAVA)) {
                    level.setBlock(floor, CompatBlocks.OBSIDIAN.defaultBlockState(), 3);
                }
                clearArrivalSpace(level, exit.offset(dx, 0, dz));
                clearArrivalSpace(level, exit.offset(dx, 1, dz));
            }
        }
    }

    /**
     * The 6x5 footprint (dx -2 to 3, dz -2 to 2) covers the portal width of dx -1 to 2 plus one
     * block on each side; floors are patched and two layers of headroom cleared across it.
     */
    private static void placeCenteredSafePlatform(ServerLevel level, BlockPos arrival) {
        for (int dx = -2; dx <= 3; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos floor = arrival.offset(dx, -1, dz);
                if (level.getBlockState(floor).isAir() || level.getBlockState(floor).is(CompatBlocks.LAVA)) {
                    level.setBlock(floor, CompatBlocks.OBSIDIAN.defaultBlockState(), 3);
                }
                clearArrivalSpace(level, arrival.offset(dx, 0, dz));
                clearArrivalSpace(level, arrival.offset(dx, 1, dz));
            }
        }
    }

    /**
     * Replaces anything except portal or obsidian with air, so repeated clearing around a portal
     * never removes its frame or portal blocks.
     */
    private static void clearArrivalSpace(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(CompatBlocks.NETHER_PORTAL) && !state.is(CompatBlocks.OBSIDIAN)) {
            level.setBlock(pos, CompatBlocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Only overworld positions become respawn points. Arrivals in the nether or End leave both the
     * world and the player respawn unchanged. The stored facing is the player's current facing.
     */
    private static void setWorldAndPlayerRespawn(ServerLevel level, ServerPlayer player, BlockPos pos) {
        if (!shouldUseDimensionAsRespawn(level.dimension())) {
            return;
        }
        LevelData.RespawnData respawnData = LevelData.RespawnData.of(level.dimension(), pos, player.getYRot(), player.getXRot());
        level.setRespawnData(respawnData);
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(respawnData, true), false);
    }

    static boolean shouldUseDimensionAsRespawn(ResourceKey<Level> dimension) {
        return dimension == Level.OVERWORLD;
    }

    /**
     * The saved border centre carries a +0.5 block offset, so flooring it recovers the centre
     * block. When that column is not land, the origin chunk's centre is tried, and as a last
     * resort a dirt pad is forced at the border centre.
     */
    private static void placePlayerInsideBorder(ServerLevel level, ServerPlayer player, BorderChallengeWorldState state) {
        WorldBorder border = level.getWorldBorder();
        int centerX = (int) Math.floor(border.getCenterX());
        int centerZ = (int) Math.floor(border.getCenterZ());
        BlockPos center = new BlockPos(centerX, player.blockPosition().getY(), centerZ);
        BlockPos spawn = safeSurfaceAt(level, center)
                .orElseGet(() -> {
                    ChunkPos origin = state.originChunk();
                    BlockPos originCenter = new BlockPos(origin.getMinBlockX() + 8, player.blockPosition().getY(), origin.getMinBlockZ() + 8);
                    return safeSurfaceAt(level, originCenter)
                            .orElseGet(() -> forceSafeSurfaceAt(level, center));
                });

        player.teleportTo(level, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, Set.of(), player.getYRot(), player.getXRot(), true);
        setWorldAndPlayerRespawn(level, player, spawn);
    }

    /**
     * The heightmap gives the first Y above the highest motion-blocking block, so the candidate
     * stands directly on the surface; it is kept only when that spot passes isLandSpawn.
     */
    private static Optional<BlockPos> safeSurfaceAt(ServerLevel level, BlockPos pos) {
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        BlockPos spawn = new BlockPos(pos.getX(), y, pos.getZ());
        return isLandSpawn(level, spawn) ? Optional.of(spawn) : Optional.empty();
    }

    /**
     * Always returns a usable spot by writing dirt below it and air at feet and head height. Y is
     * at least floor + 2, so the dirt block stays above the world's lowest layer.
     */
    private static BlockPos forceSafeSurfaceAt(ServerLevel level, BlockPos pos) {
        int y = Math.max(level.getMinY() + 2, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()));
        BlockPos spawn = new BlockPos(pos.getX(), y, pos.getZ());
        level.setBlock(spawn.below(), CompatBlocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(spawn, CompatBlocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(spawn.above(), CompatBlocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return spawn;
    }

    /**
     * Per-level tick. It initializes missing state and does nothing else on that tick. Then come
     * the chunk-mode steps, which wait for starting chunks to load. After those come the fish,
     * unique-block and daily steps, and finally a HUD sync for every player.
     */
    public static void serverTick(ServerLevel level) {
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(level);
        if (activeTemplate.isEmpty()) {
            return;
        }
        WorldTemplate template = activeTemplate.get();
        RuntimePlan plan = runtimePlan(template);
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized()) {
            initializeIfNeeded(level, template);
            return;
        }
        // In chunk modes everything waits until the starting chunks are loaded; players are held
        // in place and the HUD is still synced so they see the loading state.
        if (isChunkUnlockMode(state.mode())) {
            reanchorNonOverworldChunklockIfPristine(level, template, state);
            if (!initialChunkAreaLoaded(level, state)) {
                holdPlayersInOriginChunk(level, state);
                syncHud(level, state, plan, template);
                return;
            }
            if (state.mode() == WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
                collectBorderTokens(level, state, plan);
                updateChunkUnlockBorderHolograms(level, state);
            } else if (state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
                pruneManualSnapshots(level, state);
                updateManualChunkBarrierCurtains(level, state);
            }
            // Runs after the payment and curtain steps on every tick, so a player walking toward a
            // locked chunk is pushed back even on ticks without other work.
            stopPlayersAtLockedChunkEdges(level, state);
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER) {
            // Repairs run every tick, keeping fishing rods effectively unbreakable in this mode.
            repairFishingRods(level);
        }
        // The inventory scan is costly, so it runs only once every 20 ticks.
        if (state.mode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS && level.getGameTime() % 20L == 0L) {
            scanInventoriesForUniqueBlocks(level, state);
        }
        if (state.mode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION) {
            expandDailyBorderIfNeeded(level, state);
            spawnDailyExpansionMobsIfNeeded(level, state);
        }
        syncHud(level, state, plan, template);
    }

    /**
     * Walks every slot of every player. Each eligible item id not yet discovered counts as one
     * expansion of two blocks. The overlay shows the running size, so with a border of 5 and two
     * new items in one scan the messages read 7 and then 9, and the border ends at 9. State and
     * border change once, after the loop.
     */
    private static void scanInventoriesForUniqueBlocks(ServerLevel level, BorderChallengeWorldState state) {
        int expansions = 0;
        for (ServerPlayer player : level.players()) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (stack.isEmpty() || !UniqueBlocksBookService.eligibleItem(stack.getItem())) {
                    continue;
                }
                Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // A true result from discoverUniqueBlock is treated as a first-time discovery; a
                // second stack of an already known item adds nothing.
                if (itemId != null && state.discoverUniqueBlock(itemId.toString())) {
                    expansions++;
                    playBorderExpandedSound(player);
                    int nextSize = state.borderSize() + expansions * 2;
                    player.sendOverlayMessage(Component.translatable("hud.skyblock.border.unique_block_unlocked",
                            stack.getHoverName(), nextSize, nextSize));
                }
            }
        }
        if (expansions > 0) {
            int nextBorderSize = Math.min(Integer.MAX_VALUE, state.borderSize() + expansions * 2);
            state.applyGoalProgress(state.uniqueBlockCount(), nextBorderSize, expansions);
            level.getWorldBorder().setSize(nextBorderSize);
        }
    }

    /**
     * The current day is game time / 24000. Day 0 never expands, and each later day adds one block
     * once, because the last expanded day is stored. A jump of several days between ticks still
     * adds a single block, since the whole gap is recorded at once.
     */
    private static void expandDailyBorderIfNeeded(ServerLevel level, BorderChallengeWorldState state) {
        long day = level.getGameTime() / MINECRAFT_DAY_TICKS;
        if (day <= 0L || state.lastDailyExpansionDay() >= day) {
            return;
        }
        int nextBorderSize = Math.min(Integer.MAX_VALUE, state.borderSize() + 1);
        state.applyDailyExpansion(day, nextBorderSize);
        level.getWorldBorder().setSize(nextBorderSize);
        for (ServerPlayer player : level.players()) {
            playBorderExpandedSound(player);
            player.sendOverlayMessage(Component.translatable("hud.skyblock.border.daily_expanded",
                    nextBorderSize, nextBorderSize, day));
        }
    }

    /**
     * Assistance runs only in the overworld, every 100 ticks, while the border is between 2 and
     * 48. It also stops when the difficulty is peaceful or when monster spawning is turned off by
     * the global game rule.
     */
    private static void spawnDailyExpansionMobsIfNeeded(ServerLevel level, BorderChallengeWorldState state) {
        if (!dailyExpansionNeedsSpawnAssistance(state.borderSize())
                || level.dimension() != Level.OVERWORLD
                || level.getGameTime() % DAILY_SPAWN_ASSIST_INTERVAL_TICKS != 0L
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getServer().getGlobalGameRules().get(GameRules.SPAWN_MONSTERS)) {
            return;
        }

        // maxDistance is min(24, size / 2) and minDistance is clamped between 3 and 12 at half of
        // that. A border of 10 gives a ring of 3 to 5 blocks, 48 gives 12 to 24, and 7 gives a
        // maximum of 3, which is below 4 and skips the pass.
        int maxDistance = dailySpawnAssistMaxDistance(state.borderSize());
        if (maxDistance < 4) {
            return;
        }
        int minDistance = Math.max(3, Math.min(12, maxDistance / 2));
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isCreative()) {
                continue;
            }
            // Counts every monster within 48 blocks, not only assisted ones, so naturally spawned
            // mobs also stop assistance near that player.
            if (nearbyDailyAssistMonsterCount(level, player) >= DAILY_SPAWN_ASSIST_MAX_MONSTERS_NEAR_PLAYER) {
                continue;
            }
            spawnDailyExpansionMobNear(level, player, minDistance, maxDistance);
        }
    }

    static boolean dailyExpansionNeedsSpawnAssistance(int borderSize) {
        return borderSize > 1 && borderSize < DAILY_VANILLA_FRIENDLY_BORDER_SIZE;
    }

    static int dailySpawnAssistMaxDistance(int borderSize) {
        return Math.min(24, Math.max(0, borderSize / 2));
    }

    private static int nearbyDailyAssistMonsterCount(ServerLevel level, ServerPlayer player) {
        return level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(48.0D)).size();
    }

    /**
     * Draws offsets from a square and keeps only those whose squared distance falls inside the
     * ring. It stops at the first mob that spawns, so each player gets at most one mob per pass,
     * after up to 24 attempts.
     */
    private static void spawnDailyExpansionMobNear(ServerLevel level, ServerPlayer player, int minDistance, int maxDistance) {
        BlockPos playerPos = player.blockPosition();
        int minDistanceSqr = minDistance * minDistance;
        int maxDistanceSqr = maxDistance * maxDistance;
        for (int attempt = 0; attempt < DAILY_SPAWN_ASSIST_ATTEMPTS_PER_PLAYER; attempt++) {
            int xOffset = level.getRandom().nextInt(maxDistance * 2 + 1) - maxDistance;
            int zOffset = level.getRandom().nextInt(maxDistance * 2 + 1) - maxDistance;
            int distanceSqr = xOffset * xOffset + zOffset * zOffset;
            if (distanceSqr < minDistanceSqr || distanceSqr > maxDistanceSqr) {
                continue;
            }
            int x = playerPos.getX() + xOffset;
            int z = playerPos.getZ() + zOffset;
            Optional<BlockPos> spawnPos = findDailyExpansionMonsterSpawn(level, x, z, playerPos.getY());
            if (spawnPos.isEmpty()) {
                continue;
            }
            EntityType<? extends Monster> type = DAILY_SPAWN_ASSIST_MOBS.get(level.getRandom().nextInt(DAILY_SPAWN_ASSIST_MOBS.size()));
            if (Monster.checkMonsterSpawnRules(type, level, EntitySpawnReason.NATURAL, spawnPos.get(), level.getRandom())
                    && type.spawn(level, spawnPos.get(), EntitySpawnReason.NATURAL) != null) {
                return;
            }
        }
    }

    /**
     * Skips unloaded columns. The search starts at a random Y within 16 blocks of the player's,
     * clamped to the world, then walks upward and wraps to the bottom. For a floor of -64 and a
     * height of 384, the range is -63 to 318 with a modulus of 382; a start at 300 checks 300 to
     * 318 and then continues from -63.
     */
    private static Optional<BlockPos> findDailyExpansionMonsterSpawn(ServerLevel level, int x, int z, int preferredY) {
        BlockPos chunkProbe = new BlockPos(x, preferredY, z);
        if (!level.hasChunkAt(chunkProbe)) {
            return Optional.empty();
        }

        int minY = level.getMinY() + 1;
        int height = level.getHeight();
        int startY = Math.max(minY, Math.min(level.getMinY() + height - 2, preferredY - 16 + level.getRandom().nextInt(33)));
        for (int offset = 0; offset < height - 2; offset++) {
            int y = minY + Math.floorMod(startY - minY + offset, height - 2);
            BlockPos pos = new BlockPos(x, y, z);
            if (isDailyExpansionMonsterSpawnSpace(level, pos)) {
                return Optional.of(pos);
            }
        }
        return Optional.empty();
    }

    /**
     * A spot must be inside the world border, with a sturdy top face below, and two air blocks
     * free of fluid, so assisted mobs never appear outside the small border.
     */
    private static boolean isDailyExpansionMonsterSpawnSpace(ServerLevel level, BlockPos pos) {
        BlockPos ground = pos.below();
        return level.getWorldBorder().isWithinBounds(pos)
                && level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)
                && level.getBlockState(pos).isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty();
    }

    /**
     * Breaking a block the player placed earlier counts for nothing and clears its mark. In
     * chunklock classic every other break feeds token progress. In other modes it feeds the
     * blocks-broken goal, which only goal-driven and fish worlds use.
     */
    public static void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState blockState, BlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (activeBorderTemplate(serverLevel).isEmpty()) {
            return;
        }
        if (handlePlayerPlacedBlockBreak(serverLevel, pos)) {
            return;
        }
        BlockTokenProgress blockProgress = blockTokenProgress(blockState);
        if (handleTokenProgress(serverLevel, player, blockProgress.source(), blockProgress.amount())) {
            return;
        }
        contributeGoal(serverLevel, player, GoalDrivenBorderController.GoalSource.BLOCKS_BROKEN, 1);
    }

    /**
     * The mark is recorded only after state exists, so blocks placed before initialization still
     * count when broken.
     */
    public static void afterPlayerPlacedBlock(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (activeBorderTemplate(serverLevel).isEmpty()) {
            return;
        }
        BorderChallengeWorldState state = serverLevel.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (state.initialized()) {
            state.markPlayerPlaced(serverLevel.dimension(), pos);
        }
    }

    /**
     * Every freshly loaded chunk goes through the same hiding step that runs before chunks are
     * sent to clients.
     */
    public static void afterChunkLoad(ServerLevel level, LevelChunk chunk) {
        prepareManualChunkForSend(level, chunk);
    }

    /**
     * Only locked chunks in manual mode are hidden. A chunk next to the unlocked area keeps a
     * saved snapshot, while one further out keeps only an in-memory copy.
     */
    public static void prepareManualChunkForSend(ServerLevel level, LevelChunk chunk) {
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized()
                || state.mode() != WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK
                || state.unlockedChunkKeys().contains(ChunkUnlockRules.key(chunk.getPos()))) {
            return;
        }

        boolean adjacent = ChunkUnlockRules.isAdjacentToUnlocked(state.unlockedChunkKeys(), chunk.getPos());
        hideManualLockedChunkIfNeeded(level, chunk, adjacent);
    }

    /**
     * Returning false cancels the break; outside a chunk-unlock mode, or in an unlocked chunk,
     * breaking is always allowed.
     */
    public static boolean beforeBlockBreak(Level level, Player player, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return true;
        }
        if (!isLockedChunkInteraction(serverLevel, pos)) {
            return true;
        }
        player.sendSystemMessage(Component.translatable("hud.skyblock.border.locked_chunk"));
        return false;
    }

    /**
     * FAIL blocks the interaction with a message, while PASS lets other handlers decide.
     */
    public static InteractionResult interactionGate(Player player, Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        if (!isLockedChunkInteraction(serverLevel, pos)) {
            return InteractionResult.PASS;
        }
        player.sendSystemMessage(Component.translatable("hud.skyblock.border.locked_chunk"));
        return InteractionResult.FAIL;
    }

    /**
     * Uses the block the entity stands in, so entities standing in a locked chunk cannot be used
     * even from an unlocked one.
     */
    public static InteractionResult entityInteractionGate(Player player, Level level, Entity entity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        if (!isLockedChunkInteraction(serverLevel, entity.blockPosition())) {
            return InteractionResult.PASS;
        }
        player.sendSystemMessage(Component.translatable("hud.skyblock.border.locked_chunk"));
        return InteractionResult.FAIL;
    }

    /**
     * Returns true to allow placement; placement in a locked chunk is refused without a message.
     */
    public static boolean beforePlayerPlacedBlock(Level level, BlockPos pos) {
        return !(level instanceof ServerLevel serverLevel) || !isLockedChunkInteraction(serverLevel, pos);
    }

    /**
     * True only in an initialized chunk-unlock world when the position's chunk is not unlocked;
     * other modes never lock anything.
     */
    private static boolean isLockedChunkInteraction(ServerLevel level, BlockPos pos) {
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        return state.initialized()
                && isChunkUnlockMode(state.mode())
                && !state.unlockedChunkKeys().contains(ChunkUnlockRules.key(pos));
    }

    /**
     * A successful match also removes the mark, so the same position counts as player-placed only
     * once.
     */
    private static boolean handlePlayerPlacedBlockBreak(ServerLevel level, BlockPos pos) {
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        return state.initialized() && state.consumePlayerPlaced(level.dimension(), pos);
    }

    /**
     * Every block counts once toward blocks broken, whatever its state.
     */
    private static BlockTokenProgress blockTokenProgress(BlockState state) {
        return new BlockTokenProgress(TokenProgressController.TokenSource.BLOCKS_BROKEN, 1);
    }

    private record BlockTokenProgress(TokenProgressController.TokenSource source, int amount) {
    }

    /**
     * Huntable fish count toward the fishing goal and never toward tokens; every other kill tries
     * token progress first, then the mobs-killed goal.
     */
    public static void afterMobKilled(ServerLevel level, ServerPlayer player, EntityType<?> killedType) {
        if (RodUpgradeService.isHuntableFish(killedType)) {
            contributeGoal(level, player, GoalDrivenBorderController.GoalSource.FISHING, 1);
            return;
        }
        if (handleTokenProgress(level, player, TokenProgressController.TokenSource.MOBS_KILLED, 1)) {
            return;
        }
        contributeGoal(level, player, GoalDrivenBorderController.GoalSource.MOBS_KILLED, 1);
    }

    public static void afterDamageTaken(ServerLevel level, ServerPlayer player, int damageTaken) {
        contributeGoal(level, player, GoalDrivenBorderController.GoalSource.DAMAGE_TAKEN, damageTaken);
    }

    public static void afterFishing(ServerLevel level, ServerPlayer player) {
        if (handleTokenProgress(level, player, TokenProgressController.TokenSource.FISHING, 1)) {
            return;
        }
        contributeGoal(level, player, GoalDrivenBorderController.GoalSource.FISHING, 1);
    }

    /**
     * True only in fish-in-border worlds while the player has an active fishing hook.
     */
    public static boolean isFishingBorderReel(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return false;
        }
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(level);
        return activeTemplate
                .filter(template -> template.borderChallengeMode() == WorldTemplate.BorderChallengeMode.FISH_IN_BORDER)
                .isPresent()
                && player.fishing != null;
    }

    /**
     * A true result tells the caller the event was taken for token progress and must not also
     * count toward goals. In chunklock classic it returns true even while the state is
     * uninitialized, so such events are simply dropped.
     */
    private static boolean handleTokenProgress(ServerLevel level, Player player, TokenProgressController.TokenSource source, int amount) {
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(level);
        if (activeTemplate.isEmpty()) {
            return false;
        }
        WorldTemplate template = activeTemplate.get();
        if (template.borderChallengeMode() != WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC) {
            return false;
        }
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized()) {
            return true;
        }
        TokenProgressController.Result result = TokenProgressController.contribute(
                state,
                template,
                source,
                amount,
                ThreadLocalRandom.current()
        );
        state.applyTokenProgress(result.progress());
        if (result.tokensAwarded() > 0) {
            // Awarded tokens go into the player's inventory and trigger a single overlay message
            // showing how many were earned.
            player.getInventory().placeItemBackInInventory(new ItemStack(BorderChallengeItems.TOKEN, result.tokensAwarded()));
            player.sendOverlayMessage(Component.translatable(
                    "hud.skyblock.border.token_earned",
                    result.tokensAwarded()
            ));
        }
        syncHud(level, state, runtimePlan(template), template);
        return true;
    }

    /**
     * Only goal-driven and fish-in-border worlds track goals. GoalDrivenBorderController applies
     * the contribution and reports whether the border grew, and an expansion plays the sound for
     * server players before the HUD is refreshed.
     */
    private static void contributeGoal(ServerLevel serverLevel, Player player, GoalDrivenBorderController.GoalSource source, int amount) {
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(serverLevel);
        if (activeTemplate.isEmpty()) {
            return;
        }
        WorldTemplate template = activeTemplate.get();
        RuntimePlan plan = runtimePlan(template);
        if (plan.mode() != WorldTemplate.BorderChallengeMode.GOAL_DRIVEN_BORDER
                && plan.mode() != WorldTemplate.BorderChallengeMode.FISH_IN_BORDER) {
            return;
        }
        BorderChallengeWorldState state = serverLevel.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized()) {
            return;
        }

        GoalDrivenBorderController.Result result = GoalDrivenBorderController.applyContribution(serverLevel, state, plan, source, amount, template);
        if (result.expansions() > 0) {
            if (player instanceof ServerPlayer serverPlayer) {
                playBorderExpandedSound(serverPlayer);
            }
            player.sendOverlayMessage(Component.translatable(
                    "hud.skyblock.border.goal_unlocked_size",
                    result.borderSize(),
                    result.borderSize()
            ));
        }
        syncHud(serverLevel, state, plan, template);
    }

    /**
     * Sets the centre before the size; both apply immediately, with no transition time.
     */
    private static void applyClassicBorder(ServerLevel level, int borderSize, double centerX, double centerZ) {
        WorldBorder border = level.getWorldBorder();
        border.setCenter(centerX, centerZ);
        border.setSize(borderSize);
    }

    /**
     * Chunk modes effectively turn off the vanilla border by centring it at 0, 0 at the largest
     * size vanilla allows; locked edges are enforced by stopPlayersAtLockedChunkEdges instead.
     * Other modes centre it on the block centre of the given position.
     */
    private static void applyModeBorder(ServerLevel level, RuntimePlan plan, BlockPos center) {
        if (isChunkUnlockMode(plan.mode())) {
            WorldBorder border = level.getWorldBorder();
            border.setCenter(0.0D, 0.0D);
            border.setSize(59_999_968.0D);
            return;
        }
        applyClassicBorder(level, plan.borderSize(), center.getX() + 0.5D, center.getZ() + 0.5D);
    }

    /**
     * Unlike applyModeBorder, this uses the saved size and centre, so growth earned before a
     * restart is kept.
     */
    private static void applyExistingModeBorder(ServerLevel level, BorderChallengeWorldState state, RuntimePlan plan) {
        if (isChunkUnlockMode(plan.mode())) {
            WorldBorder border = level.getWorldBorder();
            border.setCenter(0.0D, 0.0D);
            border.setSize(59_999_968.0D);
            return;
        }
        applyClassicBorder(level, state.borderSize(), state.borderCenterX(), state.borderCenterZ());
    }

    /**
     * Only fish-in-border worlds give a rod, and only when the player has none in any slot.
     */
    private static void giveFishingRodIfNeeded(ServerPlayer player, WorldTemplate template) {
        if (template.borderChallengeMode() != WorldTemplate.BorderChallengeMode.FISH_IN_BORDER || hasFishingRod(player)) {
            return;
        }
        ItemStack rod = new ItemStack(CompatItems.FISHING_ROD);
        rod.setDamageValue(0);
        player.addItem(rod);
    }

    private static boolean hasFishingRod(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(CompatItems.FISHING_ROD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every slot of every player and resets the damage of any worn rod to zero.
     */
    private static void repairFishingRods(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (stack.is(CompatItems.FISHING_ROD) && stack.getDamageValue() != 0) {
                    stack.setDamageValue(0);
                }
            }
        }
    }

    /**
     * Builds a small single island with the minimal-challenge resources and no village, using the
     * survival-island generator.
     */
    private static void placeBorderChallengeStarterIsland(ServerLevel level, WorldTemplate template) {
        WorldTemplate islandTemplate = BuiltInTemplates.survivalIsland()
                .withSurvivalIslandSize(WorldTemplate.SurvivalIslandSize.SMALL)
                .withSurvivalIslandLayout(WorldTemplate.SurvivalIslandLayout.SINGLE_ISLAND)
                .withSurvivalIslandResourceProfile(WorldTemplate.SurvivalIslandResourceProfile.MINIMAL_CHALLENGE)
                .withSurvivalIslandVillage(false);
        SurvivalIslandGenerator.place(level, SurvivalIslandGenerator.islandPlan(islandTemplate));
    }

    /**
     * Sets only the world respawn point, and only when a land spawn is found.
     */
    private static void setLandSpawnIfPossible(ServerLevel level, BorderChallengeWorldState state) {
        findBestLandSpawn(level, state)
                .ifPresent(spawn -> level.setRespawnData(LevelData.RespawnData.of(level.dimension(), spawn, 0.0F, 0.0F)));
    }

    /**
     * Chunk modes search every unlocked chunk; other modes search five chunks around chunk 0, 0.
     * The winner has the smallest Manhattan distance from world x = 0, z = 0, not from the player.
     * Each chunk costs 256 column checks.
     */
    private static Optional<BlockPos> findBestLandSpawn(ServerLevel level, BorderChallengeWorldState state) {
        List<ChunkPos> chunks;
        if (isChunkUnlockMode(state.mode())) {
            chunks = state.unlockedChunkKeys().stream()
                    .map(ChunkUnlockRules::chunkFromKey)
                    .toList();
        } else {
            chunks = List.of(
                    new ChunkPos(0, 0),
                    new ChunkPos(1, 0),
                    new ChunkPos(-1, 0),
                    new ChunkPos(0, 1),
                    new ChunkPos(0, -1)
            );
        }

        return chunks.stream()
                .flatMap(chunk -> landSpawnsInChunk(level, chunk).stream())
                .min(Comparator.comparingInt(pos -> Math.abs(pos.getX()) + Math.abs(pos.getZ())));
    }

    /**
     * Ranks candidates by Manhattan distance from the anchor. Chunk modes search 289 chunks and
     * border modes search 9, which bounds how far the spawn can move away from the anchor.
     */
    private static Optional<BlockPos> findBestInitialLandSpawn(ServerLevel level, WorldTemplate.BorderChallengeMode mode, BlockPos anchor) {
        List<ChunkPos> chunks = isChunkUnlockMode(mode)
                ? initialChunkUnlockSpawnSearchChunks(new ChunkPos(anchor.getX() >> 4, anchor.getZ() >> 4))
                : initialBorderSpawnSearchChunks(new ChunkPos(anchor.getX() >> 4, anchor.getZ() >> 4));
        return chunks.stream()
                .flatMap(chunk -> landSpawnsInChunk(level, chunk).stream())
                .min(Comparator.comparingInt(pos -> Math.abs(pos.getX() - anchor.getX()) + Math.abs(pos.getZ() - anchor.getZ())));
    }

    /**
     * The level's stored respawn block, used as the anchor when no player is present.
     */
    private static BlockPos respawnPos(ServerLevel level) {
        return level.getRespawnData().pos();
    }

    /**
     * In the nether or End, chunk modes keep the anchor as is without a land search, since
     * arrivals there get a platform built for them.
     */
    private static Optional<BlockPos> initialSpawnFor(ServerLevel level, WorldTemplate.BorderChallengeMode mode, BlockPos anchor) {
        if (isChunkUnlockMode(mode) && level.dimension() != Level.OVERWORLD) {
            return Optional.of(anchor);
        }
        return findBestInitialLandSpawn(level, mode, anchor);
    }

    /**
     * When several players are present, the first one in the level's player list decides the
     * anchor.
     */
    private static BlockPos initialAnchorPos(ServerLevel level) {
        return level.players().stream()
                .findFirst()
                .map(Entity::blockPosition)
                .orElseGet(() -> respawnPos(level));
    }

    /**
     * Runs every tick outside the overworld, but only until the first unlock or payment; it moves
     * the untouched origin to where the first player actually is.
     */
    private static void reanchorNonOverworldChunklockIfPristine(ServerLevel level,
            WorldTemplate template,
            BorderChallengeWorldState state) {
        if (level.dimension() == Level.OVERWORLD || !state.isPristineChunkUnlockStart()) {
            return;
        }
        level.players().stream().findFirst()
                .ifPresent(player -> reanchorPristineChunklockToPlayerSpawn(level, player, template, state));
    }

    /**
     * Adds ring 0, then ring 1, up to ring 8. Ring d holds the 8d chunks whose Chebyshev distance
     * from the centre is d, giving (2 * 8 + 1)^2 = 289 chunks in all.
     */
    private static List<ChunkPos> initialChunkUnlockSpawnSearchChunks(ChunkPos center) {
        ArrayList<ChunkPos> chunks = new ArrayList<>();
        int radius = 8;
        for (int distance = 0; distance <= radius; distance++) {
            for (int offsetX = -distance; offsetX <= distance; offsetX++) {
                for (int offsetZ = -distance; offsetZ <= distance; offsetZ++) {
                    if (Math.max(Math.abs(offsetX), Math.abs(offsetZ)) != distance) {
                        continue;
                    }
                    chunks.add(new ChunkPos(center.x() + offsetX, center.z() + offsetZ));
                }
            }
        }
        return chunks;
    }

    /**
     * The centre, then its four side neighbours, then the four diagonals: the 3x3 square.
     */
    private static List<ChunkPos> initialBorderSpawnSearchChunks(ChunkPos center) {
        return List.of(
                center,
                new ChunkPos(center.x() + 1, center.z()),
                new ChunkPos(center.x() - 1, center.z()),
                new ChunkPos(center.x(), center.z() + 1),
                new ChunkPos(center.x(), center.z() - 1),
                new ChunkPos(center.x() + 1, center.z() + 1),
                new ChunkPos(center.x() - 1, center.z() - 1),
                new ChunkPos(center.x() + 1, center.z() - 1),
                new ChunkPos(center.x() - 1, center.z() + 1)
        );
    }

    /**
     * Tests one position in each of the 256 columns, one block above the heightmap value, and
     * collects those that pass isLandSpawn.
     */
    private static List<BlockPos> landSpawnsInChunk(ServerLevel level, ChunkPos chunk) {
        ArrayList<BlockPos> spawns = new ArrayList<>();
        for (int x = chunk.getMinBlockX(); x < chunk.getMinBlockX() + 16; x++) {
            for (int z = chunk.getMinBlockZ(); z < chunk.getMinBlockZ() + 16; z++) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
                BlockPos pos = new BlockPos(x, y, z);
                if (isLandSpawn(level, pos)) {
                    spawns.add(pos);
                }
            }
        }
        return spawns;
    }

    /**
     * Manual mode forces and checks only the origin chunk and releases its forced ring. Other
     * chunk modes force all nine chunks of the 3x3 square and report true only when every one is
     * present. Forced chunks stay forced after this returns.
     */
    private static boolean initialChunkAreaLoaded(ServerLevel level, BorderChallengeWorldState state) {
        ChunkPos origin = state.originChunk();
        if (state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            releaseForcedManualStartupNeighbors(level, origin);
            level.setChunkForced(origin.x(), origin.z(), true);
            // The getChunk call requests loading; hasChunk then checks whether the chunk is
            // actually available.
            level.getChunk(origin.x(), origin.z());
            return level.getChunkSource().hasChunk(origin.x(), origin.z());
        }
        boolean loaded = true;
        for (int chunkX = origin.x() - INITIAL_LOAD_RADIUS; chunkX <= origin.x() + INITIAL_LOAD_RADIUS; chunkX++) {
            for (int chunkZ = origin.z() - INITIAL_LOAD_RADIUS; chunkZ <= origin.z() + INITIAL_LOAD_RADIUS; chunkZ++) {
                level.setChunkForced(chunkX, chunkZ, true);
                level.getChunk(chunkX, chunkZ);
                if (!level.getChunkSource().hasChunk(chunkX, chunkZ)) {
                    loaded = false;
                }
            }
        }
        return loaded;
    }

    /**
     * Releases the eight chunks around the origin, so they stay unforced in manual mode even after
     * a mode switch.
     */
    private static void releaseForcedManualStartupNeighbors(ServerLevel level, ChunkPos origin) {
        for (int chunkX = origin.x() - INITIAL_LOAD_RADIUS; chunkX <= origin.x() + INITIAL_LOAD_RADIUS; chunkX++) {
            for (int chunkZ = origin.z() - INITIAL_LOAD_RADIUS; chunkZ <= origin.z() + INITIAL_LOAD_RADIUS; chunkZ++) {
                if (chunkX != origin.x() || chunkZ != origin.z()) {
                    level.setChunkForced(chunkX, chunkZ, false);
                }
            }
        }
    }

    /**
     * Every tick while loading, a player outside the origin chunk is teleported to its centre on
     * the surface, and every player's motion is zeroed.
     */
    private static void holdPlayersInOriginChunk(ServerLevel level, BorderChallengeWorldState state) {
        ChunkPos origin = state.originChunk();
        for (ServerPlayer player : level.players()) {
            if (ChunkUnlockRules.key(player.blockPosition()) != ChunkUnlockRules.key(origin)) {
                double x = origin.getMinBlockX() + 8.5D;
                double z = origin.getMinBlockZ() + 8.5D;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) x, (int) z) + 1;
                player.teleportTo(level, x, y, z, Set.of(), player.getYRot(), player.getXRot(), true);
            }
            player.setDeltaMovement(0.0D, 0.0D, 0.0D);
            player.sendOverlayMessage(Component.literal("Loading starting chunks..."));
        }
    }

    /**
     * The spawn test shared by several searches: air at feet and head, no fluid at feet or ground,
     * and a ground block that is not air, water or lava.
     */
    private static boolean isLandSpawn(ServerLevel level, BlockPos pos) {
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState ground = level.getBlockState(pos.below());
        return feet.isAir()
                && head.isAir()
                && !ground.isAir()
                && !ground.is(CompatBlocks.WATER)
                && !ground.is(CompatBlocks.LAVA)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.below()).isEmpty();
    }

    /**
     * Looks for owner-tagged item drops within 36 blocks horizontally and 8 vertically of each
     * player. The first drop that is handled ends the whole pass, so at most one payment is
     * processed per tick. The HUD falls back to the chunklock template when no template resolves.
     */
    private static void collectBorderTokens(ServerLevel level, BorderChallengeWorldState state, RuntimePlan plan) {
        for (ServerPlayer player : level.players()) {
            AABB nearby = new AABB(player.blockPosition()).inflate(36.0D, 8.0D, 36.0D);
            for (ItemEntity item : level.getEntities(EntityTypeTest.forClass(ItemEntity.class), nearby, BorderChallengeController::isPlayerDroppedDeposit)) {
                if (applyDroppedPaymentToAdjacentChunk(level, state, item)) {
                    syncHud(level, state, plan, activeBorderTemplate(level).orElseGet(BuiltInTemplates::chunklock));
                    return;
                }
            }
        }
    }

    /**
     * Checks that the chunk touches the unlocked area before unlocking it. The hidden blocks are
     * then restored, the size recomputed and the unlock announced with zero progress and cost.
     * Calls for other modes, or for uninitialized state, do nothing.
     */
    public static void unlockManualChunk(ServerLevel level, ServerPlayer player, int chunkX, int chunkZ) {
        Optional<WorldTemplate> activeTemplate = activeBorderTemplate(level);
        if (activeTemplate.isEmpty() || activeTemplate.get().borderChallengeMode() != WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return;
        }
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized() || state.mode() != WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return;
        }
        ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
        if (!ChunkUnlockRules.isAdjacentToUnlocked(state.unlockedChunkKeys(), chunk)) {
            player.sendOverlayMessage(Component.translatable("hud.skyblock.border.manual_unlock.invalid"));
            return;
        }
        state.unlockChunk(chunk);
        restoreManualChunkSnapshot(level, chunk);
        state.applyChunkBorderSize(borderSizeForUnlockedChunks(state.unlockedChunkKeys(), state.originChunk()));
        announceChunkUnlock(level, player, true, chunk, biomeIdForChunk(level, chunk), 0, 0, state.unlockedChunkKeys().size());
        syncHud(level, state, runtimePlan(activeTemplate.get()), activeTemplate.get());
    }

    /**
     * Gives one token only when the player has none at all, so the command cannot be used to
     * stockpile tokens.
     */
    public static void giveManualUnlockToken(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !manualChunkUnlockActive(level)) {
            return;
        }
        if (manualUnlockTokenCount(player) > 0) {
            player.sendOverlayMessage(Component.translatable("hud.skyblock.border.manual_token.already_have"));
            return;
        }
        player.addItem(new ItemStack(BorderChallengeItems.TOKEN));
        player.sendOverlayMessage(Component.translatable("hud.skyblock.border.manual_token.given"));
        sendSound(player, "entity.experience_orb.pickup", 0.55F, 1.6F);
    }

    /**
     * Handles a right-click in a locked chunk during manual mode. The click fails with a message
     * when no token is held or when the chunk does not touch the unlocked area. Otherwise one
     * token is spent, except in creative mode, and the chunk unlocks. Clicks in unlocked chunks
     * pass through.
     */
    public static InteractionResult manualTokenUnlockInteraction(Player player, Level level, InteractionHand hand, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        if (!manualChunkUnlockActive(serverLevel)) {
            return InteractionResult.PASS;
        }
        BorderChallengeWorldState state = serverLevel.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized() || state.mode() != WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK) {
            return InteractionResult.PASS;
        }
        ChunkPos chunk = new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
        if (state.unlockedChunkKeys().contains(ChunkUnlockRules.key(chunk))) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(BorderChallengeItems.TOKEN)) {
            player.sendOverlayMessage(Component.translatable("hud.skyblock.border.manual_token.need_token"));
            return InteractionResult.FAIL;
        }
        if (!ChunkUnlockRules.isAdjacentToUnlocked(state.unlockedChunkKeys(), chunk)) {
            player.sendOverlayMessage(Component.translatable("hud.skyblock.border.manual_unlock.invalid"));
            return InteractionResult.FAIL;
        }
        if (!serverPlayer.getAbilities().instabuild) {
            stack.shrink(1);
        }
        unlockManualChunk(serverLevel, serverPlayer, chunk.x(), chunk.z());
        return InteractionResult.SUCCESS;
    }

    private static boolean manualChunkUnlockActive(ServerLevel level) {
        return activeBorderTemplate(level)
                .filter(template -> template.borderChallengeMode()
                        == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK)
                .isPresent();
    }

    /**
     * Adds up token counts across every inventory slot.
     */
    private static int manualUnlockTokenCount(ServerPlayer player) {
        int tokens = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(BorderChallengeItems.TOKEN)) {
                tokens += stack.getCount();
            }
        }
        return tokens;
    }

    /**
     * A deposit is a non-empty item that is not a hologram icon and whose owner is a server
     * player. Clearing the owner is therefore enough to stop an item being read as a payment
     * again.
     */
    private static boolean isPlayerDroppedDeposit(ItemEntity entity) {
        return !entity.getItem().isEmpty()
                && !entity.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                && entity.getOwner() instanceof ServerPlayer;
    }

    /**
     * Pays the locked chunk next to the drop. Say the cost is 20 with progress 5, and a token is
     * worth 4 units: dropping 3 tokens gives 12 units, all 12 count, and 3 tokens are used up.
     * Dropping 30 matching items counts 15, and 15 are handed back. Returns false when nothing is
     * adjacent or nothing is still needed.
     */
    private static boolean applyDroppedPaymentToAdjacentChunk(ServerLevel level, BorderChallengeWorldState state, ItemEntity item) {
        Optional<ChunkPos> target = ChunkUnlockRules.lockedAdjacentForBorderDrop(state.unlockedChunkKeys(), item.getX(), item.getY(), item.getZ());
        if (target.isEmpty()) {
            return false;
        }

        ChunkPos chunk = target.get();
        Identifier biomeId = biomeIdForChunk(level, chunk);
        ChunkUnlockPaymentService.ResourceRequirement requirement = ChunkUnlockPaymentService.requirementFor(
                biomeId,
                chunk,
                state.originChunk(),
                state.chunklockDifficulty(),
                level.dimension()
        );
        ServerPlayer payer = item.getOwner() instanceof ServerPlayer player ? player : null;
        int cost = requirement.amount();
        boolean tokenPayment = item.getItem().is(BorderChallengeItems.TOKEN);
        boolean resourcePayment = item.getItem().is(requirement.item());
        // A wrong item is still reported as handled: it goes back to the player or sits at the
        // border, which ends this tick's payment pass.
        if (!tokenPayment && !resourcePayment) {
            rejectPaymentToInventory(level, item, chunk, payer, requirement);
            return true;
        }
        if (tokenPayment) {
            // A token payment first removes any resource progress already made on this chunk and
            // returns those items, so one chunk is never paid in both currencies.
            refundResourceProgress(level, item, state, chunk, requirement, payer);
        }

        int currentProgress = state.chunkProgress(chunk);
        int needed = Math.max(0, cost - currentProgress);
        int paymentAmount = tokenPayment
                ? Math.max(0, item.getItem().getCount() * requirement.unitsPerToken())
                : Math.max(0, item.getItem().getCount());
        int consumedProgress = Math.min(paymentAmount, needed);
        if (consumedProgress <= 0) {
            return false;
        }
        int consumedItems = consumedItemCount(item.getItem(), requirement, tokenPayment, consumedProgress);
        if (tokenPayment) {
            state.addChunkTokenProgress(chunk, consumedProgress);
        } else {
            state.addChunkResourceProgress(chunk, consumedProgress);
        }
        int progress = state.chunkProgress(chunk);
        ItemStack stack = item.getItem();
        // The stack is shrunk in place, so the same ItemStack then holds only the leftover that
        // returnRemainingPayment hands back.
        stack.shrink(consumedItems);
        returnRemainingPayment(level, item, stack, payer, chunk);

        playPaymentAcceptedSound(level, item.position());
        if (payer != null) {
            payer.sendSystemMessage(Component.literal("Chunk payment: ")
                    .withStyle(ChatFormatting.AQUA)
                    .append(requirementItemComponent(requirement))
                    .append(Component.literal(" " + progress + " / " + cost).withStyle(ChatFormatting.YELLOW)));
        }
        // Progress at or above cost unlocks the chunk; the border size recomputation uses all
        // unlocked chunks measured from the origin.
        if (progress >= cost) {
            state.unlockChunk(chunk);
            state.applyChunkBorderSize(borderSizeForUnlockedChunks(state.unlockedChunkKeys(), state.originChunk()));
            announceChunkUnlock(level, payer, true, chunk, biomeId, 0, cost, state.unlockedChunkKeys().size());
        } else {
            announceChunkUnlock(level, payer, false, chunk, biomeId, progress, cost, state.unlockedChunkKeys().size());
        }
        return true;
    }

    /**
     * Resource progress is reset to zero and its items are returned. When the payer is gone, or
     * not everything fits in their inventory, a new item entity pops up just above the payment
     * drop.
     */
    private static void refundResourceProgress(ServerLevel level,
                                               ItemEntity paymentItem,
                                               BorderChallengeWorldState state,
                                               ChunkPos chunk,
                                               ChunkUnlockPaymentService.ResourceRequirement requirement,
                                               ServerPlayer payer) {
        int resourceProgress = state.clearChunkResourceProgress(chunk);
        if (resourceProgress <= 0) {
            return;
        }
        ItemStack refund = new ItemStack(requirement.item(), resourceProgress);
        if (payer != null && tryReturnToInventory(payer, refund)) {
            payer.sendSystemMessage(Component.literal("Returned previous chunk payment: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(resourceProgress + " " + requirement.resourceName()).withStyle(ChatFormatting.YELLOW)));
            return;
        }
        ItemEntity refundEntity = new ItemEntity(level, paymentItem.getX(), paymentItem.getY() + 0.25D, paymentItem.getZ(), refund);
        refundEntity.setDeltaMovement(0.0D, 0.1D, 0.0D);
        level.addFreshEntity(refundEntity);
    }

    /**
     * Turns counted progress back into items. Resource items map one to one. Tokens round up with
     * a minimum of one: 10 units at 4 per token uses ceil(2.5) = 3 tokens.
     */
    private static int consumedItemCount(ItemStack stack,
                                         ChunkUnlockPaymentService.ResourceRequirement requirement,
                                         boolean tokenPayment,
                                         int consumedProgress) {
        if (!tokenPayment) {
            return consumedProgress;
        }
        return Math.max(1, (int) Math.ceil((double) consumedProgress / requirement.unitsPerToken()));
    }

    /**
     * The item goes back into the payer's inventory when it fits entirely. Otherwise it is moved
     * to the unlocked side of the edge, made pickable at once and stripped of its owner, so the
     * next tick does not read it as a payment again.
     */
    private static void rejectPaymentToInventory(ServerLevel level,
                                                 ItemEntity item,
                                                 ChunkPos lockedChunk,
                                                 ServerPlayer payer,
                                                 ChunkUnlockPaymentService.ResourceRequirement requirement) {
        if (payer != null && tryReturnToInventory(payer, item.getItem())) {
            item.discard();
        } else {
            snapDepositItemToUnlockedBorder(item, level, lockedChunk);
            item.setDeltaMovement(0.0D, 0.12D, 0.0D);
            item.setPickUpDelay(0);
            clearDepositOwner(item);
        }
        playPaymentRejectedSound(level, item.position());
        if (payer != null) {
            payer.sendOverlayMessage(Component.literal("Wrong item. Needs ")
                    .withStyle(ChatFormatting.RED)
                    .append(requirementItemComponent(requirement)));
        }
    }

    /**
     * Empty leftovers are simply removed. Otherwise the leftover goes back into the inventory when
     * it fits, and failing that it stays on the ground at the unlocked side with its owner
     * cleared.
     */
    private static void returnRemainingPayment(ServerLevel level, ItemEntity item, ItemStack remaining, ServerPlayer payer, ChunkPos lockedChunk) {
        if (remaining.isEmpty()) {
            item.discard();
            return;
        }
        if (payer != null && tryReturnToInventory(payer, remaining)) {
            item.discard();
            return;
        }
        item.setItem(remaining);
        stopDepositItemAtUnlockedBorder(item, level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE), lockedChunk);
        clearDepositOwner(item);
    }

    /**
     * The success check relies on addItem shrinking the stack by what fit, so an empty stack
     * afterwards means the whole stack was taken.
     */
    private static boolean tryReturnToInventory(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }
        player.addItem(stack);
        return stack.isEmpty();
    }

    /**
     * Moves the item to the unlocked side, keeps a small upward motion of at least 0.02, and waits
     * 12 ticks before it can be picked up.
     */
    private static void stopDepositItemAtUnlockedBorder(ItemEntity item, BorderChallengeWorldState state, ChunkPos lockedChunk) {
        snapDepositItemToUnlockedBorder(item, state, lockedChunk);
        item.setDeltaMovement(0.0D, Math.max(0.02D, item.getDeltaMovement().y * 0.25D), 0.0D);
        item.setPickUpDelay(12);
    }

    private static void snapDepositItemToUnlockedBorder(ItemEntity item, BorderChallengeWorldState state, ChunkPos lockedChunk) {
        snapDepositItemToUnlockedBorder(item, state.unlockedChunkKeys(), lockedChunk);
    }

    private static void snapDepositItemToUnlockedBorder(ItemEntity item, ServerLevel level, ChunkPos lockedChunk) {
        BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        snapDepositItemToUnlockedBorder(item, state.unlockedChunkKeys(), lockedChunk);
    }

    /**
     * Moves the item just across the edge shared with the nearest unlocked side neighbour. For
     * locked chunk (3, 0) with unlocked (2, 0), x becomes 48 - 0.35 = 47.65, and z is clamped into
     * 0.45 to 15.55 of the neighbour. With no unlocked side neighbour the item stays put.
     */
    private static void snapDepositItemToUnlockedBorder(ItemEntity item, Set<Long> unlockedChunks, ChunkPos lockedChunk) {
        Optional<ChunkPos> unlockedNeighbor = unlockedNeighborForDrop(unlockedChunks, lockedChunk, item.position());
        if (unlockedNeighbor.isEmpty()) {
            return;
        }

        ChunkPos unlocked = unlockedNeighbor.get();
        double x = item.getX();
        double z = item.getZ();
        if (unlocked.x() < lockedChunk.x()) {
            x = lockedChunk.getMinBlockX() - 0.35D;
            z = clamp(z, unlocked.getMinBlockZ() + 0.45D, unlocked.getMinBlockZ() + 15.55D);
        } else if (unlocked.x() > lockedChunk.x()) {
            x = lockedChunk.getMinBlockX() + 16 + 0.35D;
            z = clamp(z, unlocked.getMinBlockZ() + 0.45D, unlocked.getMinBlockZ() + 15.55D);
        } else if (unlocked.z() < lockedChunk.z()) {
            z = lockedChunk.getMinBlockZ() - 0.35D;
            x = clamp(x, unlocked.getMinBlockX() + 0.45D, unlocked.getMinBlockX() + 15.55D);
        } else if (unlocked.z() > lockedChunk.z()) {
            z = lockedChunk.getMinBlockZ() + 16 + 0.35D;
            x = clamp(x, unlocked.getMinBlockX() + 0.45D, unlocked.getMinBlockX() + 15.55D);
        }
        item.setPos(x, item.getY(), z);
    }

    /**
     * Considers only the four side neighbours that are unlocked and picks the one whose centre is
     * closest to the item.
     */
    private static Optional<ChunkPos> unlockedNeighborForDrop(Set<Long> unlockedChunks, ChunkPos lockedChunk, Vec3 itemPos) {
        return Stream.of(
                        new ChunkPos(lockedChunk.x() - 1, lockedChunk.z()),
                        new ChunkPos(lockedChunk.x() + 1, lockedChunk.z()),
                        new ChunkPos(lockedChunk.x(), lockedChunk.z() - 1),
                        new ChunkPos(lockedChunk.x(), lockedChunk.z() + 1)
                )
                .filter(chunk -> unlockedChunks.contains(ChunkUnlockRules.key(chunk)))
                .min(Comparator.comparingDouble(chunk -> {
                    double centerX = chunk.getMinBlockX() + 8.0D;
                    double centerZ = chunk.getMinBlockZ() + 8.0D;
                    double dx = centerX - itemPos.x();
                    double dz = centerZ - itemPos.z();
                    return dx * dx + dz * dz;
                }));
    }

    /**
     * Clearing thrower and target removes ownership, which isPlayerDroppedDeposit requires.
     */
    private static void clearDepositOwner(ItemEntity item) {
        item.setThrower(null);
        item.setTarget(null);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Samples the biome at the chunk centre at sea level; plains is used when the biome has no
     * registry key.
     */
    private static Identifier biomeIdForChunk(ServerLevel level, ChunkPos chunk) {
        BlockPos center = new BlockPos(chunk.getMinBlockX() + 8, level.getSeaLevel(), chunk.getMinBlockZ() + 8);
        return level.getBiome(center).unwrapKey()
                .map(key -> key.identifier())
                .orElse(Identifier.parse("minecraft:plains"));
    }

    private static void updateChunkUnlockBorderHolograms(ServerLevel level, BorderChallengeWorldState state) {
        updateChunkUnlockBorderHolograms(level, state, false);
    }

    private static void refreshChunkUnlockBorderHolograms(ServerLevel level, BorderChallengeWorldState state) {
        updateChunkUnlockBorderHolograms(level, state, true);
    }

    /**
     * Runs for each player standing in an unlocked chunk. It updates the lines and item icon for
     * each locked side neighbour, records their tags, then removes this player's other hologram
     * entities. A player standing in a locked chunk, or with no locked neighbours, has all their
     * holograms removed.
     */
    private static void updateChunkUnlockBorderHolograms(ServerLevel level, BorderChallengeWorldState state, boolean force) {
        long gameTime = level.getGameTime();
        if (!force && gameTime % BORDER_HOLOGRAM_UPDATE_TICKS != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (force || gameTime % LEGACY_HOLOGRAM_CLEANUP_TICKS == 0L) {
                removeLegacyPlayerBorderHolograms(level, player);
            }
            List<ChunkUnlockRules.LockedChunkDisplay> displays = lockedDisplaysAroundPlayerChunk(state.unlockedChunkKeys(), player.blockPosition());
            if (displays.isEmpty()) {
                removePlayerBorderHolograms(level, player);
                continue;
            }
            HashSet<String> activeHologramTags = new HashSet<>();
            for (ChunkUnlockRules.LockedChunkDisplay display : displays) {
                ChunkPos chunk = display.chunk();
                Identifier biomeId = biomeIdForChunk(level, chunk);
                ChunkUnlockPaymentService.ResourceRequirement requirement = ChunkUnlockPaymentService.requirementFor(
                        biomeId,
                        chunk,
                        state.originChunk(),
                        state.chunklockDifficulty(),
                        level.dimension()
                );
                int progress = state.chunkProgress(chunk);
                updatePlayerBorderHolograms(level, player, chunk, display.side(), progress, requirement);
                for (int line = 0; line < BORDER_HOLOGRAM_LINES; line++) {
                    activeHologramTags.add(playerBorderHologramTag(player, chunk, line));
                }
                activeHologramTags.add(playerBorderItemHologramTag(player, chunk, display.side()));
            }
            removeStalePlayerBorderHolograms(level, player, activeHologramTags);
        }
    }

    /**
     * Entities are gathered first and removed afterwards, so the level's entity collection is not
     * changed while it is being iterated.
     */
    private static void clearAllChunkUnlockHolograms(ServerLevel level) {
        ArrayList<Entity> holograms = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (isChunkUnlockHologramEntity(entity)) {
                holograms.add(entity);
            }
        }
        holograms.forEach(Entity::discard);
    }

    /**
     * Saved snapshots are kept only for locked chunks bordering the unlocked area. In-memory
     * copies are dropped once their chunk is unlocked, while the remaining ones stay until server
     * stop.
     */
    private static void pruneManualSnapshots(ServerLevel level, BorderChallengeWorldState state) {
        ManualChunkSnapshotWorldState snapshots = level.getDataStorage().computeIfAbsent(ManualChunkSnapshotWorldState.TYPE);
        HashSet<Long> keep = new HashSet<>();
        for (ChunkPos chunk : ChunkUnlockRules.lockedAdjacentChunksList(state.unlockedChunkKeys())) {
            keep.add(ChunkUnlockRules.key(chunk));
        }
        snapshots.retainOnly(keep);
        transientManualChunkSnapshots(level).keySet().removeIf(key -> state.unlockedChunkKeys().contains(key));
    }

    /**
     * Every 20 ticks, re-hides up to 12 of the nearest locked chunks per player; chunks not loaded
     * are skipped inside the hide call.
     */
    private static void updateManualChunkBarrierCurtains(ServerLevel level, BorderChallengeWorldState state) {
        if (level.getGameTime() % MANUAL_BARRIER_UPDATE_TICKS != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            int processed = 0;
            for (ChunkPos chunk : lockedChunksInPlayerViewDistance(level, state.unlockedChunkKeys(), player.blockPosition())) {
                boolean adjacent = ChunkUnlockRules.isAdjacentToUnlocked(state.unlockedChunkKeys(), chunk);
                hideManualLockedChunkIfNeeded(level, chunk, adjacent);
                if (++processed >= MANUAL_BARRIER_FALLBACK_CHUNKS_PER_PLAYER) {
                    break;
                }
            }
        }
    }

    /**
     * The radius is view distance + 1, clamped to between 2 and 16, so a view distance of 10 gives
     * a 23x23 square of 529 chunks minus the unlocked ones. They are sorted by ring, then
     * Manhattan distance, then z and x, so the nearest chunks always come first.
     */
    private static List<ChunkPos> lockedChunksInPlayerViewDistance(ServerLevel level, Set<Long> unlockedChunks, BlockPos playerPos) {
        ChunkPos center = new ChunkPos(playerPos.getX() >> 4, playerPos.getZ() >> 4);
        int radius = Math.max(2, Math.min(16, level.getServer().getPlayerList().getViewDistance() + 1));
        ArrayList<ChunkPos> chunks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                ChunkPos chunk = new ChunkPos(center.x() + dx, center.z() + dz);
                if (!unlockedChunks.contains(ChunkUnlockRules.key(chunk))) {
                    chunks.add(chunk);
                }
            }
        }
        chunks.sort(Comparator
                .comparingInt((ChunkPos chunk) -> Math.max(Math.abs(chunk.x() - center.x()), Math.abs(chunk.z() - center.z())))
                .thenComparingInt(chunk -> Math.abs(chunk.x() - center.x()) + Math.abs(chunk.z() - center.z()))
                .thenComparingInt(ChunkPos::z)
                .thenComparingInt(ChunkPos::x));
        return chunks;
    }

    /**
     * Acts only on chunks already loaded; getChunkNow does not trigger loading.
     */
    private static void hideManualLockedChunkIfNeeded(ServerLevel level, ChunkPos chunk, boolean persistentSnapshot) {
        LevelChunk levelChunk = level.getChunkSource().getChunkNow(chunk.x(), chunk.z());
        if (levelChunk == null) {
            return;
        }
        hideManualLockedChunkIfNeeded(level, levelChunk, persistentSnapshot);
    }

    /**
     * Takes a snapshot before filling with barriers, because the fill replaces the sections. A
     * saved snapshot is made only when neither kind exists, and an in-memory one only when none is
     * held. The fill repeats on every call. An in-memory copy is promoted to a saved one once the
     * chunk becomes adjacent. All non-player entities in the chunk column are then removed.
     */
    private static void hideManualLockedChunkIfNeeded(ServerLevel level, LevelChunk levelChunk, boolean persistentSnapshot) {
        ChunkPos chunk = levelChunk.getPos();
        ManualChunkSnapshotWorldState snapshots = level.getDataStorage().computeIfAbsent(ManualChunkSnapshotWorldState.TYPE);
        long chunkKey = ChunkUnlockRules.key(chunk);
        Map<Long, List<ManualChunkSnapshotWorldState.BlockSnapshot>> transientSnapshots = transientManualChunkSnapshots(level);
        boolean hasTransientSnapshot = transientSnapshots.containsKey(chunkKey);
        boolean needsSnapshot = persistentSnapshot
                ? !snapshots.hasSnapshot(chunk) && !hasTransientSnapshot
                : !hasTransientSnapshot;

        List<ManualChunkSnapshotWorldState.BlockSnapshot> blocks = new ArrayList<>();
        int minY = levelChunk.getMinY();
        int maxY = levelChunk.getMinY() + levelChunk.getHeight() - 1;
        if (needsSnapshot) {
            snapshotManualChunk(level, levelChunk, blocks);
        }
        fillChunkWithManualBarriers(levelChunk, persistentSnapshot);
        if (needsSnapshot) {
            if (persistentSnapshot) {
                snapshots.putSnapshot(chunk, blocks);
            } else {
                transientSnapshots.put(chunkKey, List.copyOf(blocks));
            }
        } else if (persistentSnapshot && !snapshots.hasSnapshot(chunk) && hasTransientSnapshot) {
            snapshots.putSnapshot(chunk, transientSnapshots.get(chunkKey));
        }
        AABB area = new AABB(
                chunk.getMinBlockX(), minY, chunk.getMinBlockZ(),
                chunk.getMinBlockX() + 16, maxY + 1, chunk.getMinBlockZ() + 16
        );
        level.getEntities(EntityTypeTest.forClass(Entity.class), area, entity -> !(entity instanceof ServerPlayer))
                .forEach(Entity::discard);
    }

    /**
     * Skips sections that contain only air and skips air and barrier blocks, so a chunk already
     * filled with barriers records nothing extra. Each block stores local x and z, absolute y, the
     * serialized state, and the full block-entity NBT text, or an empty string when there is none.
     */
    private static void snapshotManualChunk(ServerLevel level, LevelChunk levelChunk, List<ManualChunkSnapshotWorldState.BlockSnapshot> blocks) {
        ChunkPos chunk = levelChunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = levelChunk.getMinY();
        int maxY = levelChunk.getMinY() + levelChunk.getHeight() - 1;
        for (int sectionIndex = 0; sectionIndex < levelChunk.getSections().length; sectionIndex++) {
            LevelChunkSection section = levelChunk.getSections()[sectionIndex];
            if (section.hasOnlyAir()) {
                continue;
            }
            int sectionMinY = minY + sectionIndex * 16;
            for (int localY = 0; localY < 16; localY++) {
                int y = sectionMinY + localY;
                if (y < minY || y > maxY) {
                    continue;
                }
                for (int localX = 0; localX < 16; localX++) {
                    for (int localZ = 0; localZ < 16; localZ++) {
                        BlockState state = section.getBlockState(localX, localY, localZ);
                        if (state.isAir() || state.is(CompatBlocks.BARRIER)) {
                            continue;
                        }
                        pos.set(chunk.getMinBlockX() + localX, y, chunk.getMinBlockZ() + localZ);
                        String blockEntity = "";
                        BlockEntity entity = levelChunk.getBlockEntity(pos);
                        if (entity != null) {
                            blockEntity = entity.saveWithFullMetadata(level.registryAccess()).toString();
                        }
                        blocks.add(new ManualChunkSnapshotWorldState.BlockSnapshot(
                                localX,
                                y,
                                localZ,
                                BlockStateParser.serialize(state),
                                blockEntity
                        ));
                    }
                }
            }
        }
    }

    /**
     * Every section is replaced with one made of barriers that keeps the biome data, and all block
     * entities are removed. Only chunks with a saved snapshot are marked unsaved here.
     */
    private static void fillChunkWithManualBarriers(LevelChunk levelChunk, boolean persistentSnapshot) {
        LevelChunkSection[] sections = levelChunk.getSections();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            sections[sectionIndex] = manualBarrierSectionLike(sections[sectionIndex]);
        }
        levelChunk.clearAllBlockEntities();
        if (persistentSnapshot) {
            levelChunk.markUnsaved();
        }
    }

    /**
     * A container built with a single state fills all 4096 positions of the section with barrier.
     */
    private static LevelChunkSection manualBarrierSectionLike(LevelChunkSection original) {
        return new LevelChunkSection(new PalettedContainer(
                CompatBlocks.BARRIER.defaultBlockState(),
                Strategy.createForBlockStates(Block.BLOCK_STATE_REGISTRY)
        ), original.getBiomes());
    }

    /**
     * Prefers the saved snapshot and falls back to the in-memory one, removing both so neither is
     * applied twice. With neither, the barriers are simply cleared to air. Otherwise the barriers
     * are cleared before each recorded block is placed with full updates, followed by its block
     * entity.
     */
    private static void restoreManualChunkSnapshot(ServerLevel level, ChunkPos chunk) {
        ManualChunkSnapshotWorldState snapshots = level.getDataStorage().computeIfAbsent(ManualChunkSnapshotWorldState.TYPE);
        ManualChunkSnapshotWorldState.ChunkSnapshot snapshot = snapshots.removeSnapshot(chunk);
        if (snapshot == null) {
            List<ManualChunkSnapshotWorldState.BlockSnapshot> transientSnapshot = transientManualChunkSnapshots(level).remove(ChunkUnlockRules.key(chunk));
            if (transientSnapshot == null) {
                clearManualBarrierChunk(level, chunk);
                return;
            }
            snapshot = new ManualChunkSnapshotWorldState.ChunkSnapshot(ChunkUnlockRules.key(chunk), transientSnapshot);
        } else {
            transientManualChunkSnapshots(level).remove(ChunkUnlockRules.key(chunk));
        }
        clearManualBarrierChunk(level, chunk);
        for (ManualChunkSnapshotWorldState.BlockSnapshot block : snapshot.blocks()) {
            BlockPos pos = new BlockPos(chunk.getMinBlockX() + block.localX(), block.y(), chunk.getMinBlockZ() + block.localZ());
            BlockState state = parseSnapshotBlockState(block.state());
            level.setBlock(pos, state, Block.UPDATE_ALL);
            if (!block.blockEntity().isBlank()) {
                restoreSnapshotBlockEntity(level, pos, state, block.blockEntity());
            }
        }
    }

    /**
     * Scans the full column height, 16 * 16 * height lookups. Barriers become air with client
     * updates only, so no neighbour updates fire while the chunk is being rebuilt.
     */
    private static void clearManualBarrierChunk(ServerLevel level, ChunkPos chunk) {
        int minY = level.getMinY();
        int maxY = level.getMinY() + level.getHeight() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMinBlockX() + 15; x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMinBlockZ() + 15; z++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    if (level.getBlockState(pos).is(CompatBlocks.BARRIER)) {
                        level.setBlock(pos, CompatBlocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Reads the block id up to the first bracket, then applies each name=value pair inside the
     * brackets. For example, "minecraft:chest[facing=north,type=single]" becomes a chest with
     * those two properties. Unknown ids become air, and unknown names or values are skipped,
     * leaving the block's defaults.
     */
    private static BlockState parseSnapshotBlockState(String serialized) {
        int propertyStart = serialized.indexOf('[');
        String blockId = propertyStart >= 0 ? serialized.substring(0, propertyStart) : serialized;
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockId));
        if (block == CompatBlocks.AIR || block == null) {
            return CompatBlocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        if (propertyStart < 0 || !serialized.endsWith("]")) {
            return state;
        }
        String properties = serialized.substring(propertyStart + 1, serialized.length() - 1);
        if (properties.isBlank()) {
            return state;
        }
        for (String part : properties.split(",")) {
            String[] pair = part.split("=", 2);
            if (pair.length == 2) {
                state = applySnapshotProperty(state, pair[0], pair[1]);
            }
        }
        return state;
    }

    /**
     * A property name the block does not define leaves the state unchanged.
     */
    private static BlockState applySnapshotProperty(BlockState state, String name, String value) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        if (property == null) {
            return state;
        }
        return applySnapshotPropertyValue(state, property, value);
    }

    /**
     * The type parameter ties the parsed value to the property's own value type, which setValue
     * requires.
     */
    private static <T extends Comparable<T>> BlockState applySnapshotPropertyValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(propertyValue -> state.setValue(property, propertyValue)).orElse(state);
    }

    /**
     * Any failure while parsing or loading is swallowed, leaving the restored block without its
     * block entity.
     */
    private static void restoreSnapshotBlockEntity(ServerLevel level, BlockPos pos, BlockState state, String nbt) {
        try {
            CompoundTag tag = TagParser.parseCompoundFully(nbt);
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, state, tag, level.registryAccess());
            if (blockEntity != null) {
                level.setBlockEntity(blockEntity);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the two base tags and any tag that starts with the hologram tag plus an underscore,
     * covering every per-player variant.
     */
    private static boolean isChunkUnlockHologramEntity(Entity entity) {
        return entity.entityTags().contains(BORDER_HOLOGRAM_TAG)
                || entity.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                || entity.entityTags().stream().anyMatch(BorderChallengeController::isChunkUnlockHologramTag);
    }

    private static boolean isChunkUnlockHologramTag(String tag) {
        return tag.startsWith(BORDER_HOLOGRAM_TAG + "_");
    }

    /**
     * Returns nothing unless the player stands in an unlocked chunk. Each locked side neighbour is
     * labelled with its face toward the player: the chunk to the north, at z - 1, gets SOUTH.
     */
    private static List<ChunkUnlockRules.LockedChunkDisplay> lockedDisplaysAroundPlayerChunk(Set<Long> unlockedChunks, BlockPos playerPos) {
        ChunkPos current = new ChunkPos(playerPos.getX() >> 4, playerPos.getZ() >> 4);
        if (!unlockedChunks.contains(ChunkUnlockRules.key(current))) {
            return List.of();
        }

        ArrayList<ChunkUnlockRules.LockedChunkDisplay> displays = new ArrayList<>(4);
        addLockedDisplayIfPresent(displays, unlockedChunks, new ChunkPos(current.x(), current.z() - 1), ChunkUnlockRules.BorderSide.SOUTH);
        addLockedDisplayIfPresent(displays, unlockedChunks, new ChunkPos(current.x() - 1, current.z()), ChunkUnlockRules.BorderSide.EAST);
        addLockedDisplayIfPresent(displays, unlockedChunks, new ChunkPos(current.x() + 1, current.z()), ChunkUnlockRules.BorderSide.WEST);
        addLockedDisplayIfPresent(displays, unlockedChunks, new ChunkPos(current.x(), current.z() + 1), ChunkUnlockRules.BorderSide.NORTH);
        return displays;
    }

    private static void addLockedDisplayIfPresent(List<ChunkUnlockRules.LockedChunkDisplay> displays,
                                                  Set<Long> unlockedChunks,
                                                  ChunkPos lockedChunk,
                                                  ChunkUnlockRules.BorderSide sideFacingPlayer) {
        if (!unlockedChunks.contains(ChunkUnlockRules.key(lockedChunk))) {
            displays.add(new ChunkUnlockRules.LockedChunkDisplay(lockedChunk, sideFacingPlayer));
        }
    }

    /**
     * Cost 20 with progress 5 and 4 units per token leaves 15 remaining, shown as ceil(3.75) = 4
     * tokens; the token count never drops below 1. Text lines sit 0.28 blocks apart below the
     * base, and armor stands found by tag are reused rather than spawned again.
     */
    private static void updatePlayerBorderHolograms(ServerLevel level,
                                                    ServerPlayer player,
                                                    ChunkPos chunk,
                                                    ChunkUnlockRules.BorderSide side,
                                                    int progress,
                                                    ChunkUnlockPaymentService.ResourceRequirement requirement) {
        Vec3 base = borderHologramPosition(level, player, chunk, side);
        int remaining = Math.max(0, requirement.amount() - progress);
        int tokenRemaining = Math.max(1, (int) Math.ceil((double) remaining / requirement.unitsPerToken()));
        Component[] lines = {
                Component.literal("Token Chunk").withStyle(ChatFormatting.GOLD),
                Component.literal(tokenRemaining + " Token(s) or " + remaining + " " + requirement.resourceName())
                        .withStyle(ChatFormatting.YELLOW),
                Component.literal(progress + " / " + requirement.amount() + " - Drop items here")
                        .withStyle(ChatFormatting.AQUA)
        };
        for (int line = 0; line < BORDER_HOLOGRAM_LINES; line++) {
            int lineIndex = line;
            Vec3 pos = base.add(0.0D, -0.28D * line, 0.0D);
            ArmorStand hologram = findPlayerBorderHologram(level, player, chunk, lineIndex)
                    .orElseGet(() -> spawnPlayerBorderHologram(level, player, chunk, lineIndex, pos));
            if (hologram == null) {
                continue;
            }
            hologram.setPos(pos.x, pos.y, pos.z);
            hologram.setCustomName(lines[line]);
            hologram.setCustomNameVisible(true);
        }
        updatePlayerBorderItemIcon(level, player, chunk, side, requirement, remaining, base);
    }

    /**
     * The icon floats 0.45 above the text and shows the required item with the remaining count, at
     * least 1. Rotation, position and stack are written only when they differ, and a move happens
     * only beyond 0.5 blocks, which is 0.25 squared.
     */
    private static void updatePlayerBorderItemIcon(ServerLevel level,
                                                   ServerPlayer player,
                                                   ChunkPos chunk,
                                                   ChunkUnlockRules.BorderSide side,
                                                   ChunkUnlockPaymentService.ResourceRequirement requirement,
                                                   int remaining,
                                                   Vec3 base) {
        Vec3 pos = base.add(0.0D, 0.45D, 0.0D);
        ItemStack nextStack = new ItemStack(requirement.item(), Math.max(1, remaining));
        Display.ItemDisplay display = findPlayerBorderItemIcon(level, player, chunk, side, pos)
                .orElseGet(() -> spawnPlayerBorderItemIcon(level, player, chunk, side, pos, nextStack));
        if (display == null) {
            return;
        }
        float yRot = borderHologramYRot(side);
        if (Math.abs(display.getYRot() - yRot) > 0.1F) {
            display.setYRot(yRot);
        }
        if (display.distanceToSqr(pos) > 0.25D) {
            display.moveOrInterpolateTo(pos, yRot, 0.0F);
        }
        display.setGlowingTag(true);
        ItemStack currentStack = display.getSlot(0).get();
        if (!ItemStack.isSameItemSameComponents(currentStack, nextStack) || currentStack.getCount() != nextStack.getCount()) {
            display.getSlot(0).set(nextStack);
        }
    }

    /**
     * Searches 96 blocks horizontally and 48 vertically around the player; a hologram outside that
     * box is not found, and a new one is spawned.
     */
    private static Optional<ArmorStand> findPlayerBorderHologram(ServerLevel level,
                                                                 ServerPlayer player,
                                                                 ChunkPos chunk,
                                                                 int line) {
        String tag = playerBorderHologramTag(player, chunk, line);
        return level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(96.0D, 48.0D, 96.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_TAG)
                                && armorStand.entityTags().contains(tag)
                )
                .stream()
                .findFirst();
    }

    /**
     * The search box is centred on the icon's own position rather than on the player.
     */
    private static Optional<Display.ItemDisplay> findPlayerBorderItemIcon(ServerLevel level,
                                                                          ServerPlayer player,
                                                                          ChunkPos chunk,
                                                                          ChunkUnlockRules.BorderSide side,
                                                                          Vec3 pos) {
        String tag = playerBorderItemHologramTag(player, chunk, side);
        return level.getEntitiesOfClass(
                        Display.ItemDisplay.class,
                        new AABB(pos.x, pos.y, pos.z, pos.x, pos.y, pos.z).inflate(96.0D, 48.0D, 96.0D),
                        display -> display.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && display.entityTags().contains(tag)
                )
                .stream()
                .findFirst();
    }

    /**
     * Spawns an invisible armor stand with no gravity, no base plate and invulnerability, carrying
     * the base tag plus this player's line tag; null means the entity could not be created.
     */
    private static ArmorStand spawnPlayerBorderHologram(ServerLevel level,
                                                        ServerPlayer player,
                                                        ChunkPos chunk,
                                                        int line,
                                                        Vec3 pos) {
        ArmorStand armorStand = CompatEntityTypes.<ArmorStand>cast(CompatEntityTypes.ARMOR_STAND).create(level, EntitySpawnReason.EVENT);
        if (armorStand == null) {
            return null;
        }
        armorStand.setPos(pos.x, pos.y, pos.z);
        armorStand.setInvisible(true);
        armorStand.setNoGravity(true);
        armorStand.setNoBasePlate(true);
        armorStand.setInvulnerable(true);
        armorStand.addTag(BORDER_HOLOGRAM_TAG);
        armorStand.addTag(playerBorderHologramTag(player, chunk, line));
        level.addFreshEntity(armorStand);
        return armorStand;
    }

    /**
     * The stack is copied, so later changes to the caller's stack do not alter the displayed icon.
     */
    private static Display.ItemDisplay spawnPlayerBorderItemIcon(ServerLevel level,
                                                                 ServerPlayer player,
                                                                 ChunkPos chunk,
                                                                 ChunkUnlockRules.BorderSide side,
                                                                 Vec3 pos,
                                                                 ItemStack stack) {
        Display.ItemDisplay display = CompatEntityTypes.<Display.ItemDisplay>cast(CompatEntityTypes.ITEM_DISPLAY).create(level, EntitySpawnReason.EVENT);
        if (display == null) {
            return null;
        }
        display.absSnapTo(pos.x, pos.y, pos.z, borderHologramYRot(side), 0.0F);
        display.setGlowingTag(true);
        display.getSlot(0).set(stack.copy());
        display.addTag(BORDER_HOLOGRAM_ITEM_TAG);
        display.addTag(playerBorderItemHologramTag(player, chunk, side));
        level.addFreshEntity(display);
        return display;
    }

    /**
     * Removes this player's hologram entities within 128 by 80 blocks. That covers armor stands
     * with either tag, item entities and item displays alike, plus icons with no player tag.
     */
    private static void removePlayerBorderHolograms(ServerLevel level, ServerPlayer player) {
        String prefix = playerBorderHologramPrefix(player);
        level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_TAG)
                                && armorStand.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && armorStand.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        ItemEntity.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        item -> item.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && item.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        Display.ItemDisplay.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        display -> display.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && display.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix))
                )
                .forEach(Entity::discard);
        removeSharedBorderItemHolograms(level, player, 128.0D, 80.0D);
    }

    /**
     * Removes entities tagged with the prefix followed only by 0, 1 or 2, without chunk
     * coordinates. It also removes item displays whose suffix does not match the
     * chunk-x_chunk-z_side_item pattern used by current icon tags, then the untagged shared icons
     * within 80 by 64 blocks.
     */
    private static void removeLegacyPlayerBorderHolograms(ServerLevel level, ServerPlayer player) {
        String legacyPrefix = BORDER_HOLOGRAM_TAG + "_" + player.getUUID() + "_";
        level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(80.0D, 64.0D, 80.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_TAG)
                                && armorStand.entityTags().stream().anyMatch(tag -> tag.equals(legacyPrefix + "0")
                                || tag.equals(legacyPrefix + "1")
                                || tag.equals(legacyPrefix + "2"))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(80.0D, 64.0D, 80.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && armorStand.entityTags().stream().anyMatch(tag -> tag.startsWith(legacyPrefix))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        ItemEntity.class,
                        new AABB(player.blockPosition()).inflate(80.0D, 64.0D, 80.0D),
                        item -> item.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && item.entityTags().stream().anyMatch(tag -> tag.startsWith(legacyPrefix))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        Display.ItemDisplay.class,
                        new AABB(player.blockPosition()).inflate(80.0D, 64.0D, 80.0D),
                        display -> display.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && display.entityTags().stream().anyMatch(tag -> tag.startsWith(legacyPrefix)
                                && !tag.substring(legacyPrefix.length()).matches("-?\\d+_-?\\d+_[a-z]+_item"))
                )
                .forEach(Entity::discard);
        removeSharedBorderItemHolograms(level, player, 80.0D, 64.0D);
    }

    /**
     * Any of the four entity kinds carrying a tag with this player's prefix that is not in the
     * active set is removed, so holograms for chunks that were unlocked, or are no longer
     * adjacent, disappear.
     */
    private static void removeStalePlayerBorderHolograms(ServerLevel level, ServerPlayer player, Set<String> activeTags) {
        String prefix = playerBorderHologramPrefix(player);
        level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_TAG)
                                && armorStand.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix) && !activeTags.contains(tag))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        ArmorStand.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        armorStand -> armorStand.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && armorStand.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix) && !activeTags.contains(tag))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        ItemEntity.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        item -> item.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && item.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix) && !activeTags.contains(tag))
                )
                .forEach(Entity::discard);
        level.getEntitiesOfClass(
                        Display.ItemDisplay.class,
                        new AABB(player.blockPosition()).inflate(128.0D, 80.0D, 128.0D),
                        display -> display.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && display.entityTags().stream().anyMatch(tag -> tag.startsWith(prefix) && !activeTags.contains(tag))
                )
                .forEach(Entity::discard);
    }

    /**
     * The item tag itself starts with the hologram tag and an underscore, so it is excluded
     * explicitly; otherwise every icon would count as player-owned and none would be removed.
     */
    private static void removeSharedBorderItemHolograms(ServerLevel level,
                                                        ServerPlayer player,
                                                        double horizontalRange,
                                                        double verticalRange) {
        level.getEntitiesOfClass(
                        Display.ItemDisplay.class,
                        new AABB(player.blockPosition()).inflate(horizontalRange, verticalRange, horizontalRange),
                        display -> display.entityTags().contains(BORDER_HOLOGRAM_ITEM_TAG)
                                && display.entityTags().stream().noneMatch(tag -> tag.startsWith(BORDER_HOLOGRAM_TAG + "_")
                                && !tag.equals(BORDER_HOLOGRAM_ITEM_TAG))
                )
                .forEach(Entity::discard);
    }

    private static String playerBorderHologramPrefix(ServerPlayer player) {
        return BORDER_HOLOGRAM_TAG + "_" + player.getUUID() + "_";
    }

    private static String playerBorderHologramTag(ServerPlayer player, ChunkPos chunk, int line) {
        return playerBorderHologramPrefix(player) + chunk.x() + "_" + chunk.z() + "_" + line;
    }

    /**
     * For chunk (3, -2) on the north side this gives the prefix followed by "3_-2_north_item".
     */
    private static String playerBorderItemHologramTag(ServerPlayer player, ChunkPos chunk, ChunkUnlockRules.BorderSide side) {
        return playerBorderHologramPrefix(player) + chunk.x() + "_" + chunk.z() + "_" + side.name().toLowerCase(Locale.ROOT) + "_item";
    }

    /**
     * Yaw for each side in degrees: north 180, south 0, east 270 and west 90.
     */
    private static float borderHologramYRot(ChunkUnlockRules.BorderSide side) {
        return switch (side) {
            case NORTH -> 180.0F;
            case SOUTH -> 0.0F;
            case EAST -> 270.0F;
            case WEST -> 90.0F;
        };
    }

    /**
     * Starts from the locked chunk's centre and moves to the named edge, 0.55 blocks past it. For
     * SOUTH that is z = minimum + 16 + 0.55, on the player's side of the shared edge.
     */
    private static Vec3 borderHologramPosition(ServerLevel level,
                                               ServerPlayer player,
                                               ChunkPos chunk,
                                               ChunkUnlockRules.BorderSide side) {
        double x = chunk.getMinBlockX() + 8.0D;
        double z = chunk.getMinBlockZ() + 8.0D;
        double inset = 0.55D;
        if (side == ChunkUnlockRules.BorderSide.NORTH) {
            z = chunk.getMinBlockZ() - inset;
        } else if (side == ChunkUnlockRules.BorderSide.SOUTH) {
            z = chunk.getMinBlockZ() + 16.0D + inset;
        } else if (side == ChunkUnlockRules.BorderSide.EAST) {
            x = chunk.getMinBlockX() + 16.0D + inset;
        } else if (side == ChunkUnlockRules.BorderSide.WEST) {
            x = chunk.getMinBlockX() - inset;
        }
        return new Vec3(x, borderHologramY(level, player, x, z), z);
    }

    /**
     * If the player is more than 6 blocks from the surface there, as in a cave or on a tower, the
     * text floats 1.75 above the player. A surface at the world floor, such as void, uses sea
     * level + 3. Otherwise the text sits 2.25 above the surface.
     */
    private static double borderHologramY(ServerLevel level, ServerPlayer player, double x, double z) {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
        int playerBlockY = player.blockPosition().getY();
        if (Math.abs(playerBlockY - surfaceY) > 6) {
            return playerBlockY + 1.75D;
        }
        if (surfaceY <= level.getMinY() + 1) {
            return level.getSeaLevel() + 3.0D;
        }
        return surfaceY + 2.25D;
    }

    /**
     * Uses the Chebyshev distance of the furthest unlocked chunk from the origin: the size is (2d
     * + 1) * 16 with a minimum of 16, so d = 2 gives 80 blocks.
     */
    private static int borderSizeForUnlockedChunks(Set<Long> unlockedChunks, ChunkPos origin) {
        int maxDistance = unlockedChunks.stream()
                .map(ChunkUnlockRules::chunkFromKey)
                .mapToInt(chunk -> Math.max(Math.abs(chunk.x() - origin.x()), Math.abs(chunk.z() - origin.z())))
                .max()
                .orElse(0);
        return Math.max(16, (maxDistance * 2 + 1) * 16);
    }

    /**
     * Moves any player standing beyond the unlocked area back to the clamped position, zeroes
     * horizontal motion while keeping vertical motion, and shows the locked message.
     */
    private static void stopPlayersAtLockedChunkEdges(ServerLevel level, BorderChallengeWorldState state) {
        for (ServerPlayer player : level.players()) {
            Set<Long> unlockedChunks = state.unlockedChunkKeys();
            ChunkUnlockRules.ClampResult clamp = ChunkUnlockRules.clampToUnlockedArea(unlockedChunks, player.getX(), player.getZ());
            if (!clamp.clamped()) {
                continue;
            }
            player.setPos(clamp.x(), player.getY(), clamp.z());
            Vec3 motion = player.getDeltaMovement();
            player.setDeltaMovement(0.0D, motion.y, 0.0D);
            player.sendOverlayMessage(Component.translatable("hud.skyblock.border.locked_chunk"));
        }
    }

    /**
     * An unlock sends a title, chat line and sounds to every player in the level, while progress
     * is only shown as an overlay.
     */
    private static void announceChunkUnlock(ServerLevel level,
                                            ServerPlayer unlockedBy,
                                            boolean unlocked,
                                            ChunkPos chunk,
                                            Identifier biomeId,
                                            int progress,
                                            int cost,
                                            int totalUnlockedChunks) {
        Component message = unlocked
                ? Component.translatable("hud.skyblock.border.chunk_unlocked", chunk.x(), chunk.z())
                : Component.translatable("hud.skyblock.border.chunk_progress", chunk.x(), chunk.z(), progress, cost);
        for (ServerPlayer player : level.players()) {
            if (unlocked) {
                sendChunkUnlockTitle(player, unlockedBy, chunk, biomeDisplayName(biomeId), totalUnlockedChunks);
            } else {
                player.sendOverlayMessage(message);
            }
        }
    }

    /**
     * Only players within 32 blocks of the payment hear it.
     */
    private static void playPaymentAcceptedSound(ServerLevel level, Vec3 pos) {
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos) <= 32.0D * 32.0D) {
                sendSound(player, "block.amethyst_block.chime", 0.9F, 1.55F);
                sendSound(player, "block.note_block.pling", 0.65F, 1.75F);
                sendSound(player, "entity.experience_orb.pickup", 0.45F, 1.9F);
            }
        }
    }

    private static void playPaymentRejectedSound(ServerLevel level, Vec3 pos) {
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos) <= 32.0D * 32.0D) {
                sendSound(player, "block.anvil.land", 0.45F, 1.7F);
                sendSound(player, "block.note_block.bass", 0.65F, 0.65F);
            }
        }
    }

    /**
     * Title timing is in ticks: 10 to fade in, 55 to stay and 15 to fade out. When the payer is
     * unknown, the chat line names "A player".
     */
    private static void sendChunkUnlockTitle(ServerPlayer player,
                                             ServerPlayer unlockedBy,
                                             ChunkPos chunk,
                                             String biomeName,
                                             int totalUnlockedChunks) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 55, 15));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("hud.skyblock.border.chunk_unlocked_title", biomeName)
                        .withStyle(ChatFormatting.GOLD)
        ));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("hud.skyblock.border.chunk_unlocked_subtitle", totalUnlockedChunks)
                        .withStyle(ChatFormatting.YELLOW)
        ));
        Component actor = unlockedBy == null
                ? Component.literal("A player").withStyle(ChatFormatting.AQUA)
                : unlockedBy.getDisplayName().copy().withStyle(ChatFormatting.AQUA);
        player.sendSystemMessage(Component.literal("")
                .append(actor)
                .append(Component.literal(" unlocked " + biomeName + " chunk " + chunk.x() + ", " + chunk.z()
                        + " (" + totalUnlockedChunks + " plots total)").withStyle(ChatFormatting.GOLD)));
        sendSound(player, "ui.toast.challenge_complete", 1.0F, 1.0F);
        sendSound(player, "entity.player.levelup", 1.0F, 0.9F);
        sendSound(player, "block.note_block.bell", 0.8F, 1.25F);
        sendSound(player, "block.note_block.chime", 0.8F, 1.6F);
        sendSound(player, "block.vault.open_shutter", 0.7F, 1.2F);
    }

    /**
     * Uses the stack's display name, with the count clamped to at least 1 so a zero amount still
     * produces a valid stack.
     */
    private static Component requirementItemComponent(ChunkUnlockPaymentService.ResourceRequirement requirement) {
        ItemStack stack = new ItemStack(requirement.item(), Math.max(1, requirement.amount()));
        return stack.getHoverName().copy().withStyle(ChatFormatting.GOLD);
    }

    /**
     * Builds the sound from a vanilla id and attaches it to the player entity, so only that
     * player's client plays it, with a random seed per call.
     */
    private static void sendSound(ServerPlayer player, String soundId, float volume, float pitch) {
        SoundEvent sound = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", soundId));
        player.connection.send(new ClientboundSoundEntityPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound),
                SoundSource.PLAYERS,
                player,
                volume,
                pitch,
                ThreadLocalRandom.current().nextLong()
        ));
    }

    private static void playBorderExpandedSound(ServerPlayer player) {
        sendSound(player, "block.note_block.chime", 0.8F, 1.55F);
        sendSound(player, "block.amethyst_block.chime", 0.7F, 1.25F);
        sendSound(player, "entity.experience_orb.pickup", 0.5F, 1.35F);
    }

    /**
     * Title-cases the biome path and drops the namespace: "dark_forest" becomes "Dark Forest".
     * Empty pieces from doubled underscores are skipped, and the raw path is returned if nothing
     * remains.
     */
    private static String biomeDisplayName(Identifier biomeId) {
        String path = biomeId.getPath();
        String[] words = path.split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                name.append(word.substring(1));
            }
        }
        return name.isEmpty() ? path : name.toString();
    }

    /**
     * Payloads are built for every player but sent only to clients that accept this payload type.
     */
    private static void syncHud(ServerLevel level, BorderChallengeWorldState state, RuntimePlan plan, WorldTemplate template) {
        for (ServerPlayer player : level.players()) {
            BorderChallengeSyncPayload payload = payloadFor(level, player, state, plan, template);
            if (ServerPlayNetworking.canSend(player, BorderChallengeSyncPayload.TYPE)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * Lists up to 64 locked displays per player, only in chunk modes, and manual mode always gives
     * a cost of 0. The target cost is the lowest cost among them, or else the nearest locked
     * neighbour's, or else 0. The goal count is the discovered-item count + 1 for unique blocks,
     * the current day + 1 for daily mode, and 1 otherwise.
     */
    private static BorderChallengeSyncPayload payloadFor(ServerLevel level, ServerPlayer player, BorderChallengeWorldState state, RuntimePlan plan, WorldTemplate template) {
        Optional<ChunkPos> target = ChunkUnlockRules.nearestLockedAdjacent(state.unlockedChunkKeys(), player.blockPosition());
        List<BorderChallengeSyncPayload.LockedChunkDisplay> displays = isChunkUnlockMode(state.mode())
                ? ChunkUnlockRules.nearbyLockedDisplays(state.unlockedChunkKeys(), player.blockPosition(), MAX_LOCKED_CHUNK_DISPLAYS).stream()
                .map(display -> new BorderChallengeSyncPayload.LockedChunkDisplay(
                        display.chunk().x(),
                        display.chunk().z(),
                        display.side(),
                        state.chunkProgress(display.chunk()),
                        state.mode() == WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK
                                ? 0
                                : ChunkUnlockPaymentService.requirementFor(
                                biomeIdForChunk(level, display.chunk()),
                                display.chunk(),
                                state.originChunk(),
                                state.chunklockDifficulty(),
                                level.dimension()
                        ).tokenCost()
                ))
                .toList()
                : List.of();
        int targetCost = displays.stream()
                .mapToInt(BorderChallengeSyncPayload.LockedChunkDisplay::cost)
                .min()
                .orElseGet(() -> target
                        .map(chunk -> ChunkUnlockPaymentService.requirementFor(
                                biomeIdForChunk(level, chunk),
                                chunk,
                                state.originChunk(),
                                state.chunklockDifficulty(),
                                level.dimension()
                        ).tokenCost())
                        .orElse(0));
        return new BorderChallengeSyncPayload(
                state.mode(),
                state.borderSize(),
                plan.expansionSize(),
                state.goalProgress(),
                state.mode() == WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS
                        ? Math.max(1, state.uniqueBlockCount() + 1)
                        : state.mode() == WorldTemplate.BorderChallengeMode.DAILY_EXPANSION
                        ? Math.max(1, (int) Math.min(Integer.MAX_VALUE, level.getGameTime() / MINECRAFT_DAY_TICKS + 1L))
                        : 1,
                state.tokenProgress(),
                100,
                target.map(ChunkPos::x).orElse(0),
                target.map(ChunkPos::z).orElse(0),
                target.map(state::chunkProgress).orElse(0),
                targetCost,
                state.unlockedChunkKeys().size(),
                template.borderGoalBlocks(),
                template.borderGoalMobs(),
                template.borderGoalDamage(),
                template.borderGoalFishing(),
                template.borderGoalAdvancements(),
                displays
        );
    }

    /**
     * Runtime numbers derived from a template by runtimePlan: mode, starting border size, growth
     * per expansion, and whether any progression applies.
     */
    public record RuntimePlan(WorldTemplate.BorderChallengeMode mode, int borderSize, int expansionSize, boolean progressionActive) {
    }
}
