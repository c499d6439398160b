/*
 * Enforces a forbidden-color rule on a server level: each tick it resolves the active
 * color-challenge template, saves it to level data, works out the color in force, and after a
 * countdown kills any non-creative, non-spectator player touching a block or fluid of that color.
 * A block's map color, or a fixed RGB per fluid, is mapped to the nearest playable color by
 * squared RGB distance. Weak per-level maps hold the countdown start, current and previous rolled
 * colors and the last period; a period change restarts the countdown and rerolls.
 */
package com.norvenor.skyblock.color;

import com.norvenor.skyblock.template.BuiltInTemplates;
import com.norvenor.skyblock.template.TemplateSelectionStore;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CantTouchColorController {
	/**
	 * Added to a seconds count so sub-minute intervals can share the spacing field with minute
	 * counts; 30 seconds is stored as 1030.
	 */
	public static final int SUB_MINUTE_INTERVAL_OFFSET = 1000;
	private static final int DEFAULT_COUNTDOWN_SECONDS = 10;
	private static final int SHORT_COUNTDOWN_SECONDS = 5;
	/**
	 * Game tick at which each level's countdown began; keys are weak, so an unloaded level's entry
	 * can be collected.
	 */
	private static final Map<ServerLevel, Long> START_TICKS = new WeakHashMap<>();
	/**
	 * Currently rolled color per level, only filled while the template rotates or is configured as
	 * RANDOM.
	 */
	private static final Map<ServerLevel, ForbiddenColor> RANDOM_COLORS = new WeakHashMap<>();
	/**
	 * Color from the period before, kept so the next roll can avoid repeating it.
	 */
	private static final Map<ServerLevel, ForbiddenColor> PREVIOUS_RANDOM_COLORS = new WeakHashMap<>();
	/**
	 * Last period seen per level; a change in it is what triggers a reroll and a new countdown.
	 */
	private static final Map<ServerLevel, Long> ACTIVE_PERIODS = new WeakHashMap<>();

	private CantTouchColorController() {
	}

	/**
	 * Order matters: the template is saved, then the period check may reset the start tick and
	 * reroll, and only then is the color read, so this tick's countdown and kill checks already
	 * use the new color.
	 */
	public static void serverTick(ServerLevel level) {
		WorldTemplate template = activeTemplate(level);
		if (template == null) {
			return;
		}
		saveActiveTemplateIfNeeded(level, template);
		updatePeriod(level, template);
		ForbiddenColor color = effectiveColor(level, template);
		// computeIfAbsent seeds the start with the current time, so a level's first active tick
		// begins a countdown at elapsed 0.
		long elapsed = level.getGameTime() - START_TICKS.computeIfAbsent(level, ignored -> level.getGameTime());
		int countdownSeconds = countdownSeconds(template);
		// With 10 seconds this covers elapsed 0 through 200 ticks inclusive; no one is killed
		// during it.
		if (elapsed <= countdownSeconds * 20L) {
			sendCountdown(level, color, elapsed, countdownSeconds);
			return;
		}
		for (ServerPlayer player : level.players()) {
			if (player.isCreative() || player.isSpectator()) {
				continue;
			}
			// The respawn point is set before the kill so the player returns on the nearest floor
			// that is not the forbidden color; if the search finds nothing, the existing respawn
			// point stays.
			if (touchesForbiddenColor(level, player, color)) {
				findNearestSafeSpawn(level, player.blockPosition(), color)
						.ifPresent(safe -> player.setRespawnPosition(new ServerPlayer.RespawnConfig(
								LevelData.RespawnData.of(level.dimension(), safe, player.getYRot(), player.getXRot()), true), false));
				player.kill(level);
			}
		}
	}

	/**
	 * Moves a player who is in or on the forbidden color to the center of the nearest safe block;
	 * does nothing when no template is active or no spot is found in range.
	 */
	public static void placeOnSafeBlockIfNeeded(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		WorldTemplate template = activeTemplate(level);
		if (template == null) {
			return;
		}
		ForbiddenColor color = effectiveColor(level, template);
		if (!touchesForbiddenColor(level, player, color)) {
			return;
		}
		findNearestSafeSpawn(level, player.blockPosition(), color).ifPresent(safe ->
				player.teleportTo(level, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5, Set.of(),
						player.getYRot(), player.getXRot(), true));
	}

	/**
	 * Resetting the level's start tick replays the whole countdown for every player in that level,
	 * not only the one joining.
	 */
	public static void restartCountdownOnJoin(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}
		if (activeTemplate(level) == null) {
			return;
		}
		START_TICKS.put(level, level.getGameTime());
	}

	/**
	 * A template selected in the store under "cant_touch_color" wins; otherwise the rule is
	 * rebuilt from saved level data, with the color code in the chunk size field and the rotation
	 * setting in the spacing field. Returns null when neither exists, which turns every entry
	 * point into a no-op.
	 */
	private static WorldTemplate activeTemplate(ServerLevel level) {
		WorldTemplate active = TemplateSelectionStore.activeTemplateId()
				.filter(id -> "cant_touch_color".equals(id))
				.map(TemplateSelectionStore::template)
				.orElse(null);
		if (active != null) {
			return active;
		}
		CantTouchColorWorldState state = level.getDataStorage().computeIfAbsent(CantTouchColorWorldState.TYPE);
		if (!state.initialized()) {
			return null;
		}
		return BuiltInTemplates.cantTouchColor()
				.withChunkSize(state.colorOrdinal())
				.withMultiplayerSpacing(state.rotationSpacing());
	}

	/**
	 * Writes only when the store selection is active and the saved values differ, so the data is
	 * marked dirty once per change, not every tick.
	 */
	private static void saveActiveTemplateIfNeeded(ServerLevel level, WorldTemplate template) {
		if (!TemplateSelectionStore.isActive("cant_touch_color")) {
			return;
		}
		CantTouchColorWorldState state = level.getDataStorage().computeIfAbsent(CantTouchColorWorldState.TYPE);
		if (!state.initialized() || state.colorOrdinal() != template.chunkSize() || state.rotationSpacing() != template.multiplayerSpacing()) {
			state.initialize(template.chunkSize(), template.multiplayerSpacing());
		}
	}

	/**
	 * putIfAbsent records the first period without reacting; only a later, different value
	 * restarts the countdown and, for rotating templates, rolls a color unlike the one it
	 * replaces.
	 */
	private static void updatePeriod(ServerLevel level, WorldTemplate template) {
		long period = period(level, template);
		Long previousPeriod = ACTIVE_PERIODS.putIfAbsent(level, period);
		if (previousPeriod != null && previousPeriod != period) {
			ACTIVE_PERIODS.put(level, period);
			START_TICKS.put(level, level.getGameTime());
			if (rotates(template)) {
				ForbiddenColor previous = RANDOM_COLORS.get(level);
				PREVIOUS_RANDOM_COLORS.put(level, previous);
				RANDOM_COLORS.put(level, rolledColor(level, period, previous));
			}
		}
	}

	/**
	 * A fixed color clears any rolled colors for the level. Otherwise the rolled color is cached
	 * until updatePeriod replaces it; a non-rotating RANDOM template always has period 0, so it
	 * keeps one seed-derived color.
	 */
	private static ForbiddenColor effectiveColor(ServerLevel level, WorldTemplate template) {
		ForbiddenColor configured = ForbiddenColor.fromTemplate(template);
		if (!rotates(template) && configured != ForbiddenColor.RANDOM) {
			RANDOM_COLORS.remove(level);
			PREVIOUS_RANDOM_COLORS.remove(level);
			return configured;
		}
		long period = period(level, template);
		return RANDOM_COLORS.computeIfAbsent(level, ignored -> rolledColor(level, period, PREVIOUS_RANDOM_COLORS.get(level)));
	}

	private static boolean rotates(WorldTemplate template) {
		return template.multiplayerSpacing() != 0;
	}

	// Negative spacing rotates once per in-game day; positive spacing rotates every configured interval.
	private static long period(ServerLevel level, WorldTemplate template) {
		int interval = template.multiplayerSpacing();
		if (interval == 0) {
			return 0L;
		}
		if (interval < 0) {
			return Math.floorDiv(level.getOverworldClockTime(), 24000L);
		}
		return Math.floorDiv(level.getGameTime(), rotationIntervalSeconds(interval) * 20L);
	}

	// Intervals under a minute are stored as seconds above SUB_MINUTE_INTERVAL_OFFSET; other values are minutes.
	public static int encodeSubMinuteIntervalSeconds(int seconds) {
		// Clamps to 1..59 first, so 0 encodes as 1001 and 90 as 1059.
		return SUB_MINUTE_INTERVAL_OFFSET + Math.max(1, Math.min(59, seconds));
	}

	public static boolean subMinuteInterval(int interval) {
		// Only 1001..1059 count as seconds; 1060 and above fall through to minutes.
		return interval > SUB_MINUTE_INTERVAL_OFFSET && interval - SUB_MINUTE_INTERVAL_OFFSET < 60;
	}

	/**
	 * For example 1030 yields 30 seconds and 5 yields 300; zero or negative values are lifted to
	 * one minute, 60.
	 */
	public static int rotationIntervalSeconds(int interval) {
		if (subMinuteInterval(interval)) {
			return interval - SUB_MINUTE_INTERVAL_OFFSET;
		}
		return Math.max(1, interval) * 60;
	}

	private static int countdownSeconds(WorldTemplate template) {
		int interval = template.multiplayerSpacing();
		// Positive sub-minute intervals get the 5-second countdown; daily, fixed and minute
		// intervals get 10.
		return interval > 0 && rotationIntervalSeconds(interval) < 60 ? SHORT_COUNTDOWN_SECONDS : DEFAULT_COUNTDOWN_SECONDS;
	}

	/**
	 * Mixes the level seed with the period number, so the same seed always rolls the same color
	 * for the same period; floorMod keeps the index in 0..10 even when the truncated int is
	 * negative.
	 */
	private static ForbiddenColor rolledColor(ServerLevel level, long day, ForbiddenColor previous) {
		ForbiddenColor[] colors = ForbiddenColor.playableColors();
		ForbiddenColor rolled = colors[Math.floorMod((int) (level.getSeed() ^ (day * 0x9E3779B97F4A7C15L)), colors.length)];
		// For instance, rolling WHITE (ordinal 1) again yields colors[1], BLACK, while GRAY
		// (ordinal 11) wraps to colors[0], WHITE.
		if (previous != null && rolled == previous && colors.length > 1) {
			// Playable colors start at ordinal 1, so the ordinal indexes the next playable color.
			return colors[rolled.ordinal() % colors.length];
		}
		return rolled;
	}

	private static void sendCountdown(ServerLevel level, ForbiddenColor color, long elapsedTicks, int countdownSeconds) {
		// Titles go out once per whole second: with 10 seconds, elapsed 0 shows 10, elapsed 180
		// shows 1 and elapsed 200 shows the go message.
		if (elapsedTicks % 20L != 0L) {
			return;
		}
		int remaining = countdownSeconds - (int) (elapsedTicks / 20L);
		for (ServerPlayer player : level.players()) {
			if (remaining > 0) {
				player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 24, 4));
				player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(Integer.toString(remaining))
						.withStyle(ChatFormatting.BOLD, ChatFormatting.RED)));
				player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("hud.skyblock.cant_touch_color.forbidden",
						Component.translatable(color.translationKey())).withStyle(ChatFormatting.YELLOW)));
				// Pitch rises with the count: 1.35 at 10 down to 0.63 at 1.
				sendSound(player, "block.note_block.hat", 0.9F, 0.55F + remaining * 0.08F);
			} else {
				player.connection.send(new ClientboundSetTitlesAnimationPacket(0, 35, 8));
				player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("hud.skyblock.cant_touch_color.go")
						.withStyle(ChatFormatting.BOLD, ChatFormatting.RED)));
				player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("hud.skyblock.cant_touch_color.avoid",
						Component.translatable(color.translationKey())).withStyle(ChatFormatting.YELLOW)));
				sendSound(player, "entity.player.levelup", 0.8F, 1.5F);
				sendSound(player, "block.note_block.pling", 0.8F, 1.9F);
			}
		}
	}

	/**
	 * The sound is sent only to this player, attached to their entity, with a fresh random seed
	 * each time.
	 */
	private static void sendSound(ServerPlayer player, String soundId, float volume, float pitch) {
		SoundEvent sound = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", soundId));
		player.connection.send(new ClientboundSoundEntityPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), SoundSource.PLAYERS,
				player, volume, pitch, ThreadLocalRandom.current().nextLong()));
	}

	/**
	 * Inflating by 0.001 counts flush contact as touching, and stretching the box 0.03 downward
	 * reaches the block under the feet; each overlapped block cell is checked for fluid first,
	 * then shape.
	 */
	public static boolean touchesForbiddenColor(ServerLevel level, ServerPlayer player, ForbiddenColor color) {
		AABB bounds = player.getBoundingBox().inflate(0.001);
		AABB contactBounds = bounds.expandTowards(0.0, -0.03, 0.0);
		int minX = (int) Math.floor(contactBounds.minX);
		int maxX = (int) Math.floor(contactBounds.maxX);
		int minY = (int) Math.floor(contactBounds.minY);
		int maxY = (int) Math.floor(contactBounds.maxY);
		int minZ = (int) Math.floor(contactBounds.minZ);
		int maxZ = (int) Math.floor(contactBounds.maxZ);
		for (BlockPos pos : BlockPos.betweenClosed(minX, minY, minZ, maxX, maxY, maxZ)) {
			BlockState state = level.getBlockState(pos);
			if (touchesFluid(level, pos, state.getFluidState(), contactBounds, color)) {
				return true;
			}
			if (touchesShape(level, pos, state, contactBounds) && matches(level, pos, state, color)) {
				return true;
			}
		}
		return false;
	}

	private static boolean touchesFluid(BlockGetter level, BlockPos pos, FluidState fluid, AABB bounds, ForbiddenColor color) {
		if (fluid.isEmpty() || !matchesFluid(fluid, color)) {
			return false;
		}
		// The fluid box is at least 0.125 high, so a shallow flowing layer still counts.
		AABB fluidBox = new AABB(pos.getX(), pos.getY(), pos.getZ(),
				pos.getX() + 1.0, pos.getY() + Math.max(0.125, fluid.getHeight(level, pos)), pos.getZ() + 1.0);
		return fluidBox.intersects(bounds);
	}

	private static boolean touchesShape(ServerLevel level, BlockPos pos, BlockState state, AABB bounds) {
		if (state.isAir()) {
			return false;
		}
		// Blocks without a collision shape fall back to their outline shape, so passing through
		// non-solid blocks of the color also counts.
		VoxelShape shape = state.getCollisionShape(level, pos);
		if (shape.isEmpty()) {
			shape = state.getShape(level, pos);
		}
		if (shape.isEmpty()) {
			return false;
		}
		for (AABB box : shape.toAabbs()) {
			if (box.move(pos).intersects(bounds)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches square rings of growing radius up to 16, visiting only each ring's border, and in
	 * each column tries from 3 above down to 6 below, so the first hit is nearest by ring and
	 * highest in its column; at worst 33 × 33 columns of 10 positions are checked.
	 */
	public static Optional<BlockPos> findNearestSafeSpawn(ServerLevel level, BlockPos origin, ForbiddenColor color) {
		for (int radius = 0; radius <= 16; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
						continue;
					}
					BlockPos base = origin.offset(dx, 0, dz);
					for (int dy = 3; dy >= -6; dy--) {
						BlockPos candidate = base.offset(0, dy, 0);
						if (isSafeSpawn(level, candidate, color)) {
							return Optional.of(candidate);
						}
					}
				}
			}
		}
		return Optional.empty();
	}

	/**
	 * A spot needs a non-air floor that is not the forbidden color and two air blocks for the
	 * body.
	 */
	private static boolean isSafeSpawn(ServerLevel level, BlockPos feet, ForbiddenColor color) {
		BlockState below = level.getBlockState(feet.below());
		return !below.isAir()
				&& !matches(level, feet.below(), below, color)
				&& level.getBlockState(feet).isAir()
				&& level.getBlockState(feet.above()).isAir();
	}

	/**
	 * Blocks whose map color is NONE never match, whatever the forbidden color.
	 */
	private static boolean matches(BlockGetter level, BlockPos pos, BlockState state, ForbiddenColor color) {
		if (state.isAir()) {
			return false;
		}
		MapColor mapColor = state.getMapColor(level, pos);
		return mapColor != MapColor.NONE && closestPlayableColor(mapColor.col) == color;
	}

	/**
	 * Each fluid kind is reduced to one fixed RGB value and classed like a block; fluids other
	 * than these two never match.
	 */
	private static boolean matchesFluid(FluidState fluid, ForbiddenColor color) {
		if (fluid.getType() == Fluids.WATER || fluid.getType() == Fluids.FLOWING_WATER) {
			return closestPlayableColor(0x3F76E4) == color;
		}
		if (fluid.getType() == Fluids.LAVA || fluid.getType() == Fluids.FLOWING_LAVA) {
			return closestPlayableColor(0xFF6A00) == color;
		}
		return false;
	}

	/**
	 * Ties keep the earlier candidate in playable order; the WHITE start value is always replaced
	 * because any distance is below Integer.MAX_VALUE.
	 */
	public static ForbiddenColor closestPlayableColor(int rgb) {
		ForbiddenColor closest = ForbiddenColor.WHITE;
		int closestDistance = Integer.MAX_VALUE;
		for (ForbiddenColor candidate : ForbiddenColor.playableColors()) {
			int distance = colorDistanceSquared(rgb, candidate.rgb());
			if (distance < closestDistance) {
				closest = candidate;
				closestDistance = distance;
			}
		}
		return closest;
	}

	/**
	 * The largest possible sum is 3 × 255² = 195075, well within int.
	 */
	private static int colorDistanceSquared(int first, int second) {
		int red = ((first >> 16) & 0xFF) - ((second >> 16) & 0xFF);
		int green = ((first >> 8) & 0xFF) - ((second >> 8) & 0xFF);
		int blue = (first & 0xFF) - (second & 0xFF);
		return red * red + green * green + blue * blue;
	}

	/**
	 * RANDOM at ordinal 0 is only a configuration choice; it is left out of the playable set, so
	 * it is never rolled or matched.
	 */
	public enum ForbiddenColor {
		RANDOM("random", "screen.skyblock.cant_touch_color.random_option", 0xFFFFFF),
		WHITE("white", "screen.skyblock.cant_touch_color.white", 0xF9FFFE),
		BLACK("black", "screen.skyblock.cant_touch_color.black", 0x1D1D21),
		BLUE("blue", "screen.skyblock.cant_touch_color.blue", 0x3C44AA),
		RED("red", "screen.skyblock.cant_touch_color.red", 0xB02E26),
		BROWN("brown", "screen.skyblock.cant_touch_color.brown", 0x835432),
		ORANGE("orange", "screen.skyblock.cant_touch_color.orange", 0xF9801D),
		YELLOW("yellow", "screen.skyblock.cant_touch_color.yellow", 0xFED83D),
		GREEN("green", "screen.skyblock.cant_touch_color.green", 0x5E7C16),
		PURPLE("purple", "screen.skyblock.cant_touch_color.purple", 0x8932B8),
		PINK("pink", "screen.skyblock.cant_touch_color.pink", 0xF38BAA),
		GRAY("gray", "screen.skyblock.cant_touch_color.gray", 0x474F52);

		private final String id;
		private final String translationKey;
		private final int rgb;

		ForbiddenColor(String id, String translationKey, int rgb) {
			this.id = id;
			this.translationKey = translationKey;
			this.rgb = rgb;
		}

		public String id() {
			return id;
		}

		public String translationKey() {
			return translationKey;
		}

		public int rgb() {
			return rgb;
		}

		// The template's chunk size field stores the color ordinal plus one.
		public static ForbiddenColor fromTemplate(WorldTemplate template) {
			ForbiddenColor[] values = values();
			// floorMod wraps out-of-range values: chunk size 5 gives values[4], RED; 1 gives
			// RANDOM; 0 wraps to GRAY.
			return values[Math.floorMod(template.chunkSize() - 1, values.length)];
		}

		private static ForbiddenColor[] playableColors() {
			// A new array in ordinal order starting at 1, which the wrap in rolledColor relies on.
			return new ForbiddenColor[]{WHITE, BLACK, BLUE, RED, BROWN, ORANGE, YELLOW, GREEN, PURPLE, PINK, GRAY};
		}
	}
}
