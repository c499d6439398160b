// Stand-in for Minecraft's CraftingTableBlock (stand-in host, see README).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CraftingTableBlock extends Block {
	public CraftingTableBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
