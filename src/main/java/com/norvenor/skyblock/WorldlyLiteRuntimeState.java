/*
 * Holds one string, mode, as saved per-level state. CODEC reads and writes it under the key "mode"
 * with an empty default, and TYPE ties that codec and the no-argument constructor to the id
 * "worldly_lite_runtime_state". save looks the instance up through the level with TYPE and hands
 * the new mode to setMode, which also calls method_78(true).
 */
package com.norvenor.skyblock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_3218;

public final class WorldlyLiteRuntimeState extends class_18 {
	public static final Codec<WorldlyLiteRuntimeState> CODEC = RecordCodecBuilder.create(instance -> instance
		.group(Codec.STRING.optionalFieldOf("mode", "").forGetter(WorldlyLiteRuntimeState::mode))
		.apply(instance, WorldlyLiteRuntimeState::new));
	public static final class_10741<WorldlyLiteRuntimeState> TYPE =
		new class_10741<>("worldly_lite_runtime_state", WorldlyLiteRuntimeState::new, CODEC, null);

	private String mode;

	public WorldlyLiteRuntimeState() {
		this("");
	}

	public WorldlyLiteRuntimeState(String mode) {
		// Null becomes empty here and in setMode, so mode() never returns null.
		this.mode = mode == null ? "" : mode;
	}

	public String mode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode == null ? "" : mode;
		method_78(true);
	}

	public static void save(class_3218 level, String mode) {
		level.method_17983().method_17924(TYPE).setMode(mode);
	}
}
