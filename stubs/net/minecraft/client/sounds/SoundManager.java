// Stand-in for Minecraft's SoundManager (stand-in host, see README).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing aloud: it records every sound played, in order. */
public class SoundManager {
	private final List<SoundInstance> played = Collections.synchronizedList(new ArrayList<>());

	public void play(SoundInstance sound) {
		played.add(sound);
	}

	/** Stand-in host: every sound played so far. */
	public List<SoundInstance> played() {
		synchronized (played) {
			return List.copyOf(played);
		}
	}
}
