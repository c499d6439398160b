/*
 * Exposes a setter for a falling block entity's block state field, so other code can replace the
 * block it carries.
 */
package com.norvenor.skyblock.client.mixin;

import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FallingBlockEntity.class)
public interface FallingBlockEntityAccessor {
    @Accessor("blockState")
    void skyblock$blockState(BlockState blockState);
}
