/*
 * Turns the overworld into a single playable lane along the z axis and keeps players on it. A
 * persisted per-world state, fetched or created through the level's data storage, holds the lane
 * position and records which chunks and chunk rows have already been edited, so each edit runs
 * once. On every server tick each nearby region is handled in a fixed order: blocks on the camera
 * side are cleared to air, a barrier wall is placed at the camera edge, barriers on the far side
 * are removed, and the player is clamped to the lane. Join and dimension-change hooks return
 * players to a rebuilt spawn platform on the lane.
 */
package com.norvenor.skyblock.twod;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.worldgen.TwoDimensionalChunkGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

public final class TwoDimensionalController {
    /**
     * At 0 the lane is one block wide, so cameraCutMaxX() gives -1, farBorderX() gives 1 and the
     * spawn platform is one block wide in x.
     */
    private static final int LANE_HALF_WIDTH = 0;
    /**
     * The cleared band runs from x -64 to cameraCutMaxX() (-1), which is chunk columns
     * floorDiv(-64,16) = -4 through floorDiv(-1,16) = -1.
     */
    private static final int CAMERA_CUT_MIN_X = -64;
    /**
     * Covers the player's chunk row plus 8 rows on each side, so 17 chunk rows along z are handled
     * per player.
     */
    private static final int CAMERA_CUT_Z_RADIUS_CHUNKS = 8;
    /**
     * dz runs from -2 to 2, so the spawn platform is 5 blocks long along the lane.
     */
    private static final int SPAWN_PLATFORM_RADIUS_Z = 2;

    private TwoDimensionalController() {
    }

    /**
     * Runs only for the two_dimensional template in the overworld, and only until the saved state
     * reports initialized, so the spawn platform and lane position are fixed once per world.
     */
    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        if (!"two_dimensional".equals(template.id()) || level.dimension() != Level.OVERWORLD) {
            return;
        }

        TwoDimensionalWorldState state = level.getDataStorage().computeIfAbsent(TwoDimensionalWorldState.TYPE);
        if (state.initialized()) {
            return;
        }

        BlockPos respawn = forceSafeSpawn(level, TwoDimensionalChunkGenerator.SAFE_SPAWN.getX(), TwoDimensionalChunkGenerator.SAFE_SPAWN.getZ() + 0.5);
        // planeZ is kept as the block's z plus 0.5, the block centre; for example, a spawn block
        // at z 0 gives planeZ 0.5, and forceSafeSpawn later floors that back to block z 0.
        state.initialize(respawn.getZ() + 0.5, respawn.getX());
        level.setRespawnData(LevelData.RespawnData.of(level.dimension(), respawn, 0.0F, 0.0F));
    }

    /**
     * Initialization is retried here so the lane exists even if the template was chosen after the
     * world was created.
     */
    public static void serverTick(ServerLevel level) {
        if (!isActive(level)) {
            return;
        }

        TwoDimensionalWorldState state = level.getDataStorage().computeIfAbsent(TwoDimensionalWorldState.TYPE);
        if (!state.initialized()) {
            initializeIfNeeded(level, TemplateSelectionStore.template("two_dimensional"));
        }

        for (ServerPlayer player : level.players()) {
            // Carving must come before placing the border: the carved band includes x -1, so a
            // later carve would turn the barrier wall back into air.
            carveCameraSideNear(level, state, player);
            placeCameraBlockBorderNear(level, state, player);
            cleanWorldSideBlockBorderNear(level, state, player);
            restrictPlayerToLine(player, state.centerX());
        }
    }

    /**
     * Rebuilds the spawn platform on each call, moves the player onto it when they stand on the
     * camera side or have no solid block below, and makes that platform both the world and the
     * player's respawn point.
     */
    public static void placePlayerOnPlaneIfNeeded(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || !isActive(level)) {
            return;
        }

        TwoDimensionalWorldState state = level.getDataStorage().computeIfAbsent(TwoDimensionalWorldState.TYPE);
        if (!state.initialized()) {
            initializeIfNeeded(level, TemplateSelectionStore.template("two_dimensional"));
        }

        BlockPos spawn = forceSafeSpawn(level, state.centerX(), state.planeZ());
        // The limit is -1 + 0.75 = -0.25, so a player centred at x -0.3 is moved while one at x
        // 0.5 stays.
        if (player.getX() < cameraCutMaxX() + 0.75 || !hasSafeGround(level, player.blockPosition())) {
            teleport(player, spawn.getX() + 0.5, spawn.getY(), state.planeZ());
        }

        LevelData.RespawnData respawnData = LevelData.RespawnData.of(level.dimension(), spawn, 0.0F, 0.0F);
        level.setRespawnData(respawnData);
        // Passing true forces this respawn point, so the player is sent back to the lane on
        // respawn even without a bed or anchor there.
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(respawnData, true), false);
    }

    /**
     * Any move into a non-overworld dimension of a two-dimensional world is undone by sending the
     * player to the overworld lane spawn with a notice.
     */
    public static void afterPlayerChangedLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination) {
        if (destination.dimension() == Level.OVERWORLD || !isTwoDimensionalWorld(destination)) {
            return;
        }

        ServerLevel overworld = destination.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }

        TwoDimensionalWorldState state = overworld.getDataStorage().computeIfAbsent(TwoDimensionalWorldState.TYPE);
        if (!state.initialized()) {
            initializeIfNeeded(overworld, TemplateSelectionStore.template("two_dimensional"));
        }

        // If initialization still did not run, for example because the selected template has
        // another id, the generator's fixed spawn is used instead of saved state.
        BlockPos spawn = state.initialized()
                ? forceSafeSpawn(overworld, state.centerX(), state.planeZ())
                : forceSafeSpawn(overworld, TwoDimensionalChunkGenerator.SAFE_SPAWN.getX(), TwoDimensionalChunkGenerator.SAFE_SPAWN.getZ() + 0.5);

        player.teleportTo(
                overworld,
                spawn.getX() + 0.5,
                spawn.getY(),
                spawn.getZ() + 0.5,
                java.util.Set.of(),
                player.getYRot(),
                player.getXRot(),
                true
        );
        player.sendSystemMessage(Component.translatable("hud.skyblock.two_dimensional.dimensions_disabled"));
    }

    private static boolean isActive(ServerLevel level) {
        return level.dimension() == Level.OVERWORLD && TemplateSelectionStore.isActive("two_dimensional");
    }

    /**
     * The saved-state check also detects a two-dimensional world whose template is no longer
     * reported active.
     */
    private static boolean isTwoDimensionalWorld(ServerLevel level) {
        if (TemplateSelectionStore.isActive("two_dimensional")) {
            return true;
        }

        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        // computeIfAbsent creates an empty state when none exists, and that state reports not
        // initialized.
        return overworld != null && overworld.getDataStorage().computeIfAbsent(TwoDimensionalWorldState.TYPE).initialized();
    }

    private static void teleport(ServerPlayer player, double x, double y, double z) {
        // Only z velocity is cleared, so a player pushed off the plane does not keep drifting
        // along the lane after the move.
        player.setDeltaMovement(player.getDeltaMovement().x, player.getDeltaMovement().y, 0.0);
        player.teleportTo(player.level(), x, y, z, java.util.Set.of(),
                player.getYRot(), player.getXRot(), true);
    }

    private static BlockPos safeSpawn(ServerLevel level, int x, double planeZ) {
        int z = (int) Math.floor(planeZ);
        // The heightmap gives the first y above the highest motion-blocking, non-leaf block in
        // that column, which is where feet would stand.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    private static BlockPos forceSafeSpawn(ServerLevel level, int x, double planeZ) {
        BlockPos spawn = safeSpawn(level, x, planeZ);
        int z = (int) Math.floor(planeZ);
        int y = spawn.getY();
        // A column with no ground returns a height near the world bottom; for example, with minY
        // -64 any y up to -62 is replaced by max(64, -60) = 64.
        if (y <= level.getMinY() + 2) {
            y = Math.max(64, level.getMinY() + 4);
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -LANE_HALF_WIDTH; dx <= LANE_HALF_WIDTH; dx++) {
            for (int dz = -SPAWN_PLATFORM_RADIUS_Z; dz <= SPAWN_PLATFORM_RADIUS_Z; dz++) {
                int px = x + dx;
                int pz = z + dz;

                // Each column gets stone, dirt and grass below y and two air blocks at y and y+1,
                // so the returned position always has ground and headroom.
                pos.set(px, y - 3, pz);
                level.setBlockAndUpdate(pos, CompatBlocks.STONE.defaultBlockState());
                pos.set(px, y - 2, pz);
                level.setBlockAndUpdate(pos, CompatBlocks.DIRT.defaultBlockState());
                pos.set(px, y - 1, pz);
                level.setBlockAndUpdate(pos, CompatBlocks.GRASS_BLOCK.defaultBlockState());
                pos.set(px, y, pz);
                level.setBlockAndUpdate(pos, CompatBlocks.AIR.defaultBlockState());
                pos.set(px, y + 1, pz);
                level.setBlockAndUpdate(pos, CompatBlocks.AIR.defaultBlockState());
            }
        }

        return new BlockPos(x, y, z);
    }

    /**
     * Only the single block under the player's feet is tested, so standing on the edge of a block
     * can still count as unsafe.
     */
    private static boolean hasSafeGround(ServerLevel level, BlockPos playerPos) {
        BlockPos below = playerPos.below();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(below.getX(), below.getY(), below.getZ());
        return level.getBlockState(pos).isSolid();
    }

    private static void carveCameraSideNear(ServerLevel level, TwoDimensionalWorldState state, Player player) {
        ChunkPos playerChunk = player.chunkPosition();
        int cameraCutMaxX = cameraCutMaxX();
        int minChunkX = Math.floorDiv(CAMERA_CUT_MIN_X, 16);
        int maxChunkX = Math.floorDiv(cameraCutMaxX, 16);

        for (int chunkZ = playerChunk.z() - CAMERA_CUT_Z_RADIUS_CHUNKS; chunkZ <= playerChunk.z() + CAMERA_CUT_Z_RADIUS_CHUNKS; chunkZ++) {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                // Carved chunks are recorded per chunk, so moving back and forth never re-clears
                // an area the player has since built in.
                if (state.hasCarvedCameraChunk(chunkX, chunkZ)) {
                    continue;
                }

                carveCameraChunk(level, chunkX, chunkZ, cameraCutMaxX);
                state.markCameraChunkCarved(chunkX, chunkZ);
            }
        }
    }

    private static void placeCameraBlockBorderNear(ServerLevel level, TwoDimensionalWorldState state, Player player) {
        ChunkPos playerChunk = player.chunkPosition();
        for (int chunkZ = playerChunk.z() - CAMERA_CUT_Z_RADIUS_CHUNKS; chunkZ <= playerChunk.z() + CAMERA_CUT_Z_RADIUS_CHUNKS; chunkZ++) {
            // For a new row the wall is placed on the first tick; cleaning then marks the row, so
            // on the next tick the wall is placed again and the row is marked restored, after
            // which it is skipped.
            if (!state.hasCameraBorder(chunkZ) || (state.hasCleanedBlockBorder(chunkZ) && !state.hasRestoredCameraBlockBorder(chunkZ))) {
                placeCameraBlockBorder(level, chunkZ);
                state.markCameraBordered(chunkZ);
                if (state.hasCleanedBlockBorder(chunkZ)) {
                    state.markCameraBlockBorderRestored(chunkZ);
                }
            }
        }
    }

    private static void cleanWorldSideBlockBorderNear(ServerLevel level, TwoDimensionalWorldState state, Player player) {
        ChunkPos playerChunk = player.chunkPosition();
        for (int chunkZ = playerChunk.z() - CAMERA_CUT_Z_RADIUS_CHUNKS; chunkZ <= playerChunk.z() + CAMERA_CUT_Z_RADIUS_CHUNKS; chunkZ++) {
            if (!state.hasCleanedBlockBorder(chunkZ)) {
                removeWorldSideBlockBorder(level, chunkZ);
                state.markBlockBorderCleaned(chunkZ);
            }
        }
    }

    private static void placeCameraBlockBorder(ServerLevel level, int chunkZ) {
        // ChunkPos(0, chunkZ) is used only for its z bounds; the wall itself stands in chunk
        // column floorDiv(-1,16) = -1, which getChunk loads first.
        ChunkPos chunkPos = new ChunkPos(0, chunkZ);
        int minZ = chunkPos.getMinBlockZ();
        int maxZ = chunkPos.getMaxBlockZ();
        int minY = level.getMinY();
        int maxY = level.getMaxY();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        level.getChunk(Math.floorDiv(cameraCutMaxX(), 16), chunkZ);
        for (int z = minZ; z <= maxZ; z++) {
            for (int y = minY; y <= maxY; y++) {
                placeBarrierBlock(level, pos, cameraCutMaxX(), y, z);
            }
        }
    }

    private static void removeWorldSideBlockBorder(ServerLevel level, int chunkZ) {
        ChunkPos chunkPos = new ChunkPos(0, chunkZ);
        int minZ = chunkPos.getMinBlockZ();
        int maxZ = chunkPos.getMaxBlockZ();
        int minY = level.getMinY();
        int maxY = level.getMaxY();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The far border at x 1 lies in chunk column floorDiv(1,16) = 0; only barrier blocks there
        // are cleared, and other blocks are left as they are.
        level.getChunk(Math.floorDiv(farBorderX(), 16), chunkZ);
        for (int z = minZ; z <= maxZ; z++) {
            for (int y = minY; y <= maxY; y++) {
                removeBarrierBlock(level, pos, farBorderX(), y, z);
            }
        }
    }

    /**
     * Existing barriers are left alone so repeat passes do no writes; UPDATE_CLIENTS sends the
     * change to clients without neighbour updates.
     */
    private static void placeBarrierBlock(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        pos.set(x, y, z);
        if (!level.getBlockState(pos).is(CompatBlocks.BARRIER)) {
            level.setBlock(pos, CompatBlocks.BARRIER.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static void removeBarrierBlock(ServerLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        pos.set(x, y, z);
        if (level.getBlockState(pos).is(CompatBlocks.BARRIER)) {
            level.setBlock(pos, CompatBlocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Sleeping players are skipped so the bed position is not disturbed. With centerX 0 the
     * allowed x range is 0.3 to 0.7; a player at 0.9 is moved to 0.7 and loses x velocity, and one
     * at 0.5 is left alone.
     */
    private static void restrictPlayerToLine(ServerPlayer player, int centerX) {
        if (player.isSleeping()) {
            return;
        }

        double laneCenter = centerX + 0.5;
        double minX = laneCenter - 0.2;
        double maxX = laneCenter + 0.2;
        double clampedX = Math.max(minX, Math.min(maxX, player.getX()));
        if (clampedX == player.getX()) {
            return;
        }

        player.setDeltaMovement(0.0, player.getDeltaMovement().y, player.getDeltaMovement().z);
        player.teleportTo(player.level(), clampedX, player.getY(), player.getZ(), java.util.Set.of(),
                player.getYRot(), player.getXRot(), true);
    }

    private static void carveCameraChunk(ServerLevel level, int chunkX, int chunkZ, int cameraCutMaxX) {
        level.getChunk(chunkX, chunkZ);
        ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
        // Block x is clamped to the band, so chunk -4 (x -64 to -49) and chunk -1 (x -16 to -1)
        // are both cleared whole, and nothing at x 0 or beyond is touched.
        int minX = Math.max(chunkPos.getMinBlockX(), CAMERA_CUT_MIN_X);
        int maxX = Math.min(chunkPos.getMaxBlockX(), cameraCutMaxX);
        int minZ = chunkPos.getMinBlockZ();
        int maxZ = chunkPos.getMaxBlockZ();
        int minY = level.getMinY();
        int maxY = level.getMaxY();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.set(x, y, z);
                    // Only blocks that are not already air are written, which keeps the
                    // full-height sweep from sending a change for every empty position.
                    if (!level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, CompatBlocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private static int cameraCutMaxX() {
        return -LANE_HALF_WIDTH - 1;
    }

    private static int farBorderX() {
        return LANE_HALF_WIDTH + 1;
    }
}
