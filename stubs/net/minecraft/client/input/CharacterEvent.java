// Stand-in for Minecraft's CharacterEvent (stand-in host, see README).
package net.minecraft.client.input;

/** A typed character (code point) with the modifiers held. */
public record CharacterEvent(int codepoint, int modifiers) implements InputWithModifiers {
	public CharacterEvent(int codepoint) {
		this(codepoint, 0);
	}

	public String codepointAsString() {
		return Character.toString(codepoint);
	}
}
