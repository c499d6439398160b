/*
 * Checks each world preset found on the classpath by running it through the launcher, then
 * inspecting what its template left in the new world. The parameter source lists the preset JSON
 * files, and each name becomes one run of the launcher with five ticks and the in-game check
 * class. That check reads the preset id back from the running server and switches on it: it
 * asserts the blocks, chests, spawn position, inventory, HUD text, boss bars and payloads sent to
 * the player that the template should produce. A small set of helpers serves the switch: the
 * latest payload of a type, the biome at a block, and a preset's biome list.
 */
package com.norvenor.skyblock.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.border.BorderChallengeWorldState;
import com.norvenor.skyblock.border.ChunkUnlockRules;
import com.norvenor.skyblock.client.gui.SimonSaysSetupScreen;
import com.norvenor.skyblock.client.gui.SpeedrunSetupScreen;
import com.norvenor.skyblock.compat.CompatBlocks;
import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.mixmatch.MixAndMatchWorldState;
import com.norvenor.skyblock.simon.SimonSaysSetupPayload;
import com.norvenor.skyblock.speedrun.SpeedrunSetupPayload;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;
import com.norvenor.skyblock.template.WorldlyTemplateWorldState;
import com.norvenor.skyblock.time.TimeControlWorldState;
import com.norvenor.skyblock.worldgen.BackroomsBlocks;
import com.norvenor.skyblock.worldgen.ChunkBiomeSource;
import com.norvenor.skyblock.worldgen.SurvivalIslandWorldState;
import com.norvenor.skyblock.worldly.WorldlyControlPayload;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import standin.Launcher;
import standin.Network;

/** Every world type, created by the launcher through the create-world screen; the player joins and plays a few ticks. */
class WorldTypeStartTest {
	/** Each preset the mod ships (data/worldly/worldgen/world_preset/*.json). */
	static Stream<String> worldTypes() throws Exception {
		// Resolves the preset folder as a class-path resource and turns it into a filesystem Path
		// so it can be listed.
		Path presets = Path.of(WorldTypeStartTest.class.getClassLoader().getResource("data/worldly/worldgen/world_preset").toURI());
		try (Stream<Path> files = Files.list(presets)) {
			// Strips the extension and sorts the names so runs have a stable order. The stream is
			// collected into a list before the try block closes the directory listing, because a
			// lazy stream would be read after the listing was closed.
			return files.map(file -> file.getFileName().toString().replace(".json", "")).sorted().toList().stream();
		}
	}

	@ParameterizedTest
	@MethodSource("worldTypes")
	void theChosenWorldTypeStartsWithItsTemplate(String worldType, @TempDir Path gameDir) throws Exception {
		// The launcher runs the game for five ticks and then calls StartCheck.run inside the game.
		// Its report is checked only for the prefix naming the preset and the tick count.
		String report = Launcher.run(worldType, 5, gameDir, StartCheck.class.getName());
		assertTrue(report.startsWith("World worldly:" + worldType + " after 5 ticks"), report);
	}

	/** Runs inside the game's class loader right after the start; checks what the template's start left in the world. */
	public static final class StartCheck {
		/**
		 * Every branch asserts on the state right after the start. Some branches tick the game
		 * first, because their timers, bars or messages appear only after it runs. The default
		 * branch throws, so a preset added without a case here fails instead of passing silently.
		 */
		public static void run(Launcher.Game game) throws Exception {
			String id = game.server.getPresetId().getPath();
			ServerLevel level = game.server.overworld();
			ServerPlayer player = game.player();
			// The world type's template is active and saved with the new world; the join hooks ran to the end (status sent last).
			assertEquals(Optional.of(id), TemplateSelectionStore.activeTemplateId());
			// Restoring from the overworld's saved data must give the same id as the in-memory
			// selection, which shows the choice was written into the world.
			assertEquals(Optional.of(id), WorldlyTemplateWorldState.restore(level));
			// The status payload is sent last by the join hooks, so finding it shows that every
			// earlier hook completed.
			assertTrue(received(player, WorldlyControlPayload.Status.class).isPresent());
			BlockPos at = player.blockPosition();
			switch (id) {
				case "skyblock" -> {
					assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(CompatBlocks.GRASS_BLOCK));
					assertTrue(((ChestBlockEntity) level.getBlockEntity(new BlockPos(-2, 65, -4))).getItem(0).is(CompatItems.WHEAT_SEEDS));
					assertEquals(new BlockPos(-2, 65, -1), at);
				}
				case "oneblock" -> {
					assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(CompatBlocks.GRASS_BLOCK));
					assertTrue(level.getBlockState(new BlockPos(0, 63, 0)).is(CompatBlocks.BEDROCK));
					assertEquals(1, player.getInventory().countItem(CompatItems.WOODEN_PICKAXE));
				}
				// One tick is needed before the randomizer's boss bar and the bedrock at the
				// origin are in place.
				case "oneblock_randomizer" -> {
					game.tick(1);
					assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(CompatBlocks.BEDROCK));
					assertEquals("Next item in 15 s", player.bossEvents.getFirst().getName().getString());
				}
				case "bonus_chest" -> {
					ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(new BlockPos(0, 64, 0));
					assertTrue(chest.getItem(0).is(CompatItems.OAK_LOG) && chest.getItem(4).is(CompatItems.WOODEN_PICKAXE));
					assertEquals(new BlockPos(0, 65, 0), at);
				}
				// Border presets share one helper. Its size argument also tells apart the
				// chunk-unlock modes, which are always passed 16.0.
				case "border_challenge" -> border(level, player, 48.0, WorldTemplate.BorderChallengeMode.CLASSIC_BORDER);
				case "chunklock" -> border(level, player, 16.0, WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC);
				case "manual_chunk_unlock" -> border(level, player, 16.0, WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK);
				case "fish_in_border" -> {
					border(level, player, 32.0, WorldTemplate.BorderChallengeMode.FISH_IN_BORDER);
					assertEquals(1, player.getInventory().countItem(CompatItems.FISHING_ROD));
				}
				case "speedrun_to_object", "manhunt", "mix_and_match" -> {
					game.tick(1);
					// One tick lets the setup payload and screen reach the client. Manhunt expects
					// the manhunt mode and the other two expect solo timed. Only mix_and_match is
					// expected to have initialized its world state.
					assertEquals(id.equals("manhunt") ? WorldTemplate.SpeedrunObjectMode.MANHUNT : WorldTemplate.SpeedrunObjectMode.SOLO_TIMED,
							received(player, SpeedrunSetupPayload.class).orElseThrow().mode());
					assertInstanceOf(SpeedrunSetupScreen.class, game.client.screen);
					assertEquals(id.equals("mix_and_match"), level.getDataStorage().computeIfAbsent(MixAndMatchWorldState.TYPE).initialized());
				}
				case "time_control" -> {
					TimeControlWorldState state = level.getDataStorage().computeIfAbsent(TimeControlWorldState.TYPE);
					assertEquals(TemplateSelectionStore.template(id).timeControlCycleMinutes(), state.cycleMinutes());
					game.tick(100);
					assertFalse(level.getGameRules().get(GameRules.ADVANCE_TIME));
					// Recomputes the clock from elapsed game time. One cycle lasts cycleMinutes
					// times 1200 ticks and maps onto a 24000-tick day. For example, with 10
					// minutes and 100 ticks elapsed: 100 × 24000 / 12000 = 200. The assertion on
					// ADVANCE_TIME shows the template sets the clock itself and the vanilla rule
					// stays off.
					assertEquals((level.getGameTime() - state.startGameTime()) * 24_000L / (state.cycleMinutes() * 1_200L) % 24_000L, level.getOverworldClockTime());
				}
				case "two_dimensional" -> {
					BlockPos spawn = level.getRespawnData().pos();
					assertEquals(new BlockPos(0, spawn.getY(), 0), spawn);
					// Checks grass under the spawn and two blocks south, so the platform runs
					// along Z through the origin column.
					assertTrue(level.getBlockState(spawn.below()).is(CompatBlocks.GRASS_BLOCK) && level.getBlockState(spawn.below().south(2)).is(CompatBlocks.GRASS_BLOCK));
					assertEquals(spawn, at);
				}
				case "survival_island" -> {
					BlockPos spawn = level.getRespawnData().pos();
					assertEquals(spawn, at);
					assertTrue(spawn.getY() > 63 && level.getBlockState(spawn.below()).isSolid());
					// Only the signature's prefix is compared, so whatever follows the preset name
					// may vary.
					assertTrue(level.getDataStorage().computeIfAbsent(SurvivalIslandWorldState.TYPE).templateSignature().startsWith("vanilla_stamp_v2:survival_island:"));
				}
				case "eerie_backrooms" -> {
					assertEquals(new Vec3(8.5, 65.0, 8.5), player.position());
					assertTrue(level.getBlockState(new BlockPos(8, 64, 8)).is(BackroomsBlocks.BACKROOMS_CARPET));
				}
				case "plots" -> {
					assertTrue(level.getBlockState(new BlockPos(31, 63, 10)).is(CompatBlocks.GRASS_BLOCK));
					assertTrue(level.getBlockState(new BlockPos(32, 63, 10)).is(CompatBlocks.SMOOTH_SANDSTONE));
					assertTrue(level.getBlockState(new BlockPos(32, 64, 10)).is(CompatBlocks.OAK_SLAB));
				}
				case "chunk_biomes", "custom_biome_world" -> {
					// Nothing chosen: Chunk Biomes hashes the whole list into cells of the template's size, Custom Biome World is its fallback biome.
					WorldTemplate template = TemplateSelectionStore.template(id);
					// Chunk Biomes uses the full biome list from its preset JSON. Custom Biome
					// World with nothing chosen is expected to use only its fallback biome, so the
					// list has one entry and every cell resolves to it.
					List<String> biomes = id.equals("chunk_biomes") ? presetBiomes(id) : List.of(template.customFallbackBiome().toString());
					int size = template.chunkSize();
					// Samples seven cells along the line z = 2x. Each cell is tested at two
					// opposite corners and two heights. For example, with size 16 and cell 1 it
					// checks (16, 70, 32) and (31, -40, 47), which shows one biome fills the whole
					// cell and column.
					for (int cell = -3; cell <= 3; cell++) {
						String expected = biomes.get(ChunkBiomeSource.selectedIndex(cell, 2 * cell, biomes.size(), template.chunkSalt()));
						assertEquals(expected, biome(level, cell * size, 70, 2 * cell * size));
						assertEquals(expected, biome(level, cell * size + size - 1, -40, 2 * cell * size + size - 1));
					}
				}
				// The spawn column at Y 200 must lie in a peak or slope biome; any of the four is
				// accepted.
				case "mountaineering" -> assertTrue(Set.of("minecraft:jagged_peaks", "minecraft:frozen_peaks", "minecraft:stony_peaks", "minecraft:snowy_slopes")
						.contains(biome(level, 0, 200, 0)));
				case "cant_touch_color" -> {
					game.tick(20);
					// After 20 ticks the title counter is expected to read 9, and the subtitle
					// must name the forbidden colour.
					assertEquals("9", player.titles.getLast().getString());
					assertTrue(player.subtitles.getLast().getString().startsWith("Forbidden colour: "));
				}
				case "simon_says" -> {
					game.tick(1);
					assertEquals(new SimonSaysSetupPayload(false, false, true), received(player, SimonSaysSetupPayload.class).orElseThrow());
					assertInstanceOf(SimonSaysSetupScreen.class, game.client.screen);
				}
				case "random_drops" -> {
					// The mapping comes from the world's random seed, so one block may map to itself; three all doing so is no mapping.
					int unchanged = 0;
					for (Block block : List.of(CompatBlocks.DIRT, CompatBlocks.STONE, CompatBlocks.SAND)) {
						BlockPos pos = at.above(40);
						level.setBlock(pos, block.defaultBlockState(), 3);
						// Breaking must succeed and leave exactly one item entity within half a
						// block of the broken block.
						assertTrue(player.gameMode.destroyBlock(pos));
						List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(0.5));
						assertEquals(1, drops.size());
						if (drops.getFirst().getItem().is(block.asItem())) unchanged++;
						drops.getFirst().discard();
					}
					assertTrue(unchanged < 3);
				}
				case "damage_chunk_delete" -> {
					player.hurtServer(level, level.damageSources().generic(), 2.0F);
					// Shifting right by 4 floor-divides by 16 to get the chunk coordinate, so X -1
					// is chunk -1 and X 17 is chunk 1.
					assertEquals("Chunk " + (at.getX() >> 4) + ", " + (at.getZ() >> 4) + " will be deleted!", player.overlayMessages.getLast().getString());
				}
				case "chunk_one_block" -> {
					game.tick(1);
					assertTrue(player.overlayMessages.getLast().getString().startsWith("Chunk " + (at.getX() >> 4) + ", " + (at.getZ() >> 4) + " turned into "));
					Set<Block> column = new java.util.HashSet<>();
					// Scans the full build height of the column three blocks east of the player,
					// from the minimum Y up to but not including the minimum Y plus the height. It
					// collects the distinct non-air blocks; the chunk must contain one block type
					// only.
					for (int y = level.getMinY(); y < level.getMinY() + level.getHeight(); y++) {
						if (!level.getBlockState(new BlockPos(at.getX() + 3, y, at.getZ())).isAir()) column.add(level.getBlockState(new BlockPos(at.getX() + 3, y, at.getZ())).getBlock());
					}
					assertEquals(1, column.size(), column.toString());
				}
				case "floor_is_lava" -> {
					game.tick(20);
					assertTrue(player.overlayMessages.getLast().getString().startsWith("Lava starts rising in "));
				}
				case "flood" -> {
					game.tick(20);
					// Works out the expected water level: four below the player, capped at ten
					// under sea level, and never lower than four above the world floor. For
					// example, with the player at Y 70, sea level 63 and minimum Y -64, the result
					// is min(66, 53) = 53, then max(-60, 53) = 53.
					int floodY = Math.max(level.getMinY() + 4, Math.min(at.getY() - 4, level.getSeaLevel() - 10));
					assertTrue(player.bossEvents.getLast().getName().getString().startsWith("Water at Y " + floodY + " - rises in "));
				}
				case "no_crafting" -> {
					BlockPos table = at.east(2);
					level.setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
					BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(table), Direction.UP, table, false);
					// Using a crafting table with an empty hand must fail and show the disabled
					// message, not open the table.
					assertEquals(InteractionResult.FAIL, player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit));
					assertEquals("Crafting is disabled.", player.overlayMessages.getLast().getString());
				}
				case "biome_locked" -> {
					game.tick(5);
					// The lock message must name the biome the player actually stands in.
					assertEquals("You are locked to " + biome(level, at.getX(), at.getY(), at.getZ()), player.systemMessages.getLast().getString());
				}
				case "gravity_chunks" -> {
					game.tick(5);
					String hint = player.overlayMessages.getLast().getString();
					// The chunk's gravity is not fixed in advance, so the hint shown decides which
					// effect is expected. Any hint other than the two gravity messages must be the
					// lift message.
					switch (hint) {
						case "Light gravity" -> assertTrue(player.hasEffect(MobEffects.SLOW_FALLING));
						case "Heavy gravity" -> assertTrue(player.hasEffect(MobEffects.SLOWNESS));
						default -> assertEquals("This chunk lifts you up", hint);
					}
				}
				case "disaster" -> {
					game.tick(20);
					assertEquals("Next disaster in 60 s", player.bossEvents.getLast().getName().getString());
				}
				case "shrinking_world" -> {
					game.tick(20);
					// The border is centred half a block east of the spawn X, in the middle of the
					// spawn block.
					assertEquals(level.getRespawnData().pos().getX() + 0.5, level.getWorldBorder().getCenterX());
					assertEquals(2046.0, level.getWorldBorder().getSize());
				}
				default -> throw new AssertionError("No start check for world type " + id);
			}
		}

		/**
		 * Checks the starting border state and the synced payload for border presets. Chunk-unlock
		 * modes must start with only the origin chunk unlocked and are not checked for a world
		 * border size. Other modes must have the given world border size. Both kinds must sync the
		 * mode and the size, cast to int.
		 */
		private static void border(ServerLevel level, ServerPlayer player, double size, WorldTemplate.BorderChallengeMode mode) {
			BorderChallengeWorldState state = level.getDataStorage().computeIfAbsent(BorderChallengeWorldState.TYPE);
			if (size == 16.0) {
				// The chunk-unlock modes start with the origin chunk open, not with a world border.
				assertEquals(Set.of(ChunkUnlockRules.key(state.originChunk())), state.unlockedChunkKeys());
			} else {
				assertEquals(size, level.getWorldBorder().getSize());
			}
			BorderChallengeSyncPayload sync = received(player, BorderChallengeSyncPayload.class).orElseThrow();
			assertEquals(mode, sync.mode());
			assertEquals((int) size, sync.borderSize());
		}

		private static <T extends CustomPacketPayload> Optional<T> received(ServerPlayer player, Class<T> type) {
			// Filters everything the player received by type, and reducing to the second of each
			// pair keeps only the last match. The result is therefore the most recent payload of
			// that type, or empty if none arrived.
			return Network.receivedBy(player).stream().filter(type::isInstance).map(type::cast).reduce((first, second) -> second);
		}

		private static String biome(ServerLevel level, int x, int y, int z) {
			// Throws if the biome holder has no registry key, and returns the key as a namespaced
			// string.
			return level.getBiome(new BlockPos(x, y, z)).unwrapKey().orElseThrow().identifier().toString();
		}

		private static List<String> presetBiomes(String preset) throws Exception {
			// Reads the biome list from dimensions, then minecraft:overworld, then generator, then
			// biome_source, then biomes in the preset JSON, so the expected list comes from the
			// same file the world used.
			try (InputStreamReader reader = new InputStreamReader(StartCheck.class.getResourceAsStream("/data/worldly/worldgen/world_preset/" + preset + ".json"), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("dimensions").getAsJsonObject("minecraft:overworld").getAsJsonObject("generator")
						.getAsJsonObject("biome_source").getAsJsonArray("biomes").asList().stream().map(biome -> biome.getAsString()).toList();
			}
		}
	}
}
