/*
 * Chooses and applies a survival-island spawn point for a level. It first scans the columns near
 * the world origin for safe dry land, and if none is there it runs a search spread across server
 * ticks. initializeIfNeeded checks a persisted state against a signature built from the template,
 * then either anchors the spawn at once or queues a PendingSearch keyed by dimension. serverTick
 * advances that search a few chunks per tick until it settles on a spawn or runs out. Candidate
 * chunks come in rings around the current spawn, pass cheap noise-biome checks, and only then are
 * loaded and scored by surface samples. The chosen position becomes the level's respawn point and
 * each player in the level is moved there.
 */
package com.norvenor.skyblock.worldgen;

import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IslandFinderController {
	private static final Logger LOGGER = LoggerFactory.getLogger(IslandFinderController.class);
	/**
	 * Measured in chunks, so the search reaches up to 8192 blocks from the center in each axis
	 * direction.
	 */
	private static final int SEARCH_CHUNK_RADIUS = 512;
	/**
	 * With radius 512 and step 4, candidateChunks yields 129 rings on a 257 by 257 grid, 66049
	 * chunk positions in all.
	 */
	private static final int SEARCH_CHUNK_STEP = 4;
	private static final int TERRAIN_SAMPLE_STEP = 12;
	private static final int MAX_DETAILED_CANDIDATES = 512;
	private static final int MAX_CHUNK_LOADS = 512;
	/**
	 * A scored chunk at or above this value ends the search at once; lower scores only compete for
	 * the best fallback.
	 */
	private static final int IDEAL_SCORE = 900;
	private static final int CANDIDATES_PER_TICK = 4;
	/**
	 * Caps how many positions one tick may run the noise filters on, even when none of them pass
	 * and cause a chunk load.
	 */
	private static final int RAW_CANDIDATES_PER_TICK = 512;
	private static final int DESERT_ISLAND_CENTER_SEARCH_CHUNKS = 4;
	/**
	 * Held only in memory and keyed by dimension id, so each dimension has at most one search in
	 * progress; the persisted state only records that a search started.
	 */
	private static final Map<String, PendingSearch> PENDING_SEARCHES = new HashMap<>();

	private IslandFinderController() {
	}

	/**
	 * Any template id other than survival_island is ignored. A matching signature in the stored
	 * state means this exact configuration was already placed, so nothing is redone; a changed
	 * template gives a new signature and runs placement again.
	 */
	public static void initializeIfNeeded(ServerLevel level, WorldTemplate template) {
		if (!"survival_island".equals(template.id())) {
			return;
		}

		SurvivalIslandWorldState state = level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE);
		String signature = signature(template);
		if (state.islandPlaced() && signature.equals(state.templateSignature())) {
			LOGGER.info("Survival island spawn already anchored for {}.", signature);
			return;
		}

		// The quick path is centered on block 0,0,0, so it covers the 9 by 9 chunks around the
		// origin chunk, up to 20736 columns, loading each chunk it scans.
		Optional<BlockPos> centerSpawn = findAnySafeLandSpawnAround(level, BlockPos.ZERO, DESERT_ISLAND_CENTER_SEARCH_CHUNKS);
		if (centerSpawn.isPresent()) {
			BlockPos spawn = centerSpawn.get();
			level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, spawn, 0.0F, 0.0F));
			movePlayersToIslandSpawn(level, spawn);
			state.markIslandPlaced(signature);
			// Clears any search a previous call queued for this dimension, so serverTick cannot
			// later move the spawn away from this anchor.
			PENDING_SEARCHES.remove(searchKey(level));
			LOGGER.info("Survival island spawn anchored at {} for {}.", spawn.toShortString(), signature);
			return;
		}

		// computeIfAbsent keeps repeated calls from restarting a running search; the search is
		// centered on the level's current respawn position, not on the origin.
		PENDING_SEARCHES.computeIfAbsent(searchKey(level), ignored -> {
			state.markSearchStarted(signature);
			LOGGER.info(
				"Survival island center spawn was not ready; scheduled fallback search: land={}, ocean={}, size={}, signature={}.",
				template.starterBiome(),
				oceanBiome(template),
				template.survivalIslandSize().name(),
				signature
			);
			return new PendingSearch(level.getRespawnData().pos(), template);
		});
	}

	/**
	 * Must run every server tick for the search to progress. It does nothing unless
	 * initializeIfNeeded queued a search for this level's dimension.
	 */
	public static void serverTick(ServerLevel level) {
		PendingSearch search = PENDING_SEARCHES.get(searchKey(level));
		if (search == null) {
			return;
		}

		SurvivalIslandWorldState state = level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE);
		SearchResult result = search.tick(level, CANDIDATES_PER_TICK);
		if (!result.done()) {
			return;
		}

		Optional<BlockPos> spawn = result.spawn();
		// An exhausted search does not mark the island as placed, so a later initializeIfNeeded
		// call will try again.
		if (spawn.isEmpty()) {
			LOGGER.warn(
				"Survival island fallback search exhausted: candidateChecks={}, chunkLoads={}, signature={}. Leaving current spawn unchanged.",
				result.candidateChecks(),
				result.chunkLoads(),
				search.signature()
			);
			PENDING_SEARCHES.remove(searchKey(level));
			return;
		}

		ResultType type = result.type();
		spawn.ifPresent(pos -> level.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, pos, 0.0F, 0.0F)));
		spawn.ifPresent(pos -> movePlayersToIslandSpawn(level, pos));
		// Marking placed with the search's own signature ties the stored state to the template the
		// search was built from.
		state.markIslandPlaced(search.signature());
		PENDING_SEARCHES.remove(searchKey(level));
		LOGGER.info(
			"Survival island fallback search complete: result={}, spawn={}, candidateChecks={}, chunkLoads={}, signature={}.",
			type,
			spawn.map(Vec3i::toShortString).orElse("none"),
			result.candidateChecks(),
			result.chunkLoads(),
			search.signature()
		);
	}

	private static Optional<BlockPos> findIslandSpawn(ServerLevel level, WorldTemplate template) {
		ChunkPos center = chunkOf(level.getRespawnData().pos());
		Identifier landBiome = template.starterBiome();
		Identifier oceanBiome = oceanBiome(template);
		Candidate best = null;
		SearchBudget budget = new SearchBudget(MAX_DETAILED_CANDIDATES, MAX_CHUNK_LOADS);

		for (ChunkPos chunk : candidateChunks(center, SEARCH_CHUNK_RADIUS, SEARCH_CHUNK_STEP, Integer.MAX_VALUE)) {
			if (!budget.canCheckCandidate()) {
				break;
			}

			if (!hasNoiseBiomeAtCenter(level, chunk, landBiome)) {
				continue;
			}

			budget.recordCandidateCheck();

			if (!budget.canLoadChunk()) {
				break;
			}

			level.getChunk(chunk.x(), chunk.z());
			budget.recordChunkLoad();
			Optional<Candidate> scored = scoreChunk(level, chunk, landBiome, oceanBiome, template.survivalIslandSize());
			if (scored.isEmpty()) {
				continue;
			}

			Candidate candidate = scored.get();
			best = bestCandidate(best, candidate);
			if (resultTypeForScore(candidate.score()) == ResultType.IDEAL_ISLAND) {
				return Optional.of(candidate.spawn());
			}
		}

		return best == null ? Optional.empty() : Optional.of(best.spawn());
	}

	/**
	 * Lets same-package code see whether a fallback search is still queued for this level's
	 * dimension.
	 */
	static boolean hasPendingSearch(ServerLevel level) {
		return PENDING_SEARCHES.containsKey(searchKey(level));
	}

	// Collects chunk positions in square rings of growing distance around the center, nearest rings first.
	static List<ChunkPos> candidateChunks(ChunkPos center, int radius, int step, int maxCandidates) {
		// A step below 1 is treated as 1, and a negative radius yields only the center. Example
		// with center 0,0 and step 4: ring 0 gives 0,0, then ring 4 gives the eight points from
		// -4,-4 to 4,4, with x ascending and, within each x, z ascending.
		int safeStep = Math.max(1, step);
		int safeMax = Math.max(0, maxCandidates);
		ArrayList<ChunkPos> candidates = new ArrayList<>();
		if (safeMax == 0) {
			return List.of();
		}

		// Rings stop at the largest multiple of the step that does not exceed the radius.
		for (int distance = 0; distance <= Math.max(0, radius); distance += safeStep) {
			for (int offsetX = -distance; offsetX <= distance; offsetX += safeStep) {
				for (int offsetZ = -distance; offsetZ <= distance; offsetZ += safeStep) {
					// The inner loops walk the whole square grid; this keeps only points whose
					// larger offset equals the ring distance, so each point appears in exactly one
					// ring.
					if (Math.max(Math.abs(offsetX), Math.abs(offsetZ)) != distance) {
						continue;
					}

					candidates.add(new ChunkPos(center.x() + offsetX, center.z() + offsetZ));
					if (candidates.size() >= safeMax) {
						// The result is an unmodifiable copy; callers index into it but cannot
						// change it.
						return List.copyOf(candidates);
					}
				}
			}
		}

		return List.copyOf(candidates);
	}

	private static boolean hasNoiseBiomeAtCenter(ServerLevel level, ChunkPos chunk, Identifier landBiome) {
		// Block offset 8 is the chunk's central column, the same point scoreChunk uses as the
		// spawn.
		int centerX = chunk.getMinBlockX() + 8;
		int centerZ = chunk.getMinBlockZ() + 8;
		return noiseBiomeId(level, centerX, centerZ).equals(landBiome);
	}

	private static Optional<Candidate> scoreChunk(
		ServerLevel level,
		ChunkPos chunk,
		Identifier landBiome,
		Identifier oceanBiome,
		WorldTemplate.SurvivalIslandSize size
	) {
		// The island is judged around the chunk center, and that center column itself must be a
		// safe spawn or the chunk is rejected outright.
		int centerX = chunk.getMinBlockX() + 8;
		int centerZ = chunk.getMinBlockZ() + 8;
		BlockPos spawn = surfaceSpawn(level, centerX, centerZ);
		if (!isSafeLandSpawn(level, spawn)) {
			return Optional.empty();
		}

		int radius = size.radius();
		int landSamples = 0;
		int matchingLandSamples = 0;
		// Samples a square of side twice the island radius every 12 blocks; with a radius of 48
		// that is 9 by 9, 81 columns.
		for (int x = centerX - radius; x <= centerX + radius; x += TERRAIN_SAMPLE_STEP) {
			for (int z = centerZ - radius; z <= centerZ + radius; z += TERRAIN_SAMPLE_STEP) {
				BlockPos pos = surfaceSpawn(level, x, z);
				if (isSafeLandSpawn(level, pos)) {
					landSamples++;
					if (biomeId(level, pos).equals(landBiome)) {
						matchingLandSamples++;
					}
				}
			}
		}

		// The switch covers every size constant, so a new constant makes it stop compiling until a
		// threshold is added here.
		int minimumLandSamples = switch (size) {
			case SMALL -> 10;
			case MEDIUM -> 18;
			case LARGE -> 28;
		};
		if (landSamples < minimumLandSamples) {
			return Optional.empty();
		}

		// Sample the square ring just outside the island; it should be mostly water.
		int ringRadius = radius + 24;
		int ringSamples = 0;
		int waterRingSamples = 0;
		int matchingOceanSamples = 0;
		int landRingSamples = 0;
		for (int offset = -ringRadius; offset <= ringRadius; offset += TERRAIN_SAMPLE_STEP) {
			RingPoint[] points = new RingPoint[] {
				scoreOceanRingPoint(level, centerX + offset, centerZ - ringRadius, oceanBiome),
				scoreOceanRingPoint(level, centerX + offset, centerZ + ringRadius, oceanBiome),
				scoreOceanRingPoint(level, centerX - ringRadius, centerZ + offset, oceanBiome),
				scoreOceanRingPoint(level, centerX + ringRadius, centerZ + offset, oceanBiome)
			};

			for (RingPoint point : points) {
				ringSamples++;
				waterRingSamples += point.water() ? 1 : 0;
				matchingOceanSamples += point.matchingOcean() ? 1 : 0;
				landRingSamples += point.land() ? 1 : 0;
			}
		}

		// At least half the ring samples must be water, and at least one even when the ring has no
		// samples.
		if (waterRingSamples < Math.max(1, ringSamples / 2)) {
			return Optional.empty();
		}

		// Example: center biome matches for 350, 20 land samples add 120, 15 of them matching add
		// 210, 30 water ring samples add 240, giving 920, which reaches the ideal score even
		// without a matching ocean biome. Each land sample on the ring subtracts 18.
		int centerBiomeBonus = biomeId(level, spawn).equals(landBiome) ? 350 : 0;
		int score = centerBiomeBonus
			+ landSamples * 6
			+ matchingLandSamples * 14
			+ waterRingSamples * 8
			+ matchingOceanSamples * 18
			- landRingSamples * 18;
		return Optional.of(new Candidate(spawn, score));
	}

	private static RingPoint scoreOceanRingPoint(ServerLevel level, int x, int z, Identifier oceanBiome) {
		// Samples the top block itself rather than the air above it, so over the sea the sample is
		// the water surface.
		BlockPos surface = surfaceBlock(level, x, z);
		if (isWater(level, surface)) {
			// A water point is never counted as land; matchingOcean is only set for water points.
			return new RingPoint(true, biomeId(level, surface).equals(oceanBiome), false);
		}

		// A point can be neither water nor land, and then it adds nothing to any ring count.
		return new RingPoint(false, false, isLandSurface(level, surface));
	}

	private static Optional<BlockPos> findAnySafeLandSpawn(ServerLevel level) {
		return findAnySafeLandSpawnAround(level, level.getRespawnData().pos(), 16);
	}

	/**
	 * Loads each chunk, nearest rings first, and scans all 256 columns in ascending x then z
	 * order. It returns the first safe column, not the best one, and is empty when no chunk in the
	 * radius has one.
	 */
	private static Optional<BlockPos> findAnySafeLandSpawnAround(ServerLevel level, BlockPos centerPos, int radiusChunks) {
		ChunkPos center = chunkOf(centerPos);
		for (int distance = 0; distance <= Math.max(0, radiusChunks); distance++) {
			for (int offsetX = -distance; offsetX <= distance; offsetX++) {
				for (int offsetZ = -distance; offsetZ <= distance; offsetZ++) {
					if (Math.max(Math.abs(offsetX), Math.abs(offsetZ)) != distance) {
						continue;
					}

					ChunkPos chunk = new ChunkPos(center.x() + offsetX, center.z() + offsetZ);
					level.getChunk(chunk.x(), chunk.z());
					for (int x = chunk.getMinBlockX(); x < chunk.getMinBlockX() + 16; x++) {
						for (int z = chunk.getMinBlockZ(); z < chunk.getMinBlockZ() + 16; z++) {
							BlockPos pos = surfaceSpawn(level, x, z);
							if (isSafeLandSpawn(level, pos)) {
								return Optional.of(pos);
							}
						}
					}
				}
			}
		}

		return Optional.empty();
	}

	private static BlockPos surfaceSpawn(ServerLevel level, int x, int z) {
		// The heightmap ignores leaves and gives the first block above the surface, where the
		// player's feet go.
		return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
	}

	private static BlockPos surfaceBlock(ServerLevel level, int x, int z) {
		// The block under the heightmap top, which is the topmost blocking block or fluid surface
		// of the column.
		return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
	}

	/**
	 * The feet and head blocks must be air and the block under the feet must be solid ground. Over
	 * open sea this fails because the block below is water.
	 */
	private static boolean isSafeLandSpawn(ServerLevel level, BlockPos pos) {
		BlockState feet = level.getBlockState(pos);
		BlockState head = level.getBlockState(pos.above());
		BlockState below = level.getBlockState(pos.below());
		return feet.isAir()
			&& head.isAir()
			&& isLandSurface(level, pos.below());
	}

	private static boolean isLandSurface(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// The fluid check also rejects blocks that hold a fluid, not just plain water and lava
		// blocks.
		return !state.isAir()
			&& !state.is(CompatBlocks.WATER)
			&& !state.is(CompatBlocks.LAVA)
			&& level.getFluidState(pos).isEmpty();
	}

	private static boolean isWater(ServerLevel level, BlockPos pos) {
		// Any block with a non-empty fluid state counts here, not only water blocks.
		return level.getBlockState(pos).is(CompatBlocks.WATER) || !level.getFluidState(pos).isEmpty();
	}

	private static Identifier biomeId(ServerLevel level, BlockPos pos) {
		// A biome holder without a registry key falls back to plains, which then matches only a
		// plains land or ocean target.
		return level.getBiome(pos).unwrapKey()
			.map(key -> key.identifier())
			.orElse(Identifier.parse("minecraft:plains"));
	}

	// Reads the biome from the generator's noise without loading the chunk.
	private static Identifier noiseBiomeId(ServerLevel level, int blockX, int blockZ) {
		Holder<Biome> biome = level.getChunkSource().getGenerator().getBiomeSource().getNoiseBiome(
			QuartPos.fromBlock(blockX),
			QuartPos.fromBlock(level.getSeaLevel()),
			QuartPos.fromBlock(blockZ),
			level.getChunkSource().randomState().sampler()
		);
		return biome.unwrapKey()
			.map(key -> key.identifier())
			.orElse(Identifier.parse("minecraft:plains"));
	}

	private static Identifier oceanBiome(WorldTemplate template) {
		// Takes the first key of the template's weighted biome map, so which biome is chosen
		// depends on that map's iteration order; an empty map gives minecraft:ocean.
		return template.biomeSelection().weightedBiomes().keySet().stream()
			.findFirst()
			.orElse(Identifier.parse("minecraft:ocean"));
	}

	private static String signature(WorldTemplate template) {
		// Every field that changes island placement feeds into this string, so changing any of
		// them makes the stored signature stale.
		return "desert_island_v1:"
			+ template.starterBiome() + ":"
			+ oceanBiome(template) + ":"
			+ template.survivalIslandSize().name() + ":"
			+ template.survivalIslandVillage();
	}

	// Search spread over server ticks so that only a few chunks are loaded per tick.
	private static final class PendingSearch {
		/**
		 * Fixed at construction from the template, so later template changes do not affect a
		 * search already queued.
		 */
		private final String signature;
		private final Identifier landBiome;
		private final Identifier oceanBiome;
		private final WorldTemplate.SurvivalIslandSize size;
		/**
		 * Computed once in full; nextCandidate is the cursor that carries progress from one tick
		 * to the next.
		 */
		private final List<ChunkPos> candidates;
		/**
		 * Shared across all ticks, so the 512-check limit applies to the whole search, not to each
		 * tick.
		 */
		private final SearchBudget budget = new SearchBudget(MAX_DETAILED_CANDIDATES, MAX_CHUNK_LOADS);
		private int nextCandidate;
		/**
		 * Highest-scoring chunk so far, null until a chunk scores; it becomes the result if no
		 * ideal island appears.
		 */
		private Candidate best;

		PendingSearch(BlockPos center, WorldTemplate template) {
			this.signature = IslandFinderController.signature(template);
			this.landBiome = template.starterBiome();
			this.oceanBiome = IslandFinderController.oceanBiome(template);
			this.size = template.survivalIslandSize();
			this.candidates = IslandFinderController.candidateChunks(
				IslandFinderController.chunkOf(center),
				SEARCH_CHUNK_RADIUS,
				SEARCH_CHUNK_STEP,
				Integer.MAX_VALUE
			);
		}

		/**
		 * Stops a tick after maxCandidates chunk loads or RAW_CANDIDATES_PER_TICK filtered
		 * positions, whichever comes first. Positions rejected by the noise filters cost neither
		 * budget check nor load.
		 */
		SearchResult tick(ServerLevel level, int maxCandidates) {
			int processed = 0;
			int rawProcessed = 0;
			while (processed < maxCandidates
				&& rawProcessed < RAW_CANDIDATES_PER_TICK
				&& nextCandidate < candidates.size()
				&& budget.canCheckCandidate()) {
				ChunkPos chunk = candidates.get(nextCandidate++);
				rawProcessed++;
				if (!IslandFinderController.hasNoiseBiomeAtCenter(level, chunk, landBiome)) {
					continue;
				}

				if (!IslandFinderController.hasNoiseOceanRing(level, chunk, oceanBiome, size)) {
					continue;
				}

				// Only positions that pass both noise filters use the candidate budget.
				budget.recordCandidateCheck();
				if (!budget.canLoadChunk()) {
					return SearchResult.done(
						Optional.ofNullable(best).map(Candidate::spawn),
						best == null ? ResultType.GENERIC_SAFE_FALLBACK : resultTypeForScore(best.score()),
						budget
					);
				}

				level.getChunk(chunk.x(), chunk.z());
				budget.recordChunkLoad();
				// Counted after the load, so a loaded chunk that fails scoring still uses up one
				// of this tick's slots.
				processed++;
				Optional<Candidate> scored = scoreChunk(level, chunk, landBiome, oceanBiome, size);
				if (scored.isEmpty()) {
					continue;
				}

				Candidate candidate = scored.get();
				best = bestCandidate(best, candidate);
				if (resultTypeForScore(candidate.score()) == ResultType.IDEAL_ISLAND) {
					return SearchResult.done(Optional.of(candidate.spawn()), ResultType.IDEAL_ISLAND, budget);
				}
			}

			// Pending only while positions remain and the candidate budget allows more; otherwise
			// the search finishes with the best candidate found, or with an empty spawn.
			if (nextCandidate < candidates.size() && budget.canCheckCandidate()) {
				return SearchResult.pending();
			}

			return SearchResult.done(
				Optional.ofNullable(best).map(Candidate::spawn),
				best == null ? ResultType.GENERIC_SAFE_FALLBACK : resultTypeForScore(best.score()),
				budget
			);
		}

		String signature() {
			return signature;
		}
	}

	record SearchResult(
		boolean done,
		Optional<BlockPos> spawn,
		ResultType type,
		int candidateChecks,
		int chunkLoads
	) {
		/**
		 * The type and zero counts are never read, since serverTick returns as soon as done is
		 * false.
		 */
		static SearchResult pending() {
			return new SearchResult(false, Optional.empty(), ResultType.BEST_NATURAL_FALLBACK, 0, 0);
		}

		/**
		 * Copies the budget's counters at this moment for the completion log.
		 */
		static SearchResult done(Optional<BlockPos> spawn, ResultType type, SearchBudget budget) {
			return new SearchResult(
				true,
				spawn,
				type,
				budget.candidateChecks(),
				budget.chunkLoads()
			);
		}
	}

	/**
	 * Either argument may be null. On equal scores the current one stays, so the earlier and
	 * nearer chunk wins.
	 */
	static Candidate bestCandidate(Candidate current, Candidate candidate) {
		if (current == null) {
			return candidate;
		}
		if (candidate == null) {
			return current;
		}
		return candidate.score() > current.score() ? candidate : current;
	}

	static ResultType resultTypeForScore(int score) {
		return score >= IDEAL_SCORE ? ResultType.IDEAL_ISLAND : ResultType.BEST_NATURAL_FALLBACK;
	}

	// Cheap noise-only check that most of the eight points around the chunk are ocean biomes.
	private static boolean hasNoiseOceanRing(
		ServerLevel level,
		ChunkPos chunk,
		Identifier oceanBiome,
		WorldTemplate.SurvivalIslandSize size
	) {
		int centerX = chunk.getMinBlockX() + 8;
		int centerZ = chunk.getMinBlockZ() + 8;
		// Eight points around the chunk center at the island radius plus 32 blocks: four on the
		// axes and four at the square's corners.
		int ringRadius = size.radius() + 32;
		int ocean = 0;
		int matchingOcean = 0;
		int[][] samples = new int[][] {
			{centerX + ringRadius, centerZ},
			{centerX - ringRadius, centerZ},
			{centerX, centerZ + ringRadius},
			{centerX, centerZ - ringRadius},
			{centerX + ringRadius, centerZ + ringRadius},
			{centerX - ringRadius, centerZ - ringRadius},
			{centerX + ringRadius, centerZ - ringRadius},
			{centerX - ringRadius, centerZ + ringRadius}
		};

		for (int[] sample : samples) {
			Identifier biome = noiseBiomeId(level, sample[0], sample[1]);
			if (isOceanBiome(biome)) {
				ocean++;
			}
			if (biome.equals(oceanBiome)) {
				matchingOcean++;
			}
		}

		// Needs at least 5 of the 8 samples to be ocean-type biomes. An exact match with the
		// configured ocean biome is only required when that biome's own path is not ocean-like.
		return ocean >= 5 && (matchingOcean > 0 || isOceanBiome(oceanBiome));
	}

	static boolean isOceanBiome(Identifier biome) {
		// Only the path is checked, so the namespace is ignored; any path containing ocean counts,
		// such as deep_ocean.
		String path = biome.getPath();
		return path.equals("ocean") || path.endsWith("_ocean") || path.contains("ocean");
	}

	private static void movePlayersToIslandSpawn(ServerLevel level, BlockPos spawn) {
		// Both the personal respawn point and the current position are set, so players who die
		// later also return to the island.
		for (ServerPlayer player : level.players()) {
			LevelData.RespawnData respawnData = LevelData.RespawnData.of(
				Level.OVERWORLD,
				spawn,
				player.getYRot(),
				player.getXRot()
			);
			player.setRespawnPosition(new ServerPlayer.RespawnConfig(respawnData, true), false);
			player.teleportTo(
				level,
				spawn.getX() + 0.5,
				spawn.getY(),
				spawn.getZ() + 0.5,
				Set.of(),
				player.getYRot(),
				player.getXRot(),
				true
			);
		}
	}

	record Candidate(BlockPos spawn, int score) {
	}

	enum ResultType {
		IDEAL_ISLAND,
		BEST_NATURAL_FALLBACK,
		GENERIC_SAFE_FALLBACK,
		ALREADY_COMPLETE
	}

	/**
	 * Negative limits are clamped to zero, which makes the matching can-method return false at
	 * once. Counters only increase.
	 */
	static final class SearchBudget {
		private final int maxCandidates;
		private final int maxChunkLoads;
		private int candidateChecks;
		private int chunkLoads;

		SearchBudget(int maxCandidates, int maxChunkLoads) {
			this.maxCandidates = Math.max(0, maxCandidates);
			this.maxChunkLoads = Math.max(0, maxChunkLoads);
		}

		boolean canCheckCandidate() {
			return candidateChecks < maxCandidates;
		}

		void recordCandidateCheck() {
			candidateChecks++;
		}

		boolean canLoadChunk() {
			return chunkLoads < maxChunkLoads;
		}

		void recordChunkLoad() {
			chunkLoads++;
		}

		int candidateChecks() {
			return candidateChecks;
		}

		int chunkLoads() {
			return chunkLoads;
		}
	}

	private record RingPoint(boolean water, boolean matchingOcean, boolean land) {
	}

	private static String searchKey(ServerLevel level) {
		// The dimension id string is the key, so one search per dimension is shared by every level
		// object for that dimension.
		return level.dimension().identifier().toString();
	}

	private static ChunkPos chunkOf(BlockPos pos) {
		// The arithmetic shift floors toward negative infinity, so block -1 maps to chunk -1
		// rather than 0.
		return new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4);
	}
}
