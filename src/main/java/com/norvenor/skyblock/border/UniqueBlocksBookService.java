package com.norvenor.skyblock.border;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Builds the unique blocks book. Every vanilla block item that survival play can hold counts; the
 * discovered ones are the item ids kept in the overworld's BorderChallengeWorldState.
 */
public final class UniqueBlocksBookService {
    /**
     * The payload codec reads at most 2048 missing entries.
     */
    private static final int MAX_MISSING_ENTRIES = 2048;
    /**
     * Block items that survival play can never put in an inventory, so they would never be found.
     */
    private static final Set<String> UNOBTAINABLE = Set.of(
            "bedrock", "barrier", "light", "structure_void", "structure_block", "jigsaw",
            "command_block", "chain_command_block", "repeating_command_block", "test_block", "test_instance_block",
            "spawner", "trial_spawner", "vault", "end_portal_frame", "reinforced_deepslate", "budding_amethyst",
            "petrified_oak_slab", "farmland", "dirt_path", "chorus_plant", "frogspawn",
            "suspicious_sand", "suspicious_gravel", "infested_stone", "infested_cobblestone", "infested_stone_bricks",
            "infested_mossy_stone_bricks", "infested_cracked_stone_bricks", "infested_chiseled_stone_bricks",
            "infested_deepslate"
    );

    private UniqueBlocksBookService() {
    }

    /**
     * Only vanilla block items count; the mod's own blocks and every non-block item are ignored.
     */
    public static boolean eligibleItem(Item item) {
        if (item == null || item == CompatItems.AIR || !(item instanceof BlockItem)) {
            return false;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return id != null && "minecraft".equals(id.getNamespace()) && !UNOBTAINABLE.contains(id.getPath());
    }

    /**
     * The book is available only while the overworld runs the unique blocks mode; the Nether and
     * the End read the overworld's discoveries. Missing entries are sorted by title.
     */
    public static UniqueBlocksBookPayload payload(ServerLevel level) {
        ServerLevel overworld = level.getServer() == null ? null : level.getServer().getLevel(Level.OVERWORLD);
        BorderChallengeWorldState state = (overworld == null ? level : overworld).getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
        if (!state.initialized() || state.mode() != WorldTemplate.BorderChallengeMode.UNIQUE_BLOCKS) {
            return new UniqueBlocksBookPayload(false, 0, 0, List.of());
        }

        int total = 0;
        int discovered = 0;
        List<UniqueBlocksBookPayload.Entry> missing = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (!eligibleItem(item)) {
                continue;
            }
            total++;
            String itemId = BuiltInRegistries.ITEM.getKey(item).toString();
            if (state.hasDiscoveredUniqueBlock(itemId)) {
                discovered++;
            } else {
                missing.add(new UniqueBlocksBookPayload.Entry(itemId, title(BuiltInRegistries.ITEM.getKey(item).getPath()), itemId));
            }
        }
        missing.sort(Comparator.comparing(UniqueBlocksBookPayload.Entry::title));
        if (missing.size() > MAX_MISSING_ENTRIES) {
            missing = missing.subList(0, MAX_MISSING_ENTRIES);
        }
        return new UniqueBlocksBookPayload(true, discovered, total, missing);
    }

    /**
     * "oak_planks" becomes "Oak Planks".
     */
    private static String title(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }
}
