/*
 * Remembers which create-world screens have already had the Worldly picker opened for them, so
 * both mixins open it at most once per screen until reset clears the mark.
 */
package com.norvenor.skyblock.client.gui;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_525;

@Environment(EnvType.CLIENT)
public final class WorldlyLiteWorldTypeAutoOpen {
	/**
	 * Weak keys let a discarded screen drop out of the set without a reset call.
	 */
	private static final Set<class_525> OPENED = Collections.newSetFromMap(new WeakHashMap<>());

	private WorldlyLiteWorldTypeAutoOpen() {
	}

	/**
	 * True only on the first call for a screen since its last reset.
	 */
	public static boolean markOpened(class_525 screen) {
		return OPENED.add(screen);
	}

	public static void reset(class_525 screen) {
		OPENED.remove(screen);
	}
}
