/*
 * Client screen that shows a challenge book from a server-sent payload: a row of tabs, then either
 * a list of rotating quests to redeem, an empty shop notice, or a chapter roadmap. Every state
 * change (tab switch, chapter click, back button, wheel scroll) sets a few fields and then
 * rebuilds. The rebuild clears all widgets and lays them out again from those fields, the same
 * payload and the current window size. The flat chapter list in the payload is split into chapter
 * headers, each followed by its quests. The claim and redeem buttons send packets to the server
 * and leave the local payload untouched.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.compat.CompatItems;
import com.norvenor.skyblock.quest.ChallengeChapterClaimPayload;
import com.norvenor.skyblock.quest.ChallengeQuestPayload;
import com.norvenor.skyblock.quest.ChallengeQuestRedeemPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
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

public final class ChallengeQuestScreen extends Screen {
    /**
     * Height of each claim or redeem button, which sits 19 pixels into its panel.
     */
    private static final int ROW_HEIGHT = 20;
    /**
     * Height of one quest panel; rows are spaced PANEL_HEIGHT + 8 = 70 pixels apart wherever rows
     * are counted.
     */
    private static final int PANEL_HEIGHT = 62;

    private final ChallengeQuestPayload payload;
    /**
     * Index into payload.tabs(); readers clamp it to the last tab with Math.min, so a value past
     * the end is tolerated.
     */
    private int selectedTab;
    /**
     * Key of the open or highlighted chapter; empty means none chosen yet, and addChapterMap
     * replaces it with the first chapter's key when it is empty or no longer in the payload.
     */
    private String selectedChapterKey = "";
    /**
     * When true the chapters tab shows the selected chapter's quest list instead of the roadmap;
     * tab switches and the back button reset it.
     */
    private boolean viewingChapterDetail;
    /**
     * Index of the first quest shown in the chapter detail list; both layout and wheel handling
     * clamp it to 0..maxOffset.
     */
    private int chapterQuestScrollOffset;

    public ChallengeQuestScreen(ChallengeQuestPayload payload) {
        super(Component.translatable("screen.skyblock.challenge_quests.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // Runs on open and on every resize, so the layout always follows the current width and
        // height.
        rebuild();
    }

    /**
     * Lays the screen out top to bottom, with y tracking the next free vertical position; every
     * handler that changes state calls this so no stale widgets survive.
     */
    private void rebuild() {
        clearWidgets();
        // Book width is capped at 440 and keeps a 16-pixel margin on each side; e.g. a 300-wide
        // window gives bookWidth 268 and left 16.
        int bookWidth = Math.min(440, this.width - 32);
        int left = (this.width - bookWidth) / 2;
        int y = 18;
        this.addRenderableWidget(new StringWidget(left, y, bookWidth, 20, this.title, this.font));
        y += 26;

        // An unavailable payload shows only the title, a message of up to five lines and the close
        // button.
        if (!payload.available()) {
            this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.skyblock.challenge_quests.unavailable"), this.font)
                    .setMaxWidth(bookWidth)
                    .setMaxRows(5));
            addCloseButton(left, bookWidth);
            return;
        }

        this.addRenderableWidget(new StringWidget(left, y, bookWidth, 20, Component.literal(worldLabel(payload.templateId()) + " Challenge Book"), this.font));
        y += 26;

        // Tabs split the book width but never go below 80 pixels, so many tabs may run past the
        // book; Math.max(1, ...) avoids dividing by zero with no tabs. E.g. bookWidth 440 and
        // three tabs give 432 / 3 = 144 each.
        int tabWidth = Math.max(80, (bookWidth - 8) / Math.max(1, payload.tabs().size()));
        for (int i = 0; i < payload.tabs().size(); i++) {
            // Effectively final copy of the loop index for the click handler.
            int index = i;
            ChallengeQuestPayload.Tab tab = payload.tabs().get(i);
            Button button = Button.builder(Component.literal(tab.title()), ignored -> {
                        selectedTab = index;
                        viewingChapterDetail = false;
                        chapterQuestScrollOffset = 0;
                        rebuild();
                    })
                    .bounds(left + i * tabWidth, y, tabWidth - 4, 20)
                    .build();
            // The current tab and disabled tabs are shown inactive, so clicking the selected tab
            // does nothing.
            button.active = tab.enabled() && i != selectedTab;
            this.addRenderableWidget(button);
        }
        y += 32;

        // With no tabs, or any id other than quests or shop, the chapter map is shown.
        String tabId = payload.tabs().isEmpty() ? "chapters" : payload.tabs().get(Math.min(selectedTab, payload.tabs().size() - 1)).id();
        if ("quests".equals(tabId)) {
            addRows(left, y, bookWidth, payload.rotating(), RowAction.REDEEM);
        } else if ("shop".equals(tabId)) {
            addEmptyText(left, y, bookWidth, "screen.skyblock.challenge_quests.shop_empty");
        } else {
            addChapterMap(left, y, bookWidth);
        }
        // The close button is positioned from the screen bottom, so it is added in every branch
        // after the content.
        addCloseButton(left, bookWidth);
    }

    /**
     * Draws chapters as a grid of nodes, four per row, joined by roadmap lines in payload order,
     * or hands off to the detail list when a chapter is open.
     */
    private void addChapterMap(int left, int y, int bookWidth) {
        List<ChapterGroup> groups = chapterGroups();
        if (groups.isEmpty()) {
            addEmptyText(left, y, bookWidth, "screen.skyblock.challenge_quests.chapters_empty");
            return;
        }

        // Falls back to the first chapter when nothing is selected or the selected key is gone
        // from the payload, and resets scrolling because the list it applies to changed.
        if (selectedChapterKey.isEmpty() || groups.stream().noneMatch(group -> group.chapter().key().equals(selectedChapterKey))) {
            selectedChapterKey = groups.getFirst().chapter().key();
            chapterQuestScrollOffset = 0;
        }

        if (viewingChapterDetail) {
            addChapterQuestList(left, y, bookWidth, groups);
            return;
        }

        // Column pitch divides the book among at most four columns with a 70-pixel minimum; e.g.
        // bookWidth 440 with six chapters gives 430 / 4 = 107. groups is non-empty here, so the
        // divisor is at least 1.
        int nodeWidth = Math.max(70, (bookWidth - 10) / Math.min(4, groups.size()));
        int nodeY = y;
        int prevX = -1;
        int prevY = -1;
        for (int index = 0; index < groups.size(); index++) {
            ChapterGroup group = groups.get(index);
            ChallengeQuestPayload.Entry chapter = group.chapter();
            // The column is index mod 4; each fourth node after the first starts a row 44 pixels
            // lower at the left edge. E.g. index 4 resets nodeX to left + 8 and moves nodeY down
            // by 44.
            int nodeX = left + 8 + (index % 4) * nodeWidth;
            if (index > 0 && index % 4 == 0) {
                nodeY += 44;
                nodeX = left + 8;
            }
            // Every node after the first is linked from 16 pixels into the previous node to 16
            // pixels into this one; the line style follows whether this chapter is unlocked. The
            // line is render-only, so it never takes clicks.
            if (prevX >= 0) {
                addRenderableOnly(new RoadmapLine(prevX, prevY, nodeX + 16, nodeY + 16, chapter.unlocked()));
            }
            addRenderableWidget(new ChapterNode(nodeX, nodeY, chapter, index + 1));
            prevX = nodeX + 16;
            prevY = nodeY + 16;
        }

        // The hint goes just below the last row of nodes.
        this.addRenderableWidget(new StringWidget(
                left,
                nodeY + 42,
                bookWidth,
                20,
                Component.literal("Click a chapter icon to open its quest list."),
                this.font
        ));
    }

    /**
     * Shows a back button, then the selected chapter's own panel with its claim button, then a
     * scrollable list of that chapter's quests.
     */
    private void addChapterQuestList(int left, int y, int bookWidth, List<ChapterGroup> groups) {
        Button back = Button.builder(Component.literal("< Roadmap"), ignored -> {
                    viewingChapterDetail = false;
                    chapterQuestScrollOffset = 0;
                    rebuild();
                })
                .bounds(left, y, 90, 20)
                .build();
        this.addRenderableWidget(back);
        // The list starts below the 20-pixel back button plus 6 pixels of spacing.
        int listY = y + 26;

        // If no group matches the key, only the back button appears; addChapterMap resets a
        // missing key before calling this, so a match is expected.
        groups.stream()
                .filter(group -> group.chapter().key().equals(selectedChapterKey))
                .findFirst()
                .ifPresent(group -> {
                    // The chapter header is passed as a one-element list; its key starts with
                    // chapter., so addRows gives it a claim button.
                    addRows(left, listY, bookWidth, List.of(group.chapter()), RowAction.CLAIM_CHAPTER);
                    // Quests start one panel height plus 10 pixels below the chapter panel.
                    addScrollableChapterRows(left, listY + PANEL_HEIGHT + 10, bookWidth, group);
                });
    }

    /**
     * Draws only the window of quests from chapterQuestScrollOffset that fits above the bottom
     * margin, plus a scrollbar when not all of them fit.
     */
    private void addScrollableChapterRows(int left, int y, int bookWidth, ChapterGroup group) {
        List<ChallengeQuestPayload.Entry> quests = group.quests();
        if (quests.isEmpty()) {
            addEmptyText(left, y, bookWidth, "screen.skyblock.challenge_quests.chapters_empty");
            return;
        }

        // Rows may use the space from y to 68 pixels above the bottom, but at least one panel's
        // height. E.g. height 480 and y 200 give 212 pixels, and 212 / 70 = 3 visible rows.
        int availableHeight = Math.max(PANEL_HEIGHT, this.height - y - 68);
        int visibleRows = Math.max(1, availableHeight / (PANEL_HEIGHT + 8));
        // With 10 quests and 3 visible rows the offset ranges 0 to 7; the clamp also corrects an
        // offset left from a longer list or a taller window.
        int maxOffset = Math.max(0, quests.size() - visibleRows);
        chapterQuestScrollOffset = Math.max(0, Math.min(chapterQuestScrollOffset, maxOffset));

        int rowY = y;
        int end = Math.min(quests.size(), chapterQuestScrollOffset + visibleRows);
        for (int index = chapterQuestScrollOffset; index < end; index++) {
            ChallengeQuestPayload.Entry entry = quests.get(index);
            // When scrolling is possible, panels and buttons are narrowed by 14 pixels to leave
            // room for the 6-pixel scrollbar at the right edge.
            addRenderableOnly(new QuestRow(left, rowY, bookWidth - scrollbarWidth(maxOffset), PANEL_HEIGHT, entry, panelColor(index, entry)));
            Button redeem = Button.builder(redeemLabel(entry), ignored -> ClientPlayNetworking.send(new ChallengeQuestRedeemPayload(entry.key())))
                    .bounds(left + bookWidth - scrollbarWidth(maxOffset) - 82, rowY + 19, 72, ROW_HEIGHT)
                    .build();
            // Redeem is clickable only for a completed quest that has not yet been redeemed.
            redeem.active = entry.completed() && !entry.redeemed();
            this.addRenderableWidget(redeem);
            rowY += PANEL_HEIGHT + 8;
        }

        // The scrollbar is added only when some quests are hidden.
        if (maxOffset > 0) {
            addRenderableOnly(new ScrollBar(left + bookWidth - 8, y, availableHeight, quests.size(), visibleRows, chapterQuestScrollOffset));
        }
    }

    /**
     * Shows at most as many entries as fit above the bottom margin, starting at y; action decides
     * which button each panel gets.
     */
    private void addRows(int left, int y, int bookWidth, List<ChallengeQuestPayload.Entry> entries, RowAction action) {
        if (entries.isEmpty()) {
            // The empty message depends on which list was passed.
            addEmptyText(left, y, bookWidth, action == RowAction.REDEEM
                    ? "screen.skyblock.challenge_quests.rotating_empty"
                    : "screen.skyblock.challenge_quests.chapters_empty");
            return;
        }

        int rowY = y;
        // Same 70-pixel row pitch and 68-pixel bottom margin as the scrollable list; at least one
        // row is drawn whenever entries is non-empty.
        int rows = Math.max(1, (this.height - y - 68) / (PANEL_HEIGHT + 8));
        int end = Math.min(entries.size(), rows);
        for (int index = 0; index < end; index++) {
            ChallengeQuestPayload.Entry entry = entries.get(index);
            addRenderableOnly(new QuestRow(left, rowY, bookWidth, PANEL_HEIGHT, entry, panelColor(index, entry)));
            // Claim buttons go only on chapter header entries, and the key is sent without its
            // chapter. prefix; e.g. a key chapter.intro sends intro.
            if (action == RowAction.CLAIM_CHAPTER && entry.key().startsWith("chapter.")) {
                String chapterKey = entry.key().substring("chapter.".length());
                Button claim = Button.builder(claimLabel(entry), ignored -> ClientPlayNetworking.send(new ChallengeChapterClaimPayload(chapterKey)))
                        .bounds(left + bookWidth - 82, rowY + 19, 72, ROW_HEIGHT)
                        .build();
                claim.active = entry.completed() && !entry.redeemed();
                this.addRenderableWidget(claim);
            } else if (action == RowAction.REDEEM) {
                Button redeem = Button.builder(redeemLabel(entry), ignored -> ClientPlayNetworking.send(new ChallengeQuestRedeemPayload(entry.key())))
                        .bounds(left + bookWidth - 82, rowY + 19, 72, ROW_HEIGHT)
                        .build();
                redeem.active = entry.completed() && !entry.redeemed();
                this.addRenderableWidget(redeem);
            }
            rowY += PANEL_HEIGHT + 8;
        }
    }

    /**
     * Scrolls the chapter quest list by one row per wheel event, only in the detail view of the
     * chapters tab; other cases go to the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (viewingChapterDetail && currentTabId().equals("chapters")) {
            ChapterGroup group = selectedChapterGroup();
            if (group != null) {
                // Top of the scrollable quest list below the chapter panel
                int listY = 200;
                // Uses the same visible-row formula as addScrollableChapterRows with this fixed
                // list top; the rebuild then clamps the offset against the laid-out position.
                int visibleRows = Math.max(1, Math.max(PANEL_HEIGHT, this.height - listY - 68) / (PANEL_HEIGHT + 8));
                int maxOffset = Math.max(0, group.quests().size() - visibleRows);
                int before = chapterQuestScrollOffset;
                // A positive wheel amount (up) lowers the offset to show earlier quests; signum
                // limits each event to one row whatever its size.
                chapterQuestScrollOffset = Math.max(0, Math.min(maxOffset, chapterQuestScrollOffset - (int) Math.signum(verticalAmount)));
                // Rebuilds and consumes the event only when the offset actually moved, so
                // scrolling at either end falls through to the default handler.
                if (before != chapterQuestScrollOffset) {
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Splits the flat chapter list: each entry whose key starts with chapter. opens a new group,
     * and later entries join it until the next header. Entries before the first header are
     * dropped. E.g. [chapter.a, q1, q2, chapter.b] gives a with [q1, q2] and b with none.
     */
    private List<ChapterGroup> chapterGroups() {
        ArrayList<ChapterGroup> groups = new ArrayList<>();
        ChallengeQuestPayload.Entry current = null;
        ArrayList<ChallengeQuestPayload.Entry> quests = new ArrayList<>();
        for (ChallengeQuestPayload.Entry entry : payload.chapters()) {
            if (entry.key().startsWith("chapter.")) {
                if (current != null) {
                    // Copied because the same quests list is cleared and reused for the next
                    // group.
                    groups.add(new ChapterGroup(current, List.copyOf(quests)));
                }
                current = entry;
                quests.clear();
            } else if (current != null) {
                quests.add(entry);
            }
        }
        // Closes the last group, which no later header ends.
        if (current != null) {
            groups.add(new ChapterGroup(current, List.copyOf(quests)));
        }
        return groups;
    }

    /**
     * Rebuilds the groups from the payload on each call; returns null when no chapter has the
     * selected key.
     */
    private ChapterGroup selectedChapterGroup() {
        return chapterGroups().stream()
                .filter(group -> group.chapter().key().equals(selectedChapterKey))
                .findFirst()
                .orElse(null);
    }

    /**
     * Same tab clamping and no-tab fallback that rebuild uses to choose the content.
     */
    private String currentTabId() {
        if (payload.tabs().isEmpty()) {
            return "chapters";
        }
        return payload.tabs().get(Math.min(selectedTab, payload.tabs().size() - 1)).id();
    }

    /**
     * Horizontal space taken from rows when a scrollbar is present.
     */
    private static int scrollbarWidth(int maxOffset) {
        return maxOffset > 0 ? 14 : 0;
    }

    private void addEmptyText(int left, int y, int bookWidth, String key) {
        this.addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable(key), this.font)
                .setMaxWidth(bookWidth)
                .setMaxRows(4));
    }

    /**
     * A 100-pixel button centred on the book, 52 pixels above the screen bottom.
     */
    private void addCloseButton(int left, int bookWidth) {
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), ignored -> this.onClose())
                .bounds(left + bookWidth / 2 - 50, this.height - 52, 100, 20)
                .build());
    }

    /**
     * Becomes the QuestRow message and so its narration: title with status, description and reward
     * on separate lines.
     */
    private static Component rowText(ChallengeQuestPayload.Entry entry) {
        return Component.literal(entry.title() + " - " + status(entry) + "\n"
                + entry.description() + "\nReward: " + entry.reward());
    }

    /**
     * Claim label changes once a chapter reward is redeemed; the button is also inactive then.
     */
    private static Component claimLabel(ChallengeQuestPayload.Entry entry) {
        return entry.redeemed() ? Component.literal("Claimed") : Component.literal("Claim");
    }

    private static Component redeemLabel(ChallengeQuestPayload.Entry entry) {
        return entry.redeemed() ? Component.literal("Redeemed") : Component.literal("Redeem");
    }

    /**
     * Checks run in priority order: locked first, then claimed, then a claim prompt for completed
     * chapter headers, then Complete, else progress over target. E.g. an unlocked repeatable quest
     * at 3 of 10 done twice reads "3 / 10 Repeat - Done 2x".
     */
    private static Component status(ChallengeQuestPayload.Entry entry) {
        if (!entry.unlocked()) {
            return Component.literal("Locked");
        }
        if (entry.redeemed()) {
            return Component.literal("Claimed");
        }
        if (entry.completed() && entry.key().startsWith("chapter.")) {
            return Component.literal("Claim reward");
        }
        if (entry.completed()) {
            return Component.literal("Complete" + completedText(entry));
        }
        String repeat = entry.repeat() ? " Repeat" : "";
        return Component.literal(entry.progress() + " / " + entry.target() + repeat + completedText(entry));
    }

    /**
     * Adds the completion count only for non-chapter entries completed at least once.
     */
    private static String completedText(ChallengeQuestPayload.Entry entry) {
        return entry.completions() > 0 && !entry.key().startsWith("chapter.") ? " - Done " + entry.completions() + "x" : "";
    }

    /**
     * Locked, redeemed and completed entries each get their own fixed colour, checked in that
     * order; other rows cycle through four colours by row index.
     */
    private static int panelColor(int index, ChallengeQuestPayload.Entry entry) {
        if (!entry.unlocked()) {
            return -13946824;
        }
        if (entry.redeemed()) {
            return -14208961;
        }
        if (entry.completed()) {
            return -12949953;
        }
        int[] colors = {-14398357, -10798480, -9744860, -14327976};
        return colors[Math.floorMod(index, colors.length)];
    }

    /**
     * Ids that fail to parse or that look up to air both fall back to the barrier item; the count
     * is clamped to 1..99, so the stack is never empty.
     */
    private static ItemStack iconStack(ChallengeQuestPayload.Entry entry) {
        Identifier id = Identifier.tryParse(entry.iconItemId());
        Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
        if (item == CompatItems.AIR) {
            item = CompatItems.BARRIER;
        }
        return new ItemStack(item, Math.max(1, Math.min(99, entry.iconCount())));
    }

    /**
     * Display name for the known world templates; any other id reads Challenge.
     */
    private static String worldLabel(String templateId) {
        return switch (templateId) {
            case "skyblock" -> "skyblock";
            case "oneblock" -> "OneBlock";
            case "chunklock" -> "Chunklocked";
            case "border_challenge" -> "Border Challenge";
            case "survival_island" -> "Survival Island";
            default -> "Challenge";
        };
    }

    /**
     * Tells addRows which button, if any, to attach to each panel.
     */
    private enum RowAction {
        CLAIM_CHAPTER,
        REDEEM,
        NONE
    }

    /**
     * A chapter header entry together with the quest entries that followed it in the payload.
     */
    private record ChapterGroup(ChallengeQuestPayload.Entry chapter, List<ChallengeQuestPayload.Entry> quests) {
    }

    private final class QuestRow extends AbstractWidget {
        private final ChallengeQuestPayload.Entry entry;
        private final int color;

        private QuestRow(int x, int y, int width, int height, ChallengeQuestPayload.Entry entry, int color) {
            super(x, y, width, height, rowText(entry));
            this.entry = entry;
            this.color = color;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // ORs 0xee into the alpha byte, so a colour that carries no alpha is still drawn
            // mostly opaque.
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xee000000 | color);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, -1427979921);
            ItemStack icon = iconStack(entry);
            graphics.fakeItem(icon, this.getX() + 7, this.getY() + 7);
            graphics.itemDecorations(ChallengeQuestScreen.this.font, icon, this.getX() + 7, this.getY() + 7);
            // Completed text gets its own colour, other unlocked text is white, and locked text is
            // dimmed.
            int textColor = entry.completed() ? -4589895 : entry.unlocked() ? 0xffffffff : -4671304;
            graphics.text(ChallengeQuestScreen.this.font, Component.literal(entry.title()), this.getX() + 30, this.getY() + 6, textColor, true);
            graphics.text(ChallengeQuestScreen.this.font, status(entry), this.getX() + 30, this.getY() + 19, -3672, true);
            graphics.text(ChallengeQuestScreen.this.font, Component.literal("Reward: " + entry.reward()), this.getX() + 30, this.getY() + 32, -1379585, true);
            graphics.text(ChallengeQuestScreen.this.font, Component.literal(entry.description()), this.getX() + 30, this.getY() + 45, -2629910, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }

        /**
         * Never handles a click, so input goes to the buttons drawn over the panel.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }

    /**
     * Clickable 34 by 34 roadmap tile showing the chapter icon and its 1-based number.
     */
    private final class ChapterNode extends AbstractWidget {
        private final ChallengeQuestPayload.Entry chapter;
        private final int chapterNumber;

        private ChapterNode(int x, int y, ChallengeQuestPayload.Entry chapter, int chapterNumber) {
            super(x, y, 34, 34, Component.literal(chapter.title()));
            this.chapter = chapter;
            this.chapterNumber = chapterNumber;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // The border marks the selected chapter first, then unlocked versus locked; the fill
            // marks redeemed, then unlocked, then locked.
            boolean selected = chapter.key().equals(selectedChapterKey);
            int border = selected ? -11205 : chapter.unlocked() ? -1916561 : -11183534;
            int fill = chapter.redeemed() ? -14070991 : chapter.unlocked() ? -14274238 : -15000287;
            // An outer fill, then an inner fill inset by 2 pixels, then the outline on top.
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, -16250613);
            graphics.fill(this.getX() + 2, this.getY() + 2, this.getX() + this.width - 2, this.getY() + this.height - 2, fill);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, border);
            ItemStack icon = iconStack(chapter);
            graphics.fakeItem(icon, this.getX() + 9, this.getY() + 5);
            graphics.text(ChallengeQuestScreen.this.font, Component.literal(String.valueOf(chapterNumber)), this.getX() + 3, this.getY() + 23, -3672, true);
            // Locked chapters get an x in the lower-right corner.
            if (!chapter.unlocked()) {
                graphics.text(ChallengeQuestScreen.this.font, Component.literal("x"), this.getX() + 23, this.getY() + 23, -34953, true);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Only unlocked chapters open, and only when the click is within the tile; opening
            // selects the chapter, switches to the detail view and resets scrolling before the
            // layout is rebuilt.
            if (chapter.unlocked() && this.isMouseOver(event.x(), event.y())) {
                selectedChapterKey = chapter.key();
                viewingChapterDetail = true;
                chapterQuestScrollOffset = 0;
                rebuild();
                return true;
            }
            return false;
        }
    }

    /**
     * Elbow connector: a 2-pixel horizontal segment at the start height from start x to end x,
     * then a vertical segment at end x down to end y. The widget bounds cover both points.
     */
    private static final class RoadmapLine extends AbstractWidget {
        private final int startX;
        private final int endX;
        private final int endY;
        private final boolean unlocked;

        private RoadmapLine(int startX, int startY, int endX, int endY, boolean unlocked) {
            super(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX) + 1, Math.abs(endY - startY) + 1, Component.empty());
            this.startX = startX;
            this.endX = endX;
            this.endY = endY;
            this.unlocked = unlocked;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int color = unlocked ? -1427979921 : 2002082386;
            int startX = this.startX;
            // The start height is read back from the widget top, which is the smaller y; roadmap
            // lines never go upward, so this is the start point's y.
            int startY = this.getY();
            graphics.fill(Math.min(startX, endX), startY - 1, Math.max(startX, endX) + 1, startY + 1, color);
            if (endY != startY) {
                graphics.fill(endX - 1, Math.min(startY, endY), endX + 1, Math.max(startY, endY) + 1, color);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }

    /**
     * Read-only scrollbar whose thumb size shows the visible share of rows and whose position
     * shows the offset; it is rebuilt with each layout rather than updated.
     */
    private static final class ScrollBar extends AbstractWidget {
        private final int totalRows;
        private final int visibleRows;
        private final int offset;

        private ScrollBar(int x, int y, int height, int totalRows, int visibleRows, int offset) {
            super(x, y, 6, height, Component.empty());
            this.totalRows = totalRows;
            this.visibleRows = visibleRows;
            this.offset = offset;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, -1442182387);
            int maxOffset = Math.max(1, totalRows - visibleRows);
            // The thumb is at least 18 pixels. E.g. height 212, 10 rows, 3 visible: thumb 63,
            // travel 149, offset 3 puts it at y + 63, and offset 7 puts its bottom at the track's
            // end.
            int thumbHeight = Math.max(18, this.height * visibleRows / Math.max(1, totalRows));
            int travel = Math.max(1, this.height - thumbHeight);
            int thumbY = this.getY() + travel * offset / maxOffset;
            graphics.fill(this.getX() + 1, thumbY, this.getX() + this.width - 1, thumbY + thumbHeight, -1916561);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }
}
