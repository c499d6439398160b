// Stand-in for Minecraft's BuiltInRegistries (stand-in host, see README).
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new DefaultedMappedRegistry<>("air", Registries.BLOCK);
	public static final Registry<Item> ITEM = new DefaultedMappedRegistry<>("air", Registries.ITEM);
	/**
	 * A plain registry here, so an unknown id gives null; the real entity-type registry falls back
	 * to pig.
	 */
	public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
	public static final Registry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
	public static final Registry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT);
	public static final Registry<ParticleType<?>> PARTICLE_TYPE = new MappedRegistry<>(Registries.PARTICLE_TYPE);
	public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = new MappedRegistry<>(Registries.CHUNK_GENERATOR);
	public static final Registry<MapCodec<? extends BiomeSource>> BIOME_SOURCE = new MappedRegistry<>(Registries.BIOME_SOURCE);

	/**
	 * Classes whose static initializers register the vanilla entries, forced in this order.
	 * An owner who adds such a class adds its name here.
	 */
	private static final List<String> BOOTSTRAP_CLASSES = List.of(
			"net.minecraft.world.level.block.Blocks",
			"net.minecraft.world.level.biome.BiomeSources",
			"net.minecraft.world.level.chunk.ChunkGenerators",
			"net.minecraft.world.item.Items",
			"net.minecraft.world.entity.EntityType",
			"net.minecraft.world.effect.MobEffects",
			"net.minecraft.sounds.SoundEvents",
			"net.minecraft.core.particles.ParticleTypes"
	);

	static {
		bootstrap();
	}

	private BuiltInRegistries() {
	}

	/**
	 * The game fills its registries in its own bootstrap and then freezes them; here a class that
	 * can't be found is skipped silently, and nothing is frozen.
	 */
	private static void bootstrap() {
		for (String name : BOOTSTRAP_CLASSES) {
			try {
				Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
			} catch (ClassNotFoundException ignored) {
				// Not written yet; its entries are simply missing.
			}
		}
	}
}
