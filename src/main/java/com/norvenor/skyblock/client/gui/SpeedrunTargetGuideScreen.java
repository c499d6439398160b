/*
 * Shows a non-pausing panel that explains how to obtain the current speedrun target carried by the
 * sync payload. The constructor resolves the guide entry once, `init` places the Done button under
 * the panel, and `extractRenderState` redraws the panel each frame. `init` and
 * `extractRenderState` compute the same `panelWidth`, `left` and `top`, so the button stays
 * aligned with the panel only while both formulas match. When the entry has a crafting recipe, the
 * panel widens and a 3x3 recipe grid with its result is drawn on the right, and the numbered steps
 * share the narrower left column.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.speedrun.SpeedrunSyncPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public final class SpeedrunTargetGuideScreen extends Screen {
	private static final int PANEL_HEIGHT = 218;
	private final SpeedrunSyncPayload payload;
	/**
	 * Resolved once from the payload's target type and item, so it keeps the target the screen was
	 * opened with.
	 */
	private final SpeedrunTargetGuide.Entry guide;

	public SpeedrunTargetGuideScreen(SpeedrunSyncPayload payload) {
		super(Component.translatable("screen.skyblock.speedrun_guide.title"));
		this.payload = payload;
		this.guide = SpeedrunTargetGuide.forTarget(payload.targetType(), payload.targetItem());
	}

	@Override
	protected void init() {
		int panelWidth = panelWidth();
		int left = (this.width - panelWidth) / 2;
		// The panel is centred 128 px above mid-screen but never closer than 24 px to the top; for
		// a height of 240, 120 - 128 = -8, so `top` becomes 24.
		int top = Math.max(24, this.height / 2 - 128);
		// The button sits 10 px below the panel's bottom edge at `top + PANEL_HEIGHT`, so it never
		// overlaps the panel.
		this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
				.bounds(left + panelWidth / 2 - 50, top + PANEL_HEIGHT + 10, 100, 20)
				.build());
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the guide is open.
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, this.width, this.height, 0x99000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		int panelWidth = panelWidth();
		int left = (this.width - panelWidth) / 2;
		int top = Math.max(24, this.height / 2 - 128);
		int panelHeight = PANEL_HEIGHT;
		graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xee050607);
		graphics.fill(left, top, left + panelWidth, top + 2, 0xaaffd43b);
		graphics.outline(left, top, panelWidth, panelHeight, 0xaaffd43b);

		boolean sideRecipe = this.guide.craftingRecipe() != null;
		// With a recipe and a full 540 px panel, `sideLeft` is `left + 338` and `leftWidth` is
		// 312; without one, `leftWidth` is 380 - 28 = 352.
		int sideWidth = sideRecipe ? 190 : 0;
		int sideLeft = left + panelWidth - sideWidth - 12;
		int leftWidth = sideRecipe ? sideLeft - left - 26 : panelWidth - 28;

		ItemStack icon = this.guide.icon();
		graphics.fakeItem(icon, left + 12, top + 12);
		graphics.text(this.font, this.title, left + 36, top + 8, 0xffffd43b, true);
		// The target name is trimmed to `leftWidth - 22` so it cannot run under the side panel.
		graphics.text(this.font, HudChrome.fitted(this.font, Component.translatable(
				"screen.skyblock.speedrun_guide.target",
				SpeedrunTargetVisual.name(this.payload.targetType(), this.payload.targetItem())), leftWidth - 22),
				left + 36, top + 22, 0xffffffff, true);

		if (sideRecipe) {
			drawRecipeSidePanel(graphics, this.guide.craftingRecipe(), sideLeft, top + 34, sideWidth, 146);
		}

		int y = top + 52;
		graphics.text(this.font, Component.literal("How to obtain"), left + 14, y, 0xff7dff9b, true);
		y += 13;

		if (!this.guide.hasRecipe()) {
			graphics.text(this.font, Component.literal("No normal crafting recipe."), left + 14, y, 0xffffb86b, false);
			y += 14;
		}
		// An empty prefix makes `drawWrappedLines` number the entries. Rows are capped at 8 beside
		// a recipe and 9 without, and the returned y is not used afterwards.
		y = drawWrappedLines(graphics, this.guide.steps(), left + 14, y, leftWidth, sideRecipe ? 8 : 9, 0xffeaf2ff, "");
		// The hint is anchored 16 px above the panel bottom, whatever the number of step rows
		// drawn.
		graphics.text(this.font, Component.translatable("screen.skyblock.speedrun_guide.hint"),
				left + 14, top + panelHeight - 16, 0xffc9d6e4, false);
	}

	private int panelWidth() {
		// The width is capped by the screen minus 48 px; on a 500 px wide screen with a recipe, it
		// is 452 rather than 540.
		return Math.min(this.guide.craftingRecipe() == null ? 380 : 540, this.width - 48);
	}

	private void drawRecipeSidePanel(GuiGraphicsExtractor graphics, SpeedrunTargetGuide.CraftingRecipe recipe, int x, int y,
			int width, int height) {
		graphics.fill(x + 2, y + 3, x + width + 2, y + height + 3, 0x77000000);
		graphics.fill(x, y, x + width, y + height, 0xff13181d);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xff252b32);
		graphics.outline(x, y, width, height, 0xffe9f5ff);
		graphics.text(this.font, Component.literal("Crafting Menu"), x + 12, y + 10, 0xffffd43b, true);
		drawCraftingRecipe(graphics, recipe, x + 20, y + 38);
	}

	private void drawCraftingRecipe(GuiGraphicsExtractor graphics, SpeedrunTargetGuide.CraftingRecipe recipe, int x, int y) {
		int slot = 18;
		// Only the first nine slots are drawn. `index % 3` picks the column and `index / 3` the
		// row, so index 5 lands at `x + 36`, `y + 18`.
		for (int index = 0; index < Math.min(9, recipe.slots().size()); index++) {
			int slotX = x + (index % 3) * slot;
			int slotY = y + (index / 3) * slot;
			drawSlot(graphics, slotX, slotY, recipe.slots().get(index));
		}
		// The arrow starts 12 px right of the 54 px grid. The result slot at `x + 106`, `y + 18`
		// lines up with the middle row.
		int arrowX = x + 3 * slot + 12;
		int arrowY = y + 20;
		graphics.fill(arrowX, arrowY + 4, arrowX + 25, arrowY + 8, 0xffb7c3cf);
		graphics.fill(arrowX + 20, arrowY, arrowX + 24, arrowY + 12, 0xffb7c3cf);
		graphics.fill(arrowX + 24, arrowY + 2, arrowX + 28, arrowY + 10, 0xffb7c3cf);
		drawSlot(graphics, x + 106, y + 18, recipe.result());
	}

	private void drawSlot(GuiGraphicsExtractor graphics, int x, int y, ItemStack stack) {
		graphics.fill(x, y, x + 18, y + 18, 0xffbfc9d4);
		graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xff23282e);
		graphics.fill(x + 2, y + 2, x + 16, y + 4, 0x44ffffff);
		// Empty stacks leave the slot frame blank.
		if (!stack.isEmpty()) {
			graphics.fakeItem(stack, x + 1, y + 1);
		}
	}

	/**
	 * Wraps each line to `lineWidth` and draws rows 12 px apart, stopping as soon as `maxRows`
	 * rows have been drawn, even partway through a wrapped entry. A blank prefix yields markers
	 * "1. ", "2. " and so on. It returns the y just below the last row drawn; for example, nine
	 * allowed rows and a first entry that wraps to three lines leave six rows for the rest.
	 */
	private int drawWrappedLines(GuiGraphicsExtractor graphics, List<String> lines, int x, int y, int lineWidth,
			int maxRows, int color, String prefix) {
		int rows = 0;
		for (int index = 0; index < lines.size() && rows < maxRows; index++) {
			String marker = prefix.isBlank() ? index + 1 + ". " : prefix;
			List<FormattedCharSequence> wrapped = this.font.split(Component.literal(marker + lines.get(index)), lineWidth);
			for (FormattedCharSequence line : wrapped) {
				if (rows >= maxRows) {
					return y;
				}
				graphics.text(this.font, line, x, y, color, false);
				y += 12;
				rows++;
			}
		}
		return y;
	}
}
