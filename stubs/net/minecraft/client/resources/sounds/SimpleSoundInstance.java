// Stand-in for Minecraft's SimpleSoundInstance (stand-in host, see README).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** A plain sound with fixed volume and pitch. */
public class SimpleSoundInstance implements SoundInstance {
	private final SoundEvent sound;
	private final float volume;
	private final float pitch;

	public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
		this.sound = sound;
		this.volume = volume;
		this.pitch = pitch;
	}

	/** A user-interface sound (heard the same everywhere) at the given pitch. */
	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
		return new SimpleSoundInstance(sound, 0.25F, pitch);
	}

	public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
		return forUI(sound.value(), pitch);
	}

	@Override
	public Identifier getIdentifier() {
		return sound.location();
	}

	@Override
	public String toString() {
		return getIdentifier() + " pitch " + pitch;
	}
}
