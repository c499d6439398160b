/*
 * Turns a speedrun target type and its id string into an icon stack and a display name for the GUI
 * screens. Structures map to a themed item by id path, letters to a name tag, colours to the
 * matching wool, and any other type to the item the id names, with a barrier as the fallback.
 * `name` reuses `icon` for item targets, so both fall back the same way. `path` and `suffix`
 * reduce any id string to a lowercase last segment that the switches match against.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.speedrun.SpeedrunStructurePool;
import com.norvenor.skyblock.template.WorldTemplate;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class SpeedrunTargetVisual {
	private SpeedrunTargetVisual() {
	}

	static ItemStack icon(WorldTemplate.SpeedrunTargetType targetType, String idValue) {
		if (targetType == WorldTemplate.SpeedrunTargetType.STRUCTURE) {
			return structureIcon(idValue);
		}
		if (targetType == WorldTemplate.SpeedrunTargetType.LETTER) {
			return new ItemStack(CompatItems.NAME_TAG);
		}
		if (targetType == WorldTemplate.SpeedrunTargetType.COLOR) {
			return colorIcon(idValue);
		}
		// A null, blank or unparsable id shows a barrier, and a lookup that yields air is replaced
		// by a barrier too, so the slot never renders empty.
		Identifier id = idValue == null || idValue.isBlank() ? null : Identifier.tryParse(idValue);
		Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
		if (item == CompatItems.AIR) {
			item = CompatItems.BARRIER;
		}
		return new ItemStack(item);
	}

	static Component name(WorldTemplate.SpeedrunTargetType targetType, String idValue) {
		if (targetType == WorldTemplate.SpeedrunTargetType.STRUCTURE) {
			return Component.literal(SpeedrunStructurePool.readableName(idValue));
		}
		if (targetType == WorldTemplate.SpeedrunTargetType.LETTER) {
			// Only the text after the last slash is used, so an id of "x/q" reads "Letter Q".
			return Component.literal("Letter " + suffix(idValue).toUpperCase(Locale.ROOT));
		}
		if (targetType == WorldTemplate.SpeedrunTargetType.COLOR) {
			// For example, a suffix of "light_blue" becomes "Light Blue Item".
			return Component.literal(titleCase(suffix(idValue)) + " Item");
		}
		return icon(targetType, idValue).getHoverName();
	}

	private static ItemStack colorIcon(String idValue) {
		Item item = switch (suffix(idValue)) {
		case "white" -> CompatItems.WHITE_WOOL;
		case "orange" -> CompatItems.ORANGE_WOOL;
		case "magenta" -> CompatItems.MAGENTA_WOOL;
		case "light_blue" -> CompatItems.LIGHT_BLUE_WOOL;
		case "yellow" -> CompatItems.YELLOW_WOOL;
		case "lime" -> CompatItems.LIME_WOOL;
		case "pink" -> CompatItems.PINK_WOOL;
		case "gray" -> CompatItems.GRAY_WOOL;
		case "light_gray" -> CompatItems.LIGHT_GRAY_WOOL;
		case "cyan" -> CompatItems.CYAN_WOOL;
		case "purple" -> CompatItems.PURPLE_WOOL;
		case "blue" -> CompatItems.BLUE_WOOL;
		case "brown" -> CompatItems.BROWN_WOOL;
		case "green" -> CompatItems.GREEN_WOOL;
		case "red" -> CompatItems.RED_WOOL;
		case "black" -> CompatItems.BLACK_WOOL;
		// Any colour not listed falls back to white wool.
		default -> CompatItems.WHITE_WOOL;
		};
		return new ItemStack(item);
	}

	private static ItemStack structureIcon(String idValue) {
		String path = path(idValue);
		Item item = switch (path) {
		case "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga" -> CompatItems.EMERALD;
		case "desert_pyramid" -> CompatItems.SANDSTONE;
		case "jungle_pyramid" -> CompatItems.MOSSY_COBBLESTONE;
		case "swamp_hut" -> CompatItems.CAULDRON;
		case "pillager_outpost" -> CompatItems.CROSSBOW;
		case "ruined_portal" -> CompatItems.OBSIDIAN;
		case "shipwreck", "shipwreck_beached" -> CompatItems.OAK_BOAT;
		case "woodland_mansion" -> CompatItems.DARK_OAK_LOG;
		case "igloo" -> CompatItems.SNOW_BLOCK;
		// Any structure not listed shows a filled map.
		default -> CompatItems.FILLED_MAP;
		};
		return new ItemStack(item);
	}

	private static String path(String idValue) {
		Identifier id = idValue == null || idValue.isBlank() ? null : Identifier.tryParse(idValue);
		// An unparsable string is lowercased as it is, and null becomes "", so callers never get
		// null.
		return (id == null ? (idValue == null ? "" : idValue) : id.getPath()).toLowerCase(Locale.ROOT);
	}

	private static String suffix(String idValue) {
		String path = path(idValue);
		int slash = path.lastIndexOf('/');
		// "a/b/c" gives "c"; a path without a slash is returned whole.
		return slash >= 0 ? path.substring(slash + 1) : path;
	}

	private static String titleCase(String value) {
		// Underscores become spaces. Runs of underscores leave empty words, which the blank check
		// skips, so no double spaces appear.
		String[] words = value.replace('_', ' ').split(" ");
		StringBuilder builder = new StringBuilder();
		for (String word : words) {
			if (!word.isBlank()) {
				if (!builder.isEmpty()) {
					builder.append(' ');
				}
				builder.append(Character.toUpperCase(word.charAt(0)));
				if (word.length() > 1) {
					builder.append(word.substring(1).toLowerCase(Locale.ROOT));
				}
			}
		}
		// Falls back to the input unchanged when it has no non-blank words, such as "" or "__".
		return builder.isEmpty() ? value : builder.toString();
	}
}
