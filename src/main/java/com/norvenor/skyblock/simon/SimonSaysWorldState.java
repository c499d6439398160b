/*
 * Per-world saved data holding two flags, initialized and started, persisted through CODEC. Keys
 * missing from saved data decode as false, and the no-argument factory in TYPE starts both flags
 * false. Each mutator changes the flags and then calls setDirty so the save system writes the
 * change. After startGame both flags are true, and after stopGame both are false.
 */
package com.norvenor.skyblock.simon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class SimonSaysWorldState extends SavedData {
	public static final Codec<SimonSaysWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.BOOL.optionalFieldOf("initialized", false).forGetter(SimonSaysWorldState::initialized),
		Codec.BOOL.optionalFieldOf("started", false).forGetter(SimonSaysWorldState::started)
	).apply(instance, SimonSaysWorldState::new));

	public static final SavedDataType<SimonSaysWorldState> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("worldly", "simon_says_world_state"),
		SimonSaysWorldState::new,
		CODEC,
		null
	);

	private boolean initialized;
	private boolean started;

	public SimonSaysWorldState() {
		this(false, false);
	}

	public SimonSaysWorldState(boolean initialized, boolean started) {
		this.initialized = initialized;
		this.started = started;
	}

	public boolean initialized() {
		return this.initialized;
	}

	public boolean started() {
		return this.started;
	}

	/**
	 * Sets only initialized and leaves started as it was.
	 */
	public void initialize() {
		this.initialized = true;
		setDirty();
	}

	public void startGame() {
		this.initialized = true;
		this.started = true;
		setDirty();
	}

	/**
	 * Stopping also clears initialized, so a stopped runtime game stays off; the simon_says world
	 * type marks it initialized again from its active template.
	 */
	public void stopGame() {
		this.initialized = false;
		this.started = false;
		setDirty();
	}
}
