/*
 * Builds the backrooms decoration blocks and their block items while the class initializes,
 * keeping each pair in an insertion-ordered map. The pairs enter the block and item registries
 * only when register() is called. Static initializers run in declaration order, so the map is
 * complete before register() can walk it. Each path becomes one identifier shared by the block and
 * its item.
 */
package com.norvenor.skyblock.worldgen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class BackroomsBlocks {
    /**
     * Maps each path to its id, block and item, and the LinkedHashMap keeps registration in
     * declaration order. A repeated path would replace the earlier entry, leaving that block out
     * of the registries.
     */
    private static final Map<String, RegisteredBackroomsBlock> BLOCKS = new LinkedHashMap<>();

    public static final Block BACKROOMS_WALL = register("backrooms_wall", standard(MapColor.SAND));
    /**
     * Ceiling lights give off light level 14 in every state.
     */
    public static final Block BACKROOMS_CEILING_LIGHT = register("backrooms_ceiling_light", standard(MapColor.COLOR_YELLOW).lightLevel(state -> 14));
    /**
     * Carpets are built as CarpetBlock with the thin, non-occluding carpet properties.
     */
    public static final Block BACKROOMS_CARPET = registerCarpet("backrooms_carpet", carpet(MapColor.TERRACOTTA_YELLOW));
    public static final Block BACKROOMS_STOPSIGN = register("backrooms_stopsign", standard(MapColor.COLOR_RED));
    public static final Block BACKROOMS_CHAIR1 = register("backrooms_chair1", standard(MapColor.WOOD));
    public static final Block BACKROOMS_CHAIR2 = register("backrooms_chair2", standard(MapColor.TERRACOTTA_BROWN));
    public static final Block BACKROOMS_TABLE = register("backrooms_table", standard(MapColor.WOOD));
    public static final Block BACKROOMS_CARPET_BLOODSTAINED = registerCarpet("backrooms_carpet_bloodstained", carpet(MapColor.COLOR_RED));
    public static final Block BACKROOMS_WALL_ARROW1 = register("backrooms_wall_arrow1", standard(MapColor.SAND));
    public static final Block BACKROOMS_WALL_ARROW2 = register("backrooms_wall_arrow2", standard(MapColor.SAND));
    public static final Block BACKROOMS_WALL_SYMBOLS1 = register("backrooms_wall_symbols1", standard(MapColor.SAND));
    public static final Block BACKROOMS_WALL_SYMBOLS2 = register("backrooms_wall_symbols2", standard(MapColor.SAND));
    public static final Block BACKROOMS_WALL_SYMBOLS3 = register("backrooms_wall_symbols3", standard(MapColor.SAND));

    /**
     * Makes repeat calls to register() return at once, so no id is registered twice.
     */
    private static boolean registered;

    private BackroomsBlocks() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        for (RegisteredBackroomsBlock block : BLOCKS.values()) {
            // Each block is registered before its item, and both use the same id.
            Registry.register(BuiltInRegistries.BLOCK, block.id(), block.block());
            Registry.register(BuiltInRegistries.ITEM, block.id(), block.item());
        }
        registered = true;
    }

    private static Block register(String path, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("worldly", path);
        // The registry key is set on the properties before construction, so the block is built
        // already knowing its key.
        Block block = new Block(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        // The item is created alongside the block, but neither is registered until register().
        BLOCKS.put(path, new RegisteredBackroomsBlock(id, block, itemFor(id, block)));
        return block;
    }

    /**
     * Works like register(String, Properties) but builds a CarpetBlock.
     */
    private static Block registerCarpet(String path, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("worldly", path);
        Block block = new CarpetBlock(properties.setId(ResourceKey.create(Registries.BLOCK, id)));
        BLOCKS.put(path, new RegisteredBackroomsBlock(id, block, itemFor(id, block)));
        return block;
    }

    /**
     * Gives the item the same id as its block, keyed in the item registry.
     */
    private static BlockItem itemFor(Identifier id, Block block) {
        return new BlockItem(block, new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)));
    }

    /**
     * Makes stone-sounding blocks with a destroy time of 1.2 and an explosion resistance of 3.0.
     */
    private static BlockBehaviour.Properties standard(MapColor mapColor) {
        return BlockBehaviour.Properties.of()
            .mapColor(mapColor)
            .strength(1.2F, 3.0F)
            .sound(SoundType.STONE);
    }

    /**
     * strength(0.1F) sets both destroy time and resistance to 0.1; noOcclusion keeps the faces of
     * neighbouring blocks drawn beside the thin carpet.
     */
    private static BlockBehaviour.Properties carpet(MapColor mapColor) {
        return BlockBehaviour.Properties.of()
            .mapColor(mapColor)
            .strength(0.1F)
            .sound(SoundType.WOOL)
            .noOcclusion();
    }

    /**
     * Carries each block's id, block and item from class initialization until register() runs.
     */
    private record RegisteredBackroomsBlock(Identifier id, Block block, BlockItem item) {
    }
}
