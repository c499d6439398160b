// Stand-in for Minecraft's EntityRenderState (stand-in host, see README).
package net.minecraft.client.renderer.entity.state;

/** What is drawn for an entity in one frame: its kind and position (drawn as a labelled box). */
public class EntityRenderState {
	public String entityKind = "entity";
	public double x;
	public double y;
	public double z;

	public String label() {
		return entityKind;
	}
}
