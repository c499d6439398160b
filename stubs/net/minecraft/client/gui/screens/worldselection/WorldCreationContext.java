// Stand-in for Minecraft's WorldCreationContext (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;

/** The registries a new world is made from (the world presets among them). */
public record WorldCreationContext(RegistryAccess worldgenLoadContext) {
}
