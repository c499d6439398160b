// Stand-in for Minecraft's KeyMapping (stand-in host, see README).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

/**
 * A named action bound to a key. Each press of its key (while no screen is open) queues one
 * click that consumeClick() takes back; isDown() is whether the key is held.
 */
public class KeyMapping {
	private static final List<KeyMapping> ALL = new ArrayList<>();
	private final String name;
	private final InputConstants.Type type;
	private final int keyCode;
	private final Category category;
	private int clickCount;
	private boolean down;

	public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
		this.name = name;
		this.type = type;
		this.keyCode = keyCode;
		this.category = category;
		synchronized (ALL) {
			ALL.add(this);
		}
	}

	/** Takes one queued press; false when none is left. */
	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	/** Stand-in host: queues one press of this mapping. */
	public void queuePress() {
		clickCount++;
	}

	/** A key was pressed: queues a press on every mapping bound to it. */
	public static void click(int keyCode) {
		for (KeyMapping mapping : all()) if (mapping.keyCode == keyCode) mapping.queuePress();
	}

	/** A key went down or up: every mapping bound to it follows. */
	public static void set(int keyCode, boolean down) {
		for (KeyMapping mapping : all()) if (mapping.keyCode == keyCode) mapping.setDown(down);
	}

	/** Stand-in host: every mapping created, in order. */
	public static List<KeyMapping> all() {
		synchronized (ALL) {
			return List.copyOf(ALL);
		}
	}

	/** The group a mapping is listed under in the controls screen. */
	public record Category(Identifier id) {
		public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
		public static final Category GAMEPLAY = new Category(Identifier.withDefaultNamespace("gameplay"));
		public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
	}
}
