// Stand-in for Minecraft's SoundEvent (stand-in host, see README).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound by its id, e.g. "minecraft:ui.button.click". */
public final class SoundEvent {
	private final Identifier location;

	private SoundEvent(Identifier location) {
		this.location = location;
	}

	public static SoundEvent createVariableRangeEvent(Identifier location) {
		return new SoundEvent(location);
	}

	public Identifier location() {
		return location;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SoundEvent other && other.location.equals(location);
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}

	@Override
	public String toString() {
		return "SoundEvent[" + location + "]";
	}
}
