/*
 * Runs a one-block world on the server. On first load it places a grass block at a start spot with
 * the support block under it, sets the world respawn just above it, and stores the position and
 * seed in a saved world state. Each break of that tracked block asks OneBlockRegenerator for the
 * next block and state. The new block is placed, nearby drops are pulled onto it, chests are
 * filled or villagers spawned for the phase, and then the new state is saved. serverTick repeats
 * the drop pull and redraws a three-line floating progress display made of invisible, tagged armor
 * stands. Every entry point reads the same OneBlockWorldState from level data storage and does
 * nothing until it is initialized.
 */
package com.norvenor.skyblock.oneblock;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatEntityTypes;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SplittableRandom;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class OneBlockController {
    /**
     * Height of the first island's block; island index 0 always sits at (0, START_Y, 0).
     */
    public static final int START_Y = 64;

    private static final BlockPos START_POS = new BlockPos(0, START_Y, 0);
    /**
     * Flag 3 is the usual block update plus client sync, so neighbours react and players see the
     * change.
     */
    private static final int UPDATE_FLAGS = 3;
    private static final Identifier CHEST_ID = Identifier.parse("minecraft:chest");
    private static final Identifier PLAINS_ID = Identifier.parse("minecraft:plains");
    private static final String HOLOGRAM_TAG = "skyblock_oneblock_progress";
    private static final String HOLOGRAM_LINE_TAG_PREFIX = "skyblock_oneblock_progress_line_";
    private static final int HOLOGRAM_LINES = 3;
    /**
     * Denominator of the frame roll: a chest gets an end portal frame on one break in this many.
     */
    private static final int END_PORTAL_FRAME_CHEST_CHANCE = 500;

    private OneBlockController() {
    }

    /**
     * Runs once per world: the saved initialized flag stops later calls, and shouldInitialize
     * requires a flat plains world with air at the start spot and under it. The state is
     * initialized before the hologram update because that update reads state.position().
     */
    public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
        OneBlockWorldState state = level.getDataStorage().computeIfAbsent(OneBlockWorldState.TYPE);
        if (state.initialized() || !shouldInitialize(level)) {
            return;
        }

        BlockPos startPos = startPositionFor(template, 0);
        level.setBlock(startPos, CompatBlocks.GRASS_BLOCK.defaultBlockState(), UPDATE_FLAGS);
        if (shouldCreateStarterIsland(template)) {
            level.setBlock(startPos.below(), supportBlock().defaultBlockState(), UPDATE_FLAGS);
        }
        level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, startPos.above(), 0.0F, 0.0F));
        state.initialize(startPos, template.seed());
        updateProgressHologram(level, state, profileFor(template));
    }

    /**
     * The saved flag is set after the item is added, so later calls for any player return early.
     */
    public static void giveStarterPickaxeIfNeeded(ServerPlayer player) {
        ServerLevel level = player.level();
        OneBlockWorldState state = level.getDataStorage().computeIfAbsent(OneBlockWorldState.TYPE);
        if (!state.shouldGiveStarterPickaxe()) {
            return;
        }

        player.getInventory().add(starterPickaxe());
        state.markStarterPickaxeGiven();
    }

    /**
     * Only server levels and the tracked position are handled; other breaks pass through
     * untouched. The profile comes from the stored "oneblock" template selection, not from the
     * template used at initialization.
     */
    public static void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        OneBlockWorldState worldState = serverLevel.getDataStorage().computeIfAbsent(OneBlockWorldState.TYPE);
        if (!shouldHandleBreak(worldState, pos)) {
            return;
        }

        OneBlockRegenerator.Result result = OneBlockRegenerator.next(selectedProfile(), worldState.oneBlockState());
        // The block must be placed before applyPhaseEvents, because chest filling reads the chest
        // block entity at this position.
        serverLevel.setBlock(pos, block(result.placeableBlock()).defaultBlockState(), UPDATE_FLAGS);
        collectDropsOnTop(serverLevel, pos);
        applyPhaseEvents(serverLevel, pos, result);
        // The new state is stored after the events run; the hologram is refreshed after it so the
        // display shows the new break count.
        worldState.apply(result.nextState());
        updateProgressHologram(serverLevel, worldState, selectedProfile());
    }

    /**
     * On each call after initialization, drops are pulled back onto the block and all three
     * hologram lines are rewritten.
     */
    public static void serverTick(ServerLevel level) {
        OneBlockWorldState state = level.getDataStorage().computeIfAbsent(OneBlockWorldState.TYPE);
        if (!state.initialized()) {
            return;
        }
        collectDropsOnTop(level, state.position());
        updateProgressHologram(level, state, selectedProfile());
    }

    public static boolean shouldHandleBreak(OneBlockWorldState state, BlockPos pos) {
        return state.initialized() && state.position().equals(pos);
    }

    /**
     * Only PER_PLAYER mode spreads islands along X. For example, index 2 with spacing 100 gives
     * offset 200 and position (200, 64, 0). A negative index counts as 0, a spacing below 1 counts
     * as 1, and other modes always use offset 0.
     */
    public static BlockPos startPositionFor(WorldTemplate template, int islandIndex) {
        int offset = template.oneBlockTeamMode() == WorldTemplate.OneBlockTeamMode.PER_PLAYER
                ? Math.max(0, islandIndex) * Math.max(1, template.multiplayerSpacing())
                : 0;
        return START_POS.offset(offset, 0, 0);
    }

    public static boolean shouldCreateStarterIsland(WorldTemplate template) {
        return true;
    }

    public static Block supportBlock() {
        return CompatBlocks.BEDROCK;
    }

    /**
     * Centre of the block in X and Z, 1.15 above its base, so 0.15 above the top face.
     */
    public static Vec3 dropCollectionPosition(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5D, pos.getY() + 1.15D, pos.getZ() + 0.5D);
    }

    public static ItemStack starterPickaxe() {
        return new ItemStack(starterPickaxeItem());
    }

    public static Item starterPickaxeItem() {
        return CompatItems.WOODEN_PICKAXE;
    }

    /**
     * A villager spawns on every 25th break during the village phase when mob events are on. For
     * example, a new count of 50 spawns one and 51 does not.
     */
    public static boolean shouldSpawnVillageVillager(OneBlockRegenerator.Result result) {
        return result.mobEvents()
                && "village".equals(result.phaseId())
                && result.nextState().minedCount() % 25 == 0;
    }

    public static Identifier structureChestBlockId() {
        return CHEST_ID;
    }

    /**
     * Three newline-separated lines; the stage name comes from the profile phase for the current
     * count and seed.
     */
    public static String progressText(OneBlockPhaseProfile profile, OneBlockState state) {
        return "Stage: " + displayPhase(profile.phaseFor(state.minedCount(), state.seed()).id())
                + "\nBroken: " + state.minedCount()
                + "\nNext: " + breaksUntilNextStage(profile, state) + " blocks";
    }

    public static Component progressComponent(OneBlockPhaseProfile profile, OneBlockState state) {
        return Component.literal(progressText(profile, state));
    }

    public static int breaksUntilNextStage(OneBlockPhaseProfile profile, OneBlockState state) {
        return profile.breaksUntilNextStage(state.minedCount());
    }

    /**
     * Only a flat generator whose configured biome is plains counts; any other generator, or a
     * biome without a key, gives false.
     */
    public static boolean isOneBlockWorld(ServerLevel level) {
        if (!(level.getChunkSource().getGenerator() instanceof FlatLevelSource flatLevelSource)) {
            return false;
        }
        return flatLevelSource.settings().getBiome().unwrapKey()
                .map(key -> PLAINS_ID.equals(key.identifier()))
                .orElse(false);
    }

    private static void applyPhaseEvents(ServerLevel level, BlockPos pos, OneBlockRegenerator.Result result) {
        // Loot is added only when chest events are on and the placed block is the chest itself.
        if (result.chestEvents() && CHEST_ID.equals(result.placeableBlock())) {
            fillStructureChest(level, pos, result.phaseId(), result.nextState());
        }
        if (shouldSpawnVillageVillager(result)) {
            spawnVillageVillager(level, pos);
        }
    }

    private static void fillStructureChest(ServerLevel level, BlockPos pos, String phaseId, OneBlockState state) {
        // If no chest block entity is here, for example because the registry lookup fell back to
        // grass, nothing is filled.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return;
        }
        // Old contents are cleared first, then loot goes into slots 0 to n-1 in list order.
        chest.clearContent();
        List<ItemStack> loot = structureLoot(phaseId, state);
        for (int i = 0; i < loot.size(); i++) {
            chest.setItem(i, loot.get(i));
        }
        chest.setChanged();
    }

    static List<ItemStack> structureLoot(String phaseId, OneBlockState state) {
        // Collected into an ArrayList because the frame roll may append to it; the List.of results
        // are immutable.
        List<ItemStack> loot = structureLootEntries(phaseId).stream()
                .map(entry -> new ItemStack(entry.item(), entry.count()))
                .collect(Collectors.toCollection(ArrayList::new));
        if (rollsEndPortalFrame(state)) {
            loot.add(new ItemStack(CompatItems.END_PORTAL_FRAME, 1));
        }
        return loot;
    }

    /**
     * Same item order as structureLoot, but without counts and without the frame roll.
     */
    static List<Item> structureLootItems(String phaseId) {
        return structureLootEntries(phaseId).stream()
                .map(LootEntry::item)
                .toList();
    }

    private static List<LootEntry> structureLootEntries(String phaseId) {
        // Several ids share a list, and any id not listed here gets the default apple and torch
        // loot.
        return switch (phaseId) {
            case "plains" -> List.of(
                    loot(CompatItems.OAK_SAPLING, 1),
                    loot(CompatItems.BIRCH_SAPLING, 1),
                    loot(CompatItems.APPLE, 2)
            );
            case "village" -> List.of(
                    loot(CompatItems.BREAD, 3),
                    loot(CompatItems.WHEAT, 8),
                    loot(CompatItems.EMERALD, 1),
                    loot(CompatItems.OAK_SAPLING, 1)
            );
            case "desert" -> List.of(
                    loot(CompatItems.BONE, 6),
                    loot(CompatItems.GOLD_INGOT, 2),
                    loot(CompatItems.CACTUS, 1),
                    loot(CompatItems.SAND, 8)
            );
            case "forest" -> List.of(
                    loot(CompatItems.OAK_SAPLING, 1),
                    loot(CompatItems.BIRCH_SAPLING, 1),
                    loot(CompatItems.APPLE, 2),
                    loot(CompatItems.STICK, 4)
            );
            case "birch_forest" -> List.of(
                    loot(CompatItems.BIRCH_SAPLING, 2),
                    loot(CompatItems.OAK_SAPLING, 1)
            );
            case "dark_forest" -> List.of(
                    loot(CompatItems.DARK_OAK_SAPLING, 4),
                    loot(CompatItems.BROWN_MUSHROOM, 2)
            );
            case "taiga", "snowy_taiga", "snowy" -> List.of(
                    loot(CompatItems.SPRUCE_SAPLING, 2),
                    loot(CompatItems.SWEET_BERRIES, 2)
            );
            case "swamp", "meadow", "wooded_badlands" -> List.of(
                    loot(CompatItems.OAK_SAPLING, 1),
                    loot(CompatItems.APPLE, 2)
            );
            case "savanna" -> List.of(
                    loot(CompatItems.ACACIA_SAPLING, 2),
                    loot(CompatItems.MELON_SLICE, 3)
            );
            case "jungle" -> List.of(
                    loot(CompatItems.JUNGLE_SAPLING, 2),
                    loot(CompatItems.COCOA_BEANS, 3),
                    loot(CompatItems.MELON_SLICE, 5),
                    loot(CompatItems.BAMBOO, 4),
                    loot(CompatItems.IRON_INGOT, 1)
            );
            case "badlands" -> List.of(
                    loot(CompatItems.GOLD_INGOT, 2),
                    loot(CompatItems.RED_SAND, 8)
            );
            case "ocean" -> List.of(
                    loot(CompatItems.KELP, 6),
                    loot(CompatItems.PRISMARINE_SHARD, 3)
            );
            case "cherry_grove" -> List.of(
                    loot(CompatItems.CHERRY_SAPLING, 1),
                    loot(CompatItems.PINK_PETALS, 3)
            );
            case "mangrove_swamp" -> List.of(
                    loot(CompatItems.SLIME_BALL, 2),
                    loot(CompatItems.MANGROVE_PROPAGULE, 2)
            );
            case "lush_caves" -> List.of(
                    loot(CompatItems.OAK_SAPLING, 1),
                    loot(CompatItems.MOSS_BLOCK, 4)
            );
            default -> List.of(
                    loot(CompatItems.APPLE, 2),
                    loot(CompatItems.TORCH, 4)
            );
        };
    }

    private static LootEntry loot(Item item, int count) {
        return new LootEntry(item, count);
    }

    private record LootEntry(Item item, int count) {
    }

    // Seeded from the world seed and break count, so the roll is deterministic per break.
    static boolean rollsEndPortalFrame(OneBlockState state) {
        // Multiplying the count by a large odd constant spreads consecutive counts apart before
        // the XOR. The product is long arithmetic and wraps silently on overflow.
        SplittableRandom random = new SplittableRandom(state.seed() ^ (state.minedCount() * -7046029254386353131L));
        // nextInt(500) is 0 for one value out of 500, so the chance is 1 in 500.
        return random.nextInt(END_PORTAL_FRAME_CHEST_CHANCE) == 0;
    }

    private static void spawnVillageVillager(ServerLevel level, BlockPos pos) {
        Vec3 target = dropCollectionPosition(pos);
        Entity villager = CompatEntityTypes.VILLAGER.create(level, EntitySpawnReason.EVENT);
        // If creation returns null, the event spawns nothing.
        if (villager == null) {
            return;
        }
        villager.setPos(target.x, target.y, target.z);
        level.addFreshEntity(villager);
    }

    private static void collectDropsOnTop(ServerLevel level, BlockPos pos) {
        Vec3 target = dropCollectionPosition(pos);
        // The 1x1x1 block box is widened by 2.5 in X and Z and 1 down and up, then stretched 2
        // more upward. At (0, 64, 0) this covers X and Z from -2.5 to 3.5 and Y from 63 to 68.
        AABB pickupBox = new AABB(pos)
                .inflate(2.5D, 1.0D, 2.5D)
                .expandTowards(0.0D, 2.0D, 0.0D);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, pickupBox)) {
            // Each item is moved to the spot above the block, stopped, and made pickable at once,
            // so drops collect in one place.
            item.setPos(target.x, target.y, target.z);
            item.setDeltaMovement(Vec3.ZERO);
            item.setPickUpDelay(0);
        }
    }

    public static boolean shouldInitialize(ServerLevel level) {
        // A biome without a key maps to a placeholder id that cannot equal plains, so
        // initialization is skipped.
        Identifier biome = level.getBiome(START_POS).unwrapKey()
                .map(key -> key.identifier())
                .orElse(Identifier.parse("minecraft:unknown"));
        // Both air checks keep an existing build at the start spot, or at the spot below, from
        // being overwritten.
        return isOneBlockWorld(level)
                && PLAINS_ID.equals(biome)
                && level.getBlockState(START_POS).isAir()
                && level.getBlockState(START_POS.below()).isAir();
    }

    private static void updateProgressHologram(ServerLevel level, OneBlockWorldState state, OneBlockPhaseProfile profile) {
        // Untagged old stands are removed first so they are not left floating beside the per-line
        // stands.
        removeLegacyProgressHolograms(level, state.position());
        List<Component> lines = progressLineComponents(profile, state.oneBlockState());
        for (int index = 0; index < HOLOGRAM_LINES; index++) {
            final int line = index;
            Vec3 pos = hologramPosition(state.position(), line);
            // orElseGet spawns a stand only when no stand with this line's tag is found; a null
            // spawn skips the line until the next call.
            ArmorStand hologram = progressHologramLine(level, state.position(), line)
                    .orElseGet(() -> spawnProgressHologram(level, pos, line));
            if (hologram == null) {
                continue;
            }
            // Reused stands are repositioned and renamed on every call, so the text and height
            // follow the current state.
            hologram.setPos(pos.x, pos.y, pos.z);
            hologram.setCustomName(lines.get(index));
            hologram.setCustomNameVisible(true);
        }
    }

    // Removes progress holograms that carry the shared tag but no per-line tag.
    private static void removeLegacyProgressHolograms(ServerLevel level, BlockPos pos) {
        for (ArmorStand armorStand : level.getEntitiesOfClass(ArmorStand.class, hologramSearchBox(pos))) {
            if (armorStand.entityTags().contains(HOLOGRAM_TAG) && !hasLineTag(armorStand)) {
                armorStand.discard();
            }
        }
    }

    /**
     * Checks line tags 0 to HOLOGRAM_LINES - 1 only.
     */
    private static boolean hasLineTag(ArmorStand armorStand) {
        for (int i = 0; i < HOLOGRAM_LINES; i++) {
            if (armorStand.entityTags().contains(HOLOGRAM_LINE_TAG_PREFIX + i)) {
                return true;
            }
        }
        return false;
    }

    private static Optional<ArmorStand> progressHologramLine(ServerLevel level, BlockPos pos, int line) {
        String lineTag = HOLOGRAM_LINE_TAG_PREFIX + line;
        // If several stands carry the same line tag, only the first found is updated.
        return level.getEntitiesOfClass(ArmorStand.class, hologramSearchBox(pos),
                        armorStand -> armorStand.entityTags().contains(HOLOGRAM_TAG)
                                && armorStand.entityTags().contains(lineTag))
                .stream()
                .findFirst();
    }

    private static ArmorStand spawnProgressHologram(ServerLevel level, Vec3 pos, int line) {
        ArmorStand armorStand = CompatEntityTypes.<ArmorStand>cast(CompatEntityTypes.ARMOR_STAND).create(level, EntitySpawnReason.EVENT);
        if (armorStand == null) {
            return null;
        }
        armorStand.setPos(pos.x, pos.y, pos.z);
        // Invisible, gravity-free and invulnerable, so only the floating custom name shows and it
        // stays in place.
        armorStand.setInvisible(true);
        armorStand.setNoGravity(true);
        armorStand.setNoBasePlate(true);
        armorStand.setInvulnerable(true);
        armorStand.addTag(HOLOGRAM_TAG);
        // Both tags are needed: the shared tag marks a progress stand, and the line tag picks
        // which text row it shows.
        armorStand.addTag(HOLOGRAM_LINE_TAG_PREFIX + line);
        level.addFreshEntity(armorStand);
        return armorStand;
    }

    private static AABB hologramSearchBox(BlockPos pos) {
        // Reaches 4 blocks out horizontally and 5 vertically past the block's edges, which covers
        // every line height.
        return new AABB(pos).inflate(4.0D, 5.0D, 4.0D);
    }

    private static Vec3 hologramPosition(BlockPos pos, int line) {
        return new Vec3(pos.getX() + 0.5D, pos.getY() + 2.35D - line * 0.28D, pos.getZ() + 0.5D);
    }

    private static List<Component> progressLineComponents(OneBlockPhaseProfile profile, OneBlockState state) {
        // Same text as progressText, split into one coloured component per stand.
        return List.of(
                Component.literal("Stage: " + displayPhase(profile.phaseFor(state.minedCount(), state.seed()).id()))
                        .withStyle(ChatFormatting.GREEN),
                Component.literal("Broken: " + state.minedCount())
                        .withStyle(ChatFormatting.AQUA),
                Component.literal("Next: " + breaksUntilNextStage(profile, state) + " blocks")
                        .withStyle(ChatFormatting.YELLOW)
        );
    }

    /**
     * Capitalises each underscore-separated word and joins with spaces, so "birch_forest" becomes
     * "Birch Forest". Empty pieces are skipped, and if none remain, as with "_", the raw id is
     * returned.
     */
    private static String displayPhase(String phaseId) {
        String[] words = phaseId.split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.isEmpty() ? phaseId : builder.toString();
    }

    private static Block block(Identifier id) {
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        // A null lookup falls back to grass, so a block is always placed.
        return block == null ? CompatBlocks.GRASS_BLOCK : block;
    }

    private static OneBlockPhaseProfile selectedProfile() {
        // Reads the stored "oneblock" template on each call, so a changed selection applies from
        // the next break or tick.
        return profileFor(TemplateSelectionStore.template("oneblock"));
    }

    private static OneBlockPhaseProfile profileFor(WorldTemplate template) {
        // Builds the classic profile scaled by the template's stage length.
        return OneBlockPhaseProfile.classicVanilla(template.oneBlockStageLength());
    }

}
