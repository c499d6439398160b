/*
 * Full-screen picker that shows, as a grid of buttons, the world types whose preset id has the
 * namespace "worldly", sorted by id path. Clicking one passes that type to the parent screen's
 * creator through method_48705 and shows the parent again. Back and method_25419 show the parent
 * without choosing.
 */
package com.norvenor.skyblock.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_525;
import net.minecraft.class_5321;
import net.minecraft.class_8100;

@Environment(EnvType.CLIENT)
public final class WorldlyLiteWorldTypeScreen extends class_437 {
	private static final int BUTTON_WIDTH = 180;
	private static final int BUTTON_HEIGHT = 20;
	private static final int GAP = 6;

	private final class_525 parent;
	private List<class_8100.class_8101> worldlyTypes = List.of();

	public WorldlyLiteWorldTypeScreen(class_525 parent) {
		super(class_2561.method_43470("Worldly"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		class_8100 creator = parent.method_48657();
		// Both lists from the creator are merged before filtering, so a type from either one can
		// appear.
		worldlyTypes = new ArrayList<>();
		worldlyTypes.addAll(creator.method_48732());
		worldlyTypes.addAll(creator.method_48733());
		// Types without a preset id are dropped, because presetId is empty and the filter falls
		// back to false.
		worldlyTypes = worldlyTypes.stream()
			.filter(candidate -> presetId(candidate).map(id -> "worldly".equals(id.method_12836())).orElse(false))
			.sorted(Comparator.comparing(candidate -> presetId(candidate).map(class_2960::method_12832).orElse("")))
			.toList();

		// Two columns only at width 560 or more. With 5 types in 2 columns: rows = 3, gridWidth =
		// 2*180+6 = 366, and at height 240 startY = max(48, (240-78)/2) = 81.
		int columns = field_22789 >= 560 ? 2 : 1;
		// At least one row, so startY stays sensible when no types are found.
		int rows = Math.max(1, (int)Math.ceil(worldlyTypes.size() / (double)columns));
		int gridWidth = columns * BUTTON_WIDTH + (columns - 1) * GAP;
		int startX = (field_22789 - gridWidth) / 2;
		int startY = Math.max(48, (field_22790 - rows * (BUTTON_HEIGHT + GAP)) / 2);

		// Buttons fill each row left to right: with 2 columns, index 3 lands at column 1, row 1.
		for (int i = 0; i < worldlyTypes.size(); i++) {
			class_8100.class_8101 type = worldlyTypes.get(i);
			int column = i % columns;
			int row = i / columns;
			int x = startX + column * (BUTTON_WIDTH + GAP);
			int y = startY + row * (BUTTON_HEIGHT + GAP);
			method_37063(class_4185.method_46430(labelFor(type), button -> {
				creator.method_48705(type);
				field_22787.method_1507(parent);
			}).method_46434(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
		}

		// Back is 90 wide, centred, and 34 pixels above the bottom edge.
		method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> field_22787.method_1507(parent))
			.method_46434((field_22789 - 90) / 2, field_22790 - 34, 90, BUTTON_HEIGHT)
			.method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Background and text are drawn first, and super draws the buttons last so they sit on
		// top.
		context.method_25294(0, 0, field_22789, field_22790, 0xFF11131A);
		context.method_27534(field_22793, class_2561.method_43470("Worldly World Types"), field_22789 / 2, 18, 0xFFFFFF);
		context.method_27534(
			field_22793,
			class_2561.method_43470("1.21.11 compatibility mode"),
			field_22789 / 2,
			32,
			0xA0A0A0
		);
		if (worldlyTypes.isEmpty()) {
			context.method_27534(
				field_22793,
				class_2561.method_43470("No Worldly presets were loaded."),
				field_22789 / 2,
				field_22790 / 2,
				0xFFAAAA
			);
		}
		super.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}

	private static class_2561 labelFor(class_8100.class_8101 type) {
		// Buttons show the title-cased id path; the fallback to method_48737 applies only when the
		// type has no preset id.
		return presetId(type).isPresent()
			? class_2561.method_43470(titleCase(presetId(type).get().method_12832()))
			: type.method_48737();
	}

	private static Optional<class_2960> presetId(class_8100.class_8101 type) {
		return type.comp_1238().method_40230().map(class_5321::method_29177);
	}

	/**
	 * Upper-cases only the first letter of each underscore-separated part and joins parts with
	 * spaces. "sky__block_x" splits into "sky", "", "block", "x"; the empty part is skipped,
	 * giving "Sky Block X".
	 */
	private static String titleCase(String id) {
		StringBuilder result = new StringBuilder();
		for (String part : id.split("_")) {
			if (!part.isEmpty()) {
				if (!result.isEmpty()) {
					result.append(' ');
				}
				result.append(Character.toUpperCase(part.charAt(0)));
				if (part.length() > 1) {
					result.append(part.substring(1));
				}
			}
		}
		return result.toString();
	}
}
