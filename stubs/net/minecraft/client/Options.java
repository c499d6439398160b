// Stand-in for Minecraft's Options (stand-in host, see README).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The client's settings the mod reads: camera type, the jump key, hidden GUI. */
public class Options {
	public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, KeyMapping.Category.MOVEMENT);
	public boolean hideGui;
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}
}
