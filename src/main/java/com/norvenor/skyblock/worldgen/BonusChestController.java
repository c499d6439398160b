/*
 * Places a starter chest at the world origin and makes the block above it the world spawn.
 * BonusChestWorldState records the progress. The chest is placed and filled only while that state
 * says it hasn't been, and the state is then marked placed. The spawn point is set on every call.
 * starterItems is public, so other code can read the same list the chest is filled from.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.LevelData;

public final class BonusChestController {
    public static final int START_Y = 64;
    /**
     * The chest sits at x 0, y 64, z 0, and the spawn is one block above it.
     */
    public static final BlockPos CHEST_POS = new BlockPos(0, START_Y, 0);
    private static final int UPDATE_FLAGS = 3;

    private BonusChestController() {
    }

    public static void initializeIfNeeded(ServerLevel level) {
        BonusChestWorldState state = level.getDataStorage().computeIfAbsent(BonusChestWorldState.TYPE);
        // Once the chest is placed it is not touched again, so items players took are not
        // refilled.
        if (state.placed()) {
            ensureSpawn(level);
            return;
        }

        level.setBlock(CHEST_POS, CompatBlocks.CHEST.defaultBlockState(), UPDATE_FLAGS);
        fillChest(level);
        ensureSpawn(level);
        // The flag is set last, after the chest is placed and filled, and it is saved because
        // markPlaced marks the data dirty.
        state.markPlaced();
    }

    public static List<StarterItem> starterItems() {
        return List.of(
            item(CompatItems.OAK_LOG, 3),
            item(CompatItems.OAK_PLANKS, 5),
            item(CompatItems.DIRT, 1),
            item(CompatItems.STICK, 4),
            item(CompatItems.WOODEN_PICKAXE, 1),
            item(CompatItems.WOODEN_AXE, 1),
            item(CompatItems.APPLE, 2),
            item(CompatItems.BREAD, 2),
            item(CompatItems.WHEAT_SEEDS, 2),
            item(CompatItems.OAK_SAPLING, 1),
            item(CompatItems.TORCH, 4)
        );
    }

    private static void ensureSpawn(ServerLevel level) {
        level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, CHEST_POS.above(), 0.0F, 0.0F));
    }

    private static void fillChest(ServerLevel level) {
        // Filling is skipped if the block at the position holds no chest block entity.
        if (!(level.getBlockEntity(CHEST_POS) instanceof ChestBlockEntity chest)) {
            return;
        }

        chest.clearContent();
        List<StarterItem> items = starterItems();
        // Item i goes into slot i, so the 11 entries fill slots 0 to 10.
        for (int slot = 0; slot < items.size(); slot++) {
            StarterItem item = items.get(slot);
            chest.setItem(slot, new ItemStack(item.item(), item.count()));
        }
        // setChanged flags the chest so its new contents are saved.
        chest.setChanged();
    }

    private static StarterItem item(Item item, int count) {
        return new StarterItem(item, count);
    }

    public record StarterItem(Item item, int count) {
    }
}
