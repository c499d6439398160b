// Stand-in for Minecraft's BlockEntity (stand-in host, see README): extra data kept at one block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
	protected Level level;
	protected final BlockPos worldPosition;
	private BlockState blockState;
	private boolean remove;

	protected BlockEntity(BlockPos pos, BlockState state) {
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public void setLevel(Level level) { this.level = level; }
	public BlockPos getBlockPos() { return worldPosition; }
	public void setBlockState(BlockState state) { this.blockState = state; }
	public void setRemoved() { this.remove = true; }

	/** Marks the chunk holding this block entity as changed. */
	public void setChanged() {
		if (level != null && level.hasChunk(worldPosition.getX() >> 4, worldPosition.getZ() >> 4)) {
			level.getChunkAt(worldPosition).markUnsaved();
		}
	}

	protected void saveAdditional(CompoundTag tag, RegistryAccess registries) {
	}

	protected void loadAdditional(CompoundTag tag, RegistryAccess registries) {
	}

	/** id (the block's id), x, y, z and the entity's own data. */
	public CompoundTag saveWithFullMetadata(RegistryAccess registries) {
		CompoundTag tag = new CompoundTag();
		saveAdditional(tag, registries);
		tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK.getKey(blockState.getBlock())));
		tag.putInt("x", worldPosition.getX());
		tag.putInt("y", worldPosition.getY());
		tag.putInt("z", worldPosition.getZ());
		return tag;
	}

	/** A block entity for the state's block, loaded from the tag; null when that block carries none. */
	public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, RegistryAccess registries) {
		if (!(state.getBlock() instanceof EntityBlock entityBlock)) return null;
		BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
		if (blockEntity != null) blockEntity.loadAdditional(tag, registries);
		return blockEntity;
	}
}
