/*
 * Builds a client screen from a challenge-book payload: a title, a plot count, a border-colour
 * cycling button, a limited number of challenge rows, a help panel and a close button. The layout
 * is computed once in init from the screen size. Each row is a non-interactive panel with a real
 * redeem button placed over its right edge. Pressing an enabled redeem button sends the entry's
 * key to the server. The payload is final and the screen never replaces it, so what is shown
 * reflects only the payload the screen was built with. The static helpers turn entry flags into
 * text, colours, cooldown strings and icons.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.border.ChunklockChallengeBookPayload;
import com.norvenor.skyblock.border.ChunklockChallengeRedeemPayload;
import com.norvenor.skyblock.compat.CompatItems;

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

public final class ChunklockChallengeBookScreen extends Screen {
    private static final int ROW_HEIGHT = 20;
    /**
     * Upper cap on challenge rows. There is no paging, so entries beyond this cap, or beyond what
     * fits vertically, are not displayed.
     */
    private static final int ROWS_PER_PAGE = 4;
    /**
     * Height of each challenge panel. Rows are stacked with an extra 8 px gap, giving a 70 px
     * stride.
     */
    private static final int QUEST_ROW_HEIGHT = 62;
    /**
     * Height reserved for the help panel. It is also subtracted when working out how many rows
     * fit.
     */
    private static final int TOKEN_HELP_HEIGHT = 72;

    private final ChunklockChallengeBookPayload payload;

    public ChunklockChallengeBookScreen(ChunklockChallengeBookPayload payload) {
        super(Component.translatable("screen.skyblock.chunklock_challenges.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        int rows = ROWS_PER_PAGE;
        // The book is at most 420 px wide and otherwise keeps a 16 px margin on each side. For
        // example, a screen width of 300 gives a width of 268 and left = 16.
        int bookWidth = Math.min(420, width - 32);
        int left = (width - bookWidth) / 2;
        int y = 18;
        addRenderableWidget(new StringWidget(left, y, bookWidth, ROW_HEIGHT, title, font));
        y += 26;

        // When the book is unavailable, only the title, a message and the close button are added.
        // The early return skips all entry layout.
        if (!payload.available()) {
            addRenderableWidget(new MultiLineTextWidget(
                            left,
                            y,
                            Component.translatable("screen.skyblock.chunklock_challenges.unavailable"),
                            font)
                    .setMaxWidth(bookWidth)
                    .setMaxRows(4));
            addCloseButton(left, bookWidth);
            return;
        }

        addRenderableWidget(new StringWidget(
                left,
                y,
                bookWidth - 150,
                ROW_HEIGHT,
                Component.translatable("screen.skyblock.chunklock_challenges.plots", payload.plotsUnlocked()),
                font));
        // The label shows the currently selected border colour. Each press cycles the selection
        // and relabels the button with the value cycle() returns.
        addRenderableWidget(Button.builder(
                        ChunklockBorderColor.selected().buttonLabel(),
                        button -> button.setMessage(ChunklockBorderColor.cycle().buttonLabel()))
                .bounds(left + bookWidth - 142, y, 142, ROW_HEIGHT)
                .build());
        y += 28;

        // Counts the rows that fit: the space below the header, minus the help panel and a 76 px
        // bottom margin, divided by the 70 px stride, with a floor of one. For example, height 480
        // and y = 72 give (480-72-72-76)/70 = 3 rows.
        int availableRows = Math.max(1, (height - y - TOKEN_HELP_HEIGHT - 76) / (QUEST_ROW_HEIGHT + 8));
        // The row count is the smallest of the entry count, the fixed cap and what fits. An empty
        // entry list adds no rows.
        int end = Math.min(payload.entries().size(), Math.min(rows, availableRows));
        for (int index = 0; index < end; index++) {
            ChunklockChallengeBookPayload.Entry entry = payload.entries().get(index);
            int color = panelColor(index, entry);
            // Added as renderable only, so the row is drawn but never receives input. Clicks land
            // on the redeem button drawn over it.
            addRenderableOnly(new ChallengeRow(left, y, bookWidth, QUEST_ROW_HEIGHT, entry, color));
            // The callback captures this entry; only its key is sent to the server.
            Button redeem = Button.builder(redeemLabel(entry), button -> ClientPlayNetworking.send(new ChunklockChallengeRedeemPayload(entry.key())))
                    .bounds(left + bookWidth - 82, y + 19, 72, ROW_HEIGHT)
                    .build();
            // Only completed entries that are not yet redeemed get an enabled button. Locked,
            // in-progress and redeemed entries show it disabled.
            redeem.active = entry.completed() && !entry.redeemed();
            addRenderableWidget(redeem);
            y += QUEST_ROW_HEIGHT + 8;
        }

        // The help panel starts 2 px below the end of the last row's stride.
        addRenderableOnly(new TokenHelpPanel(left, y + 2, bookWidth, TOKEN_HELP_HEIGHT));
        addCloseButton(left, bookWidth);
    }

    /**
     * The close button is centred on the book and anchored 52 px above the bottom of the screen,
     * whatever the number of rows.
     */
    private void addCloseButton(int left, int bookWidth) {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + bookWidth / 2 - 50, height - 52, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * Draws one entry: a tinted background, a gold outline, the icon with its count decorations,
     * and either four lines of challenge text or, once redeemed, a three-line cooldown notice. Its
     * message, from rowText, is used for narration.
     */
    private final class ChallengeRow extends AbstractWidget {
        private final int color;
        private final ChunklockChallengeBookPayload.Entry entry;

        private ChallengeRow(int x, int y, int width, int height, ChunklockChallengeBookPayload.Entry entry, int color) {
            super(x, y, width, height, rowText(entry));
            this.color = color;
            this.entry = entry;
        }

        @Override
        protected void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xee000000 | color);
            graphics.outline(getX(), getY(), width, height, 0xaae2c16f);
            ItemStack icon = iconStack(entry);
            graphics.fakeItem(icon, getX() + 7, getY() + 7);
            graphics.itemDecorations(font, icon, getX() + 7, getY() + 7);
            // Text colour ranks completed (green) over unlocked (white) over locked (grey).
            int textColor = entry.completed() ? 0xffb9f6b9 : (entry.unlocked() ? 0xffffffff : 0xffb8b8b8);
            // A redeemed entry replaces the normal text with a cooldown view and returns before
            // the title, status, reward and description lines are drawn.
            if (entry.redeemed()) {
                graphics.text(font, Component.literal("Cooldown: " + entry.title()), getX() + 30, getY() + 6, 0xffffe08a, true);
                graphics.text(font, Component.literal("Next quest in " + cooldownText(entry.cooldownTicks())), getX() + 30, getY() + 22, 0xffffffff, true);
                graphics.text(font, Component.literal("This slot rerolls after 2 Minecraft days."), getX() + 30, getY() + 39, 0xffd7deea, false);
                return;
            }
            graphics.text(font, Component.literal(entry.title()), getX() + 30, getY() + 6, textColor, true);
            graphics.text(font, status(entry), getX() + 30, getY() + 19, 0xfffff1a8, true);
            graphics.text(font, Component.literal("Reward: " + entry.reward()), getX() + 30, getY() + 32, 0xffeaf2ff, true);
            graphics.text(font, Component.literal(entry.description()), getX() + 30, getY() + 45, 0xffd7deea, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Declines every click so the panel never consumes input.
            return false;
        }
    }

    /**
     * A fixed legend: a title and four icon-and-text lines spaced 13 px apart, each in its own
     * colour.
     */
    private final class TokenHelpPanel extends AbstractWidget {
        private TokenHelpPanel(int x, int y, int width, int height) {
            super(x, y, width, height, Component.translatable("screen.skyblock.chunklock_challenges.token_help.title"));
        }

        @Override
        protected void extractWidgetRenderState(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xd90b0d10);
            graphics.outline(getX(), getY(), width, height, 0xaaa8dadc);
            graphics.text(font, getMessage(), getX() + 8, getY() + 6, 0xffffd43b, true);
            drawHelpLine(graphics, new ItemStack(CompatItems.STONE), Component.translatable("screen.skyblock.chunklock_challenges.token_help.blocks"), getY() + 20, 0xff9de6ff);
            drawHelpLine(graphics, new ItemStack(CompatItems.IRON_SWORD), Component.translatable("screen.skyblock.chunklock_challenges.token_help.mobs"), getY() + 33, 0xffbfe6a4);
            drawHelpLine(graphics, new ItemStack(CompatItems.FISHING_ROD), Component.translatable("screen.skyblock.chunklock_challenges.token_help.fishing"), getY() + 46, 0xffbde0ff);
            drawHelpLine(graphics, new ItemStack(CompatItems.EXPERIENCE_BOTTLE), Component.translatable("screen.skyblock.chunklock_challenges.token_help.advancements"), getY() + 59, 0xffe7d7ff);
        }

        private void drawHelpLine(net.minecraft.client.gui.GuiGraphicsExtractor graphics, ItemStack icon, Component text, int y, int color) {
            // The icon sits 3 px above the given y and the text 1 px below it, 20 px to the right
            // of the icon.
            graphics.fakeItem(icon, getX() + 8, y - 3);
            graphics.text(font, text, getX() + 28, y + 1, color, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }

    /**
     * Builds the multi-line narration text. Locked entries omit progress and description. Unlocked
     * ones show "Complete" or "progress / target".
     */
    private static Component rowText(ChunklockChallengeBookPayload.Entry entry) {
        if (!entry.unlocked()) {
            return Component.literal(entry.title() + "\nLocked - unlock more plots\nReward: " + entry.reward());
        }
        String status = entry.completed() ? "Complete" : entry.progress() + " / " + entry.target();
        return Component.literal(entry.title() + " - " + status + "\n" + entry.description() + "\nReward: " + entry.reward());
    }

    /**
     * Checks in priority order: locked, then redeemed, then complete, then a progress fraction.
     * For example, progress 3 with target 10 gives "3 / 10".
     */
    private static Component status(ChunklockChallengeBookPayload.Entry entry) {
        if (!entry.unlocked()) {
            return Component.literal("Locked - unlock more plots");
        }
        if (entry.redeemed()) {
            return Component.literal("Redeemed");
        }
        if (entry.completed()) {
            return Component.literal("Complete");
        }
        return Component.literal(entry.progress() + " / " + entry.target());
    }

    private static Component redeemLabel(ChunklockChallengeBookPayload.Entry entry) {
        if (entry.redeemed()) {
            return Component.literal("Redeemed");
        }
        return Component.literal("Redeem");
    }

    /**
     * Redeemed and completed entries get fixed colours. Other entries cycle through four colours
     * by row index, so index 4 reuses the first. floorMod keeps any negative index in range.
     */
    private static int panelColor(int index, ChunklockChallengeBookPayload.Entry entry) {
        if (entry.redeemed()) {
            return 0xff27303f;
        }
        if (entry.completed()) {
            return 0xff3a663f;
        }
        int[] colors = {0xff244c6b, 0xff5b3a70, 0xff6b4e24, 0xff255f58};
        return colors[Math.floorMod(index, colors.length)];
    }

    /**
     * Uses 24000 ticks per day and 1000 per hour, rounding leftover hours up. For example, 30500
     * ticks gives 1 day plus 6500 ticks, and ceil(6.5) = 7, so the result is "1d 7h". Exactly
     * 48000 gives "2d", 500 gives "1h", and zero or negative gives "soon".
     */
    private static String cooldownText(long ticks) {
        if (ticks <= 0) {
            return "soon";
        }
        long days = ticks / 24000L;
        long remainingTicks = ticks % 24000L;
        long hours = (long) Math.ceil(remainingTicks / 1000.0D);
        if (days > 0 && hours > 0) {
            return days + "d " + hours + "h";
        }
        if (days > 0) {
            return days + "d";
        }
        return Math.max(1L, hours) + "h";
    }

    /**
     * Resolves the icon id through the item registry. An unparsable id, or one that resolves to
     * air, shows a barrier instead. The count is clamped to 1..99, so 0 becomes 1 and 150 becomes
     * 99.
     */
    private static ItemStack iconStack(ChunklockChallengeBookPayload.Entry entry) {
        net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.tryParse(entry.iconItemId());
        Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
        if (item == CompatItems.AIR) {
            item = CompatItems.BARRIER;
        }
        return new ItemStack(item, Math.max(1, Math.min(99, entry.iconCount())));
    }
}
