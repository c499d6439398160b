// Stand-in for Minecraft's MobEffects (stand-in host, see README): the effects the mod names, under vanilla ids.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
	public static final Holder<MobEffect> SPEED = register("speed", true);
	public static final Holder<MobEffect> SLOWNESS = register("slowness", false);
	public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", false);
	public static final Holder<MobEffect> STRENGTH = register("strength", true);
	public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", true);
	public static final Holder<MobEffect> REGENERATION = register("regeneration", true);
	public static final Holder<MobEffect> RESISTANCE = register("resistance", true);
	public static final Holder<MobEffect> BLINDNESS = register("blindness", false);
	public static final Holder<MobEffect> HUNGER = register("hunger", false);
	public static final Holder<MobEffect> WEAKNESS = register("weakness", false);
	public static final Holder<MobEffect> POISON = register("poison", false);
	public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", true);

	private MobEffects() {
	}

	/**
	 * Registers a bare effect that holds only a beneficial flag. Minecraft's effects also carry a
	 * category, a color and attribute modifiers, such as the movement bonus of speed.
	 */
	private static Holder<MobEffect> register(String id, boolean beneficial) {
		return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceKey.create(Registries.MOB_EFFECT, Identifier.withDefaultNamespace(id)), new MobEffect(beneficial));
	}
}
