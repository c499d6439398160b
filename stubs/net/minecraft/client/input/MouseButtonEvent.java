// Stand-in for Minecraft's MouseButtonEvent (stand-in host, see README).
package net.minecraft.client.input;

/** A mouse button pressed or released at a GUI position (button 0 = left, 1 = right). */
public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
	public MouseButtonEvent(double x, double y, int button) {
		this(x, y, button, 0);
	}
}
