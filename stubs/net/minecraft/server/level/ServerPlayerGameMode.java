// Stand-in for Minecraft's ServerPlayerGameMode (stand-in host, see README): a player's game mode and block/item actions, firing the Fabric events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Holds a player's game mode and applies its block breaks and right clicks to the world, asking
 * the Fabric callbacks first: a BEFORE that returns false or a use result other than PASS stops
 * the built-in handling. useItemOn falls back to useItem when nothing is placed, and useItem tries
 * fishing rods, then the food table, then the item's own use.
 */
public class ServerPlayerGameMode {
	private final ServerPlayer player;
	private GameType gameType = GameType.SURVIVAL;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	public GameType getGameModeForPlayer() { return gameType; }

	public boolean changeGameModeForPlayer(GameType type) {
		if (type == gameType) return false;
		gameType = type;
		// Only these four ability flags are set here, while Minecraft also sets flying (on for
		// spectator, off otherwise) and sends the abilities to the client.
		player.getAbilities().instabuild = type == GameType.CREATIVE;
		player.getAbilities().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
		player.getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
		player.getAbilities().mayBuild = type.isSurvival() ? type == GameType.SURVIVAL : type == GameType.CREATIVE;
		return true;
	}

	public boolean isCreative() { return gameType == GameType.CREATIVE; }

	/** Breaks the block as the player: BEFORE (may cancel), removal, drops through the loot hook (not in creative), AFTER. */
	public boolean destroyBlock(BlockPos pos) {
		ServerLevel level = player.level();
		BlockState state = level.getBlockState(pos);
		if (state.isAir() || gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE) return false;
		// Blocks with a negative destroy time (bedrock, barriers) break only in creative.
		if (!isCreative() && state.getBlock().properties().destroyTime() < 0) return false;
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) return false;
		level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
		// The held tool loses no durability here, unlike Minecraft, which damages it for each
		// block mined.
		if (!isCreative()) {
			for (ItemStack drop : level.blockDrops(state, pos, blockEntity, player)) {
				ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop);
				item.setDefaultPickUpDelay();
				level.addFreshEntity(item);
			}
			player.causeFoodExhaustion(0.005F);
		}
		PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
		return true;
	}

	/** A right click in the air with the stack in hand: the use-item callback, then the item's own use (fishing rods cast and reel). */
	public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
		if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
		InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
		if (result != InteractionResult.PASS) return result;
		if (stack.is(Items.vanilla("fishing_rod"))) {
			if (player.fishing != null) {
				int damage = player.fishing.retrieve(stack);
				if (!isCreative() && damage > 0) {
					stack.setDamageValue(stack.getDamageValue() + damage);
					if (stack.getDamageValue() >= stack.getMaxDamage()) stack.shrink(1);
				}
			} else {
				// Each level of Lure takes 5 seconds off the wait for a bite.
				int lure = EnchantmentHelper.getItemEnchantmentLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LURE), stack);
				((ServerLevel) level).addFreshEntity(new FishingHook(player, level, lure * 100));
			}
			return InteractionResult.SUCCESS;
		}
		float[] food = FOOD.get(String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem())));
		// Eating finishes at once and gives no effects, while in Minecraft eating takes time and a
		// golden apple can be eaten on a full food bar.
		if (food != null && (player.getFoodData().needsFood() || isCreative())) {
			player.getFoodData().eat((int) food[0], food[1]);
			if (!isCreative()) stack.shrink(1);
			return InteractionResult.CONSUME;
		}
		return stack.getItem().use(level, player, hand);
	}

	/** Nutrition and saturation of the foods the stand-in knows. */
	private static final java.util.Map<String, float[]> FOOD = java.util.Map.ofEntries(
			java.util.Map.entry("minecraft:apple", new float[] {4, 0.3F}), java.util.Map.entry("minecraft:bread", new float[] {5, 0.6F}),
			java.util.Map.entry("minecraft:carrot", new float[] {3, 0.6F}), java.util.Map.entry("minecraft:potato", new float[] {1, 0.3F}),
			java.util.Map.entry("minecraft:beetroot", new float[] {1, 0.6F}), java.util.Map.entry("minecraft:cod", new float[] {2, 0.1F}),
			java.util.Map.entry("minecraft:salmon", new float[] {2, 0.1F}), java.util.Map.entry("minecraft:melon_slice", new float[] {2, 0.3F}),
			java.util.Map.entry("minecraft:sweet_berries", new float[] {2, 0.1F}), java.util.Map.entry("minecraft:glow_berries", new float[] {2, 0.1F}),
			java.util.Map.entry("minecraft:dried_kelp", new float[] {1, 0.3F}), java.util.Map.entry("minecraft:rotten_flesh", new float[] {4, 0.1F}),
			java.util.Map.entry("minecraft:golden_apple", new float[] {4, 1.2F}), java.util.Map.entry("minecraft:golden_carrot", new float[] {6, 1.2F}),
			java.util.Map.entry("minecraft:chorus_fruit", new float[] {4, 0.3F}), java.util.Map.entry("minecraft:spider_eye", new float[] {2, 0.8F}));

	/** A right click on a block: the use-block callback, then placing a held block against the clicked face. */
	public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
		if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
		InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
		if (result != InteractionResult.PASS) return result;
		Item item = stack.getItem();
		if (item instanceof BlockItem blockItem && player.getAbilities().mayBuild) {
			BlockPos target = level.getBlockState(hit.getBlockPos()).canBeReplaced() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
			if (!level.getBlockState(target).canBeReplaced()) return InteractionResult.FAIL;
			level.setBlock(target, blockItem.getBlock().defaultBlockState(), 3);
			if (!isCreative()) stack.shrink(1);
			return InteractionResult.SUCCESS;
		}
		return useItem(player, level, stack, hand);
	}

	/** The drops of a block broken by hand: its own item, unless it has none. */
	static List<ItemStack> plainDrops(BlockState state) {
		List<ItemStack> drops = new ArrayList<>();
		Item item = state.getBlock().asItem();
		if (item != null && item != Items.AIR) drops.add(new ItemStack(item));
		return drops;
	}
}
