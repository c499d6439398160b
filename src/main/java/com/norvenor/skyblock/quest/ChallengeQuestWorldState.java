/*
 * Keeps one world's challenge quest state as Minecraft saved data: whether quests are enabled, for
 * which template and version, plus per-player maps of quest progress, completions, redemptions,
 * completion counts, claimed chapters, current chapter, active quest slots and token progress.
 * CODEC loads every field as optional, so an absent field becomes disabled, an empty string, zero
 * or an empty map. The full constructor copies the decoded maps into mutable HashMaps and
 * HashSets, and the getters hand back detached copies for encoding. Each mutator changes those
 * maps and calls setDirty so the change is written on the next save.
 */
package com.norvenor.skyblock.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ChallengeQuestWorldState extends SavedData {
    /**
     * Every field is optional with a default, so partial saves still decode. The group order must
     * match the eleven-argument constructor, because apply passes the fields to it by position.
     * Sets are written as lists and turned back into sets by the constructor.
     */
    public static final Codec<ChallengeQuestWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("enabled", false).forGetter(ChallengeQuestWorldState::enabled),
            Codec.STRING.optionalFieldOf("templateId", "").forGetter(ChallengeQuestWorldState::templateId),
            Codec.INT.optionalFieldOf("version", 0).forGetter(ChallengeQuestWorldState::version),
            Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf()).optionalFieldOf("completedQuestsByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::completedQuestsByPlayer),
            Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, Codec.INT)).optionalFieldOf("progressByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::progressByPlayer),
            Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf()).optionalFieldOf("redeemedQuestsByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::redeemedQuestsByPlayer),
            Codec.unboundedMap(Codec.STRING, Codec.unboundedMap(Codec.STRING, Codec.INT)).optionalFieldOf("completionCountsByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::completionCountsByPlayer),
            Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf()).optionalFieldOf("claimedChaptersByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::claimedChaptersByPlayer),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("currentChapterByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::currentChapterByPlayer),
            // Slot numbers are stored as string map keys
            Codec.unboundedMap(
                    Codec.STRING,
                    Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.STRING)
            ).optionalFieldOf("activeQuestSlotsByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::activeQuestSlotsByPlayer),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("tokenProgressByPlayer", Map.of()).forGetter(ChallengeQuestWorldState::tokenProgressByPlayer)
    ).apply(instance, ChallengeQuestWorldState::new));

    /**
     * Saved under the worldly:challenge_quest_world_state id; the no-argument constructor supplies
     * a disabled, empty state when the world has none yet.
     */
    public static final SavedDataType<ChallengeQuestWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "challenge_quest_world_state"),
            ChallengeQuestWorldState::new,
            CODEC,
            null
    );

    private boolean enabled;
    private String templateId;
    private int version;
    /**
     * Player key to quest keys; sets in memory, lists on disk.
     */
    private final Map<String, Set<String>> completedQuestsByPlayer;
    /**
     * Player key to quest key to progress. Completed quests hold Integer.MAX_VALUE here, not their
     * target.
     */
    private final Map<String, Map<String, Integer>> progressByPlayer;
    private final Map<String, Set<String>> redeemedQuestsByPlayer;
    private final Map<String, Map<String, Integer>> completionCountsByPlayer;
    private final Map<String, Set<String>> claimedChaptersByPlayer;
    private final Map<String, String> currentChapterByPlayer;
    /**
     * Player key to slot number to quest key; an unassigned slot reads as an empty string.
     */
    private final Map<String, Map<Integer, String>> activeQuestSlotsByPlayer;
    /**
     * Holds only the remainder below the threshold last passed to addTokenProgress.
     */
    private final Map<String, Integer> tokenProgressByPlayer;

    public ChallengeQuestWorldState() {
        // Uses the same defaults as CODEC's optional fields.
        this(false, "", 0, Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
    }

    public ChallengeQuestWorldState(boolean enabled, String templateId, int version) {
        this(enabled, templateId, version, Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
    }

    /**
     * The inputs may be immutable (Map.of or decoded maps), so each is copied into mutable
     * collections that computeIfAbsent, put and merge can change later. A null templateId becomes
     * an empty string, but any null map throws NullPointerException at its copy or forEach.
     */
    public ChallengeQuestWorldState(
            boolean enabled,
            String templateId,
            int version,
            Map<String, List<String>> completedQuestsByPlayer,
            Map<String, Map<String, Integer>> progressByPlayer,
            Map<String, List<String>> redeemedQuestsByPlayer,
            Map<String, Map<String, Integer>> completionCountsByPlayer,
            Map<String, List<String>> claimedChaptersByPlayer,
            Map<String, String> currentChapterByPlayer,
            Map<String, Map<Integer, String>> activeQuestSlotsByPlayer,
            Map<String, Integer> tokenProgressByPlayer
    ) {
        this.enabled = enabled;
        this.templateId = templateId == null ? "" : templateId;
        this.version = version;
        this.completedQuestsByPlayer = copyToSets(completedQuestsByPlayer);
        this.progressByPlayer = new HashMap<>();
        progressByPlayer.forEach((player, quests) -> this.progressByPlayer.put(player, new HashMap<>(quests)));
        this.redeemedQuestsByPlayer = copyToSets(redeemedQuestsByPlayer);
        this.completionCountsByPlayer = new HashMap<>();
        completionCountsByPlayer.forEach((player, counts) -> this.completionCountsByPlayer.put(player, new HashMap<>(counts)));
        this.claimedChaptersByPlayer = copyToSets(claimedChaptersByPlayer);
        this.currentChapterByPlayer = new HashMap<>(currentChapterByPlayer);
        this.activeQuestSlotsByPlayer = new HashMap<>();
        activeQuestSlotsByPlayer.forEach((player, slots) -> this.activeQuestSlotsByPlayer.put(player, new HashMap<>(slots)));
        this.tokenProgressByPlayer = new HashMap<>(tokenProgressByPlayer);
    }

    public boolean enabled() {
        return enabled;
    }

    public String templateId() {
        return templateId;
    }

    public int version() {
        return version;
    }

    /**
     * The version is not compared. A null argument yields false, because String.equals(null) is
     * false.
     */
    public boolean enabledFor(String templateId) {
        return enabled && this.templateId.equals(templateId);
    }

    public Map<String, List<String>> completedQuestsByPlayer() {
        return copyToLists(completedQuestsByPlayer);
    }

    /**
     * The outer map is a new HashMap, while each inner map is an unmodifiable snapshot from
     * Map.copyOf.
     */
    public Map<String, Map<String, Integer>> progressByPlayer() {
        HashMap<String, Map<String, Integer>> copy = new HashMap<>();
        progressByPlayer.forEach((player, quests) -> copy.put(player, Map.copyOf(quests)));
        return copy;
    }

    public Map<String, List<String>> redeemedQuestsByPlayer() {
        return copyToLists(redeemedQuestsByPlayer);
    }

    public Map<String, Map<String, Integer>> completionCountsByPlayer() {
        HashMap<String, Map<String, Integer>> copy = new HashMap<>();
        completionCountsByPlayer.forEach((player, counts) -> copy.put(player, Map.copyOf(counts)));
        return copy;
    }

    public Map<String, List<String>> claimedChaptersByPlayer() {
        return copyToLists(claimedChaptersByPlayer);
    }

    public Map<String, String> currentChapterByPlayer() {
        return Map.copyOf(currentChapterByPlayer);
    }

    public Map<String, Map<Integer, String>> activeQuestSlotsByPlayer() {
        HashMap<String, Map<Integer, String>> copy = new HashMap<>();
        activeQuestSlotsByPlayer.forEach((player, slots) -> copy.put(player, Map.copyOf(slots)));
        return copy;
    }

    public Map<String, Integer> tokenProgressByPlayer() {
        return Map.copyOf(tokenProgressByPlayer);
    }

    public void enableForTemplate(String templateId, int version) {
        this.enabled = true;
        this.templateId = templateId == null ? "" : templateId;
        this.version = version;
        this.setDirty();
    }

    public boolean questCompleted(String playerKey, String questKey) {
        return completedQuestsByPlayer.getOrDefault(playerKey, Set.of()).contains(questKey);
    }

    public int questProgress(String playerKey, String questKey) {
        return progressByPlayer.getOrDefault(playerKey, Map.of()).getOrDefault(questKey, 0);
    }

    /**
     * The stored value is clamped into 0..target. With target 10, progress 14 first stores 10 and
     * then completeQuest overwrites it with MAX_VALUE. Progress -3 stores 0 and only marks the
     * state dirty. A target of 0 or less always completes the quest.
     */
    public void setQuestProgress(String playerKey, String questKey, int progress, int target) {
        progressByPlayer.computeIfAbsent(playerKey, ignored -> new HashMap<>())
                .put(questKey, Math.max(0, Math.min(target, progress)));
        if (progress >= target) {
            completeQuest(playerKey, questKey);
        } else {
            this.setDirty();
        }
    }

    /**
     * Adding to the set is idempotent. Storing MAX_VALUE makes questProgress exceed any target.
     */
    public void completeQuest(String playerKey, String questKey) {
        completedQuestsByPlayer.computeIfAbsent(playerKey, ignored -> new HashSet<>()).add(questKey);
        progressByPlayer.computeIfAbsent(playerKey, ignored -> new HashMap<>()).put(questKey, Integer.MAX_VALUE);
        this.setDirty();
    }

    public void addQuestProgress(String playerKey, String questKey, int amount, int target) {
        // Clamping the current value first turns a completed quest's MAX_VALUE back into target
        // before adding. For example, with target 5 the sum is 5 + amount rather than an overflow.
        // Negative amounts count as zero.
        int current = Math.max(0, Math.min(target, questProgress(playerKey, questKey)));
        setQuestProgress(playerKey, questKey, current + Math.max(0, amount), target);
    }

    /**
     * Only the progress entry is zeroed. The quest stays in the completed set, so questCompleted
     * still returns true.
     */
    public void resetQuestProgress(String playerKey, String questKey) {
        progressByPlayer.computeIfAbsent(playerKey, ignored -> new HashMap<>()).put(questKey, 0);
        this.setDirty();
    }

    public boolean questRedeemed(String playerKey, String questKey) {
        return redeemedQuestsByPlayer.getOrDefault(playerKey, Set.of()).contains(questKey);
    }

    /**
     * The redeemed flag and the count are independent. Every call adds one to the count; merge
     * starts a missing count at 1.
     */
    public void redeemQuest(String playerKey, String questKey) {
        redeemedQuestsByPlayer.computeIfAbsent(playerKey, ignored -> new HashSet<>()).add(questKey);
        completionCountsByPlayer.computeIfAbsent(playerKey, ignored -> new HashMap<>()).merge(questKey, 1, Integer::sum);
        this.setDirty();
    }

    /**
     * Counts the redemption without adding to the redeemed set, so questRedeemed stays false.
     * Progress returns to 0 while the completed set still holds the quest. resetQuestProgress
     * marks the state dirty.
     */
    public void redeemRepeatableQuest(String playerKey, String questKey) {
        completionCountsByPlayer.computeIfAbsent(playerKey, ignored -> new HashMap<>()).merge(questKey, 1, Integer::sum);
        resetQuestProgress(playerKey, questKey);
    }

    public int questCompletionCount(String playerKey, String questKey) {
        return completionCountsByPlayer.getOrDefault(playerKey, Map.of()).getOrDefault(questKey, 0);
    }

    public int tokenProgress(String playerKey) {
        return tokenProgressByPlayer.getOrDefault(playerKey, 0);
    }

    /**
     * Returns the number of whole thresholds reached and keeps the rest. With threshold 100,
     * stored 80 and amount 50, the total is 130, so it returns 1 and stores 30. A threshold of 0
     * or less returns 0 and clears stored progress. A negative amount adds nothing.
     */
    public int addTokenProgress(String playerKey, int amount, int threshold) {
        int total = tokenProgress(playerKey) + Math.max(0, amount);
        int tokens = threshold <= 0 ? 0 : total / threshold;
        tokenProgressByPlayer.put(playerKey, threshold <= 0 ? 0 : total % threshold);
        this.setDirty();
        return tokens;
    }

    public boolean chapterClaimed(String playerKey, String chapterKey) {
        return claimedChaptersByPlayer.getOrDefault(playerKey, Set.of()).contains(chapterKey);
    }

    /**
     * An empty nextChapterKey leaves the current chapter unchanged. A null one throws at isEmpty
     * after the chapter has already been added to the claimed set.
     */
    public void claimChapter(String playerKey, String chapterKey, String nextChapterKey) {
        claimedChaptersByPlayer.computeIfAbsent(playerKey, ignored -> new HashSet<>()).add(chapterKey);
        if (!nextChapterKey.isEmpty()) {
            currentChapterByPlayer.put(playerKey, nextChapterKey);
        }
        this.setDirty();
    }

    /**
     * The fallback is returned only for players with no entry and is not stored.
     */
    public String currentChapter(String playerKey, String fallbackChapterKey) {
        return currentChapterByPlayer.getOrDefault(playerKey, fallbackChapterKey);
    }

    public String activeQuestKey(String playerKey, int slot) {
        return activeQuestSlotsByPlayer.getOrDefault(playerKey, Map.of()).getOrDefault(slot, "");
    }

    /**
     * An unmodifiable snapshot, empty for unknown players.
     */
    public Map<Integer, String> activeQuestSlots(String playerKey) {
        return Map.copyOf(activeQuestSlotsByPlayer.getOrDefault(playerKey, Map.of()));
    }

    /**
     * Replaces any quest already in that slot. The slot number is not range-checked.
     */
    public void assignQuestSlot(String playerKey, int slot, String questKey) {
        activeQuestSlotsByPlayer.computeIfAbsent(playerKey, ignored -> new HashMap<>()).put(slot, questKey);
        this.setDirty();
    }

    /**
     * Duplicate entries in a saved list collapse into one.
     */
    private static Map<String, Set<String>> copyToSets(Map<String, List<String>> source) {
        HashMap<String, Set<String>> copy = new HashMap<>();
        source.forEach((player, values) -> copy.put(player, new HashSet<>(values)));
        return copy;
    }

    /**
     * List order follows HashSet iteration, so the saved order carries no meaning.
     */
    private static Map<String, List<String>> copyToLists(Map<String, Set<String>> source) {
        HashMap<String, List<String>> copy = new HashMap<>();
        source.forEach((player, values) -> copy.put(player, List.copyOf(values)));
        return copy;
    }
}
