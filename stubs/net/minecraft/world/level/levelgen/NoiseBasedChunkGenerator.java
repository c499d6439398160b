// Stand-in for Minecraft's NoiseBasedChunkGenerator ("minecraft:noise", stand-in host, see README): a plain deterministic
// height field. Overworld: stone, dirt and grass with water up to sea level; nether: netherrack floor, lava sea and
// ceiling; end: an end stone island around the origin.
package net.minecraft.world.level.levelgen;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
	public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
		Identifier.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::settings)
	).apply(instance, NoiseBasedChunkGenerator::new));

	private enum Kind { OVERWORLD, NETHER, END }

	private final Identifier settings;
	private final Kind kind;

	/**
	 * Picks the terrain shape from the settings id's path alone, testing "nether" before "end" and
	 * falling back to the overworld; Minecraft's generator instead takes the noise settings
	 * themselves and builds its terrain from them.
	 */
	public NoiseBasedChunkGenerator(BiomeSource biomeSource, Identifier settings) {
		super(biomeSource);
		this.settings = settings;
		String path = settings.getPath();
		this.kind = path.contains("nether") ? Kind.NETHER : path.contains("end") ? Kind.END : Kind.OVERWORLD;
	}

	public Identifier settings() { return settings; }

	@Override
	protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

	private static double lattice(long seed, int x, int z) {
		long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		return (h >>> 11) / (double) (1L << 53);
	}

	/** Smoothly interpolated value noise in 0..1 with the given cell size. */
	private static double noise(long seed, int x, int z, int cell) {
		int cx = Math.floorDiv(x, cell), cz = Math.floorDiv(z, cell);
		double fx = (x - cx * (double) cell) / cell, fz = (z - cz * (double) cell) / cell;
		fx = fx * fx * (3 - 2 * fx);
		fz = fz * fz * (3 - 2 * fz);
		double a = lattice(seed, cx, cz), b = lattice(seed, cx + 1, cz), c = lattice(seed, cx, cz + 1), d = lattice(seed, cx + 1, cz + 1);
		return (a + (b - a) * fx) + ((c + (d - c) * fx) - (a + (b - a) * fx)) * fz;
	}

	/** Surface height of the column (the top solid block's y), or Integer.MIN_VALUE for none. */
	private int surface(long seed, int x, int z) {
		return switch (kind) {
			case OVERWORLD -> 56 + (int) Math.round(noise(seed, x, z, 64) * 20 + noise(seed + 1, x, z, 16) * 6);
			case NETHER -> 24 + (int) Math.round(noise(seed, x, z, 32) * 24);
			case END -> {
				double dist = Math.sqrt((double) x * x + (double) z * z);
				yield dist > 96 ? Integer.MIN_VALUE : 64 - (int) (dist / 12) + (int) Math.round(noise(seed, x, z, 16) * 3);
			}
		};
	}

	private BlockState blockAt(long seed, int x, int y, int z, int surface) {
		BlockState air = Blocks.AIR.defaultBlockState();
		switch (kind) {
			case OVERWORLD -> {
				if (y == -64) return Blocks.BEDROCK.defaultBlockState();
				if (y > surface) return y <= 62 ? Blocks.WATER.defaultBlockState() : air;
				if (y == surface) return surface >= 62 ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState();
				if (y > surface - 4) return surface >= 62 ? Blocks.DIRT.defaultBlockState() : Blocks.SAND.defaultBlockState();
				return y < 0 ? Blocks.DEEPSLATE.defaultBlockState() : Blocks.STONE.defaultBlockState();
			}
			case NETHER -> {
				if (y == 0 || y == 127) return Blocks.BEDROCK.defaultBlockState();
				int ceiling = 104 + (int) Math.round(noise(seed + 7, x, z, 24) * 16);
				if (y <= surface || (y >= ceiling && y < 128)) return Blocks.NETHERRACK.defaultBlockState();
				return y <= 31 ? Blocks.LAVA.defaultBlockState() : air;
			}
			default -> {
				if (surface == Integer.MIN_VALUE) return air;
				int bottom = 40 + (64 - surface) * 2;
				return y <= surface && y >= bottom ? Blocks.END_STONE.defaultBlockState() : air;
			}
		}
	}

	@Override
	public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState, StructureManager structureManager, ChunkAccess chunk) {
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
		long seed = randomState.seed();
		for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
			for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
				int surface = surface(seed, x, z);
				for (int y = chunk.getMinY(); y <= chunk.getMaxY(); y++) {
					BlockState state = blockAt(seed, x, y, z, surface);
					if (!state.isAir()) chunk.setBlockState(pos.set(x, y, z), state, 0);
				}
			}
		}
		return CompletableFuture.completedFuture(chunk);
	}

	/**
	 * Empty here; Minecraft applies the biomes' surface rules in this step.
	 */
	@Override
	public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
	}

	/**
	 * Empty here, so no caves or ravines are cut; Minecraft carves them in this step.
	 */
	@Override
	public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk) {
	}

	/**
	 * Empty here; Minecraft spawns the biome's initial animals in this step unless the settings
	 * turn mob generation off.
	 */
	@Override
	public void spawnOriginalMobs(WorldGenRegion region) {
	}

	@Override
	public int getSeaLevel() { return kind == Kind.OVERWORLD ? 63 : kind == Kind.NETHER ? 32 : 0; }

	@Override
	public int getMinY() { return kind == Kind.OVERWORLD ? -64 : 0; }

	/**
	 * Gives 256 for the nether and end, where Minecraft's noise settings give those dimensions a
	 * height of 128.
	 */
	@Override
	public int getGenDepth() { return kind == Kind.OVERWORLD ? 384 : 256; }

	@Override
	public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
		NoiseColumn column = getBaseColumn(x, z, level, randomState);
		for (int y = level.getMaxY(); y >= level.getMinY(); y--)
			if (type.isOpaque().test(column.getBlock(y))) return y + 1;
		return level.getMinY();
	}

	@Override
	public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
		long seed = randomState.seed();
		int surface = surface(seed, x, z);
		BlockState[] states = new BlockState[height.getHeight()];
		for (int i = 0; i < states.length; i++) states[i] = blockAt(seed, x, height.getMinY() + i, z, surface);
		return new NoiseColumn(height.getMinY(), states);
	}

	@Override
	public void addDebugScreenInfo(List<String> info, RandomState randomState, BlockPos pos) {
		info.add("Stand-in noise generator: " + settings);
	}
}
