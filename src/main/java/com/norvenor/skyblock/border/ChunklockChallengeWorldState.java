/*
 * Keeps per-world quest progress for the chunklock challenge and saves it with the world through a
 * Mojang codec. Callers raise or set a quest's progress, then mark it completed, which drops its
 * progress entry. Redeeming a completed quest starts a cooldown on whichever active slot holds
 * that quest. Slots map a slot number to a quest key, and a separate map holds the time each slot
 * becomes ready again; assigning a slot clears that time. Mutators call setDirty so the game
 * writes the data back.
 */
package com.norvenor.skyblock.border;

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

public final class ChunklockChallengeWorldState extends SavedData {
    /**
     * Integer slot keys are stored as strings in the saved form and parsed back with
     * Integer.parseInt. Missing fields load as empty, and the completed and redeemed sets are
     * written as lists.
     */
    public static final Codec<ChunklockChallengeWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("progress", Map.of()).forGetter(ChunklockChallengeWorldState::progress),
            Codec.STRING.listOf().optionalFieldOf("completed", List.of()).forGetter(state -> List.copyOf(state.completed)),
            Codec.STRING.listOf().optionalFieldOf("redeemed", List.of()).forGetter(state -> List.copyOf(state.redeemed)),
            Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.STRING)
                    .optionalFieldOf("activeQuestSlots", Map.of())
                    .forGetter(ChunklockChallengeWorldState::activeQuestSlots),
            Codec.unboundedMap(Codec.STRING.xmap(Integer::parseInt, String::valueOf), Codec.LONG)
                    .optionalFieldOf("slotReadyTimes", Map.of())
                    .forGetter(ChunklockChallengeWorldState::slotReadyTimes)
    ).apply(instance, ChunklockChallengeWorldState::new));

    /**
     * Registers the save under the worldly:chunklock_challenges id, built empty by the no-argument
     * constructor when nothing is saved yet.
     */
    public static final SavedDataType<ChunklockChallengeWorldState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("worldly", "chunklock_challenges"),
            ChunklockChallengeWorldState::new,
            CODEC,
            null
    );

    private final Map<String, Integer> progress;
    private final Set<String> completed;
    private final Set<String> redeemed;
    private final Map<Integer, String> activeQuestSlots;
    /**
     * Maps a slot number to the time that slot becomes usable; a slot with no entry reads as 0.
     */
    private final Map<Integer, Long> slotReadyTimes;

    public ChunklockChallengeWorldState() {
        this(Map.of(), List.of(), List.of(), Map.of(), Map.of());
    }

    /**
     * Copies each input into a mutable collection, so the immutable empties from the no-argument
     * constructor and the codec can be changed later. Duplicate names in the lists collapse into
     * the sets.
     */
    public ChunklockChallengeWorldState(Map<String, Integer> progress, List<String> completed, List<String> redeemed, Map<Integer, String> activeQuestSlots, Map<Integer, Long> slotReadyTimes) {
        this.progress = new HashMap<>(progress);
        this.completed = new HashSet<>(completed);
        this.redeemed = new HashSet<>(redeemed);
        this.activeQuestSlots = new HashMap<>(activeQuestSlots);
        this.slotReadyTimes = new HashMap<>(slotReadyTimes);
    }

    public Map<String, Integer> progress() {
        return Map.copyOf(this.progress);
    }

    public int progress(String questId) {
        return this.progress.getOrDefault(questId, 0);
    }

    public boolean completed(String questId) {
        return this.completed.contains(questId);
    }

    public boolean redeemed(String questId) {
        return this.redeemed.contains(questId);
    }

    public Map<Integer, String> activeQuestSlots() {
        return Map.copyOf(this.activeQuestSlots);
    }

    public Map<Integer, Long> slotReadyTimes() {
        return Map.copyOf(this.slotReadyTimes);
    }

    public String activeQuestKey(int slot) {
        return this.activeQuestSlots.getOrDefault(slot, "");
    }

    public long slotReadyTime(int slot) {
        return this.slotReadyTimes.getOrDefault(slot, 0L);
    }

    /**
     * Finds the slot holding questKey, then returns that slot's ready time. It gives 0 when no
     * slot holds the key or the slot has no time. If several slots hold the key, which one wins
     * follows HashMap iteration order.
     */
    public long readyTimeForQuest(String questKey) {
        return this.activeQuestSlots.entrySet().stream()
                .filter(entry -> entry.getValue().equals(questKey))
                .map(entry -> this.slotReadyTimes.getOrDefault(entry.getKey(), 0L))
                .findFirst()
                .orElse(0L);
    }

    public void assignSlot(int slot, String questKey) {
        this.activeQuestSlots.put(slot, questKey);
        // A newly assigned slot starts with no cooldown, so slotReadyTime reads 0 for it until a
        // cooldown starts.
        this.slotReadyTimes.remove(slot);
        this.setDirty();
    }

    /**
     * Does nothing, and does not mark the data dirty, when no slot holds questKey.
     */
    public void startCooldownForActiveQuest(String questKey, long readyTime) {
        this.activeQuestSlots.entrySet().stream()
                .filter(entry -> entry.getValue().equals(questKey))
                .findFirst()
                .ifPresent(entry -> {
                    this.slotReadyTimes.put(entry.getKey(), readyTime);
                    this.setDirty();
                });
    }

    public int addProgress(String questId, int amount, int maxProgress) {
        // Adds, then clamps into 0..maxProgress: a current 8 plus 5 with max 10 gives 10, and 8
        // minus 20 gives 0.
        int value = Math.min(maxProgress, Math.max(0, this.progress.getOrDefault(questId, 0) + amount));
        this.progress.put(questId, value);
        this.setDirty();
        return value;
    }

    public int setProgress(String questId, int amount, int maxProgress) {
        int value = Math.min(maxProgress, Math.max(0, amount));
        this.progress.put(questId, value);
        this.setDirty();
        return value;
    }

    public void complete(String questId) {
        this.completed.add(questId);
        // Progress is dropped on completion, so progress(questId) reads 0 afterwards.
        this.progress.remove(questId);
        this.setDirty();
    }

    public void redeem(String questKey, long readyTime) {
        // Only completed quests can be redeemed, and a redeemed quest stays in the completed set.
        if (!this.completed.contains(questKey)) {
            return;
        }

        this.redeemed.add(questKey);
        this.startCooldownForActiveQuest(questKey, readyTime);
        this.setDirty();
    }
}
