// Stand-in for Minecraft's BlockState (stand-in host, see README): a block with property values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values = Collections.unmodifiableMap(values);
	}

	public Block getBlock() { return block; }
	public boolean is(Block other) { return block == other; }
	public boolean isAir() { return block.properties().isAir(); }
	public Map<Property<?>, Comparable<?>> getValues() { return values; }

	public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
		if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
		if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
		Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
		next.put(property, value);
		return block.getStateDefinition().state(next);
	}

	public FluidState getFluidState() { return block.properties().fluid().defaultFluidState(); }
	/** Solid: a full block that things stand on (not air, plants, fluids). */
	public boolean isSolid() { return block.properties().hasCollision() && !block.properties().isAir(); }
	public boolean blocksMotion() { return isSolid(); }
	/**
	 * Ignores the face, level and position: every solid block that occludes counts as sturdy on
	 * every side, whereas Minecraft tests the block's support shape against that face.
	 */
	public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return isSolid() && block.properties().fullBlock(); }
	/**
	 * Ignores level and position: every non-air block gives a full cube here, whereas in Minecraft
	 * each block supplies its own shape.
	 */
	public VoxelShape getShape(BlockGetter level, BlockPos pos) { return isAir() ? Shapes.empty() : Shapes.block(); }
	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return isSolid() ? Shapes.block() : Shapes.empty(); }
	public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.properties().mapColor(); }
	public boolean canBeReplaced() { return block.properties().isReplaceable(); }

	@Override
	public String toString() {
		String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
		if (values.isEmpty()) return "Block{" + id + "}";
		return "Block{" + id + "}" + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue())).collect(Collectors.joining(",", "[", "]"));
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	static String name(Property property, Comparable value) {
		return property.getName(value);
	}
}
