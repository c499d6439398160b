/*
 * Runs the server side of per-template challenge quests. It turns quests on for a template in
 * saved world data, builds the chapter and rotating-quest payload for a player, tracks progress
 * from inventory counts and mob kills, and handles chapter claims and quest redemption with item,
 * XP and token rewards. All per-player data lives in a ChallengeQuestWorldState fetched from the
 * level's data storage and keyed by the player's UUID string, while quest and chapter definitions
 * come from SkyblockQuestCatalog. A chapter is unlocked when its order is 1, the chapter one order
 * lower is claimed, or it is claimed itself. The payload and redeem paths refresh inventory
 * progress before reading it.
 */
package com.norvenor.skyblock.quest;

import com.norvenor.skyblock.border.BorderChallengeItems;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.template.TemplateSelectionStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ChallengeQuestService {
    /**
     * Compared with the state's stored version when building a payload; a state enabled with a
     * lower version yields an unavailable payload.
     */
    public static final int VERSION = 1;
    /**
     * Number of rotating quest slots per player; rotatingPool's mixing also assumes at least this
     * many current-chapter quests before it splits them three-and-one.
     */
    public static final int ACTIVE_ROTATING_SLOTS = 4;
    /**
     * Passed to addTokenProgress on every successful redeem; any non-zero return is the number of
     * tokens handed to the player.
     */
    private static final int TOKEN_PROGRESS_THRESHOLD = 4;
    /**
     * Only these exact ids, with case kept, can be enabled or produce an available payload.
     */
    private static final Set<String> QUEST_ENABLED_TEMPLATES = Set.of(
            "skyblock",
            "oneblock",
            "chunklock",
            "border_challenge",
            "survival_island"
    );

    /**
     * The same three tabs go into every payload, whether quests are available or not.
     */
    private static final List<ChallengeQuestPayload.Tab> TABS = List.of(
            new ChallengeQuestPayload.Tab("quests", "Quests", true),
            new ChallengeQuestPayload.Tab("chapters", "Chapters", true),
            new ChallengeQuestPayload.Tab("shop", "Shop", true)
    );

    private ChallengeQuestService() {
    }

    /**
     * Unknown templates return quietly; computeIfAbsent creates the saved state on first use.
     */
    public static void enableForTemplate(ServerLevel level, String templateId) {
        String normalized = normalize(templateId);
        if (!isQuestEnabledTemplate(normalized)) {
            return;
        }

        ChallengeQuestWorldState state = level.getDataStorage().computeIfAbsent(ChallengeQuestWorldState.TYPE);
        state.enableForTemplate(normalized, VERSION);
    }

    /**
     * With no active template the id becomes the empty string, which is not in the enabled set, so
     * the payload comes back unavailable. Inventory progress is refreshed first so item quests
     * show current counts.
     */
    public static ChallengeQuestPayload payload(ServerLevel level, ServerPlayer player) {
        String templateId = TemplateSelectionStore.activeTemplateId().orElse("");
        ChallengeQuestWorldState state = level.getDataStorage().computeIfAbsent(ChallengeQuestWorldState.TYPE);
        refreshInventoryProgress(templateId, state, player);
        return payload(templateId, state, player.getUUID());
    }

    public static ChallengeQuestPayload payload(String templateId, ChallengeQuestWorldState state) {
        // Builds a payload with no real player by using one fixed UUID, so every such call reads
        // the same per-player entry.
        return payload(templateId, state, new UUID(0L, 0L));
    }

    public static ChallengeQuestPayload payload(String templateId, ChallengeQuestWorldState state, UUID playerId) {
        String normalized = normalize(templateId);
        // Availability needs an enabled template id, the state enabled for that same id, and a
        // state version at least VERSION.
        boolean available = isQuestEnabledTemplate(normalized) && state.enabledFor(normalized) && state.version() >= VERSION;
        if (!available) {
            // Even when unavailable, the payload keeps the normalized id and the tabs, with empty
            // entry lists.
            return new ChallengeQuestPayload(false, normalized, TABS, List.of(), List.of(), List.of());
        }

        return new ChallengeQuestPayload(
                true,
                normalized,
                TABS,
                chapterEntries(normalized, state, playerId),
                rotatingEntries(normalized, state, playerId),
                List.of()
        );
    }

    /**
     * Unknown keys do nothing. Nothing is checked about chapter unlocks or progress before the
     * completion is recorded.
     */
    public static void completeQuest(ChallengeQuestWorldState state, UUID playerId, String questKey) {
        SkyblockQuestCatalog.quest(questKey).ifPresent(quest -> state.completeQuest(playerKey(playerId), quest.key()));
    }

    /**
     * Returns false for an unknown chapter or one that is not claimable. Otherwise the next
     * chapter is looked up within the state's own template and passed as the empty string when
     * none follows.
     */
    public static boolean claimChapter(ChallengeQuestWorldState state, UUID playerId, String chapterKey) {
        String playerKey = playerKey(playerId);
        return SkyblockQuestCatalog.chapter(chapterKey)
                .filter(chapter -> chapterClaimable(state, playerKey, chapter))
                .map(chapter -> {
                    String templateId = state.templateId();
                    String nextChapterKey = SkyblockQuestCatalog.nextChapter(templateId, chapter.key())
                            .map(ChallengeChapterDefinition::key)
                            .orElse("");
                    state.claimChapter(playerKey, chapter.key(), nextChapterKey);
                    return true;
                })
                .orElse(false);
    }

    public static boolean claimChapter(ServerLevel level, ServerPlayer player, String chapterKey) {
        ChallengeQuestWorldState state = level.getDataStorage().computeIfAbsent(ChallengeQuestWorldState.TYPE);
        return claimChapter(state, player.getUUID(), chapterKey);
    }

    /**
     * Checks run in a fixed order: refresh inventory progress, unlocked, ready, already redeemed,
     * then item consumption. Rewards and state updates happen only after every check passes, so a
     * failed check leaves the state and inventory as they were.
     */
    public static boolean redeem(ServerLevel level, ServerPlayer player, String questKey) {
        String templateId = TemplateSelectionStore.activeTemplateId().orElse("");
        ChallengeQuestWorldState state = level.getDataStorage().computeIfAbsent(ChallengeQuestWorldState.TYPE);
        refreshInventoryProgress(templateId, state, player);
        String playerKey = playerKey(player.getUUID());

        ChallengeQuestDefinition quest = SkyblockQuestCatalog.quest(questKey).orElse(null);
        // Membership uses the definitions' equality against every quest of the player's unlocked
        // chapters.
        if (quest == null || !unlockedQuests(templateId, state, playerKey).contains(quest)) {
            player.sendOverlayMessage(Component.literal("Quest is not unlocked."));
            return false;
        }
        if (!questReady(state, playerKey, quest)) {
            player.sendOverlayMessage(Component.literal("Quest is not complete yet."));
            return false;
        }

        // Repeatable quests skip this check, so they can be redeemed again each time they become
        // ready.
        if (!quest.repeatable() && state.questRedeemed(playerKey, questKey)) {
            player.sendOverlayMessage(Component.literal("Quest already redeemed."));
            return false;
        }
        // Only inventory-tracked quests flagged consumeOnRedeem take items, namely target copies
        // of the icon item. consumeItem removes nothing when the player holds too few.
        if (quest.consumeOnRedeem() && usesInventoryProgress(quest) && !consumeItem(player, itemFromId(quest.iconItemId()), quest.target())) {
            refreshInventoryProgress(templateId, state, player);
            player.sendOverlayMessage(Component.literal("You need the quest items in your inventory."));
            return false;
        }

        // The item and XP reward is given before the redemption is recorded in state.
        reward(player, templateId, quest);
        if (quest.repeatable()) {
            state.redeemRepeatableQuest(playerKey, questKey);
        } else {
            state.redeemQuest(playerKey, questKey);
        }
        // Each redeem adds one step of token progress toward the threshold of 4.
        int tokens = state.addTokenProgress(playerKey, 1, TOKEN_PROGRESS_THRESHOLD);
        if (tokens > 0) {
            player.getInventory().placeItemBackInInventory(new ItemStack(BorderChallengeItems.TOKEN, tokens));
            player.sendOverlayMessage(Component.literal("Token earned from quest progress!"));
        }
        return true;
    }

    /**
     * Only MOB_HUNTER quests in unlocked chapters that are not already ready gain progress, one
     * step per matching kill.
     */
    public static void onMobKilled(ServerLevel level, ServerPlayer player, EntityType<?> killedType) {
        String templateId = TemplateSelectionStore.activeTemplateId().orElse("");
        ChallengeQuestWorldState state = level.getDataStorage().computeIfAbsent(ChallengeQuestWorldState.TYPE);
        if (!isQuestEnabledTemplate(templateId) || !state.enabledFor(templateId)) {
            return;
        }

        String playerKey = playerKey(player.getUUID());
        for (ChallengeQuestDefinition quest : unlockedQuests(templateId, state, playerKey)) {
            if (quest.category() != ChallengeQuestDefinition.Category.MOB_HUNTER || questReady(state, playerKey, quest)) {
                continue;
            }
            if (matchesTargetEntity(quest, killedType)) {
                state.addQuestProgress(playerKey, quest.key(), 1, quest.target());
            }
        }
    }

    /**
     * A null id normalizes to the empty string and is rejected.
     */
    public static boolean isQuestEnabledTemplate(String templateId) {
        return QUEST_ENABLED_TEMPLATES.contains(normalize(templateId));
    }

    /**
     * Emits a header entry for every chapter keyed "chapter." plus its key, followed by that
     * chapter's quest entries only when the chapter is unlocked. The catalog must return at least
     * one chapter for the template, because getFirst throws on an empty list.
     */
    private static List<ChallengeQuestPayload.Entry> chapterEntries(String templateId, ChallengeQuestWorldState state, UUID playerId) {
        String playerKey = playerKey(playerId);
        List<ChallengeChapterDefinition> chapters = SkyblockQuestCatalog.chapters(templateId);
        String currentChapterKey = state.currentChapter(playerKey, chapters.getFirst().key());
        ArrayList<ChallengeQuestPayload.Entry> entries = new ArrayList<>();
        for (ChallengeChapterDefinition chapter : chapters) {
            // Unlike the other unlock checks in this class, the chapter currently stored for the
            // player also counts as unlocked here.
            boolean priorClaimed = chapter.order() == 1 || previousChapterClaimed(templateId, state, playerKey, chapter);
            boolean unlocked = priorClaimed
                    || chapter.key().equals(currentChapterKey)
                    || state.chapterClaimed(playerKey, chapter.key());
            boolean allCompleted = chapter.quests().stream().allMatch(quest -> state.questCompleted(playerKey, quest.key()));
            boolean claimed = state.chapterClaimed(playerKey, chapter.key());
            int completedCount = (int) chapter.quests().stream()
                    .filter(quest -> state.questCompleted(playerKey, quest.key()))
                    .count();
            // The header reports completed quests out of the chapter's quest count. It is marked
            // complete only when unlocked with every quest done, and carries 1 or 0 as its count
            // depending on whether it is claimed.
            entries.add(new ChallengeQuestPayload.Entry(
                    "chapter." + chapter.key(),
                    chapter.title(),
                    chapter.description(),
                    chapter.iconItemId(),
                    1,
                    completedCount,
                    chapter.quests().size(),
                    chapter.milestoneReward(),
                    chapter.milestoneXpReward(),
                    unlocked,
                    unlocked && allCompleted,
                    claimed,
                    0L,
                    false,
                    claimed ? 1 : 0
            ));
            if (!unlocked) {
                continue;
            }
            for (ChallengeQuestDefinition quest : chapter.quests()) {
                // For repeatable quests readiness depends only on stored progress, since their
                // completed flag is ignored by questReady.
                boolean completed = questReady(state, playerKey, quest);
                int progress = questProgressForPayload(state, playerKey, quest);
                // The redeemed flag is always false for repeatable quests; their completion count
                // is sent instead.
                entries.add(new ChallengeQuestPayload.Entry(
                        quest.key(),
                        quest.title(),
                        questDescription(quest),
                        quest.iconItemId(),
                        1,
                        progress,
                        quest.target(),
                        rewardText(templateId, quest),
                        quest.xpReward(),
                        true,
                        completed,
                        !quest.repeatable() && state.questRedeemed(playerKey, quest.key()),
                        0L,
                        quest.repeatable(),
                        state.questCompletionCount(playerKey, quest.key())
                ));
            }
        }
        return entries;
    }

    /**
     * Uses the template id stored in the state, not the active selection.
     */
    public static List<ChallengeQuestDefinition> activeRotatingQuests(ChallengeQuestWorldState state, UUID playerId) {
        return activeRotatingQuests(state.templateId(), state, playerKey(playerId));
    }

    /**
     * Turns the active slot quests into entries. A ready quest shows its full target as progress.
     */
    private static List<ChallengeQuestPayload.Entry> rotatingEntries(String templateId, ChallengeQuestWorldState state, UUID playerId) {
        String playerKey = playerKey(playerId);
        return activeRotatingQuests(templateId, state, playerKey).stream()
                .map(quest -> {
                    // A repeat is a repeatable quest completed before whose whole chapter is done;
                    // its reward text gets a "Repeat: " prefix.
                    boolean repeat = quest.repeatable() && state.questCompleted(playerKey, quest.key()) && chapterComplete(state, playerKey, quest.chapterKey());
                    boolean completed = questReady(state, playerKey, quest);
                    boolean redeemed = !quest.repeatable() && state.questRedeemed(playerKey, quest.key());
                    int progress = questProgressForPayload(state, playerKey, quest);
                    return new ChallengeQuestPayload.Entry(
                            quest.key(),
                            quest.title(),
                            questDescription(quest),
                            quest.iconItemId(),
                            1,
                            completed ? quest.target() : progress,
                            quest.target(),
                            repeat ? "Repeat: " + rewardText(templateId, quest) : rewardText(templateId, quest),
                            quest.xpReward(),
                            true,
                            completed,
                            redeemed,
                            0L,
                            repeat,
                            state.questCompletionCount(playerKey, quest.key())
                    );
                })
                .toList();
    }

    /**
     * Fills up to ACTIVE_ROTATING_SLOTS slots from the pool, keeping each slot's stored quest when
     * it is still in the pool. Replacement picks are written back with assignQuestSlot, so
     * building a payload can change saved state. The list can be shorter than four when the pool
     * runs out.
     */
    private static List<ChallengeQuestDefinition> activeRotatingQuests(String templateId, ChallengeQuestWorldState state, String playerKey) {
        List<ChallengeQuestDefinition> pool = rotatingPool(templateId, state, playerKey);
        String currentChapterKey = state.currentChapter(playerKey, SkyblockQuestCatalog.chapters(templateId).getFirst().key());
        // If two pool quests share a key, the first one wins.
        Map<String, ChallengeQuestDefinition> byKey = pool.stream()
                .collect(Collectors.toMap(ChallengeQuestDefinition::key, quest -> quest, (left, right) -> left));
        ArrayList<ChallengeQuestDefinition> active = new ArrayList<>();
        HashSet<String> selected = new HashSet<>();

        for (int slot = 0; slot < ACTIVE_ROTATING_SLOTS; slot++) {
            ChallengeQuestDefinition current = byKey.get(state.activeQuestKey(playerKey, slot));
            // Recomputed per slot, because earlier slots add to the selected set.
            boolean hasUnselectedCurrentChapter = pool.stream()
                    .anyMatch(quest -> quest.chapterKey().equals(currentChapterKey) && !selected.contains(quest.key()));
            // A slot holding a quest from another chapter is released while the current chapter
            // still has unpicked quests. With pool [b1, b2, a3], current chapter B, and slot 0
            // storing a3, slot 0 becomes b1.
            if (current != null && !current.chapterKey().equals(currentChapterKey) && hasUnselectedCurrentChapter) {
                current = null;
            }
            // A quest already taken by an earlier slot is also replaced, so no quest fills two
            // slots.
            if (current == null || selected.contains(current.key())) {
                current = pool.stream()
                        .filter(quest -> !selected.contains(quest.key()))
                        .findFirst()
                        .orElse(null);
                // If nothing is left to pick, the stored key is left as it is and the slot is
                // skipped.
                if (current != null) {
                    state.assignQuestSlot(playerKey, slot, current.key());
                }
            }
            if (current == null) {
                continue;
            }
            selected.add(current.key());
            active.add(current);
        }
        return active;
    }

    /**
     * Unfinished quests of the current chapter go first. Unfinished quests of other unlocked
     * chapters, and completed repeatable quests of chapters that are fully completed and claimed,
     * form a second group. The pool order decides which quests fill empty slots.
     */
    private static List<ChallengeQuestDefinition> rotatingPool(String templateId, ChallengeQuestWorldState state, String playerKey) {
        String currentChapterKey = state.currentChapter(playerKey, SkyblockQuestCatalog.chapters(templateId).getFirst().key());
        ArrayList<ChallengeQuestDefinition> currentChapter = new ArrayList<>();
        ArrayList<ChallengeQuestDefinition> lowerRepeats = new ArrayList<>();
        for (ChallengeChapterDefinition chapter : SkyblockQuestCatalog.chapters(templateId)) {
            boolean unlocked = chapter.order() == 1
                    || previousChapterClaimed(templateId, state, playerKey, chapter)
                    || state.chapterClaimed(playerKey, chapter.key());
            if (!unlocked) {
                continue;
            }
            boolean chapterComplete = chapterComplete(state, playerKey, chapter.key());
            for (ChallengeQuestDefinition quest : chapter.quests()) {
                boolean completed = state.questCompleted(playerKey, quest.key());
                if (!completed) {
                    if (chapter.key().equals(currentChapterKey)) {
                        currentChapter.add(quest);
                    } else {
                        lowerRepeats.add(quest);
                    }
                } else if (quest.repeatable() && chapterComplete && state.chapterClaimed(playerKey, chapter.key())) {
                    lowerRepeats.add(quest);
                }
            }
        }
        if (lowerRepeats.isEmpty()) {
            return currentChapter;
        }
        // With fewer current quests than slots, the second group is simply appended: [c1, c2] plus
        // [l1, l2, l3] gives [c1, c2, l1, l2, l3].
        if (currentChapter.size() < ACTIVE_ROTATING_SLOTS) {
            currentChapter.addAll(lowerRepeats);
            return currentChapter;
        }

        // With four or more current quests, one second-group quest takes the fourth position: c1
        // to c5 with l1 and l2 gives [c1, c2, c3, l1, c4, c5, l2]. The subList(0, 3) call is
        // within bounds because size is at least 4 here.
        ArrayList<ChallengeQuestDefinition> mixed = new ArrayList<>();
        mixed.addAll(currentChapter.subList(0, 3));
        mixed.add(lowerRepeats.getFirst());
        mixed.addAll(currentChapter.subList(3, currentChapter.size()));
        if (lowerRepeats.size() > 1) {
            mixed.addAll(lowerRepeats.subList(1, lowerRepeats.size()));
        }
        return mixed;
    }

    /**
     * An unknown chapter key counts as not complete.
     */
    private static boolean chapterComplete(ChallengeQuestWorldState state, String playerKey, String chapterKey) {
        return SkyblockQuestCatalog.chapter(chapterKey)
                .map(chapter -> chapter.quests().stream().allMatch(quest -> state.questCompleted(playerKey, quest.key())))
                .orElse(false);
    }

    /**
     * Uses the predecessor from the state's template. Claimable means unlocked, not yet claimed,
     * and every quest marked completed; stored progress alone does not count.
     */
    private static boolean chapterClaimable(ChallengeQuestWorldState state, String playerKey, ChallengeChapterDefinition chapter) {
        String templateId = state.templateId();
        boolean unlocked = chapter.order() == 1
                || previousChapterClaimed(templateId, state, playerKey, chapter)
                || state.chapterClaimed(playerKey, chapter.key());
        return unlocked
                && !state.chapterClaimed(playerKey, chapter.key())
                && chapter.quests().stream().allMatch(quest -> state.questCompleted(playerKey, quest.key()));
    }

    /**
     * Sets progress to the absolute inventory count, so dropping items lowers it again. Quests
     * already ready are skipped, so their progress stays at or above target. Redeemed one-time
     * quests and icons that do not resolve to a real item are also skipped.
     */
    private static void refreshInventoryProgress(String templateId, ChallengeQuestWorldState state, ServerPlayer player) {
        if (!isQuestEnabledTemplate(templateId) || !state.enabledFor(templateId)) {
            return;
        }

        String playerKey = playerKey(player.getUUID());
        for (ChallengeQuestDefinition quest : unlockedQuests(templateId, state, playerKey)) {
            if (!usesInventoryProgress(quest) || questReady(state, playerKey, quest)) {
                continue;
            }
            if (!quest.repeatable() && state.questRedeemed(playerKey, quest.key())) {
                continue;
            }
            Item item = itemFromId(quest.iconItemId());
            if (item == CompatItems.AIR || item == CompatItems.BARRIER) {
                continue;
            }
            state.setQuestProgress(playerKey, quest.key(), countItem(player, item), quest.target());
        }
    }

    /**
     * Uses only the order-based unlock rule, without the current-chapter case that chapterEntries
     * adds.
     */
    private static List<ChallengeQuestDefinition> unlockedQuests(String templateId, ChallengeQuestWorldState state, String playerKey) {
        ArrayList<ChallengeQuestDefinition> quests = new ArrayList<>();
        for (ChallengeChapterDefinition chapter : SkyblockQuestCatalog.chapters(templateId)) {
            boolean unlocked = chapter.order() == 1
                    || previousChapterClaimed(templateId, state, playerKey, chapter)
                    || state.chapterClaimed(playerKey, chapter.key());
            if (unlocked) {
                quests.addAll(chapter.quests());
            }
        }
        return quests;
    }

    /**
     * Ready means progress has reached target, or a one-time quest is marked completed. Repeatable
     * quests must rebuild progress each time.
     */
    private static boolean questReady(ChallengeQuestWorldState state, String playerKey, ChallengeQuestDefinition quest) {
        return state.questProgress(playerKey, quest.key()) >= quest.target()
                || (!quest.repeatable() && state.questCompleted(playerKey, quest.key()));
    }

    /**
     * Clamps progress into 0..target: with target 16, stored progress 20 is ready and shows 16,
     * and stored progress -3 shows 0.
     */
    private static int questProgressForPayload(ChallengeQuestWorldState state, String playerKey, ChallengeQuestDefinition quest) {
        return questReady(state, playerKey, quest)
                ? quest.target()
                : Math.max(0, Math.min(quest.target(), state.questProgress(playerKey, quest.key())));
    }

    /**
     * This switch expression has no default, so a new category constant must be added here for the
     * class to compile.
     */
    private static boolean usesInventoryProgress(ChallengeQuestDefinition quest) {
        return switch (quest.category()) {
            case GATHERER, CRAFTING, BUILDING, MILESTONE -> true;
            case MOB_HUNTER -> false;
        };
    }

    /**
     * A blank target entity matches any kill; an id that cannot be parsed matches none.
     */
    private static boolean matchesTargetEntity(ChallengeQuestDefinition quest, EntityType<?> killedType) {
        if (quest.targetEntityId().isBlank()) {
            return true;
        }
        Identifier id = Identifier.tryParse(quest.targetEntityId());
        return id != null && BuiltInRegistries.ENTITY_TYPE.getKey(killedType).equals(id);
    }

    /**
     * Texts longer than 180 characters are cut to 177 characters plus "...", giving exactly 180.
     */
    private static String questDescription(ChallengeQuestDefinition quest) {
        String suffix = quest.repeatable() ? " Repeatable." : " One-time.";
        String description = quest.category().label() + " - " + quest.description() + suffix;
        if (description.length() <= 180) {
            return description;
        }
        return description.substring(0, 177) + "...";
    }

    /**
     * The item count comes from rewardCount, and negative XP rewards are clamped to zero.
     */
    private static void reward(ServerPlayer player, String templateId, ChallengeQuestDefinition quest) {
        Item item = rewardItem(templateId, quest.key());
        player.getInventory().placeItemBackInInventory(new ItemStack(item, rewardCount(item)));
        player.giveExperiencePoints(Math.max(0, quest.xpReward()));
        player.sendSystemMessage(Component.literal("Quest complete: " + quest.title() + " -> Token progress + " + itemName(item)));
        player.sendOverlayMessage(Component.literal("Quest redeemed: Token progress + " + itemName(item)));
    }

    private static String rewardText(String templateId, ChallengeQuestDefinition quest) {
        // Every template names its hashed reward item and XP; the item pool depends on the
        // template.
        return "Token progress + " + rewardName(templateId, quest.key()) + " + " + Math.max(0, quest.xpReward()) + " XP";
    }

    private static Item rewardItem(String templateId, String questKey) {
        String id = rewardItemId(templateId, questKey);
        return itemFromId(id);
    }

    /**
     * Amethyst shards and experience bottles are given singly; every other reward item comes as a
     * stack of 4.
     */
    private static int rewardCount(Item item) {
        return item == CompatItems.AMETHYST_SHARD || item == CompatItems.EXPERIENCE_BOTTLE ? 1 : 4;
    }

    /**
     * Title-cases the path part of the id without a registry lookup: "minecraft:sugar_cane"
     * becomes "Sugar Cane". Empty words from doubled underscores are skipped.
     */
    private static String rewardName(String templateId, String questKey) {
        String id = rewardItemId(templateId, questKey);
        String path = id.substring(id.indexOf(':') + 1);
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                name.append(word.substring(1));
            }
        }
        return name.toString();
    }

    /**
     * The item is fixed by the quest key, so a quest always gives the same item. floorMod keeps
     * negative hash codes in range: a hash of -3 with 8 items gives index 5,
     * "minecraft:moss_block". Only the exact id "skyblock" uses the longer list.
     */
    private static String rewardItemId(String templateId, String questKey) {
        String[] skyblockItems = {
                "minecraft:brick",
                "minecraft:clay_ball",
                "minecraft:sugar_cane",
                "minecraft:cactus",
                "minecraft:red_sand",
                "minecraft:moss_block",
                "minecraft:amethyst_shard",
                "minecraft:gravel"
        };
        String[] genericItems = {
                "minecraft:experience_bottle",
                "minecraft:iron_nugget",
                "minecraft:bone_meal",
                "minecraft:string"
        };
        String[] pool = "skyblock".equals(templateId) ? skyblockItems : genericItems;
        return pool[Math.floorMod(questKey.hashCode(), pool.length)];
    }

    /**
     * Sums stack sizes over every slot the inventory container reports.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * The total is checked first, so a shortfall returns before any stack is shrunk. Stacks are
     * then drained in slot order until the count is met.
     */
    private static boolean consumeItem(ServerPlayer player, Item item, int count) {
        if (item == CompatItems.AIR || item == CompatItems.BARRIER || countItem(player, item) < count) {
            return false;
        }
        int remaining = count;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.is(item)) {
                continue;
            }
            int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
        }
        // Marks the inventory changed after the stacks were shrunk in place.
        player.getInventory().setChanged();
        return remaining == 0;
    }

    /**
     * Ids that cannot be parsed, and ids that resolve to air, both come back as the barrier item,
     * so callers test for BARRIER to spot a missing item.
     */
    private static Item itemFromId(String itemId) {
        Identifier id = Identifier.tryParse(itemId);
        if (id == null) {
            return CompatItems.BARRIER;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == CompatItems.AIR ? CompatItems.BARRIER : item;
    }

    /**
     * Same title-casing as rewardName, but driven by the item's registry path.
     */
    private static String itemName(Item item) {
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        StringBuilder name = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                name.append(word.substring(1));
            }
        }
        return name.toString();
    }

    /**
     * The predecessor is the chapter whose order is exactly one lower. If no chapter has that
     * order, this returns false, and the chapter unlocks only through its own claim.
     */
    private static boolean previousChapterClaimed(String templateId, ChallengeQuestWorldState state, String playerKey, ChallengeChapterDefinition chapter) {
        return SkyblockQuestCatalog.chapters(templateId).stream()
                .filter(candidate -> candidate.order() == chapter.order() - 1)
                .findFirst()
                .map(previous -> state.chapterClaimed(playerKey, previous.key()))
                .orElse(false);
    }

    /**
     * The UUID's standard string form is the key for every per-player lookup in the state.
     */
    private static String playerKey(UUID playerId) {
        return playerId.toString();
    }

    /**
     * Maps null to the empty string, which no template in the enabled set matches.
     */
    private static String normalize(String templateId) {
        return templateId == null ? "" : templateId;
    }
}
