// Stand-in for Minecraft's Block (stand-in host, see README).
package net.minecraft.world.level.block;

import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
	/** Every block state, numbered as blocks are made. */
	public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultBlockState;

	public Block(BlockBehaviour.Properties properties) {
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		createBlockStateDefinition(builder);
		this.stateDefinition = builder.create(BlockState::new);
		// States are numbered at construction, whether or not the block is registered; Minecraft
		// fills this map after block registration.
		for (BlockState state : stateDefinition.getPossibleStates()) BLOCK_STATE_REGISTRY.add(state);
		this.defaultBlockState = stateDefinition.any();
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
	}

	protected final void registerDefaultState(BlockState state) {
		this.defaultBlockState = state;
	}

	public final BlockState defaultBlockState() { return defaultBlockState; }

	public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

	/** The item registered under this block's id (air when there is none). */
	@Override
	public Item asItem() {
		// Finds the item sharing the block's id and gives null for an unregistered block, where
		// Minecraft maps blocks to items and falls back to air.
		Identifier id = BuiltInRegistries.BLOCK.getKey(this);
		Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
		return item;
	}

	public String getDescriptionId() {
		Identifier id = BuiltInRegistries.BLOCK.getKey(this);
		return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
	}

	public Component getName() { return Component.translatable(getDescriptionId()); }

	@Override
	public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
