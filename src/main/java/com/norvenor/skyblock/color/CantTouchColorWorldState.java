/*
 * Persists the color-challenge settings in level saved data so the rule survives when no template
 * is selected: initialized records whether anything was stored, colorOrdinal holds the template's
 * color code and rotationSpacing its rotation setting. The controller reads it through TYPE and
 * writes it with initialize.
 */
package com.norvenor.skyblock.color;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class CantTouchColorWorldState extends SavedData {
	/**
	 * Missing keys fall back to the no-arg constructor's values: not initialized, RED's ordinal
	 * plus one (5), and spacing -1, which the controller treats as daily rotation.
	 */
	public static final Codec<CantTouchColorWorldState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.BOOL.optionalFieldOf("initialized", false).forGetter(CantTouchColorWorldState::initialized),
			Codec.INT.optionalFieldOf("colorOrdinal", CantTouchColorController.ForbiddenColor.RED.ordinal() + 1).forGetter(CantTouchColorWorldState::colorOrdinal),
			Codec.INT.optionalFieldOf("rotationSpacing", -1).forGetter(CantTouchColorWorldState::rotationSpacing)
	).apply(instance, CantTouchColorWorldState::new));
	public static final SavedDataType<CantTouchColorWorldState> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("worldly", "cant_touch_color_world_state"),
			CantTouchColorWorldState::new,
			CODEC,
			null
	);

	private boolean initialized;
	private int colorOrdinal;
	private int rotationSpacing;

	public CantTouchColorWorldState() {
		this(false, CantTouchColorController.ForbiddenColor.RED.ordinal() + 1, -1);
	}

	public CantTouchColorWorldState(boolean initialized, int colorOrdinal, int rotationSpacing) {
		this.initialized = initialized;
		this.colorOrdinal = colorOrdinal;
		this.rotationSpacing = rotationSpacing;
	}

	public boolean initialized() {
		return initialized;
	}

	public int colorOrdinal() {
		return colorOrdinal;
	}

	public int rotationSpacing() {
		return rotationSpacing;
	}

	/**
	 * setDirty marks the data to be written at the next save; without it the new values would be
	 * lost on restart.
	 */
	public void initialize(int colorOrdinal, int rotationSpacing) {
		this.initialized = true;
		this.colorOrdinal = colorOrdinal;
		this.rotationSpacing = rotationSpacing;
		this.setDirty();
	}
}
