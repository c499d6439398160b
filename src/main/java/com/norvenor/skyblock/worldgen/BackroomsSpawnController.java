/*
 * Keeps players of the backrooms template at the chunk generator's fixed safe spawn point.
 * initializeIfNeeded sets the world's respawn data to that point on every call, with no condition.
 * placePlayerInsideIfNeeded acts only while the active template id is eerie_backrooms. It then
 * sets that player's own respawn point there and teleports them onto it, keeping their current
 * facing.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public final class BackroomsSpawnController {
    private BackroomsSpawnController() {
    }

    public static void initializeIfNeeded(ServerLevel level) {
        level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, BackroomsChunkGenerator.SAFE_SPAWN, 0.0F, 0.0F));
    }

    public static void placePlayerInsideIfNeeded(ServerPlayer player) {
        // With no active template, or any other template, the player is left where they are.
        if (!TemplateSelectionStore.activeTemplateId().orElse("").equals("eerie_backrooms")) {
            return;
        }
        if (player.level() instanceof ServerLevel level) {
            LevelData.RespawnData respawnData = LevelData.RespawnData.of(Level.OVERWORLD, BackroomsChunkGenerator.SAFE_SPAWN, player.getYRot(), player.getXRot());
            player.setRespawnPosition(new ServerPlayer.RespawnConfig(respawnData, true), false);
            // Adding 0.5 centres the player on the block in X and Z, and the empty set makes all
            // coordinates absolute.
            player.teleportTo(
                level,
                BackroomsChunkGenerator.SAFE_SPAWN.getX() + 0.5D,
                BackroomsChunkGenerator.SAFE_SPAWN.getY(),
                BackroomsChunkGenerator.SAFE_SPAWN.getZ() + 0.5D,
                Set.of(),
                player.getYRot(),
                player.getXRot(),
                true
            );
        }
    }
}
