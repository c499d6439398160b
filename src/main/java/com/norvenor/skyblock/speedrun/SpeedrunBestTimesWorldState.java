/*
 * Per-world saved record of speedrun results: a map from target id to the fewest ticks, plus a
 * list of individual runs. record validates its input and raises the best time only on a strict
 * improvement. It then appends a run with defaults for null fields, trims that target's history to
 * the 50 newest by completedAt, and marks the data dirty. runsForTarget, targetsByBestTime and
 * stats are read-only views derived from the two collections. The public accessors return copies,
 * so outside code cannot change state and skip setDirty.
 */
package com.norvenor.skyblock.speedrun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SpeedrunBestTimesWorldState extends SavedData {
	private static final int MAX_RUNS_PER_TARGET = 50;
	/**
	 * Optional fields let saved runs lacking mode, targetType, winner or completedAt still decode.
	 * They fall back to SOLO_TIMED, OBJECT, an empty winner and 0.
	 */
	private static final Codec<RunEntry> RUN_ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.STRING.fieldOf("target").forGetter(RunEntry::target),
		Codec.INT.fieldOf("ticks").forGetter(RunEntry::ticks),
		Codec.STRING.optionalFieldOf("mode", WorldTemplate.SpeedrunObjectMode.SOLO_TIMED.name()).forGetter(RunEntry::mode),
		Codec.STRING.optionalFieldOf("targetType", WorldTemplate.SpeedrunTargetType.OBJECT.name()).forGetter(RunEntry::targetType),
		Codec.STRING.optionalFieldOf("winner", "").forGetter(RunEntry::winner),
		Codec.LONG.optionalFieldOf("completedAt", 0L).forGetter(RunEntry::completedAt)
	).apply(instance, RunEntry::new));

	public static final Codec<SpeedrunBestTimesWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("bestTimes", Map.of()).forGetter(SpeedrunBestTimesWorldState::bestTimes),
		RUN_ENTRY_CODEC.listOf().optionalFieldOf("runs", List.of()).forGetter(SpeedrunBestTimesWorldState::runs)
	).apply(instance, SpeedrunBestTimesWorldState::new));

	public static final SavedDataType<SpeedrunBestTimesWorldState> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("worldly", "speedrun_best_times"),
		SpeedrunBestTimesWorldState::new,
		CODEC,
		null
	);

	private final Map<String, Integer> bestTimes;
	private final List<RunEntry> runs;

	public SpeedrunBestTimesWorldState() {
		this(Map.of(), List.of());
	}

	/**
	 * Both inputs are copied into mutable collections because record and trimRuns mutate them, and
	 * the no-argument defaults Map.of() and List.of() are immutable.
	 */
	public SpeedrunBestTimesWorldState(Map<String, Integer> bestTimes, List<RunEntry> runs) {
		this.bestTimes = new HashMap<>(bestTimes);
		this.runs = new ArrayList<>(runs);
	}

	public Map<String, Integer> bestTimes() {
		return Map.copyOf(this.bestTimes);
	}

	public List<RunEntry> runs() {
		return List.copyOf(this.runs);
	}

	public OptionalInt bestTime(String itemId) {
		Integer bestTime = this.bestTimes.get(itemId);
		return bestTime == null ? OptionalInt.empty() : OptionalInt.of(bestTime);
	}

	public boolean record(String itemId, int ticks) {
		// This overload stamps the run with the current wall-clock time in milliseconds and uses
		// the solo, object and no-winner defaults.
		return record(itemId, ticks, WorldTemplate.SpeedrunObjectMode.SOLO_TIMED, WorldTemplate.SpeedrunTargetType.OBJECT, "", System.currentTimeMillis());
	}

	public boolean record(String itemId, int ticks, WorldTemplate.SpeedrunObjectMode mode, WorldTemplate.SpeedrunTargetType targetType, String winner, long completedAt) {
		// A rejected run stores nothing at all, neither a best time nor a run entry, and returns
		// false.
		if (itemId == null || itemId.isBlank() || ticks <= 0) {
			return false;
		}

		Integer currentBest = this.bestTimes.get(itemId);
		// Ties do not count as a new best. A 1200-tick run against a best of 1200 returns false,
		// yet the run is still appended below.
		boolean newBest = currentBest == null || ticks < currentBest;
		if (newBest) {
			this.bestTimes.put(itemId, ticks);
		}
		this.runs.add(new RunEntry(
			itemId,
			ticks,
			mode == null ? WorldTemplate.SpeedrunObjectMode.SOLO_TIMED.name() : mode.name(),
			targetType == null ? WorldTemplate.SpeedrunTargetType.OBJECT.name() : targetType.name(),
			winner == null ? "" : winner,
			Math.max(0L, completedAt)
		));
		trimRuns(itemId);
		setDirty();
		return newBest;
	}

	/**
	 * Runs come back newest first. Stream sorting is stable, so runs with equal completedAt keep
	 * their insertion order.
	 */
	public List<RunEntry> runsForTarget(String target) {
		return this.runs.stream()
			.filter(entry -> entry.target().equals(target))
			.sorted(Comparator.comparingLong(RunEntry::completedAt).reversed())
			.toList();
	}

	/**
	 * Targets are ordered by fewest ticks, with ties broken by target id alphabetically.
	 */
	public List<String> targetsByBestTime() {
		return this.bestTimes.entrySet().stream()
			.sorted(Map.Entry.<String, Integer>comparingByValue().thenComparing(Map.Entry::getKey))
			.map(Map.Entry::getKey)
			.toList();
	}

	public ItemStats stats(String target) {
		List<RunEntry> targetRuns = runsForTarget(target);
		// A target that has a best time but no run entries counts as one completion. For runs of
		// 100, 150 and 200 ticks, the average is 150, rounded to the nearest tick.
		int completions = targetRuns.isEmpty() && this.bestTimes.containsKey(target) ? 1 : targetRuns.size();
		int bestTicks = this.bestTimes.getOrDefault(target, 0);
		int averageTicks = targetRuns.isEmpty()
			? bestTicks
			: (int) Math.round(targetRuns.stream().mapToInt(RunEntry::ticks).average().orElse(bestTicks));
		// Without runs, latest is a placeholder carrying the best ticks, empty strings and time 0.
		// An unknown target gets 0 for every number. recentRuns holds at most the 8 newest runs.
		RunEntry latest = targetRuns.isEmpty() ? new RunEntry(target, bestTicks, "", "", "", 0L) : targetRuns.getFirst();
		return new ItemStats(target, bestTicks, averageTicks, completions, latest, targetRuns.stream().limit(8).toList());
	}

	private void trimRuns(String target) {
		List<RunEntry> targetRuns = runsForTarget(target);
		if (targetRuns.size() <= MAX_RUNS_PER_TARGET) {
			return;
		}
		// runsForTarget is newest first, so this keeps the 50 newest. Records compare by value, so
		// an older entry identical in every field to a kept one also survives.
		Set<RunEntry> keep = new HashSet<>(targetRuns.subList(0, MAX_RUNS_PER_TARGET));
		this.runs.removeIf(entry -> entry.target().equals(target) && !keep.contains(entry));
	}

	public record RunEntry(String target, int ticks, String mode, String targetType, String winner, long completedAt) {
	}

	public record ItemStats(String target, int bestTicks, int averageTicks, int completions, RunEntry latest, List<RunEntry> recentRuns) {
	}
}
