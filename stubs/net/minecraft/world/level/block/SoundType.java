// Stand-in for Minecraft's SoundType (stand-in host, see README): named sound groups of blocks.
package net.minecraft.world.level.block;

public record SoundType(String name) {
	public static final SoundType STONE = new SoundType("stone");
	public static final SoundType WOOD = new SoundType("wood");
	public static final SoundType GRASS = new SoundType("grass");
	public static final SoundType GRAVEL = new SoundType("gravel");
	public static final SoundType SAND = new SoundType("sand");
	public static final SoundType GLASS = new SoundType("glass");
	public static final SoundType WOOL = new SoundType("wool");
	public static final SoundType METAL = new SoundType("metal");
}
