/*
 * Lets the player choose a speedrun target item from a searchable, scrollable grid of the list
 * that `SpeedrunObjectPool` supplies, read once when the class loads. Clicking a cell or the
 * Random button passes the chosen id, or null for random, to the callback and then reopens the
 * parent screen; Done returns without calling it. `extractRenderState`, `mouseScrolled` and
 * `targetAt` each recompute the same grid geometry, so drawing, scrolling and hit-testing agree
 * only while those formulas are kept identical. Typing in the search box replaces `query` and
 * resets the scroll, and `filtered()` rebuilds the visible list from `query` on each call.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.speedrun.SpeedrunObjectPool;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class SpeedrunTargetPickerScreen extends Screen {
	private static final int CELL = 28;
	private static final int GAP = 4;
	private static final List<Identifier> TARGETS = SpeedrunObjectPool.obtainableVanillaItems();
	private final Screen parent;
	private final Consumer<Identifier> onPicked;
	/**
	 * Only used to highlight the current choice; it may be null, which highlights no cell.
	 */
	private Identifier selected;
	private EditBox search;
	/**
	 * Counted in grid rows, not entries; the first drawn entry is `scrollOffset * columns`.
	 */
	private int scrollOffset;
	private String query = "";

	public SpeedrunTargetPickerScreen(Screen parent, Identifier selected, Consumer<Identifier> onPicked) {
		super(Component.translatable("screen.skyblock.speedrun_target_picker.title"));
		this.parent = parent;
		this.selected = selected;
		this.onPicked = onPicked;
	}

	@Override
	protected void init() {
		int panelWidth = Math.min(560, this.width - 40);
		int left = (this.width - panelWidth) / 2;
		int top = Math.max(18, this.height / 2 - 150);
		this.search = new EditBox(this.font, left + 12, top + 28, panelWidth - 24, 20,
				Component.translatable("screen.skyblock.speedrun_target_picker.search"));
		this.search.setHint(Component.translatable("screen.skyblock.speedrun_target_picker.search_hint"));
		// Restoring `query` before the responder is attached keeps the search text across re-inits
		// without firing the scroll reset.
		this.search.setValue(this.query);
		this.search.setResponder(value -> {
			this.query = value;
			this.scrollOffset = 0;
		});
		this.addRenderableWidget(this.search);
		this.addRenderableWidget(Button.builder(Component.translatable("screen.skyblock.speedrun_target_picker.random"),
				button -> pick(null)).bounds(left + 12, this.height - 34, 120, 20).build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
				.bounds(left + panelWidth - 112, this.height - 34, 100, 20).build());
	}

	@Override
	public void onClose() {
		// Returns to the parent without calling `onPicked`, so closing keeps the previous choice.
		ClientCompat.setScreen(this.minecraft, this.parent);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, this.width, this.height, 0xaa000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		int panelWidth = Math.min(560, this.width - 40);
		int panelHeight = Math.min(320, this.height - 42);
		int left = (this.width - panelWidth) / 2;
		int top = Math.max(18, this.height / 2 - panelHeight / 2);
		graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xee101217);
		graphics.outline(left, top, panelWidth, panelHeight, 0xffffd43b);
		graphics.text(this.font, this.title, left + 12, top + 10, 0xffffd43b, true);
		List<Identifier> entries = filtered();
		int gridTop = top + 58;
		int gridBottom = this.height - 42;
		// For a 560 px panel, (536 + 4) / 32 = 16 columns, which need 16 * 28 + 15 * 4 = 508 px of
		// the 536 available.
		int columns = Math.max(1, (panelWidth - 24 + GAP) / (CELL + GAP));
		// At a height of 400, `top` is 40, `gridTop` 98 and `gridBottom` 358, giving (260 + 4) /
		// 32 = 8 visible rows.
		int visibleRows = Math.max(1, (gridBottom - gridTop + GAP) / (CELL + GAP));
		int start = this.scrollOffset * columns;
		int end = Math.min(entries.size(), start + columns * visibleRows);
		for (int index = start; index < end; index++) {
			int local = index - start;
			int x = left + 12 + (local % columns) * (CELL + GAP);
			int y = gridTop + (local / columns) * (CELL + GAP);
			drawCell(graphics, entries.get(index), x, y, mouseX, mouseY);
		}
		if (entries.isEmpty()) {
			graphics.text(this.font, Component.translatable("screen.skyblock.speedrun_target_picker.empty"),
					left + 12, gridTop + 10, 0xffeaf2ff, false);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Widgets get the click first, so clicks on the search box or buttons are never read as
		// cell picks.
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}
		Identifier clicked = targetAt(event.x(), event.y());
		if (clicked != null) {
			pick(clicked);
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		int panelWidth = Math.min(560, this.width - 40);
		int columns = Math.max(1, (panelWidth - 24 + GAP) / (CELL + GAP));
		int panelHeight = Math.min(320, this.height - 42);
		int top = Math.max(18, this.height / 2 - panelHeight / 2);
		int visibleRows = Math.max(1, (this.height - 42 - (top + 58) + GAP) / (CELL + GAP));
		// `maxOffset` is the row count rounded up minus the visible rows; 100 entries in 16
		// columns make 7 rows, and with 8 visible rows the grid cannot scroll.
		int maxOffset = Math.max(0, ((filtered().size() + columns - 1) / columns) - visibleRows);
		int before = this.scrollOffset;
		// `signum` moves one row per scroll event whatever its size; positive `scrollY` lowers the
		// offset, and the result is clamped to 0..`maxOffset`.
		this.scrollOffset = Math.max(0, Math.min(maxOffset, this.scrollOffset - (int) Math.signum(scrollY)));
		// The event is consumed only when the offset changed; otherwise it falls through to the
		// default handling.
		return before != this.scrollOffset || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	private void drawCell(GuiGraphicsExtractor graphics, Identifier id, int x, int y, int mouseX, int mouseY) {
		boolean hovered = mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL;
		boolean active = id.equals(this.selected);
		int border = active ? 0xffffd43b : hovered ? 0xffbfd7ff : 0xff3e4656;
		graphics.fill(x, y, x + CELL, y + CELL, 0xff050607);
		graphics.outline(x, y, CELL, CELL, border);
		Item item = BuiltInRegistries.ITEM.getValue(id);
		ItemStack stack = new ItemStack(item);
		graphics.fakeItem(stack, x + 6, y + 6);
		if (hovered) {
			// The hover name is drawn just above the cell and clamped to y = 8 so it stays on
			// screen for the top row.
			graphics.text(this.font, stack.getHoverName(), x, Math.max(8, y - 11), 0xffffffff, true);
		}
	}

	private Identifier targetAt(double mouseX, double mouseY) {
		int panelWidth = Math.min(560, this.width - 40);
		int panelHeight = Math.min(320, this.height - 42);
		int left = (this.width - panelWidth) / 2;
		int top = Math.max(18, this.height / 2 - panelHeight / 2);
		int gridTop = top + 58;
		int columns = Math.max(1, (panelWidth - 24 + GAP) / (CELL + GAP));
		int visibleRows = Math.max(1, (this.height - 42 - gridTop + GAP) / (CELL + GAP));
		// The cast truncates toward zero, so a point up to one cell left of or above the grid
		// still maps to column or row 0; the exact cell check below rejects those points and the
		// gaps between cells.
		int col = (int) ((mouseX - left - 12) / (CELL + GAP));
		int row = (int) ((mouseY - gridTop) / (CELL + GAP));
		if (col < 0 || col >= columns || row < 0 || row >= visibleRows) {
			return null;
		}
		int cellX = left + 12 + col * (CELL + GAP);
		int cellY = gridTop + row * (CELL + GAP);
		if (mouseX < cellX || mouseX >= cellX + CELL || mouseY < cellY || mouseY >= cellY + CELL) {
			return null;
		}
		// Adds the scrolled rows so the index matches what `extractRenderState` drew at that
		// position.
		int index = (this.scrollOffset + row) * columns + col;
		List<Identifier> entries = filtered();
		return index < 0 || index >= entries.size() ? null : entries.get(index);
	}

	private void pick(Identifier id) {
		this.selected = id;
		// The callback runs before the screen switch, so the parent sees the new id when it is
		// shown again.
		this.onPicked.accept(id);
		ClientCompat.setScreen(this.minecraft, this.parent);
	}

	private List<Identifier> filtered() {
		// Matching is case-insensitive against both the full id string and the displayed item
		// name. A blank query returns the shared full list itself.
		String normalized = this.query.trim().toLowerCase(Locale.ROOT);
		if (normalized.isBlank()) {
			return TARGETS;
		}
		return TARGETS.stream().filter(id -> {
			ItemStack stack = new ItemStack((ItemLike) BuiltInRegistries.ITEM.getValue(id));
			return id.toString().contains(normalized) || stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(normalized);
		}).toList();
	}
}
