// Stand-in for Minecraft's BlockBehaviour and BlockBehaviour.Properties (stand-in host, see README).
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
	protected final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	public Properties properties() { return properties; }

	public static class Properties {
		private MapColor mapColor = MapColor.NONE;
		private float destroyTime;
		private float explosionResistance;
		private SoundType soundType = SoundType.STONE;
		private boolean hasCollision = true;
		private boolean canOcclude = true;
		private boolean isAir;
		private boolean replaceable;
		private boolean requiresCorrectToolForDrops;
		private boolean leaves;
		private Fluid fluid = Fluids.EMPTY;
		private ToIntFunction<BlockState> lightLevel = state -> 0;
		private ResourceKey<Block> id;

		public static Properties of() { return new Properties(); }

		public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
		public Properties strength(float destroyTime, float explosionResistance) { this.destroyTime = destroyTime; this.explosionResistance = explosionResistance; return this; }
		public Properties strength(float strength) { return strength(strength, strength); }
		public Properties instabreak() { return strength(0.0F); }
		public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
		public Properties noOcclusion() { this.canOcclude = false; return this; }
		public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }
		/**
		 * Also turns off collision and occlusion and makes the block replaceable, whereas
		 * Minecraft's air() only sets the air flag.
		 */
		public Properties air() { this.isAir = true; return noCollision().replaceable(); }
		public Properties replaceable() { this.replaceable = true; return this; }
		public Properties requiresCorrectToolForDrops() { this.requiresCorrectToolForDrops = true; return this; }
		public Properties lightLevel(ToIntFunction<BlockState> lightLevel) { this.lightLevel = lightLevel; return this; }
		public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
		/** Stand-in flags: leaves (left out of the no-leaves heightmap) and the fluid a liquid block holds. */
		public Properties leaves() { this.leaves = true; return noOcclusion(); }
		public Properties liquid(Fluid fluid) { this.fluid = fluid; return noCollision().replaceable(); }

		public MapColor mapColor() { return mapColor; }
		public float destroyTime() { return destroyTime; }
		public float explosionResistance() { return explosionResistance; }
		public boolean hasCollision() { return hasCollision; }
		public boolean fullBlock() { return hasCollision && canOcclude; }
		public boolean isAir() { return isAir; }
		public boolean isReplaceable() { return replaceable; }
		public boolean isLeaves() { return leaves; }
		public Fluid fluid() { return fluid; }
	}
}
