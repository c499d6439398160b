// Stand-in for Mojang's InputConstants (stand-in host, see README).
package com.mojang.blaze3d.platform;

/** Key codes (GLFW numbering) and input types. */
public final class InputConstants {
	public static final int KEY_SPACE = 32;
	public static final int KEY_A = 65;
	public static final int KEY_C = 67;
	public static final int KEY_H = 72;
	public static final int KEY_R = 82;
	public static final int KEY_V = 86;
	public static final int KEY_X = 88;
	public static final int KEY_Z = 90;
	public static final int KEY_ESCAPE = 256;
	public static final int KEY_RETURN = 257;
	public static final int KEY_TAB = 258;
	public static final int KEY_BACKSPACE = 259;
	public static final int KEY_DELETE = 261;
	public static final int KEY_RIGHT = 262;
	public static final int KEY_LEFT = 263;
	public static final int KEY_DOWN = 264;
	public static final int KEY_UP = 265;
	public static final int KEY_HOME = 268;
	public static final int KEY_END = 269;
	public static final int KEY_NUMPADENTER = 335;
	public static final int KEY_LSHIFT = 340;

	private InputConstants() {
	}

	public enum Type {
		KEYSYM,
		SCANCODE,
		MOUSE
	}
}
