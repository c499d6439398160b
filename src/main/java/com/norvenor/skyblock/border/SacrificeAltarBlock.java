/*
 * Defines the sacrifice altar as a plain block with only the properties passed in.
 */
package com.norvenor.skyblock.border;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class SacrificeAltarBlock extends Block {
    public SacrificeAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
