// Stand-in for Minecraft's Camera (stand-in host, see README).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Where the view is: each frame update puts it at the camera entity's eyes with its rotation
 * (detached in third person, moved 4 blocks back along the view).
 */
public class Camera {
	private boolean detached;
	private Vec3 position = new Vec3(0.0, 0.0, 0.0);
	private float yRot;
	private float xRot;

	public void update(DeltaTracker deltaTracker) {
		Minecraft minecraft = Minecraft.getInstance();
		Entity entity = minecraft.getCameraEntity();
		if (entity == null) return;
		this.detached = !minecraft.options.getCameraType().isFirstPerson();
		boolean mirrored = minecraft.options.getCameraType().isMirrored();
		setRotation(entity.getYRot() + (mirrored ? 180.0F : 0.0F), mirrored ? -entity.getXRot() : entity.getXRot());
		setPosition(entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ());
		if (detached) {
			double yaw = Math.toRadians(yRot);
			double pitch = Math.toRadians(xRot);
			double lookX = -Math.sin(yaw) * Math.cos(pitch);
			double lookY = -Math.sin(pitch);
			double lookZ = Math.cos(yaw) * Math.cos(pitch);
			setPosition(position.x - lookX * 4.0, position.y - lookY * 4.0, position.z - lookZ * 4.0);
		}
	}

	protected void setRotation(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
	}

	protected void setPosition(double x, double y, double z) {
		this.position = new Vec3(x, y, z);
	}

	public Vec3 position() {
		return position;
	}

	public float yRot() {
		return yRot;
	}

	public float xRot() {
		return xRot;
	}
}
