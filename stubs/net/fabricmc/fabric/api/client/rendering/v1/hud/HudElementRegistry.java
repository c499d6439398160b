// Stand-in for Fabric API's HudElementRegistry (stand-in host, see README).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD layers in drawing order. The vanilla layers are placeholders (the stand-in's Gui draws those
 * itself); mod elements are placed relative to them.
 */
public final class HudElementRegistry {
	private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.BOSS_BAR));
	private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();
	private static final Map<Identifier, Identifier> ATTACHED_AFTER = new LinkedHashMap<>();

	private HudElementRegistry() {
	}

	/** Adds an element drawn right after the given layer (after elements already attached after it). */
	public static synchronized void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
		int index = ORDER.indexOf(afterThis);
		if (index < 0) {
			throw new IllegalArgumentException("Unknown HUD element " + afterThis);
		}
		if (ORDER.contains(id)) {
			throw new IllegalArgumentException("HUD element " + id + " is already registered");
		}
		int insert = index + 1;
		while (insert < ORDER.size() && isAttachedUnder(ORDER.get(insert), afterThis)) {
			insert++;
		}
		ORDER.add(insert, id);
		ELEMENTS.put(id, element);
		ATTACHED_AFTER.put(id, afterThis);
	}

	private static boolean isAttachedUnder(Identifier id, Identifier anchor) {
		for (Identifier current = ATTACHED_AFTER.get(id); current != null; current = ATTACHED_AFTER.get(current)) {
			if (current.equals(anchor)) {
				return true;
			}
		}
		return false;
	}

	/** Stand-in host: draws every mod element in order (the Gui calls this while drawing the HUD). */
	public static void renderModElements(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		List<HudElement> elements;
		synchronized (HudElementRegistry.class) {
			elements = new ArrayList<>();
			for (Identifier id : ORDER) {
				HudElement element = ELEMENTS.get(id);
				if (element != null) {
					elements.add(element);
				}
			}
		}
		for (HudElement element : elements) {
			element.render(graphics, deltaTracker);
		}
	}
}
