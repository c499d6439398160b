// Stand-in for Minecraft's BlockStateParser (stand-in host, see README): writes a block state as "id[prop=value,...]".
package net.minecraft.commands.arguments.blocks;

import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
	private BlockStateParser() {
	}

	public static String serialize(BlockState state) {
		StringBuilder out = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
		if (!state.getValues().isEmpty()) {
			StringJoiner joiner = new StringJoiner(",", "[", "]");
			for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
				joiner.add(entry.getKey().getName() + "=" + name(entry.getKey(), entry.getValue()));
			}
			out.append(joiner);
		}
		return out.toString();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static String name(Property property, Comparable value) {
		return property.getName(value);
	}
}
