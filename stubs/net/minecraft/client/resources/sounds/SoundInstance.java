// Stand-in for Minecraft's SoundInstance (stand-in host, see README).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

/** A sound to play: which one, how loud, at what pitch. */
public interface SoundInstance {
	Identifier getIdentifier();

}
