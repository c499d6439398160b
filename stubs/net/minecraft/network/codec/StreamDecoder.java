// Stand-in for Minecraft's StreamDecoder (stand-in host, see README).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
	T decode(I buffer);
}
