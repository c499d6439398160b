// Stand-in for Minecraft's GameRenderer (stand-in host, see README).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;

/** Holds the main camera and records the item activations (the totem-style pop-ups) shown. */
public class GameRenderer {
	private final Camera mainCamera = new Camera();
	/** Every item shown by displayItemActivation, in order. */
	public final List<ItemStack> itemActivations = new ArrayList<>();

	public Camera getMainCamera() {
		return mainCamera;
	}

	public void displayItemActivation(ItemStack stack) {
		itemActivations.add(stack);
	}
}
