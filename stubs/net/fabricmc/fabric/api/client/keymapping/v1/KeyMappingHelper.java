// Stand-in for Fabric API's KeyMappingHelper (stand-in host, see README).
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/** Adds mod key mappings to the client's controls. */
public final class KeyMappingHelper {
	private static final List<KeyMapping> REGISTERED = new ArrayList<>();

	private KeyMappingHelper() {
	}

	public static synchronized KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		if (REGISTERED.contains(keyMapping)) {
			throw new IllegalArgumentException("Key mapping registered twice");
		}
		REGISTERED.add(keyMapping);
		return keyMapping;
	}
}
