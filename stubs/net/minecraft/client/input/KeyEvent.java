// Stand-in for Minecraft's KeyEvent (stand-in host, see README).
package net.minecraft.client.input;

/** A key pressed or released: GLFW key code (see InputConstants), scan code and modifiers. */
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
	public KeyEvent(int key) {
		this(key, 0, 0);
	}
}
