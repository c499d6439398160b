/*
 * Runs server-side challenge modes level by level. The mode comes from a runtime override set by
 * setRuntimeMode, or else from the active template id when that id is one of the known modes.
 * serverTick is meant to be called for each level on each tick. It lazily creates a LevelState for
 * the level, runs per-player rules on every fifth game tick, and runs level-wide rules, bossbars
 * and mob buffs on every twentieth. The static STATES map holds this per-level progress between
 * ticks; when the mode is switched or goes blank, any changed world border is restored and the
 * bossbar hidden before the state is dropped. The no_crafting mode has no tick rule and is
 * enforced only through noCraftingActive and beforeUseBlock.
 */
package com.norvenor.skyblock.challenge;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class ChallengeRuleController {
    /**
     * The only ids activeMode will report and setRuntimeMode will accept; any other template id
     * means no challenge is active.
     */
    private static final List<String> MODE_IDS = List.of(
            "floor_is_lava",
            "flood",
            "no_crafting",
            "biome_locked",
            "gravity_chunks",
            "disaster",
            "shrinking_world"
    );

    /**
     * One LevelState per level. It is cleared on every mode switch, so lava height, flood height,
     * timers and the border snapshot restart from scratch.
     */
    private static final Map<ServerLevel, LevelState> STATES = new ConcurrentHashMap<>();
    /**
     * An empty string means no override. It is volatile so that a write from one thread is seen by
     * threads that read it later.
     */
    private static volatile String runtimeModeId = "";

    private ChallengeRuleController() {
    }

    /**
     * Returns false for an unknown id and changes nothing. A known id with enabled false clears
     * the override whatever mode was running, e.g. setRuntimeMode("flood", false) also ends an
     * overridden "disaster".
     */
    public static boolean setRuntimeMode(String modeId, boolean enabled) {
        if (!MODE_IDS.contains(modeId)) {
            return false;
        }
        // Hide bossbars and restore borders of the previous mode before dropping their states.
        STATES.forEach(ChallengeRuleController::restoreBorder);
        // Must run before clear(), because a dropped state can no longer be reached to restore its
        // border or hide its bar.
        STATES.values().forEach(ChallengeRuleController::removeBossbar);
        STATES.clear();
        runtimeModeId = enabled ? modeId : "";
        return true;
    }

    public static void serverTick(ServerLevel level) {
        String mode = activeMode();
        // With no mode, the level's state is removed on every tick. removeState is a no-op when
        // the level has none, since both helpers accept null.
        if (mode.isBlank()) {
            removeState(level);
            return;
        }

        LevelState state = STATES.computeIfAbsent(level, ignored -> new LevelState(level));
        // Per-player rules run four times a second. Checks inside them on time % 20 therefore
        // still fire, because 20 is a multiple of 5.
        if (level.getGameTime() % 5L == 0L) {
            for (ServerPlayer player : level.players()) {
                if (!player.isSpectator()) {
                    tickPlayerMode(level, player, mode, state);
                }
            }
        }

        if (level.getGameTime() % 20L == 0L) {
            tickLevelMode(level, mode, state);
            // Mob buffs use the template resolved for the current mode, so they apply in any mode
            // whose template enables them.
            tickMobEvolution(level, selectedTemplate(mode));
        }
    }

    /**
     * Drops the override and all states, so the next start begins with fresh counters.
     */
    public static void onServerStopped() {
        runtimeModeId = "";
        STATES.clear();
    }

    /**
     * False for a null player and for creative or spectator players, even while no_crafting is
     * active.
     */
    public static boolean noCraftingActive(Player player) {
        return player != null
                && !player.isCreative()
                && !player.isSpectator()
                && "no_crafting".equals(activeMode());
    }

    /**
     * Returns FAIL only when a survival or adventure player uses a crafting table during
     * no_crafting. PASS leaves normal handling untouched.
     */
    public static InteractionResult beforeUseBlock(Player player, Level level, BlockPos pos) {
        if (!"no_crafting".equals(activeMode()) || player.isCreative() || player.isSpectator()) {
            return InteractionResult.PASS;
        }

        if (level.getBlockState(pos).getBlock() instanceof CraftingTableBlock) {
            player.sendOverlayMessage(Component.translatable("hud.worldly.no_crafting.blocked")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    private static void tickPlayerMode(ServerLevel level, ServerPlayer player, String mode, LevelState state) {
        WorldTemplate template = selectedTemplate(mode);
        // no_crafting, disaster and shrinking_world have no per-player rule and fall to the empty
        // default.
        switch (mode) {
            case "floor_is_lava" -> floorIsLava(level, player, state, template);
            case "flood" -> floodNearPlayer(level, player, state, template);
            case "biome_locked" -> biomeLocked(level, player, state, template);
            case "gravity_chunks" -> gravityChunks(level, player, state, template);
            default -> {
            }
        }
    }

    private static void tickLevelMode(ServerLevel level, String mode, LevelState state) {
        // Restoring is a no-op unless shrinking_world changed the border earlier, so this only
        // undoes a border left over from that mode.
        if (!"shrinking_world".equals(mode)) {
            restoreBorder(level, state);
        }
        if ("disaster".equals(mode)) {
            disasterTick(level, state);
        } else if ("shrinking_world".equals(mode)) {
            shrinkingWorldTick(level, state);
        } else if ("floor_is_lava".equals(mode)) {
            risingLavaBossbar(level, state, selectedTemplate(mode));
        } else if ("flood".equals(mode)) {
            floodBossbar(level, state, selectedTemplate(mode));
        } else {
            // biome_locked, gravity_chunks and no_crafting show no bar, so any existing one is
            // hidden.
            removeBossbar(state);
        }
    }

    /**
     * Grace is counted from the LevelState's creation, not from the first rise. For example, with
     * NORMAL (160 ticks) and startedTick 1000, at tick 1100 the remaining 60 ticks show as
     * ceil(60/20) = 3 seconds.
     */
    private static void floorIsLava(ServerLevel level, ServerPlayer player, LevelState state, WorldTemplate template) {
        initializeRisingLava(level, state);

        long graceTicks = switch (template.challengeIntensity()) {
            case EASY -> 240L;
            case NORMAL -> 160L;
            case HARD -> 100L;
        };

        long remainingGrace = state.startedTick + graceTicks - level.getGameTime();
        if (remainingGrace > 0L) {
            if (level.getGameTime() % 20L == 0L) {
                player.sendOverlayMessage(Component.translatable("hud.worldly.floor_is_lava.grace", (int) Math.ceil(remainingGrace / 20.0))
                        .withStyle(ChatFormatting.GOLD));
            }
            return;
        }

        // State is per level, so the first player handled on the due tick raises the lava and gets
        // the message. Other players in the same pass see the new tick and only fill around
        // themselves.
        if (level.getGameTime() >= state.nextLavaRiseTick) {
            // Capped two below the build limit, so it stops rising there.
            state.lavaY = Math.min(level.getMaxY() - 2, state.lavaY + 1);
            state.nextLavaRiseTick = level.getGameTime() + lavaIntervalTicks(template);
            player.sendOverlayMessage(Component.translatable("hud.worldly.floor_is_lava.rising", state.lavaY)
                    .withStyle(ChatFormatting.GOLD));
        }

        fillRisingLavaNearPlayer(level, player, state, template);
    }

    /**
     * Integer.MIN_VALUE marks "not started". Both the player path and the bossbar path call this,
     * so whichever runs first sets the start, with the first rise 200 ticks later.
     */
    private static void initializeRisingLava(ServerLevel level, LevelState state) {
        if (state.lavaY == Integer.MIN_VALUE) {
            state.lavaY = level.getMinY() + 1;
            state.nextLavaRiseTick = level.getGameTime() + 200L;
        }
    }

    private static void fillRisingLavaNearPlayer(ServerLevel level, ServerPlayer player, LevelState state, WorldTemplate template) {
        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Example: NORMAL gives x and z each stepping from -9 to +9 by 2, which is 10 × 10 = 100
        // columns, but the budget of 56 stops placement early.
        int radius = switch (template.challengeIntensity()) {
            case EASY -> 7;
            case NORMAL -> 9;
            case HARD -> 12;
        };
        int placementBudget = switch (template.challengeIntensity()) {
            case EASY -> 32;
            case NORMAL -> 56;
            case HARD -> 88;
        };
        int placed = 0;
        int minY = level.getMinY() + 1;
        // Every second column gets one lava block at the highest free spot at or below the lava level.
        for (int x = center.getX() - radius; x <= center.getX() + radius && placed < placementBudget; x += 2) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius && placed < placementBudget; z += 2) {
                for (int y = state.lavaY; y >= minY && placed < placementBudget; y--) {
                    pos.set(x, y, z);
                    if (safeLavaFill(level.getBlockState(pos))) {
                        // Flag 2 sends the change to clients without the neighbor-update flag (1).
                        level.setBlock(pos, CompatBlocks.LAVA.defaultBlockState(), 2);
                        placed++;
                        break;
                    }
                }
            }
        }

        // Fire is set within one block above the lava level, even where no lava was placed under
        // the player.
        if (!player.isCreative() && player.blockPosition().getY() <= state.lavaY + 1) {
            player.igniteForSeconds(2.0F);
        }
    }

    private static void risingLavaBossbar(ServerLevel level, LevelState state, WorldTemplate template) {
        initializeRisingLava(level, state);
        long intervalTicks = lavaIntervalTicks(template);
        long remaining = Math.max(0L, state.nextLavaRiseTick - level.getGameTime());
        ServerBossEvent bar = bossbar(level, state, "floor_is_lava");
        bar.setName(Component.translatable("bossbar.worldly.floor_is_lava", state.lavaY, (int) Math.ceil(remaining / 20.0)));
        // Fraction of the interval still left. For example, interval 220 with 110 ticks remaining
        // gives 0.5. It is clamped to 0..1 because the first rise is 200 ticks out, not one
        // interval.
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) remaining / intervalTicks)));
        syncBossbarPlayers(level, bar);
    }

    private static long lavaIntervalTicks(WorldTemplate template) {
        return switch (template.challengeIntensity()) {
            case EASY -> 320L;
            case NORMAL -> 220L;
            case HARD -> 140L;
        };
    }

    /**
     * Only air or water is replaced, so lava never overwrites solid blocks.
     */
    private static boolean safeLavaFill(BlockState state) {
        return state.isAir() || state.getBlock() == CompatBlocks.WATER;
    }

    private static void floodNearPlayer(ServerLevel level, ServerPlayer player, LevelState state, WorldTemplate template) {
        if (state.floodY == Integer.MIN_VALUE) {
            // Set from the first player handled. Example: minY -64, sea level 63 and player y 70
            // give min(66, 53) = 53, then max(-60, 53) = 53.
            state.floodY = Math.max(level.getMinY() + 4, Math.min(player.blockPosition().getY() - 4, level.getSeaLevel() - 10));
        }

        if (level.getGameTime() >= state.nextFloodRiseTick) {
            state.floodY = Math.min(level.getMaxY() - 2, state.floodY + 1);
            // The first rise comes 200 ticks after the state was created (see the LevelState
            // constructor). Later rises use the intensity interval.
            state.nextFloodRiseTick = level.getGameTime() + floodIntervalTicks(template);
            player.sendOverlayMessage(Component.translatable("hud.worldly.flood.rising", state.floodY).withStyle(ChatFormatting.AQUA));
        }

        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int placed = 0;
        int radius = switch (template.challengeIntensity()) {
            case EASY -> 10;
            case NORMAL -> 14;
            case HARD -> 18;
        };
        int placementBudget = switch (template.challengeIntensity()) {
            case EASY -> 96;
            case NORMAL -> 180;
            case HARD -> 288;
        };
        // Fills from the surface down through floodDepth layers, but never below minY + 1.
        int minY = Math.max(level.getMinY() + 1, state.floodY - floodDepth(template));
        // The surface layer is filled densely, deeper layers only on every second block.
        for (int y = state.floodY; y >= minY && placed < placementBudget; y--) {
            int step = y == state.floodY ? 1 : 2;
            for (int x = center.getX() - radius; x <= center.getX() + radius && placed < placementBudget; x += step) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius && placed < placementBudget; z += step) {
                    // Skips cells outside a diamond of radius + radius/2. For NORMAL that is 14 +
                    // 7 = 21, so the square's corners, up to 28 away, stay dry.
                    if (Math.abs(x - center.getX()) + Math.abs(z - center.getZ()) > radius + radius / 2) {
                        continue;
                    }
                    pos.set(x, y, z);
                    // Existing water also passes this check, is set again and counts toward the
                    // budget.
                    if (safeWaterFill(level.getBlockState(pos))) {
                        level.setBlock(pos, CompatBlocks.WATER.defaultBlockState(), 2);
                        placed++;
                    }
                }
            }
        }
    }

    private static void floodBossbar(ServerLevel level, LevelState state, WorldTemplate template) {
        // No bar is shown until a player tick has set the flood height.
        if (state.floodY == Integer.MIN_VALUE) {
            return;
        }
        long intervalTicks = floodIntervalTicks(template);
        long remaining = Math.max(0L, state.nextFloodRiseTick - level.getGameTime());
        ServerBossEvent bar = bossbar(level, state, "flood");
        bar.setName(Component.translatable("bossbar.worldly.flood", state.floodY, (int) Math.ceil(remaining / 20.0)));
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) remaining / intervalTicks)));
        syncBossbarPlayers(level, bar);
    }

    private static void biomeLocked(ServerLevel level, ServerPlayer player, LevelState state, WorldTemplate template) {
        Identifier current = biomeId(level, player.blockPosition());
        // The first player handled locks the biome for the whole level. Everyone after that is
        // judged against it, including that player elsewhere.
        if (state.lockedBiome == null) {
            state.lockedBiome = current;
            player.sendSystemMessage(Component.translatable("hud.worldly.biome_locked.locked", current.toString())
                    .withStyle(ChatFormatting.GREEN));
            return;
        }

        long key = playerKey(player);
        if (state.lockedBiome.equals(current) || player.isCreative()) {
            // Being back in the biome, or in creative, resets the grace timer, so the next exit
            // starts a full grace period again.
            state.wrongBiomeSince.remove(key);
            return;
        }

        // The first tick in the wrong biome is stored per player, and later ticks keep it.
        // Example: NORMAL (100 ticks), entered at 500, at 540 shows ceil(60/20) = 3 seconds.
        long enteredAt = state.wrongBiomeSince.computeIfAbsent(key, ignored -> level.getGameTime());
        long graceTicks = switch (template.challengeIntensity()) {
            case EASY -> 140L;
            case NORMAL -> 100L;
            case HARD -> 60L;
        };
        long remaining = enteredAt + graceTicks - level.getGameTime();
        if (remaining > 0L) {
            // A 40-tick effect renewed every 5 ticks, so mild slowness lasts through the whole
            // grace period.
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0, true, false, true));
            player.sendOverlayMessage(Component.translatable("hud.worldly.biome_locked.grace", state.lockedBiome.toString(), (int) Math.ceil(remaining / 20.0))
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }

        if (level.getGameTime() % 20L == 0L) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, template.challengeIntensity().level() - 1, true, false, true));
            // The penalty applies once a second. A level() of 3, for example, deals 0.5 + 1.5 =
            // 2.0 damage.
            player.hurtServer(level, level.damageSources().generic(), 0.5F + template.challengeIntensity().level() * 0.5F);
            player.sendOverlayMessage(Component.translatable("hud.worldly.biome_locked.warning", state.lockedBiome.toString())
                    .withStyle(ChatFormatting.RED));
        }
    }

    private static void gravityChunks(ServerLevel level, ServerPlayer player, LevelState state, WorldTemplate template) {
        // Shifting right by 4 gives the chunk coordinate and rounds toward negative infinity, so x
        // = -1 lands in chunk -1.
        ChunkPos chunk = new ChunkPos(player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4);
        int gravity = gravityType(level.getSeed(), chunk);
        long playerKey = playerKey(player);
        // Encodes chunk and gravity type so the hint is shown only when either changes.
        long marker = (((long) chunk.x()) << 32) ^ (chunk.z() & 0xFFFFFFFFL) ^ ((long) gravity << 58);
        Long previous = state.playerGravityMarkers.put(playerKey, marker);
        // The boxed previous value is unboxed for the comparison, so it compares by value, not by
        // identity.
        if (previous == null || previous != marker) {
            player.sendOverlayMessage(Component.translatable("hud.worldly.gravity_chunks." + gravity)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        int amplifier = template.challengeIntensity().level() - 1;
        // The 45-tick effects are renewed every 5 ticks while the player stays in the chunk, and
        // lapse within 45 ticks of leaving.
        if (gravity == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 45, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 45, 1 + amplifier, true, false, true));
        } else if (gravity == 1) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 45, 1 + amplifier, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 45, amplifier, true, false, true));
        } else {
            Vec3 motion = player.getDeltaMovement();
            // Each pass adds upward speed with a ceiling. For example, with amplifier 0 a player
            // at rest gets 0.04, and repeated passes cannot push it above 0.35.
            player.setDeltaMovement(motion.x, Math.min(motion.y + 0.04 + amplifier * 0.02, 0.35 + amplifier * 0.10), motion.z);
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 25, 0, true, false, true));
        }
    }

    private static void disasterTick(ServerLevel level, LevelState state) {
        WorldTemplate template = selectedTemplate("disaster");
        int intervalTicks = template.disasterIntervalSeconds() * 20;
        // Zero marks "unscheduled". The first call sets the first disaster one full interval
        // ahead, e.g. 60 seconds becomes 1200 ticks.
        if (state.nextDisasterTick == 0L) {
            state.nextDisasterTick = level.getGameTime() + intervalTicks;
        }

        int remaining = Math.max(0, (int) (state.nextDisasterTick - level.getGameTime()));
        ServerBossEvent bar = bossbar(level, state, "disaster");
        bar.setName(Component.translatable("bossbar.worldly.disaster", (int) Math.ceil(remaining / 20.0)));
        bar.setProgress(Math.max(0.0F, Math.min(1.0F, (float) remaining / intervalTicks)));
        syncBossbarPlayers(level, bar);

        if (level.getGameTime() < state.nextDisasterTick) {
            return;
        }

        // Rescheduled before the disasters run, so the next one is a full interval after this one.
        state.nextDisasterTick = level.getGameTime() + intervalTicks;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || player.isCreative()) {
                continue;
            }
            // The player's UUID bits are mixed in, so players hit in the same second can get
            // different disasters. floorMod keeps the result in 0..6 even for negative sums.
            int type = Math.floorMod(level.getSeed() + level.getGameTime() + player.getUUID().getLeastSignificantBits(), 7);
            triggerDisaster(level, player, template, type);
        }
    }

    private static void triggerDisaster(ServerLevel level, ServerPlayer player, WorldTemplate template, int type) {
        BlockPos pos = player.blockPosition();
        int intensity = template.challengeIntensity().level();
        if (type == 0) {
            // create can return null, and then the bolt is skipped while the message is still
            // sent.
            LightningBolt bolt = (LightningBolt) CompatEntityTypes.cast(CompatEntityTypes.LIGHTNING_BOLT).create(level, EntitySpawnReason.EVENT);
            if (bolt != null) {
                bolt.setPos(pos.getX() + 2.0, pos.getY(), pos.getZ() + 2.0);
                level.addFreshEntity(bolt);
            }
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.lightning").withStyle(ChatFormatting.YELLOW));
        } else if (type == 1) {
            for (int count = 0; count < intensity; count++) {
                PrimedTnt tnt = (PrimedTnt) CompatEntityTypes.cast(CompatEntityTypes.TNT).create(level, EntitySpawnReason.EVENT);
                if (tnt != null) {
                    // One TNT per intensity level, spaced 2 blocks apart along x, 6 blocks above
                    // the player, with a 50-tick fuse.
                    tnt.setPos(pos.getX() + 0.5 + count * 2.0, pos.getY() + 6.0, pos.getZ() + 0.5);
                    tnt.setFuse(50);
                    level.addFreshEntity(tnt);
                }
            }
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.tnt").withStyle(ChatFormatting.RED));
        } else if (type == 2) {
            CompatEntityTypes.ZOMBIE.spawn(level, pos.offset(3, 0, 3), EntitySpawnReason.EVENT);
            CompatEntityTypes.SKELETON.spawn(level, pos.offset(-3, 0, -3), EntitySpawnReason.EVENT);
            if (intensity >= 2) {
                CompatEntityTypes.SPIDER.spawn(level, pos.offset(4, 0, -4), EntitySpawnReason.EVENT);
            }
            if (intensity >= 3) {
                CompatEntityTypes.CREEPER.spawn(level, pos.offset(-4, 0, 4), EntitySpawnReason.EVENT);
            }
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.mobs").withStyle(ChatFormatting.DARK_RED));
        } else if (type == 3) {
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 160, intensity, true, false, true));
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.fog").withStyle(ChatFormatting.GRAY));
        } else if (type == 4) {
            player.setDeltaMovement(player.getDeltaMovement().add(0.0, 0.65 + intensity * 0.20, 0.0));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, true, false, true));
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.updraft").withStyle(ChatFormatting.AQUA));
        } else if (type == 5) {
            // Poison lasts 80 + 40 × intensity ticks. Its amplifier is 0 until intensity exceeds
            // 2.
            player.addEffect(new MobEffectInstance(MobEffects.POISON, 80 + intensity * 40, Math.max(0, intensity - 2), true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0, true, false, true));
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.plague").withStyle(ChatFormatting.DARK_GREEN));
        } else {
            for (int count = 0; count < intensity; count++) {
                LightningBolt bolt = (LightningBolt) CompatEntityTypes.cast(CompatEntityTypes.LIGHTNING_BOLT).create(level, EntitySpawnReason.EVENT);
                if (bolt != null) {
                    // These bolts are visual only; this storm's lasting effect is the mining
                    // fatigue below.
                    bolt.setVisualOnly(true);
                    bolt.setPos(pos.getX() + 4.0 - count * 4.0, pos.getY(), pos.getZ() + 4.0);
                    level.addFreshEntity(bolt);
                }
            }
            player.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE, 120, Math.max(0, intensity - 2), true, false, true));
            player.sendOverlayMessage(Component.translatable("hud.worldly.disaster.storm").withStyle(ChatFormatting.BLUE));
        }
    }

    private static void shrinkingWorldTick(ServerLevel level, LevelState state) {
        // The first run saves the current border, then recenters it on the respawn position at
        // 2048 blocks. restoreBorder later puts the saved values back.
        if (!state.borderInitialized) {
            state.originalBorderCenterX = level.getWorldBorder().getCenterX();
            state.originalBorderCenterZ = level.getWorldBorder().getCenterZ();
            state.originalBorderSize = level.getWorldBorder().getSize();
            net.minecraft.core.BlockPos spawn = level.getRespawnData().pos();
            level.getWorldBorder().setCenter(spawn.getX() + 0.5, spawn.getZ() + 0.5);
            level.getWorldBorder().setSize(2048.0);
            state.borderInitialized = true;
        }

        double shrink = switch (selectedTemplate("shrinking_world").challengeIntensity()) {
            case EASY -> 1.0;
            case NORMAL -> 2.0;
            case HARD -> 4.0;
        };
        // Shrinks once a second down to a floor of 32. For example, NORMAL takes (2048 - 32) / 2 =
        // 1008 seconds to reach it.
        double next = Math.max(32.0, level.getWorldBorder().getSize() - shrink);
        level.getWorldBorder().setSize(next);
        ServerBossEvent bar = bossbar(level, state, "shrinking_world");
        bar.setName(Component.translatable("bossbar.worldly.shrinking_world", (int) next));
        bar.setProgress((float) Math.max(0.0, Math.min(1.0, next / 2048.0)));
        syncBossbarPlayers(level, bar);
    }

    /**
     * Runs every 20 ticks, so each mob is touched once in each 100 of its own ticks: on the call
     * where its tickCount is in the first 20 of them. The effects last 140 ticks.
     */
    private static void tickMobEvolution(ServerLevel level, WorldTemplate template) {
        // The template's flag gates all mob buffs.
        if (!template.mobEvolutionEnabled()) {
            return;
        }

        // Mobs get stronger every five in-game days, offset by the challenge intensity.
        int amplifier = Math.max(0, Math.min(3, (int) (level.getGameTime() / 24000L / 5L) + template.challengeIntensity().level() - 2));
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Mob mob) || mob.isDeadOrDying() || mob.tickCount % 100 >= 20) {
                continue;
            }
            mob.addEffect(new MobEffectInstance(MobEffects.SPEED, 140, amplifier, true, false, true));
            mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 140, amplifier, true, false, true));
            // Resistance is added only from amplifier 2 upward, and always at its lowest strength.
            if (amplifier >= 2) {
                mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 140, 0, true, false, true));
            }
        }
    }

    /**
     * The override wins. Otherwise the active template id counts only if it is a known mode, else
     * the result is an empty string.
     */
    private static String activeMode() {
        if (!runtimeModeId.isBlank()) {
            return runtimeModeId;
        }
        return TemplateSelectionStore.activeTemplateId()
                .filter(MODE_IDS::contains)
                .orElse("");
    }

    /**
     * Uses the active template when its id is this mode. Otherwise, as when the mode comes from an
     * override, it looks the template up by the mode id.
     */
    private static WorldTemplate selectedTemplate(String mode) {
        return TemplateSelectionStore.activeTemplateId()
                .filter(mode::equals)
                .map(TemplateSelectionStore::template)
                .orElseGet(() -> TemplateSelectionStore.template(mode));
    }

    private static Identifier biomeId(ServerLevel level, BlockPos pos) {
        // Falls back to minecraft:plains when the biome holder has no registry key.
        return level.getBiome(pos).unwrapKey()
                .map(key -> key.identifier())
                .orElse(Identifier.fromNamespaceAndPath("minecraft", "plains"));
    }

    private static int gravityType(long seed, ChunkPos chunk) {
        // Seeded per-chunk hash picking one of three gravity types.
        long mixed = seed ^ (chunk.x() * -7046029254386353131L) ^ (chunk.z() * -3335678366873096957L);
        // floorMod keeps the result in 0..2 even when the mixed value is negative. The result
        // depends only on the seed and the chunk, so a chunk keeps its gravity type.
        return (int) Math.floorMod(mixed, 3L);
    }

    private static long floodIntervalTicks(WorldTemplate template) {
        return switch (template.challengeIntensity()) {
            case EASY -> 400L;
            case NORMAL -> 300L;
            case HARD -> 200L;
        };
    }

    private static int floodDepth(WorldTemplate template) {
        return switch (template.challengeIntensity()) {
            case EASY -> 2;
            case NORMAL -> 4;
            case HARD -> 6;
        };
    }

    /**
     * As for lava, only air or water is replaced.
     */
    private static boolean safeWaterFill(BlockState state) {
        return state.isAir() || state.getBlock() == CompatBlocks.WATER;
    }

    private static long playerKey(ServerPlayer player) {
        // Folds the 128-bit UUID into one long by XOR of its halves. This long keys both
        // per-player maps.
        return player.getUUID().getMostSignificantBits() ^ player.getUUID().getLeastSignificantBits();
    }

    private static void syncBossbarPlayers(ServerLevel level, ServerBossEvent bar) {
        // The list is rebuilt each second, so joins, leaves and spectator switches show up within
        // 20 ticks.
        bar.removeAllPlayers();
        for (ServerPlayer player : level.players()) {
            if (!player.isSpectator()) {
                bar.addPlayer(player);
            }
        }
    }

    private static ServerBossEvent bossbar(ServerLevel level, LevelState state, String id) {
        // One bar per level state. The id only affects a newly created bar; because mode switches
        // drop the state, the bar is recreated for each mode.
        if (state.bossbar == null) {
            state.bossbar = new ServerBossEvent(
                    UUID.nameUUIDFromBytes(("worldly:" + id + ":" + level.dimension().identifier()).getBytes(StandardCharsets.UTF_8)),
                    Component.empty(),
                    BossEvent.BossBarColor.PURPLE,
                    BossEvent.BossBarOverlay.PROGRESS
            );
        }
        return state.bossbar;
    }

    private static void removeState(ServerLevel level) {
        LevelState removed = STATES.remove(level);
        restoreBorder(level, removed);
        removeBossbar(removed);
    }

    private static void restoreBorder(ServerLevel level, LevelState state) {
        if (state != null && state.borderInitialized) {
            level.getWorldBorder().setCenter(state.originalBorderCenterX, state.originalBorderCenterZ);
            level.getWorldBorder().setSize(state.originalBorderSize);
            // Clearing the flag keeps repeated calls from resetting the border again. It also lets
            // a later shrinking_world run take a fresh snapshot.
            state.borderInitialized = false;
        }
    }

    private static void removeBossbar(LevelState state) {
        if (state != null && state.bossbar != null) {
            // Removing its players hides the bar on clients before the reference is dropped.
            state.bossbar.removeAllPlayers();
            state.bossbar = null;
        }
    }

    private static final class LevelState {
        /**
         * Integer.MIN_VALUE means the flood height has not been set yet; lavaY below uses the same
         * marker.
         */
        private int floodY = Integer.MIN_VALUE;
        private long nextFloodRiseTick;
        private int lavaY = Integer.MIN_VALUE;
        private long nextLavaRiseTick;
        private Identifier lockedBiome;
        /**
         * Zero means no disaster is scheduled yet.
         */
        private long nextDisasterTick;
        /**
         * The creation tick, used as the start of the floor_is_lava grace period.
         */
        private final long startedTick;
        private boolean borderInitialized;
        private double originalBorderCenterX;
        private double originalBorderCenterZ;
        private double originalBorderSize;
        private ServerBossEvent bossbar;
        /**
         * Both maps are keyed by playerKey. Entries are never removed for players who leave; they
         * are dropped only with the whole state.
         */
        private final Map<Long, Long> playerGravityMarkers = new ConcurrentHashMap<>();
        private final Map<Long, Long> wrongBiomeSince = new ConcurrentHashMap<>();

        private LevelState(ServerLevel level) {
            this.startedTick = level.getGameTime();
            this.nextFloodRiseTick = level.getGameTime() + 200L;
        }
    }
}
