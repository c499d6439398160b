// Stand-in for Minecraft's Level (stand-in host, see README): chunks made on first access and filled by the level's
// ChunkGenerator, blocks, block entities, heightmaps, biomes, the world border, game and day time and game rules.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.FluidState;

public abstract class Level implements WorldGenLevel {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

	private final ResourceKey<Level> dimension;
	private final RegistryAccess registryAccess;
	private final ChunkGenerator generator;
	private final long seed;
	private final int minY;
	private final int height;
	private final RandomState randomState;
	private final StructureManager structureManager;
	private final ChunkGeneratorStructureState structureState;
	private final StructureTemplateManager templateManager = new StructureTemplateManager();
	private final Map<Long, LevelChunk> chunks = new HashMap<>();
	private final WorldBorder worldBorder = new WorldBorder();
	private final RandomSource random;
	protected GameRules gameRules = new GameRules();
	private long gameTime;
	private long dayTime;

	/**
	 * A level of the given dimension; heights by dimension (overworld -64..319, nether and end 0..255). The generator
	 * (may be null: then chunks stay empty) fills each chunk on first access.
	 */
	protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, ChunkGenerator generator, long seed) {
		this.dimension = dimension;
		this.registryAccess = registryAccess;
		this.generator = generator;
		this.seed = seed;
		boolean low = dimension.identifier().getPath().equals("the_nether") || dimension.identifier().getPath().equals("the_end");
		this.minY = low ? 0 : -64;
		this.height = low ? 256 : 384;
		this.randomState = RandomState.create(seed);
		this.structureManager = new StructureManager(this);
		this.structureState = generator == null ? null : new ChunkGeneratorStructureState(randomState, generator.getBiomeSource(), seed);
		this.random = RandomSource.create(seed);
	}

	public ResourceKey<Level> dimension() { return dimension; }
	public RegistryAccess registryAccess() { return registryAccess; }
	@Override
	public long getSeed() { return seed; }
	@Override
	public int getMinY() { return minY; }
	@Override
	public int getHeight() { return height; }
	public ChunkGenerator getGenerator() { return generator; }
	public RandomState randomState() { return randomState; }
	public StructureManager structureManager() { return structureManager; }
	public RandomSource getRandom() { return random; }
	@Override
	public WorldBorder getWorldBorder() { return worldBorder; }
	public GameRules getGameRules() { return gameRules; }
	@Override
	public int getSeaLevel() { return generator == null ? 63 : generator.getSeaLevel(); }

	@Override
	public long getGameTime() { return gameTime; }
	public void setGameTime(long gameTime) { this.gameTime = gameTime; }
	public long getDayTime() { return dayTime; }
	public void setDayTime(long dayTime) { this.dayTime = dayTime; }

	/** One tick of time: game time always, day time while ADVANCE_TIME is on. */
	public void tickTime() {
		gameTime++;
		if (gameRules.get(GameRules.ADVANCE_TIME)) dayTime++;
	}

	// ---- chunks ----

	/** The chunk if it was already made, else null. */
	public LevelChunk getChunkNow(int chunkX, int chunkZ) {
		return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
	}

	public boolean hasChunk(int chunkX, int chunkZ) {
		return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
	}

	public boolean isLoaded(BlockPos pos) {
		return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/** True when the chunk holding the position is already loaded (made). */
	@Override
	public boolean hasChunkAt(BlockPos pos) {
		return isLoaded(pos);
	}

	public LevelChunk getChunkAt(BlockPos pos) {
		return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/**
	 * The chunk, made on first access: the generator's createStructures, createBiomes, fillFromNoise, buildSurface and
	 * applyCarvers run on it; then it joins the level and applyBiomeDecoration (with this level) and spawnOriginalMobs
	 * run; last onChunkLoaded.
	 */
	@Override
	public LevelChunk getChunk(int chunkX, int chunkZ) {
		long key = ChunkPos.asLong(chunkX, chunkZ);
		LevelChunk chunk = chunks.get(key);
		if (chunk != null) return chunk;
		chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
		if (generator != null) {
			Blender blender = Blender.empty();
			generator.createStructures(registryAccess, structureState, structureManager, chunk, templateManager, dimension);
			generator.createBiomes(randomState, blender, structureManager, chunk).join();
			generator.fillFromNoise(blender, randomState, structureManager, chunk).join();
			// The stand-in has no generation region; none of the generators reads it in these steps.
			generator.buildSurface(null, structureManager, randomState, chunk);
			generator.applyCarvers(null, seed, randomState, new BiomeManager(generator.getBiomeSource(), randomState.sampler()), structureManager, chunk);
		}
		chunks.put(key, chunk);
		if (generator != null) {
			generator.applyBiomeDecoration(this, chunk, structureManager);
			generator.spawnOriginalMobs(null);
		}
		chunk.tryMarkSaved();
		onChunkLoaded(chunk);
		return chunk;
	}

	/** Called once a new chunk is complete (the server fires its chunk-load event here). */
	protected void onChunkLoaded(LevelChunk chunk) {
	}

	// ---- blocks ----

	@Override
	public BlockState getBlockState(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
		return getChunkAt(pos).getBlockState(pos);
	}

	@Override
	public FluidState getFluidState(BlockPos pos) {
		return getBlockState(pos).getFluidState();
	}

	/** Sets a block; false when outside the build height or nothing changed. Flags are accepted but no neighbour updates run. */
	@Override
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		if (isOutsideBuildHeight(pos)) return false;
		BlockState old = getChunkAt(pos).setBlockState(pos, state, flags);
		if (old == null) return false;
		onBlockStateChange(pos.immutable(), old, state);
		return true;
	}

	/** Hook after a block changed (the server may react). */
	protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, 3);
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) return null;
		return getChunkAt(pos).getBlockEntity(pos);
	}

	public void setBlockEntity(BlockEntity blockEntity) {
		if (isOutsideBuildHeight(blockEntity.getBlockPos())) return;
		getChunkAt(blockEntity.getBlockPos()).setBlockEntity(blockEntity);
	}

	// ---- heights and biomes ----

	@Override
	public int getHeight(Heightmap.Types type, int x, int z) {
		return getChunk(x >> 4, z >> 4).getHeight(type, x, z);
	}

	public boolean canSeeSky(BlockPos pos) {
		return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
	}

	@Override
	public Holder<Biome> getBiome(BlockPos pos) {
		Holder<Biome> biome = getChunkAt(pos).getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()));
		return biome != null ? biome : Biomes.registry().getOrThrow(Biomes.PLAINS);
	}
}
