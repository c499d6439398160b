/*
 * Ten speedrun modifiers, each pairing a lowercase id with a HUD translation key. ids returns
 * every id in declaration order from a list computed once. byId maps text back to a constant,
 * returning empty for null, blank or unknown ids.
 */
package com.norvenor.skyblock.speedrun;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public enum SpeedrunModifier {
	MOON_GRAVITY("moon_gravity", "hud.skyblock.speedrun.modifier.moon_gravity"),
	PERMANENT_MINING_FATIGUE("permanent_mining_fatigue", "hud.skyblock.speedrun.modifier.permanent_mining_fatigue"),
	EXPLOSIVE_SNEEZE("explosive_sneeze", "hud.skyblock.speedrun.modifier.explosive_sneeze"),
	SMELLY("smelly", "hud.skyblock.speedrun.modifier.smelly"),
	AGGRESSIVE_WILDLIFE("aggressive_wildlife", "hud.skyblock.speedrun.modifier.aggressive_wildlife"),
	UNSTABLE_HOTBAR("unstable_hotbar", "hud.skyblock.speedrun.modifier.unstable_hotbar"),
	MIDAS_TOUCH("midas_touch", "hud.skyblock.speedrun.modifier.midas_touch"),
	VAMPIRISM("vampirism", "hud.skyblock.speedrun.modifier.vampirism"),
	BLINDLY_SLUGGISH("blindly_sluggish", "hud.skyblock.speedrun.modifier.blindly_sluggish"),
	BRITTLE_BONES("brittle_bones", "hud.skyblock.speedrun.modifier.brittle_bones");

	/**
	 * Built once, after all constants exist. Stream.toList makes the shared list unmodifiable, so
	 * callers of ids cannot alter it.
	 */
	private static final List<String> IDS = Arrays.stream(values()).map(SpeedrunModifier::id).toList();

	private final String id;
	private final String translationKey;

	SpeedrunModifier(String id, String translationKey) {
		this.id = id;
		this.translationKey = translationKey;
	}

	public String id() {
		return this.id;
	}

	public String translationKey() {
		return this.translationKey;
	}

	public static List<String> ids() {
		return IDS;
	}

	public static Optional<SpeedrunModifier> byId(String id) {
		if (id == null || id.isBlank()) {
			return Optional.empty();
		}
		// Locale.ROOT keeps case folding independent of the default locale, so "MOON_GRAVITY"
		// matches. Surrounding spaces are not trimmed, so " smelly" finds nothing.
		String normalized = id.toLowerCase(Locale.ROOT);
		return Arrays.stream(values()).filter(modifier -> modifier.id.equals(normalized)).findFirst();
	}
}
