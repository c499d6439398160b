// Stand-in for Minecraft's NarrationElementOutput (stand-in host, see README).
package net.minecraft.client.gui.narration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Collects the narration lines a widget produces (the stand-in keeps them as plain text). */
public class NarrationElementOutput {
	public final List<String> lines = new ArrayList<>();

	public void add(NarratedElementType type, Component text) {
		lines.add(type + ": " + text.getString());
	}
}
