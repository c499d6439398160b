/*
 * Shows a searchable, paginated list of the entries in UniqueBlocksBookPayload.missing(), with a
 * guide panel for the selected entry. The page, search text, search focus and selected block id
 * live in fields. Every interaction updates one of them and calls rebuildWidgets, so init lays out
 * the whole screen again from that state. init stops early with a message when the payload is
 * unavailable, nothing is missing or the search matches nothing. Otherwise it derives rows per
 * page from the screen height, clamps the page, then adds rows, the guide, navigation and a done
 * button. Widths of at least 560 put the list and guide side by side; narrower ones stack them.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.border.UniqueBlocksBookPayload;
import com.norvenor.skyblock.compat.CompatItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class UniqueBlocksBookScreen extends Screen {
    /**
     * Height of buttons and text lines; rows are placed ROW_HEIGHT + 10 = 30 pixels apart.
     */
    private static final int ROW_HEIGHT = 20;
    /**
     * Drawn height of each list row, 26, which leaves 4 pixels between rows spaced 30 apart.
     */
    private static final int ENTRY_HEIGHT = 26;

    private final UniqueBlocksBookPayload payload;
    /**
     * Zero-based page index; init clamps it because a new filter can shrink the page count below
     * it.
     */
    private int page;
    /**
     * Kept across rebuilds so the recreated search box shows the typed text again.
     */
    private String query = "";
    /**
     * Set by the first edit and not cleared anywhere in this class, so each later rebuild
     * re-focuses the new search box.
     */
    private boolean focusSearch;
    /**
     * Empty until selectedEntry records the first entry or a row click sets it.
     */
    private String selectedBlockId = "";

    public UniqueBlocksBookScreen(UniqueBlocksBookPayload payload) {
        super(Component.translatable("screen.skyblock.unique_blocks.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // The book is capped at 640 wide and keeps 16 pixels of margin per side. At a width of 900
        // it is 640 at left 130 and split, giving a 388-wide list and a 240-wide guide at left +
        // 400. At a width of 500 it is 468 and stacked, with list and guide at full width.
        int bookWidth = Math.min(640, this.width - 32);
        int left = (this.width - bookWidth) / 2;
        int y = 18;
        boolean splitLayout = bookWidth >= 560;
        int listWidth = splitLayout ? bookWidth - 252 : bookWidth;
        int detailLeft = splitLayout ? left + listWidth + 12 : left;
        int detailWidth = splitLayout ? 240 : bookWidth;

        this.addRenderableWidget(new StringWidget(left, y, bookWidth, ROW_HEIGHT, this.title, this.font));
        y += 26;

        if (!this.payload.available()) {
            this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.skyblock.unique_blocks.unavailable"), this.font)
                    .setMaxWidth(bookWidth)
                    .setMaxRows(4));
            this.addCloseButton(left, bookWidth);
            return;
        }

        this.addRenderableWidget(new StringWidget(
                left,
                y,
                bookWidth,
                ROW_HEIGHT,
                Component.translatable("screen.skyblock.unique_blocks.progress", this.payload.discovered(), this.payload.total()),
                this.font));
        y += 24;

        EditBox search = new EditBox(this.font, left, y, bookWidth, ROW_HEIGHT, Component.translatable("screen.skyblock.unique_blocks.search"));
        // The value is set before the responder is attached, so restoring the text during a
        // rebuild does not fire the responder and trigger yet another rebuild.
        search.setValue(this.query);
        search.setHint(Component.translatable("screen.skyblock.unique_blocks.search_hint"));
        search.setCanLoseFocus(false);
        // Runs on every text change. The page is reset to 0 because the old page may not exist in
        // the shorter filtered list, and the focus flag makes the rebuilt box keep the cursor.
        search.setResponder(value -> {
            this.query = value;
            this.page = 0;
            this.focusSearch = true;
            this.rebuildWidgets();
        });
        this.addRenderableWidget(search);
        // Focus is set on the screen, on the box and as initial focus so the new box actually
        // receives typing after the rebuild.
        if (this.focusSearch) {
            this.setFocused(search);
            search.setFocused(true);
            this.setInitialFocus(search);
        }
        y += ENTRY_HEIGHT + 2;

        List<UniqueBlocksBookPayload.Entry> entries = this.filteredEntries();
        // This tests the unfiltered list, so a finished book shows the complete message even while
        // a query is typed.
        if (this.payload.missing().isEmpty()) {
            this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.skyblock.unique_blocks.complete"), this.font)
                    .setMaxWidth(bookWidth)
                    .setMaxRows(3));
            this.addCloseButton(left, bookWidth);
            return;
        }

        if (entries.isEmpty()) {
            this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.skyblock.unique_blocks.no_results"), this.font)
                    .setMaxWidth(bookWidth)
                    .setMaxRows(3));
            this.addCloseButton(left, bookWidth);
            return;
        }

        int listTop = y;
        // By this point y is 18 + 26 + 24 + 28 = 96. Rows per page are the remaining height, minus
        // 92 (split) or 190 (stacked, leaving room for the guide below), divided by the 30-pixel
        // pitch, with at least 1. At a height of 400 and split layout, (400 - 96 - 92) / 30 = 7
        // rows, and 15 entries give (15 + 6) / 7 = 3 pages.
        int rows = Math.max(1, (this.height - y - (splitLayout ? 92 : 190)) / (ROW_HEIGHT + 10));
        int pages = Math.max(1, (entries.size() + rows - 1) / rows);
        this.page = Math.max(0, Math.min(this.page, pages - 1));
        int start = this.page * rows;
        int end = Math.min(entries.size(), start + rows);
        // Selection is resolved against the filtered list, so a selection hidden by the search
        // falls back to the first match. The list is non-empty here because of the check above.
        UniqueBlocksBookPayload.Entry selected = this.selectedEntry(entries);

        for (int index = start; index < end; index++) {
            UniqueBlocksBookPayload.Entry entry = entries.get(index);
            // The index is the position in the filtered list, not on the page, so row colours keep
            // cycling across pages.
            this.addRenderableWidget(new MissingBlockRow(left, y, listWidth, ENTRY_HEIGHT, entry, index));
            y += ROW_HEIGHT + 10;
        }

        // In split layout the guide is top-aligned with the list and at least 110 tall. In stacked
        // layout it sits 6 pixels below the last row with a fixed height of 118.
        int guideTop = splitLayout ? listTop : y + 6;
        int guideHeight = splitLayout ? Math.max(110, this.height - guideTop - 92) : 118;
        // Added as render-only, so the guide is drawn but never receives clicks or focus.
        this.addRenderableOnly(new GuidePanel(detailLeft, guideTop, detailWidth, guideHeight, selected));

        // The navigation row sits 78 pixels above the bottom, above the done button at 52.
        int navY = this.height - 78;
        Button previous = Button.builder(Component.literal("<"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(left, navY, 38, ROW_HEIGHT).build();
        // Disabled at the first and last page; the click handlers also clamp, so the page stays
        // within range either way.
        previous.active = this.page > 0;
        this.addRenderableWidget(previous);

        this.addRenderableWidget(new StringWidget(
                left + 42,
                navY,
                bookWidth - 84,
                ROW_HEIGHT,
                Component.translatable("screen.skyblock.unique_blocks.page", this.page + 1, pages, entries.size()),
                this.font));

        Button next = Button.builder(Component.literal(">"), button -> {
            // pages is captured from this init call; each click rebuilds, so the next handler sees
            // the fresh count.
            this.page = Math.min(pages - 1, this.page + 1);
            this.rebuildWidgets();
        }).bounds(left + bookWidth - 38, navY, 38, ROW_HEIGHT).build();
        next.active = this.page < pages - 1;
        this.addRenderableWidget(next);
        this.addCloseButton(left, bookWidth);
    }

    private void addCloseButton(int left, int bookWidth) {
        // A 100-wide done button centred under the book, shared by every exit path of init.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
                .bounds(left + bookWidth / 2 - 50, this.height - 52, 100, ROW_HEIGHT)
                .build());
    }

    private List<UniqueBlocksBookPayload.Entry> filteredEntries() {
        // A null query is treated as empty. The query is trimmed and lowercased, and an empty
        // result returns the payload's list unfiltered. Otherwise an entry is kept when its title
        // or block id contains the query, ignoring case: "  Oak " matches a title "Oak Planks".
        String needle = this.query == null ? "" : this.query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return this.payload.missing();
        }
        return this.payload.missing().stream()
                .filter(entry -> entry.title().toLowerCase(Locale.ROOT).contains(needle)
                        || entry.blockId().toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    /**
     * Keeps the previous selection if it is still in the list, otherwise takes the first entry,
     * and writes the id back so the row highlight matches the guide. getFirst throws on an empty
     * list, which is why callers check for emptiness first.
     */
    private UniqueBlocksBookPayload.Entry selectedEntry(List<UniqueBlocksBookPayload.Entry> entries) {
        UniqueBlocksBookPayload.Entry selected = entries.stream()
                .filter(entry -> entry.blockId().equals(this.selectedBlockId))
                .findFirst()
                .orElse(entries.getFirst());
        this.selectedBlockId = selected.blockId();
        return selected;
    }

    /**
     * An unparseable id, or a registry lookup that yields AIR, is shown as a barrier item, so the
     * icon is never blank.
     */
    private static ItemStack stack(String itemId) {
        Identifier id = Identifier.tryParse(itemId);
        Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
        if (item == CompatItems.AIR) {
            item = CompatItems.BARRIER;
        }
        return new ItemStack(item);
    }

    /**
     * One clickable list row showing the entry's icon, title and block id; clicking it selects the
     * entry.
     */
    private final class MissingBlockRow extends AbstractWidget {
        private final UniqueBlocksBookPayload.Entry entry;
        private final int index;

        private MissingBlockRow(int x, int y, int width, int height, UniqueBlocksBookPayload.Entry entry, int index) {
            super(x, y, width, height, Component.literal(entry.title()));
            this.entry = entry;
            this.index = index;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int[] colors = {0xFF263A56, 0xFF314633, 0xFF50374F, 0xFF51402A};
            // Cycles four backgrounds by list index, so index 5 uses 5 mod 4 = 1, the second
            // colour.
            int color = colors[Math.floorMod(this.index, colors.length)];
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xEE000000 | color);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, 0x889CA3AF);

            ItemStack icon = UniqueBlocksBookScreen.stack(this.entry.iconItemId());
            graphics.fakeItem(icon, this.getX() + 6, this.getY() + 5);
            graphics.text(
                    UniqueBlocksBookScreen.this.font,
                    Component.literal(this.entry.title()),
                    this.getX() + 30,
                    this.getY() + 5,
                    0xFFFFFFFF,
                    true);
            graphics.text(
                    UniqueBlocksBookScreen.this.font,
                    Component.literal(this.entry.blockId()),
                    this.getX() + 30,
                    this.getY() + 16,
                    0xFFB8C1CC,
                    false);
            // The selected row gets a second outline drawn over the default one.
            if (this.entry.blockId().equals(UniqueBlocksBookScreen.this.selectedBlockId)) {
                graphics.outline(this.getX(), this.getY(), this.width, this.height, 0xFFFFD43B);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Records the selection and rebuilds, which recreates the guide panel for the new
            // entry; returning true consumes the click.
            UniqueBlocksBookScreen.this.selectedBlockId = this.entry.blockId();
            UniqueBlocksBookScreen.this.rebuildWidgets();
            return true;
        }
    }

    /**
     * Draws the selected entry's guide: icon and title, then up to 3 recipe lines and up to 5 step
     * lines from SpeedrunTargetGuide.
     */
    private final class GuidePanel extends AbstractWidget {
        private final UniqueBlocksBookPayload.Entry entry;

        private GuidePanel(int x, int y, int width, int height, UniqueBlocksBookPayload.Entry entry) {
            super(x, y, width, height, Component.literal(entry.title()));
            this.entry = entry;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xDD07090D);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, 0x88FFD43B);

            // The guide is looked up by block id on every frame rather than cached.
            SpeedrunTargetGuide.Entry guide = SpeedrunTargetGuide.forTarget(this.entry.blockId());
            graphics.fakeItem(guide.icon(), this.getX() + 8, this.getY() + 8);
            graphics.text(
                    UniqueBlocksBookScreen.this.font,
                    Component.literal(this.entry.title()),
                    this.getX() + 30,
                    this.getY() + 8,
                    0xFFFFFFFF,
                    true);

            int y = this.getY() + 30;
            graphics.text(
                    UniqueBlocksBookScreen.this.font,
                    Component.translatable("screen.skyblock.speedrun_guide.recipe"),
                    this.getX() + 8,
                    y,
                    0xFFFFD43B,
                    true);
            y += 12;
            // The returned y, just below the last drawn recipe line, positions the steps header.
            y = this.renderLines(graphics, guide.recipe(), y, 3);
            y += 4;
            graphics.text(
                    UniqueBlocksBookScreen.this.font,
                    Component.translatable("screen.skyblock.speedrun_guide.steps"),
                    this.getX() + 8,
                    y,
                    0xFFFFD43B,
                    true);
            y += 12;
            this.renderLines(graphics, guide.steps(), y, 5);
        }

        /**
         * Draws at most maxLines lines, 10 pixels apart, and returns the y below the last one. A
         * line wider than the panel width minus 18 loses one character at a time until it fits
         * with "..." appended, or becomes just "..." if emptied. A 240-wide panel allows 222
         * pixels.
         */
        private int renderLines(GuiGraphicsExtractor graphics, List<String> lines, int y, int maxLines) {
            int count = Math.min(maxLines, lines.size());
            for (int index = 0; index < count; index++) {
                String line = lines.get(index);
                if (UniqueBlocksBookScreen.this.font.width(line) > this.width - 18) {
                    while (!line.isEmpty() && UniqueBlocksBookScreen.this.font.width(line + "...") > this.width - 18) {
                        line = line.substring(0, line.length() - 1);
                    }
                    line = line + "...";
                }
                graphics.text(UniqueBlocksBookScreen.this.font, Component.literal(line), this.getX() + 8, y, 0xFFC9D6E4, false);
                y += 10;
            }
            return y;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }
    }
}
