// Stand-in for Minecraft's PresetEditor (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;

/** Opens the screen that customizes a world preset (the World tab's "Customize" button). */
public interface PresetEditor {
	Screen createEditScreen(CreateWorldScreen screen, WorldCreationContext context);
}
