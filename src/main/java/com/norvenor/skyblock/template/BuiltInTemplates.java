/*
 * Builds the fixed catalogue of world templates the mod offers, each as a WorldTemplate made by
 * its own static factory method. Every factory passes an id, a translation key and a list of
 * TemplateSetting label/value key pairs to the WorldTemplate constructor, then chains with* calls
 * to set extra options. all() calls 30 of these factories in a fixed order and returns them as one
 * list. customBiomeWorld is defined here but is not part of that list. Seven rule-based challenges
 * share one private builder so that their setting rows and intensity stay identical.
 */
package com.norvenor.skyblock.template;

import com.norvenor.skyblock.biome.BiomeSelection;
import com.norvenor.skyblock.color.CantTouchColorController;

import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Holds only static factories and cannot be instantiated, so callers reach templates through all()
 * or through a named factory.
 */
public final class BuiltInTemplates {
	/**
	 * Private and empty, so the class can never be instantiated.
	 */
	private BuiltInTemplates() {
	}

	/**
	 * Each call runs every factory again, so callers get fresh WorldTemplate objects rather than
	 * shared ones. List.of returns an unmodifiable list and throws if any element is null, so
	 * every factory listed must return a value. The order here is the list order and does not
	 * follow the order in which the factories are declared; for example, chunklock comes before
	 * borderChallenge.
	 */
	public static List<WorldTemplate> all() {
		return List.of(
				skyblock(),
				oneBlock(),
				oneBlockRandomizer(),
				bonusChest(),
				chunkBiomes(),
				chunklock(),
				manualChunkUnlock(),
				borderChallenge(),
				speedrunToObject(),
				manhunt(),
				mixAndMatch(),
				timeControl(),
				twoDimensional(),
				cantTouchColor(),
				simonSays(),
				randomDrops(),
				damageChunkDelete(),
				chunkOneBlock(),
				floorIsLava(),
				flood(),
				noCrafting(),
				biomeLocked(),
				gravityChunks(),
				disaster(),
				shrinkingWorld(),
				mountaineering(),
				eerieBackrooms(),
				fishInBorder(),
				plots(),
				survivalIsland()
		);
	}

	/**
	 * Exists so callers can look up a profile through this class. It adds no logic of its own.
	 */
	public static TemplateCustomizationProfile customizationProfile(WorldTemplate template) {
		// Delegates entirely to the template, so the result depends only on the template passed
		// in. A null argument throws NullPointerException here.
		return template.customizationProfile();
	}

	/**
	 * Among the templates in this class, this is the only one that passes true for both the
	 * seventh and eighth constructor flags. It is also the only one that chains the Skyblock
	 * island, chest and spawn options.
	 */
	public static WorldTemplate skyblock() {
		// The with* chain runs in order, and each call is made on the result of the previous one.
		// The value returned is therefore whatever the last call, withStructuresFeatures(true),
		// produces.
		return new WorldTemplate(
				"skyblock",
				"template.skyblock.skyblock",
				WorldTemplate.TemplateKind.PRESET,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				true,
				true,
				4,
				768,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.single_island"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.biome", "template.skyblock.value.plains"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.tree", "template.skyblock.tree.oak"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.dimensions", "template.skyblock.value.void_dimensions"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.progression", "template.skyblock.value.basic_aids")
				)
		).withStarterBiome(Identifier.parse("minecraft:plains"))
				.withTreeType(WorldTemplate.TreeType.OAK)
				.withSkyblockIslandShape(WorldTemplate.SkyblockIslandShape.CLASSIC_L)
				.withStarterChestProfile(WorldTemplate.StarterChestProfile.CLASSIC_SKYBLOCK)
				.withSkyblockSpawnOffset(-2, -1)
				.withSkyblockResourceIslands(false)
				.withStructuresFeatures(true);
	}

	/**
	 * A PRESET template that passes only the base constructor arguments and two setting rows, with
	 * no with* calls after the constructor.
	 */
	public static WorldTemplate oneBlock() {
		// Differs from oneBlockRandomizer only in the third integer (50 here, 15 there) and in the
		// setting rows shown to the user.
		return new WorldTemplate(
				"oneblock",
				"template.skyblock.oneblock",
				WorldTemplate.TemplateKind.PRESET,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				50,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.one_block"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.dimensions", "template.skyblock.value.void_dimensions")
				)
		);
	}

	/**
	 * A PRESET template whose setting rows add a loot row to the start and dimensions rows used by
	 * oneBlock.
	 */
	public static WorldTemplate oneBlockRandomizer() {
		// Uses the same flags and first two integers as oneBlock; only the final integer and the
		// setting rows differ.
		return new WorldTemplate(
				"oneblock_randomizer",
				"template.skyblock.oneblock_randomizer",
				WorldTemplate.TemplateKind.PRESET,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				15,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.bedrock_anchor"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.loot", "template.skyblock.value.random_item_timer"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.dimensions", "template.skyblock.value.void_dimensions")
				)
		);
	}

	/**
	 * A PRESET template with no with* calls. Its rows describe the start, loot and structures
	 * choices.
	 */
	public static WorldTemplate bonusChest() {
		// All three constructor flags are false and the integers are 0, 512 and 16, the same
		// values used by many MODE templates below.
		return new WorldTemplate(
				"bonus_chest",
				"template.skyblock.bonus_chest",
				WorldTemplate.TemplateKind.PRESET,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.single_bonus_chest"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.loot", "template.skyblock.value.lightly_stacked_chest"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.structures", "template.skyblock.value.stronghold_fortress")
				)
		);
	}

	/**
	 * Among the templates returned by all(), this is the only one that passes true for the first
	 * constructor flag. customBiomeWorld is the only other factory here that does so.
	 */
	public static WorldTemplate chunkBiomes() {
		// The three rows name the layout, the biome source and the weighting, in the order they
		// are listed.
		return new WorldTemplate(
				"chunk_biomes",
				"template.skyblock.chunk_biomes",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				true,
				false,
				false,
				0,
				512,
				48,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.value.chunk_grid"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.biomes", "template.skyblock.value.vanilla_first"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.weights", "template.skyblock.value.equal_weights")
				)
		);
	}

	/**
	 * Shares its three setting rows exactly with chunklock. The two differ only in the first
	 * integer (48 versus 16) and in the BorderChallengeMode chained below.
	 */
	public static WorldTemplate borderChallenge() {
		// All five withBorderGoalSources flags are true, which matches chunklock and is the
		// reverse of manualChunkUnlock, where all five are false.
		return new WorldTemplate(
				"border_challenge",
				"template.skyblock.border_challenge",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				48,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.border.value.one_chunk"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.progression", "template.skyblock.border.value.token_unlocks"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.border.value.chunk_locked")
				)
		)
				.withBorderChallengeMode(WorldTemplate.BorderChallengeMode.CLASSIC_BORDER)
				.withBorderGoalSources(true, true, true, true, true);
	}

	/**
	 * Uses the CHUNK_UNLOCK_CLASSIC border mode with every goal source turned on.
	 */
	public static WorldTemplate chunklock() {
		// The rows are identical to borderChallenge's, so any edit to one row list should be
		// checked against the other.
		return new WorldTemplate(
				"chunklock",
				"template.skyblock.chunklock",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				16,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.border.value.one_chunk"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.progression", "template.skyblock.border.value.token_unlocks"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.border.value.chunk_locked")
				)
		)
				.withBorderChallengeMode(WorldTemplate.BorderChallengeMode.CHUNK_UNLOCK_CLASSIC)
				.withBorderGoalSources(true, true, true, true, true);
	}

	/**
	 * Differs from chunklock in its progression and layout rows, in the MANUAL_CHUNK_UNLOCK mode,
	 * and in passing false for all five goal sources.
	 */
	public static WorldTemplate manualChunkUnlock() {
		// Keeps chunklock's integers 16, 512 and 16, so only the chained options and the setting
		// rows set the two templates apart.
		return new WorldTemplate(
				"manual_chunk_unlock",
				"template.skyblock.manual_chunk_unlock",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				16,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.border.value.one_chunk"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.progression", "template.skyblock.border.value.manual_unlocks"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.border.value.hidden_locked_chunks")
				)
		)
				.withBorderChallengeMode(WorldTemplate.BorderChallengeMode.MANUAL_CHUNK_UNLOCK)
				.withBorderGoalSources(false, false, false, false, false);
	}

	/**
	 * Of the border templates, this is the only one with a mixed goal-source pattern: only the
	 * fourth of the five flags is true.
	 */
	public static WorldTemplate fishInBorder() {
		// Its integers are 32, 512 and 1, and the start row reuses the survival_island value key
		// that survivalIsland also uses.
		return new WorldTemplate(
				"fish_in_border",
				"template.skyblock.fish_in_border",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				32,
				512,
				1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.survival_island"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.progression", "template.skyblock.border.value.fishing_border"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.biomes", "template.skyblock.value.random_oceans")
				)
		)
				.withBorderChallengeMode(WorldTemplate.BorderChallengeMode.FISH_IN_BORDER)
				.withBorderGoalSources(false, false, false, true, false);
	}

	/**
	 * The first of three templates that share the integers 10 and 2 and derive the third integer
	 * from a SpeedrunObjectMode constant.
	 */
	public static WorldTemplate speedrunToObject() {
		// The last integer is SOLO_TIMED.ordinal() + 1, which makes it one-based. If SOLO_TIMED
		// were the first constant, the value passed would be 1. Reordering the enum constants
		// therefore changes the number stored here.
		return new WorldTemplate(
				"speedrun_to_object",
				"template.skyblock.speedrun_to_object",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				10,
				2,
				WorldTemplate.SpeedrunObjectMode.SOLO_TIMED.ordinal() + 1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.speedrun_object"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.target", "template.skyblock.speedrun.target_type.object"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.mode", "template.skyblock.speedrun.mode.solo_timed"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Matches speedrunToObject except for its rule and mode rows and its enum constant.
	 */
	public static WorldTemplate manhunt() {
		// Passes MANHUNT.ordinal() + 1, so with MANHUNT as, say, the second constant the value is
		// 2. This depends on the enum declaration order in the same way as speedrunToObject.
		return new WorldTemplate(
				"manhunt",
				"template.skyblock.manhunt",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				10,
				2,
				WorldTemplate.SpeedrunObjectMode.MANHUNT.ordinal() + 1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.manhunt"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.target", "template.skyblock.speedrun.target_type.object"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.mode", "template.skyblock.speedrun.mode.manhunt"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Reuses speedrunToObject's integers, including SOLO_TIMED.ordinal() + 1. It adds color and
	 * chaos rows in place of a mode row.
	 */
	public static WorldTemplate mixAndMatch() {
		// Passes null to withMixMatchColor and NONE as the chaos attribute. This matches the
		// color.off and chaos.none value keys in the rows above, so the stored options and the
		// labels shown agree.
		return new WorldTemplate(
				"mix_and_match",
				"template.skyblock.mix_and_match",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				10,
				2,
				WorldTemplate.SpeedrunObjectMode.SOLO_TIMED.ordinal() + 1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.mix_and_match"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.target", "template.skyblock.speedrun.target_type.object"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.color", "template.skyblock.mix_match.color.off"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.chaos", "template.skyblock.mix_match.chaos.none")
				)
		)
				.withMixMatchColor(null)
				.withMixMatchChaosAttribute(WorldTemplate.MixMatchChaosAttribute.NONE);
	}

	/**
	 * The third integer is the one-based position of CUSTOM_CYCLE in TimeControlMode, which
	 * matches the custom_cycle mode row. The first two integers are 20 and 10.
	 */
	public static WorldTemplate timeControl() {
		// Changing the chosen TimeControlMode constant means updating both the ordinal expression
		// and the mode row's value key, or the two will describe different modes.
		return new WorldTemplate(
				"time_control",
				"template.skyblock.time_control",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				20,
				10,
				WorldTemplate.TimeControlMode.CUSTOM_CYCLE.ordinal() + 1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.time_control"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.mode", "template.skyblock.time_control.mode.custom_cycle"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Uses 0, 512 and 1 for its integers and adds no with* calls.
	 */
	public static WorldTemplate twoDimensional() {
		// The three rows give the rule, the layout and the world, in the same shape as the other
		// normal-world rule templates.
		return new WorldTemplate(
				"two_dimensional",
				"template.skyblock.two_dimensional",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.two_dimensional"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.value.two_dimensional_plane"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Shares the common 0, 512 and 16 integers and turns structures features off through the
	 * chained call.
	 */
	public static WorldTemplate eerieBackrooms() {
		// Together with plots, this is one of two templates that call
		// withStructuresFeatures(false).
		return new WorldTemplate(
				"eerie_backrooms",
				"template.skyblock.eerie_backrooms",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.backrooms_level_zero"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.value.infinite_rooms"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.loot", "template.skyblock.value.peculiar_loot")
				)
		).withStructuresFeatures(false);
	}

	/**
	 * The only template that passes -1 as its second integer. Its third integer is RED.ordinal() +
	 * 1 from CantTouchColorController.ForbiddenColor.
	 */
	public static WorldTemplate cantTouchColor() {
		// The color row takes its value from the "screen.skyblock" key namespace, not the
		// "template.skyblock" namespace used by every other value here. It must name the same
		// color as the ordinal expression.
		return new WorldTemplate(
				"cant_touch_color",
				"template.skyblock.cant_touch_color",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				-1,
				CantTouchColorController.ForbiddenColor.RED.ordinal() + 1,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.cant_touch_color"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.color", "screen.skyblock.cant_touch_color.red"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * A rule template built with the common integers 0, 512 and 16. It has rule, loot and world
	 * rows and no chained options.
	 */
	public static WorldTemplate randomDrops() {
		// Unlike the normalRuleTemplate group, it has no intensity or option rows and does not set
		// a ChallengeIntensity.
		return new WorldTemplate(
				"random_drops",
				"template.skyblock.random_drops",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.random_drops"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.loot", "template.skyblock.value.randomized_loot"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Uses the same constructor values as randomDrops; only its rule and timer rows differ.
	 */
	public static WorldTemplate damageChunkDelete() {
		// The timer row names a timer value key, but no timer number is passed here beyond the
		// shared constructor integers.
		return new WorldTemplate(
				"damage_chunk_delete",
				"template.skyblock.damage_chunk_delete",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.damage_chunk_delete"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.timer", "template.skyblock.value.damage_chunk_delete_timer"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Another rule template with the common integers. Its second row describes the layout, not
	 * loot or a timer.
	 */
	public static WorldTemplate chunkOneBlock() {
		// The three rows follow the rule, layout and world order used by twoDimensional.
		return new WorldTemplate(
				"chunk_one_block",
				"template.skyblock.chunk_one_block",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.chunk_one_block"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.value.chunk_one_block_layout"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Built through normalRuleTemplate, so only the id, the translation key and the rule value key
	 * are specific to this template.
	 */
	public static WorldTemplate floorIsLava() {
		// Each of these three keys follows the template.skyblock naming pattern, and the rule
		// value key ends with the id.
		return normalRuleTemplate("floor_is_lava", "template.skyblock.floor_is_lava", "template.skyblock.value.floor_is_lava");
	}

	/**
	 * Uses the shared rule builder with the flood keys.
	 */
	public static WorldTemplate flood() {
		// Inherits the normal intensity and the mob_evolution_off option row from
		// normalRuleTemplate.
		return normalRuleTemplate("flood", "template.skyblock.flood", "template.skyblock.value.flood");
	}

	/**
	 * Uses the shared rule builder with the no_crafting keys.
	 */
	public static WorldTemplate noCrafting() {
		// Any change to the shared rows in normalRuleTemplate also changes this template.
		return normalRuleTemplate("no_crafting", "template.skyblock.no_crafting", "template.skyblock.value.no_crafting");
	}

	/**
	 * Uses the shared rule builder with the biome_locked keys.
	 */
	public static WorldTemplate biomeLocked() {
		// Although the name mentions biomes, the first constructor flag stays false, unlike
		// chunkBiomes.
		return normalRuleTemplate("biome_locked", "template.skyblock.biome_locked", "template.skyblock.value.biome_locked");
	}

	/**
	 * Uses the shared rule builder with the gravity_chunks keys.
	 */
	public static WorldTemplate gravityChunks() {
		// Its result carries ChallengeIntensity.NORMAL set by the builder.
		return normalRuleTemplate("gravity_chunks", "template.skyblock.gravity_chunks", "template.skyblock.value.gravity_chunks");
	}

	/**
	 * The only normalRuleTemplate user that chains another option onto the builder's result.
	 */
	public static WorldTemplate disaster() {
		// The interval call is applied after withChallengeIntensity inside the builder, so this
		// template carries both settings.
		return normalRuleTemplate("disaster", "template.skyblock.disaster", "template.skyblock.value.disaster")
				.withDisasterIntervalSeconds(60);
	}

	/**
	 * Uses the shared rule builder with the shrinking_world keys.
	 */
	public static WorldTemplate shrinkingWorld() {
		// It has no extra options beyond those set by the shared builder.
		return normalRuleTemplate("shrinking_world", "template.skyblock.shrinking_world", "template.skyblock.value.shrinking_world");
	}

	/**
	 * Shared by seven public factories, from floorIsLava through shrinkingWorld. Editing the rows
	 * or integers here changes all seven at once.
	 */
	private static WorldTemplate normalRuleTemplate(String id, String translationKey, String ruleValueKey) {
		// The intensity row's value key, normal, and the chained ChallengeIntensity.NORMAL must
		// name the same level, or the displayed setting and the stored option will differ.
		return new WorldTemplate(
				id,
				translationKey,
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", ruleValueKey),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.intensity", "template.skyblock.challenge.intensity.normal"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.option", "template.skyblock.value.mob_evolution_off"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		).withChallengeIntensity(WorldTemplate.ChallengeIntensity.NORMAL);
	}

	/**
	 * A rule template with a timer row. Its constructor values match randomDrops and
	 * damageChunkDelete.
	 */
	public static WorldTemplate simonSays() {
		// It has no chained options, so any timer length must come from the timer row's value key
		// or from elsewhere, not from this factory.
		return new WorldTemplate(
				"simon_says",
				"template.skyblock.simon_says",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rule", "template.skyblock.value.simon_says"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.timer", "template.skyblock.value.simon_says_timer"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.world", "template.skyblock.value.normal_world")
				)
		);
	}

	/**
	 * Its third integer, 64, is the highest of any template in this class.
	 */
	public static WorldTemplate mountaineering() {
		// Its rows describe biomes, layout and rivers, and it has no rule or world row.
		return new WorldTemplate(
				"mountaineering",
				"template.skyblock.mountaineering",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				64,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.biomes", "template.skyblock.value.mountain_biomes"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.value.high_elevation_world"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.rivers", "template.skyblock.value.river_valleys")
				)
		);
	}

	/**
	 * A PRESET template with 37 as its third integer that turns structures features off.
	 */
	public static WorldTemplate plots() {
		// The structures row's value key, no_structures, matches the chained
		// withStructuresFeatures(false).
		return new WorldTemplate(
				"plots",
				"template.skyblock.plots",
				WorldTemplate.TemplateKind.PRESET,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				false,
				false,
				false,
				0,
				512,
				37,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.value.plots_grid"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.plot_size", "template.skyblock.value.plots_32"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.structures", "template.skyblock.value.no_structures")
				)
		).withStructuresFeatures(false);
	}

	/**
	 * Not included in all(), so it is only reached by calling this factory directly.
	 */
	public static WorldTemplate customBiomeWorld() {
		// Like chunkBiomes, it passes true for the first constructor flag. Its rows cover biomes,
		// weights, fallback and preview.
		return new WorldTemplate(
				"custom_biome_world",
				"template.skyblock.custom_biome_world",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.WIZARD,
				0L,
				true,
				false,
				false,
				0,
				512,
				32,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.biomes", "template.skyblock.value.discovered_biomes"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.weights", "template.skyblock.value.weighted_mix"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.fallback", "template.skyblock.value.no_fallback"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.preview", "template.skyblock.value.preview_pending")
				)
		);
	}

	/**
	 * The only template in this class that uses BuilderMode.LIST_EDITOR; every other one uses
	 * WIZARD.
	 */
	public static WorldTemplate survivalIsland() {
		// The first integer comes from SurvivalIslandSize.MEDIUM.radius(), so changing that radius
		// changes this template. The chained layout, resource profile and village values match the
		// single, survival_ready and village_optional rows listed in the constructor.
		return new WorldTemplate(
				"survival_island",
				"template.skyblock.survival_island",
				WorldTemplate.TemplateKind.MODE,
				WorldTemplate.BuilderMode.LIST_EDITOR,
				0L,
				false,
				false,
				false,
				WorldTemplate.SurvivalIslandSize.MEDIUM.radius(),
				512,
				16,
				List.of(
						new WorldTemplate.TemplateSetting("template.skyblock.setting.start", "template.skyblock.value.survival_island"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.layout", "template.skyblock.survival_island.layout.single"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.resources", "template.skyblock.survival_island.resources.survival_ready"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.biomes", "template.skyblock.value.all_ocean_biomes"),
						new WorldTemplate.TemplateSetting("template.skyblock.setting.structures", "template.skyblock.value.village_optional")
				)
		)
				.withStarterBiome(Identifier.parse("minecraft:plains"))
				.withSurvivalIslandBiomes(BiomeSelection.empty())
				.withSurvivalIslandLayout(WorldTemplate.SurvivalIslandLayout.SINGLE_ISLAND)
				.withSurvivalIslandResourceProfile(WorldTemplate.SurvivalIslandResourceProfile.SURVIVAL_READY)
				.withSurvivalIslandVillage(false);
	}
}
