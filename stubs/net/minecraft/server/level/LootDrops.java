// Stand-in host helper (no Minecraft counterpart): passes a broken block's drops through Fabric's loot drop hook.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

final class LootDrops {
	private LootDrops() {
	}

	/** The drops after MODIFY_DROPS ran for the block's table (minecraft:blocks/<id>). */
	static List<ItemStack> modify(ServerLevel level, BlockState state, BlockPos pos, List<ItemStack> drops) {
		Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		ResourceKey<LootTable> key = ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("loot_table")),
				Identifier.fromNamespaceAndPath(block.getNamespace(), "blocks/" + block.getPath()));
		List<ItemStack> result = new ArrayList<>(drops);
		// Listeners get a holder wrapping LootTable.EMPTY rather than the block's real table, so
		// only its key is meaningful.
		LootTableEvents.MODIFY_DROPS.invoker().modifyLootTableDrops(new Holder.Reference<>(key, LootTable.EMPTY), new LootContext(level, level.getRandom()), result);
		return result;
	}
}
