// Stand-in for Minecraft's InputWithModifiers (stand-in host, see README).
package net.minecraft.client.input;

/** An input event that carries the modifier keys held at the time (GLFW-style bit flags). */
public interface InputWithModifiers {
	int MOD_SHIFT = 1;

	int modifiers();

	default boolean hasShiftDown() {
		return (modifiers() & MOD_SHIFT) != 0;
	}
}
