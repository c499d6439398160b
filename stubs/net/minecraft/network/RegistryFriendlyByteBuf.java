// Stand-in for Minecraft's RegistryFriendlyByteBuf (stand-in host, see README).
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

/** A FriendlyByteBuf that also carries the registries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	private final RegistryAccess registryAccess;

	public RegistryFriendlyByteBuf(RegistryAccess registryAccess) {
		this.registryAccess = registryAccess;
	}

	public RegistryFriendlyByteBuf(byte[] bytes, RegistryAccess registryAccess) {
		super(bytes);
		this.registryAccess = registryAccess;
	}
}
