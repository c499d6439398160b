// Stand-in for Minecraft's ServerLevel (stand-in host, see README): a dimension on the server with its entities, players,
// saved data, particles and sounds.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final DamageSources damageSources = new DamageSources();
	private final Map<UUID, Entity> entities = new LinkedHashMap<>();
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Set<Long> forcedChunks = new HashSet<>();
	private final ChangedBlocks changedBlocks;
	/** Every particle burst sent, for a test to read. */
	public final List<SentParticles> particles = new ArrayList<>();
	/** Every sound played in this level. */
	public final List<ServerPlayer.HeardSound> sounds = new ArrayList<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, long seed, Path dataFolder) {
		super(dimension, server.registryAccess(), generator, seed);
		this.server = server;
		this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
		this.gameRules = server.getGlobalGameRules();
		this.changedBlocks = new ChangedBlocks(this, dataFolder.resolveSibling("blocks.json"));
	}

	public MinecraftServer getServer() { return server; }
	public DimensionDataStorage getDataStorage() { return dataStorage; }
	public ServerChunkCache getChunkSource() { return chunkSource; }
	public DamageSources damageSources() { return damageSources; }
	public Difficulty getDifficulty() { return server.getWorldData().getDifficulty(); }
	public int getMaxY() { return getMinY() + getHeight() - 1; }
	public ServerClockManager clockManager() { return server.clockManager(); }
	/** Ticks of the overworld clock (the overworld's day time). */
	public long getOverworldClockTime() { return server.overworld().getDayTime(); }

	// World spawn (one for the whole world, kept by the server).
	public LevelData.RespawnData getRespawnData() { return server.getWorldData().getRespawnData(); }
	public void setRespawnData(LevelData.RespawnData data) { server.getWorldData().setRespawnData(data); }

	@Override
	protected void onChunkLoaded(LevelChunk chunk) {
		changedBlocks.restore(chunk);
		ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk, true);
	}

	@Override
	protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
		changedBlocks.record(pos, newState);
	}

	/** Writes this level's saved data and its changed blocks into the world folder. */
	public void save() {
		dataStorage.saveAndJoin();
		changedBlocks.save();
	}

	public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
		long key = ChunkPos.asLong(chunkX, chunkZ);
		boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
		if (forced) getChunk(chunkX, chunkZ);
		return changed;
	}

	// ---- entities ----

	/** Adds a new entity (or a player) to this level; false if it is already in it or removed. */
	public boolean addFreshEntity(Entity entity) {
		if (entity == null || entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
		entity.setLevel(this);
		entities.put(entity.getUUID(), entity);
		if (entity instanceof ServerPlayer player) players.add(player);
		return true;
	}

	/** Takes an entity out of this level (on removal or on moving to another level). */
	public void removeEntityFromWorld(Entity entity) {
		if (entities.get(entity.getUUID()) == entity) entities.remove(entity.getUUID());
		if (entity instanceof ServerPlayer player) players.remove(player);
	}

	public Entity getEntity(UUID uuid) { return entities.get(uuid); }

	public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }

	public List<ServerPlayer> players() { return players; }

	public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entities.values()) {
			T cast = test.tryCast(entity);
			if (cast != null && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(cast)) found.add(cast);
		}
		return found;
	}

	public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
		List<Entity> found = new ArrayList<>();
		for (Entity entity : entities.values()) {
			if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
		}
		return found;
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		return getEntities(EntityTypeTest.forClass(type), box, filter);
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, entity -> true);
	}

	// ---- effects players perceive ----

	/** A burst of particles, kept in {@link #particles}; the number of players in range. */
	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		particles.add(new SentParticles(particle, x, y, z, count, dx, dy, dz, speed));
		int seen = 0;
		for (ServerPlayer player : players) if (player.distanceToSqr(x, y, z) < 32 * 32) seen++;
		return seen;
	}

	public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
	}

	/** A sound at a position, heard by every player in range except the one given (who made it). */
	public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		ServerPlayer.HeardSound heard = new ServerPlayer.HeardSound(sound.location(), source, x, y, z, volume, pitch);
		sounds.add(heard);
		double range = Math.max(16.0, 16.0 * volume);
		for (ServerPlayer player : players) {
			if (player != except && player.distanceToSqr(x, y, z) < range * range) player.sounds.add(heard);
		}
	}

	public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	/** A plain explosion: blocks of low resistance within the radius go, living entities near it are hurt. */
	public void explode(Entity source, double x, double y, double z, float radius) {
		int r = (int) Math.ceil(radius);
		BlockPos center = BlockPos.containing(x, y, z);
		for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
			if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
			BlockPos pos = center.offset(dx, dy, dz);
			BlockState state = getBlockState(pos);
			if (!state.isAir() && state.getBlock().properties().explosionResistance() < 10.0F) setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
		}
		for (Entity entity : getEntities(source, new AABB(x, y, z, x, y, z).inflate(radius * 2.0), e -> e instanceof LivingEntity)) {
			double distance = Math.sqrt(entity.distanceToSqr(x, y, z)) / (radius * 2.0);
			if (distance <= 1.0) entity.hurtServer(this, damageSources.explosion(source, source), (float) ((1.0 - distance) * 7.0 * radius));
		}
		sounds.add(new ServerPlayer.HeardSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value().location(), SoundSource.BLOCKS, x, y, z, 4.0F, 1.0F));
	}

	/** What a block broken by a player drops (its item), passed through the loot drop hook. */
	public List<ItemStack> blockDrops(BlockState state, BlockPos pos, BlockEntity blockEntity, Player player) {
		return LootDrops.modify(this, state, pos, ServerPlayerGameMode.plainDrops(state));
	}

	// ---- ticking ----

	/** One tick of this level: time, then every entity. */
	public void tick() {
		tickTime();
		for (Entity entity : List.copyOf(entities.values())) {
			if (!entity.isRemoved() && entity.level() == this) entity.tick();
		}
	}

	@Override
	public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
