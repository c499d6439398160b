/*
 * Runs the mix-and-match mode on the server. initializeIfNeeded records the template's settings
 * once in per-level saved state. serverTick does nothing until that state exists and the speedrun
 * is RUNNING; then it kills players standing on the rotating forbidden color and, every 60 ticks,
 * spawns TNT, mobs or both around each player. Enforcement and currentForbiddenColor both get the
 * color from effectiveColor, so they agree on any given tick. The stored state only decides
 * whether color enforcement is on and which chaos mode runs. placeOnSafeBlockIfNeeded moves one
 * player off the color instead of killing them.
 */
package com.norvenor.skyblock.mixmatch;

import com.norvenor.skyblock.color.CantTouchColorController;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectController;
import com.norvenor.skyblock.speedrun.SpeedrunToObjectWorldState;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public final class MixAndMatchController {
    /**
     * Chaos fires on ticks where game time is a multiple of this value, so once every 3 seconds at
     * 20 ticks per second.
     */
    private static final int CHAOS_INTERVAL_TICKS = 60;
    private static final int COLOR_INTERVAL_TICKS = 600;

    private static final List<EntityType<?>> CHAOS_MOBS = List.of(
        CompatEntityTypes.ZOMBIE,
        CompatEntityTypes.SKELETON,
        CompatEntityTypes.SPIDER,
        CompatEntityTypes.CREEPER,
        CompatEntityTypes.HUSK,
        CompatEntityTypes.STRAY,
        CompatEntityTypes.WITCH,
        CompatEntityTypes.PILLAGER
    );

    /**
     * Used only for the 20% giant roll in spawnMobChaosNear, and one mob at a time.
     */
    private static final List<EntityType<?>> BIG_CHAOS_MOBS = List.of(
        CompatEntityTypes.GIANT,
        CompatEntityTypes.RAVAGER,
        CompatEntityTypes.ENDERMAN
    );

    /**
     * Index order matters: effectiveColor maps a number in 0..10 onto this array, so reordering or
     * adding entries changes which color a given seed and time produce.
     */
    private static final CantTouchColorController.ForbiddenColor[] RANDOM_COLORS = {
        CantTouchColorController.ForbiddenColor.WHITE,
        CantTouchColorController.ForbiddenColor.BLACK,
        CantTouchColorController.ForbiddenColor.BLUE,
        CantTouchColorController.ForbiddenColor.RED,
        CantTouchColorController.ForbiddenColor.BROWN,
        CantTouchColorController.ForbiddenColor.ORANGE,
        CantTouchColorController.ForbiddenColor.YELLOW,
        CantTouchColorController.ForbiddenColor.GREEN,
        CantTouchColorController.ForbiddenColor.PURPLE,
        CantTouchColorController.ForbiddenColor.PINK,
        CantTouchColorController.ForbiddenColor.GRAY
    };

    private MixAndMatchController() {}

    /**
     * Only the "mix_and_match" template sets up state. It is set up once: after the persisted flag
     * is true, later calls ignore the template, even a changed one.
     */
    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        if (!"mix_and_match".equals(template.id())) {
            return;
        }
        MixAndMatchWorldState state = state(level);
        if (!state.initialized()) {
            state.initialize(template);
        }
    }

    public static void serverTick(ServerLevel level) {
        MixAndMatchWorldState state = state(level);
        if (!state.initialized()) {
            return;
        }
        // With no active template the tick still proceeds; it stops only when some other template
        // is the active one.
        if (TemplateSelectionStore.activeTemplateId().isPresent() && !TemplateSelectionStore.isActive("mix_and_match")) {
            return;
        }
        SpeedrunToObjectWorldState speedrun = SpeedrunToObjectController.state(level);
        if (!speedrun.initialized() || speedrun.phase() == SpeedrunToObjectWorldState.Phase.FINISHED) {
            return;
        }
        if (speedrun.phase() != SpeedrunToObjectWorldState.Phase.RUNNING) {
            return;
        }
        // The color is checked on every tick, not on the chaos interval, so stepping onto it is
        // punished at once.
        if (state.colorEnabled()) {
            enforceColor(level, effectiveColor(level));
        }
        if (level.getGameTime() % CHAOS_INTERVAL_TICKS == 0L) {
            runChaos(level, state.chaosAttribute());
        }
    }

    /**
     * Unlike enforceColor, this teleports instead of killing and does not skip creative or
     * spectator players. If no block is found the player stays put.
     */
    public static void placeOnSafeBlockIfNeeded(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        MixAndMatchWorldState state = state(level);
        if (!state.initialized() || !state.colorEnabled()) {
            return;
        }
        CantTouchColorController.ForbiddenColor color = effectiveColor(level);
        if (!CantTouchColorController.touchesForbiddenColor(level, player, color)) {
            return;
        }
        // The 0.5 offsets put the player at the center of the found block rather than on its
        // corner.
        CantTouchColorController.findNearestSafeSpawn(level, player.blockPosition(), color)
            .ifPresent(safe -> player.teleportTo(level, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true));
    }

    private static MixAndMatchWorldState state(ServerLevel level) {
        // Creates and registers an empty default state the first time a level asks. That default
        // is uninitialized, so the other methods do nothing for it.
        return level.getDataStorage().computeIfAbsent(MixAndMatchWorldState.TYPE);
    }

    private static void enforceColor(ServerLevel level, CantTouchColorController.ForbiddenColor color) {
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator() || !CantTouchColorController.touchesForbiddenColor(level, player, color)) {
                continue;
            }
            // The respawn point is set before the kill so the player comes back at the block found
            // near them. If none is found the kill still happens with the old respawn point.
            CantTouchColorController.findNearestSafeSpawn(level, player.blockPosition(), color)
                .ifPresent(safe -> player.setRespawnPosition(new ServerPlayer.RespawnConfig(LevelData.RespawnData.of(level.dimension(), safe, player.getYRot(), player.getXRot()), true), false));
            player.kill(level);
        }
    }

    // The forbidden color is picked from the world seed and changes every COLOR_INTERVAL_TICKS.
    private static CantTouchColorController.ForbiddenColor effectiveColor(ServerLevel level) {
        // Example: seed 5 at game time 1300 gives period 1300/600 = 2, then 5 XOR 2 = 7, and
        // floorMod(7, 11) = 7, which is GREEN. The int cast keeps the low 32 bits of the XOR, and
        // floorMod keeps the index in 0..10 even when that int is negative.
        int index = Math.floorMod((int)(level.getSeed() ^ (level.getGameTime() / (long)COLOR_INTERVAL_TICKS)), RANDOM_COLORS.length);
        return RANDOM_COLORS[index];
    }

    /**
     * Returns the same color enforcement uses for the current tick, or empty when the state is
     * uninitialized or color is off.
     */
    public static Optional<CantTouchColorController.ForbiddenColor> currentForbiddenColor(ServerLevel level) {
        MixAndMatchWorldState state = state(level);
        if (!state.initialized() || !state.colorEnabled()) {
            return Optional.empty();
        }
        return Optional.of(effectiveColor(level));
    }

    /**
     * NONE, and any attribute not listed, reaches default and spawns nothing.
     */
    private static void runChaos(ServerLevel level, WorldTemplate.MixMatchChaosAttribute attribute) {
        switch (attribute) {
            case TNT_RAIN -> level.players().forEach(MixAndMatchController::spawnTntAbove);
            case RANDOM_MOBS -> level.players().forEach(MixAndMatchController::spawnMobChaosNear);
            case RANDOM -> {
                // Each of the three outcomes has a one-in-three chance per chaos tick. The roll is
                // shared by all players, so everyone gets the same kind of event.
                int roll = level.getRandom().nextInt(3);
                if (roll == 0) {
                    level.players().forEach(MixAndMatchController::spawnTntAbove);
                } else if (roll == 1) {
                    level.players().forEach(MixAndMatchController::spawnMobChaosNear);
                } else {
                    level.players().forEach(player -> {
                        spawnTntAbove(player);
                        spawnMobChaosNear(player);
                    });
                }
            }
            case ALL -> {
                level.players().forEach(MixAndMatchController::spawnTntAbove);
                level.players().forEach(MixAndMatchController::spawnMobChaosNear);
            }
            default -> {
            }
        }
    }

    private static void spawnTntAbove(ServerPlayer player) {
        ServerLevel level = player.level();
        // If create returns null, the method skips this player silently, with no sound or message.
        PrimedTnt tnt = (PrimedTnt)CompatEntityTypes.cast(CompatEntityTypes.TNT).create(level, EntitySpawnReason.EVENT);
        if (tnt == null) {
            return;
        }
        RandomSource random = level.getRandom();
        // nextInt(9) - 4 gives an offset of -4..4 blocks on each horizontal axis. The TNT then
        // falls 12 blocks with a 60-tick fuse.
        double x = player.getX() + random.nextInt(9) - 4.0;
        double z = player.getZ() + random.nextInt(9) - 4.0;
        double y = player.getY() + 12.0;
        tnt.setPos(x, y, z);
        tnt.setFuse(60);
        level.addFreshEntity(tnt);
        level.playSound(null, player.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 0.6F, 1.2F);
        player.sendOverlayMessage(Component.translatable("hud.skyblock.mix_match.tnt").withStyle(ChatFormatting.RED));
    }

    private static void spawnMobChaosNear(ServerPlayer player) {
        ServerLevel level = player.level();
        // roll 0..19 (20%) spawns one big mob instead of a wave; 20..59 (40%) spawns 2 mobs;
        // 60..99 (40%) spawns 4.
        int roll = level.getRandom().nextInt(100);
        if (roll < 20) {
            spawnGiantMobNear(player);
            return;
        }
        int count = roll < 60 ? 2 : 4;
        for (int index = 0; index < count; index++) {
            spawnRandomMobNear(player, CHAOS_MOBS);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.TRIAL_SPAWNER_SPAWN_MOB, SoundSource.HOSTILE, 0.9F, 0.8F);
        player.sendOverlayMessage(Component.translatable("hud.skyblock.mix_match.mob_wave").withStyle(ChatFormatting.GOLD));
    }

    private static void spawnGiantMobNear(ServerPlayer player) {
        ServerLevel level = player.level();
        EntityType<?> type = BIG_CHAOS_MOBS.get(level.getRandom().nextInt(BIG_CHAOS_MOBS.size()));
        // The roar and warning play only if the entity was actually created.
        if (spawnMobNear(player, type)) {
            level.playSound(null, player.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.1F, 0.8F);
            player.sendOverlayMessage(Component.translatable("hud.skyblock.mix_match.giant_mob")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }
    }

    private static void spawnRandomMobNear(ServerPlayer player, List<EntityType<?>> pool) {
        ServerLevel level = player.level();
        RandomSource random = level.getRandom();
        EntityType<?> type = pool.get(random.nextInt(pool.size()));
        // A null create is ignored here, so a wave can contain fewer mobs than count.
        spawnMobNear(player, type);
    }

    private static boolean spawnMobNear(ServerPlayer player, EntityType<?> type) {
        ServerLevel level = player.level();
        RandomSource random = level.getRandom();
        Entity entity = type.create(level, EntitySpawnReason.EVENT);
        if (entity == null) {
            return false;
        }
        BlockPos origin = player.blockPosition();
        // The offset is -6..6 blocks on X and Z. The Y argument of 0 is replaced next by the
        // heightmap.
        BlockPos pos = origin.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6);
        // MOTION_BLOCKING_NO_LEAVES puts the mob on the top solid surface, skipping leaf canopies.
        // Over open void this can be the world's minimum height.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        entity.setPos(pos.getX() + 0.5, y, pos.getZ() + 0.5);
        entity.setYRot(random.nextFloat() * 360.0F);
        // Glowing makes the spawned chaos mobs visible through walls.
        entity.setGlowingTag(true);
        level.addFreshEntity(entity);
        return true;
    }
}
