// Stand-in for Minecraft's SavedData (stand-in host, see README): world data with a dirty flag.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
	private boolean dirty;

	public void setDirty() { setDirty(true); }
	public void setDirty(boolean dirty) { this.dirty = dirty; }
	public boolean isDirty() { return dirty; }
}
