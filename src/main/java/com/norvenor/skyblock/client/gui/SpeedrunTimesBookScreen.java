/*
 * Client screen that lists speedrun records from a payload: a title, a count summary, a search
 * box, a paged list of clickable rows and a detail panel for one selected entry, with page buttons
 * and a done button. Typing, paging and clicking a row only change the query, page and
 * selectedTargetId fields and then call rebuildWidgets, which reruns init and rebuilds every
 * widget from those fields. Search keeps entries whose title or target id contains the trimmed,
 * lower-cased query. Wide windows put the detail panel beside the list, and narrow ones stack it
 * underneath.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.speedrun.SpeedrunTimesBookPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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

public final class SpeedrunTimesBookScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    /**
     * Each list row also gets a 4 pixel gap, so one row uses 36 pixels of vertical space in the
     * paging maths.
     */
    private static final int ENTRY_HEIGHT = 32;
    /**
     * Shows an epoch-millis completion time as month and day in the machine's default time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MMM d").withZone(ZoneId.systemDefault());

    private final SpeedrunTimesBookPayload payload;
    /**
     * These fields outlive rebuildWidgets, because init creates fresh widgets each time and
     * restores their state from these fields.
     */
    private String query = "";
    /**
     * Set on the first keystroke and never cleared, so after that the search box takes focus again
     * on every rebuild, including rebuilds from paging or row clicks.
     */
    private boolean focusSearch;
    private int page;
    /**
     * An empty id matches no entry, so selectedEntry falls back to the first filtered entry.
     */
    private String selectedTargetId = "";

    public SpeedrunTimesBookScreen(SpeedrunTimesBookPayload payload) {
        super(Component.translatable("screen.worldly.times.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // Keeps a 16 pixel margin on each side and caps the width at 680; for example a 900 wide
        // window gives 680 at left 110, which splits into a 416 list, a 12 gap and a 252 panel at
        // x 538.
        int bookWidth = Math.min(680, this.width - 32);
        int left = (this.width - bookWidth) / 2;
        int y = 18;
        boolean splitLayout = bookWidth >= 560;
        int listWidth = splitLayout ? bookWidth - 264 : bookWidth;
        int detailLeft = splitLayout ? left + listWidth + 12 : left;
        int detailWidth = splitLayout ? 252 : bookWidth;

        this.addRenderableWidget(new StringWidget(left, y, bookWidth, ROW_HEIGHT, this.title, this.font));
        y += 26;

        // Returning here stops an empty payload from ever reaching filteredEntries or
        // selectedEntry.
        if (this.payload.entries().isEmpty()) {
            this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.worldly.times.empty"), this.font)
                .setMaxWidth(bookWidth).setMaxRows(4));
            this.addCloseButton(left, bookWidth);
            return;
        }

        this.addRenderableWidget(new StringWidget(
            left,
            y,
            bookWidth,
            ROW_HEIGHT,
            Component.translatable("screen.worldly.times.summary", this.payload.entries().size()),
            this.font
        ));
        y += 24;

        EditBox search = new EditBox(this.font, left, y, bookWidth, ROW_HEIGHT, Component.translatable("screen.worldly.times.search"));
        // setValue runs before any responder is attached, so restoring the saved query during a
        // rebuild does not fire the rebuild callback.
        search.setValue(this.query);
        search.setHint(Component.translatable("screen.worldly.times.search_hint"));
        search.setCanLoseFocus(false);
        // Each edit stores the text, goes back to the first page and rebuilds, so the list and
        // page count always follow the current query.
        search.setResponder(value -> {
            this.query = value;
            this.page = 0;
            this.focusSearch = true;
            this.rebuildWidgets();
        });
        this.addRenderableWidget(search);
        if (this.focusSearch) {
            this.setFocused(search);
            search.setFocused(true);
            this.setInitialFocus(search);
        }
        y += 28;

        List<SpeedrunTimesBookPayload.Entry> entries = this.filteredEntries();
        // This early return guarantees selectedEntry gets a non-empty list, because it calls
        // getFirst.
        if (entries.isEmpty()) {
            this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.worldly.times.no_results"), this.font).setMaxWidth(bookWidth).setMaxRows(3));
            this.addCloseButton(left, bookWidth);
            return;
        }

        int listTop = y;
        // Reserves room below the list: 92 pixels for the nav and close rows when the detail panel
        // sits beside the list, 226 when it stacks underneath (138 panel plus gaps and buttons).
        int pagedHeight = this.height - y - (splitLayout ? 92 : 226);
        // For example, a 480 high screen in split layout has a list top of 96, so 480 - 96 - 92 =
        // 292 pixels give 8 rows, and 20 matches then make 3 pages; at least one row is always
        // allowed.
        int rows = Math.max(1, pagedHeight / (ENTRY_HEIGHT + 4));
        int pages = Math.max(1, (entries.size() + rows - 1) / rows);
        // Clamps a page left over from a wider query or a taller window, so start never passes the
        // end of the filtered list.
        this.page = Math.max(0, Math.min(this.page, pages - 1));
        int start = this.page * rows;
        int end = Math.min(entries.size(), start + rows);
        // Selection is resolved against all filtered entries, so the detail panel keeps showing an
        // entry even when its row is on another page.
        SpeedrunTimesBookPayload.Entry selected = selectedEntry(entries);

        for (int index = start; index < end; index++) {
            SpeedrunTimesBookPayload.Entry entry = entries.get(index);
            this.addRenderableWidget(new TimeEntryRow(left, y, listWidth, ENTRY_HEIGHT, entry, index));
            y += ENTRY_HEIGHT + 4;
        }

        int detailTop = splitLayout ? listTop : y + 6;
        // Split layout stretches the panel down to the navigation area, with a 144 minimum, while
        // stacked layout uses a fixed 138.
        int detailHeight = splitLayout ? Math.max(144, this.height - detailTop - 92) : 138;
        // Added as render-only, so the panel is drawn but never receives clicks or focus.
        this.addRenderableOnly(new DetailPanel(detailLeft, detailTop, detailWidth, detailHeight, selected));

        // Navigation and close rows are placed from the bottom of the screen, at 78 and 52 pixels
        // up, which is the space the paged height reserves.
        int navY = this.height - 78;
        Button previous = Button.builder(Component.literal("<"), button -> {
            this.page = Math.max(0, this.page - 1);
            this.rebuildWidgets();
        }).bounds(left, navY, 38, ROW_HEIGHT).build();
        // Each button is disabled at its end of the range, and its handler clamps the page again.
        previous.active = this.page > 0;
        this.addRenderableWidget(previous);
        this.addRenderableWidget(new StringWidget(
            left + 42,
            navY,
            bookWidth - 84,
            ROW_HEIGHT,
            Component.translatable("screen.worldly.times.page", this.page + 1, pages, entries.size()),
            this.font
        ));
        Button next = Button.builder(Component.literal(">"), button -> {
            this.page = Math.min(pages - 1, this.page + 1);
            this.rebuildWidgets();
        }).bounds(left + bookWidth - 38, navY, 38, ROW_HEIGHT).build();
        next.active = this.page < pages - 1;
        this.addRenderableWidget(next);
        this.addCloseButton(left, bookWidth);
    }

    private void addCloseButton(int left, int bookWidth) {
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> this.onClose())
            .bounds(left + bookWidth / 2 - 50, this.height - 52, 100, 20).build());
    }

    private List<SpeedrunTimesBookPayload.Entry> filteredEntries() {
        // A null or all-whitespace query counts as no filter and returns the payload's own list
        // unchanged.
        String needle = this.query == null ? "" : this.query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            return this.payload.entries();
        }
        return this.payload.entries().stream()
            .filter(entry -> entry.title().toLowerCase(Locale.ROOT).contains(needle)
                || entry.targetId().toLowerCase(Locale.ROOT).contains(needle))
            .toList();
    }

    private SpeedrunTimesBookPayload.Entry selectedEntry(List<SpeedrunTimesBookPayload.Entry> entries) {
        // If the earlier target was filtered out, the first match is used and written back, so the
        // row highlight and the detail panel always agree.
        SpeedrunTimesBookPayload.Entry selected = entries.stream()
            .filter(entry -> entry.targetId().equals(this.selectedTargetId))
            .findFirst()
            .orElse(entries.getFirst());
        this.selectedTargetId = selected.targetId();
        return selected;
    }

    private final class TimeEntryRow extends AbstractWidget {
        private final SpeedrunTimesBookPayload.Entry entry;
        private final int index;

        private TimeEntryRow(int x, int y, int width, int height, SpeedrunTimesBookPayload.Entry entry, int index) {
            super(x, y, width, height, Component.literal(entry.title()));
            this.entry = entry;
            this.index = index;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Colour follows the absolute index in the filtered list, so a row keeps its colour
            // when pages change.
            int[] colors = {0xFF263A56, 0xFF314633, 0xFF50374F, 0xFF51402A};
            int color = colors[Math.floorMod(this.index, colors.length)];
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xEE000000 | color);
            // Gold outline marks the row whose target id is the selected one.
            graphics.outline(this.getX(), this.getY(), this.width, this.height, this.entry.targetId().equals(SpeedrunTimesBookScreen.this.selectedTargetId) ? 0xFFFFD43B : 0x889CA3AF);
            graphics.fakeItem(stack(this.entry.iconItemId()), this.getX() + 6, this.getY() + 8);
            // The title is cut to the row width minus 104, which leaves room for the 30 pixel icon
            // column on the left and the best time on the right.
            graphics.text(SpeedrunTimesBookScreen.this.font, HudChrome.fitted(SpeedrunTimesBookScreen.this.font, Component.literal(this.entry.title()), this.width - 104), this.getX() + 30, this.getY() + 6, 0xFFFFFFFF, true);
            graphics.text(SpeedrunTimesBookScreen.this.font, Component.translatable("screen.worldly.times.completions_short", this.entry.completions()), this.getX() + 30, this.getY() + 19, 0xFFB8C1CC, false);
            Component best = Component.literal(formattedTime(this.entry.bestTicks()));
            // Best time is right-aligned 8 pixels inside the row edge, measured with the font
            // width of the text.
            graphics.text(SpeedrunTimesBookScreen.this.font, best, this.getX() + this.width - SpeedrunTimesBookScreen.this.font.width(best) - 8, this.getY() + 11, 0xFFFFD43B, true);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Any click inside the row selects it and consumes the event, and the rebuild moves
            // the highlight and the detail panel together.
            SpeedrunTimesBookScreen.this.selectedTargetId = this.entry.targetId();
            SpeedrunTimesBookScreen.this.rebuildWidgets();
            return true;
        }
    }

    private final class DetailPanel extends AbstractWidget {
        private final SpeedrunTimesBookPayload.Entry entry;

        private DetailPanel(int x, int y, int width, int height, SpeedrunTimesBookPayload.Entry entry) {
            super(x, y, width, height, Component.literal(entry.title()));
            this.entry = entry;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xDD07090D);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, 0x88FFD43B);
            graphics.fakeItem(stack(this.entry.iconItemId()), this.getX() + 8, this.getY() + 8);
            graphics.text(SpeedrunTimesBookScreen.this.font, HudChrome.fitted(SpeedrunTimesBookScreen.this.font, Component.literal(this.entry.title()), this.width - 42), this.getX() + 30, this.getY() + 8, 0xFFFFFFFF, true);

            // Stat lines start 31 pixels below the top, under the icon and title, and each one
            // advances by 11.
            int y = this.getY() + 31;
            y = statLine(graphics, y, "screen.worldly.times.best", formattedTime(this.entry.bestTicks()));
            y = statLine(graphics, y, "screen.worldly.times.average", formattedTime(this.entry.averageTicks()));
            y = statLine(graphics, y, "screen.worldly.times.completions", Integer.toString(this.entry.completions()));
            y = statLine(graphics, y, "screen.worldly.times.latest", latestLine(this.entry));

            y += 4;
            graphics.text(SpeedrunTimesBookScreen.this.font, Component.translatable("screen.worldly.times.recent"), this.getX() + 8, y, 0xFFFFD43B, true);
            y += 12;
            // Shows at most five recent runs, 10 pixels apart, each as time, mode and the winner
            // if there is one.
            for (SpeedrunTimesBookPayload.Run run : this.entry.recentRuns().stream().limit(5).toList()) {
                String winner = run.winner().isBlank() ? "" : " - " + run.winner();
                Component line = Component.literal(formattedTime(run.ticks()) + " | " + run.mode() + winner);
                graphics.text(SpeedrunTimesBookScreen.this.font, HudChrome.fitted(SpeedrunTimesBookScreen.this.font, line, this.width - 16), this.getX() + 8, y, 0xFFC9D6E4, false);
                y += 10;
            }
        }

        private int statLine(GuiGraphicsExtractor graphics, int y, String key, String value) {
            Component label = Component.translatable(key);
            Component text = Component.literal(value);
            graphics.text(SpeedrunTimesBookScreen.this.font, label, this.getX() + 8, y, 0xFFB8C1CC, false);
            // Value is cut to the panel width minus 96 so it does not cover the label, then
            // right-aligned using the width of the cut text.
            graphics.text(SpeedrunTimesBookScreen.this.font, HudChrome.fitted(SpeedrunTimesBookScreen.this.font, text, this.width - 96), this.getX() + this.width - SpeedrunTimesBookScreen.this.font.width(HudChrome.fitted(SpeedrunTimesBookScreen.this.font, text, this.width - 96)) - 8, y, 0xFFFFFFFF, false);
            return y + 11;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }
    }

    private static String latestLine(SpeedrunTimesBookPayload.Entry entry) {
        // A zero or negative timestamp shows as Unknown instead of a date.
        String date = entry.latestCompletedAt() <= 0
            ? "Unknown"
            : DATE_FORMAT.format(Instant.ofEpochMilli(entry.latestCompletedAt()));
        // Adds the winner only when the winner name is not blank.
        return entry.latestWinner().isBlank() ? date : date + " by " + entry.latestWinner();
    }

    private static String formattedTime(int ticks) {
        // Rounds up to whole seconds at 20 ticks per second; for example 1210 ticks gives 1229 /
        // 20 = 61 seconds, shown as 1:01, and small negatives give 0:00.
        int seconds = Math.max(0, (ticks + 19) / 20);
        int minutes = seconds / 60;
        int remainder = seconds % 60;
        // Seconds are padded to two digits, while minutes are not padded.
        return minutes + ":" + (remainder < 10 ? "0" : "") + remainder;
    }

    private static ItemStack stack(String itemId) {
        // An id that cannot be parsed, or one that resolves to air, is shown as a barrier so the
        // icon is never empty.
        Identifier id = Identifier.tryParse(itemId);
        Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
        if (item == CompatItems.AIR) {
            item = CompatItems.BARRIER;
        }
        return new ItemStack(item);
    }
}
