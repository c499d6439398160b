// Stand-in for Minecraft's TextColor (stand-in host, see README).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
	public static TextColor fromLegacyFormat(ChatFormatting formatting) {
		return formatting.isColor() ? new TextColor(formatting.getColor()) : null;
	}

	public int getValue() {
		return value;
	}
}
