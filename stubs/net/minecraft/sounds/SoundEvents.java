// Stand-in for Minecraft's SoundEvents (the vanilla sounds the mod names; stand-in host, see README).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registers each listed sound under the minecraft namespace in the sound-event registry when the
 * class loads, keeping the holder for some of them; Minecraft's class registers every vanilla
 * sound, not just these.
 */
public final class SoundEvents {
	public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
	public static final SoundEvent ELDER_GUARDIAN_CURSE = register("entity.elder_guardian.curse");
	public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = registerForHolder("entity.generic.explode");
	public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("block.note_block.bell");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_CHIME = registerForHolder("block.note_block.chime");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HAT = registerForHolder("block.note_block.hat");
	public static final Holder.Reference<SoundEvent> NOTE_BLOCK_PLING = registerForHolder("block.note_block.pling");
	public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
	public static final SoundEvent RAVAGER_ROAR = register("entity.ravager.roar");
	public static final SoundEvent TNT_PRIMED = register("entity.tnt.primed");
	public static final SoundEvent TOTEM_USE = register("item.totem.use");
	public static final SoundEvent TRIAL_SPAWNER_SPAWN_MOB = register("block.trial_spawner.spawn_mob");
	public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
	public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");

	private SoundEvents() {
	}

	private static SoundEvent register(String name) {
		return registerForHolder(name).value();
	}

	private static Holder.Reference<SoundEvent> registerForHolder(String name) {
		Identifier id = Identifier.withDefaultNamespace(name);
		return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, ResourceKey.create(BuiltInRegistries.SOUND_EVENT.key(), id), SoundEvent.createVariableRangeEvent(id));
	}
}
