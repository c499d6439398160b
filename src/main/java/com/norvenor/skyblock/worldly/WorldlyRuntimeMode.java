/*
 * Lists the runtime modes the worldly control screen can offer. Each mode has a string id used on
 * the wire and in lookups, a translation key for its label, a kind and a startable flag. The
 * controller looks modes up by id and reads these fields to build its status and to decide whether
 * a start is allowed. In the controller, every ROUND mode it can start needs a level, while
 * PERSISTENT modes only switch a rule on or off.
 */
package com.norvenor.skyblock.worldly;

import java.util.List;

public enum WorldlyRuntimeMode {
	SPEEDRUN("speedrun", "screen.worldly.mode.speedrun", Kind.ROUND, true),
	MANHUNT("manhunt", "screen.worldly.mode.manhunt", Kind.ROUND, true),
	RACE("race", "screen.worldly.mode.race", Kind.ROUND, true),
	SIMON_SAYS("simon_says", "screen.worldly.mode.simon_says", Kind.ROUND, true),
	RANDOM_DROPS("random_drops", "screen.worldly.mode.random_drops", Kind.PERSISTENT, true),
	DAMAGE_CHUNK_DELETE("damage_chunk_delete", "screen.worldly.mode.damage_chunk_delete", Kind.PERSISTENT, true),
	CHUNK_ONE_BLOCK("chunk_one_block", "screen.worldly.mode.chunk_one_block", Kind.PERSISTENT, true),
	FLOOR_IS_LAVA("floor_is_lava", "screen.worldly.mode.floor_is_lava", Kind.PERSISTENT, true),
	FLOOD("flood", "screen.worldly.mode.flood", Kind.PERSISTENT, true),
	NO_CRAFTING("no_crafting", "screen.worldly.mode.no_crafting", Kind.PERSISTENT, true),
	BIOME_LOCKED("biome_locked", "screen.worldly.mode.biome_locked", Kind.PERSISTENT, true),
	GRAVITY_CHUNKS("gravity_chunks", "screen.worldly.mode.gravity_chunks", Kind.PERSISTENT, true),
	DISASTER("disaster", "screen.worldly.mode.disaster", Kind.PERSISTENT, true),
	SHRINKING_WORLD("shrinking_world", "screen.worldly.mode.shrinking_world", Kind.PERSISTENT, true),
	BORDER_CHALLENGE("border_challenge", "screen.worldly.mode.border_challenge", Kind.ROUND, false);

	public enum Kind {
		ROUND,
		PERSISTENT
	}

	/**
	 * Holds every constant in declaration order, including any whose startable flag is false, so
	 * callers must check that flag for each mode.
	 */
	private static final List<WorldlyRuntimeMode> STARTABLE = List.of(values());
	private final String id;
	private final String translationKey;
	private final Kind kind;
	private final boolean startable;

	WorldlyRuntimeMode(String id, String translationKey, Kind kind, boolean startable) {
		this.id = id;
		this.translationKey = translationKey;
		this.kind = kind;
		this.startable = startable;
	}

	public String id() {
		return this.id;
	}

	public String translationKey() {
		return this.translationKey;
	}

	public Kind kind() {
		return this.kind;
	}

	public boolean startable() {
		return this.startable;
	}

	public static List<WorldlyRuntimeMode> startableModes() {
		return STARTABLE;
	}

	/**
	 * Scans the constants for an exact, case-sensitive id match. An unknown or null id returns
	 * null, and so does a differently cased id such as "Flood".
	 */
	public static WorldlyRuntimeMode byId(String id) {
		for (WorldlyRuntimeMode mode : values()) {
			if (mode.id.equals(id)) {
				return mode;
			}
		}
		return null;
	}
}
