// Stand-in for Minecraft's NarratedElementType (stand-in host, see README).
package net.minecraft.client.gui.narration;

/** What part of a widget a narration line describes. */
public enum NarratedElementType {
	TITLE,
	POSITION,
	HINT,
	USAGE
}
