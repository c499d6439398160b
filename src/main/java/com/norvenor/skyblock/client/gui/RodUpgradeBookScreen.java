/*
 * Builds a client screen from a server-sent book payload that lists rod upgrades. It shows a
 * title, then either an unavailable notice or a hint followed by one stacked panel per entry, each
 * with its own buy button, and a Done button near the bottom. Each panel is a display-only widget
 * that draws the entry's icon, cost stack, title, status line and description. Pressing a buy
 * button sends a purchase payload carrying that entry's key. Panel colour, button label and button
 * state all come from the entry's maxed and affordable flags.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.border.RodUpgradeBookPayload;
import com.norvenor.skyblock.border.RodUpgradePurchasePayload;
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

public final class RodUpgradeBookScreen extends Screen {
    private static final int ROW_HEIGHT = 20;

    private final RodUpgradeBookPayload payload;

    public RodUpgradeBookScreen(RodUpgradeBookPayload payload) {
        super(Component.translatable("screen.skyblock.rod_upgrades.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // Width is capped at 430 pixels but shrinks to leave a 16-pixel margin on each side of
        // narrow windows; for example, a width of 300 gives 268 with left at 16.
        int bookWidth = Math.min(430, this.width - 32);
        int left = (this.width - bookWidth) / 2;
        int y = 18;
        addRenderableWidget(new StringWidget(left, y, bookWidth, ROW_HEIGHT, this.title, this.font));
        // 26 is the 20-pixel title row plus 6 pixels of spacing.
        y += 26;

        // When the payload is not available, only the notice and the Done button are added and no
        // entry rows are built.
        if (!this.payload.available()) {
            addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.skyblock.rod_upgrades.unavailable"), this.font)
                    .setMaxWidth(bookWidth)
                    .setMaxRows(4));
            addCloseButton(left, bookWidth);
            return;
        }

        addRenderableWidget(new MultiLineTextWidget(left, y, Component.translatable("screen.skyblock.rod_upgrades.hint"), this.font)
                .setMaxWidth(bookWidth)
                .setMaxRows(2));
        // Leaves room for the two-row hint before the first panel.
        y += 34;

        for (int i = 0; i < this.payload.entries().size(); i++) {
            RodUpgradeBookPayload.Entry entry = this.payload.entries().get(i);
            // Each panel is 58 high with an 8-pixel gap after it, so rows start 66 apart; there is
            // no scrolling, so y keeps growing with the number of entries.
            int rowHeight = 58;
            // The panel is only drawn, not added as an input child; the buy button is a separate
            // widget placed over its right side.
            addRenderableOnly(new UpgradeRow(left, y, bookWidth, rowHeight, entry, panelColor(i, entry)));
            Button buy = Button.builder(buyLabel(entry), button -> {
                        ClientPlayNetworking.send(new RodUpgradePurchasePayload(entry.key()));
                    })
                    .bounds(left + bookWidth - 88, y + 19, 78, ROW_HEIGHT)
                    .build();
            // Disabled when the upgrade is maxed or not affordable; both flags come from the
            // payload, so the button reflects the state at the moment the screen was built.
            buy.active = !entry.maxed() && entry.affordable();
            addRenderableWidget(buy);
            y += rowHeight + 8;
        }

        addCloseButton(left, bookWidth);
    }

    private void addCloseButton(int left, int bookWidth) {
        // A centred 100-pixel button placed 52 pixels above the bottom edge, whatever height the
        // rows reached.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(left + bookWidth / 2 - 50, this.height - 52, 100, ROW_HEIGHT)
                .build());
    }

    /**
     * Panel widget whose message, from rowText, is used only for narration.
     */
    private final class UpgradeRow extends AbstractWidget {
        private final RodUpgradeBookPayload.Entry entry;
        private final int color;

        private UpgradeRow(int x, int y, int width, int height, RodUpgradeBookPayload.Entry entry, int color) {
            super(x, y, width, height, rowText(entry));
            this.entry = entry;
            this.color = color;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Forces a 0xee alpha onto the panel colour's RGB, so the opaque colours from
            // panelColor become slightly translucent.
            graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xee000000 | this.color);
            // The outline is green for maxed entries and blue otherwise.
            graphics.outline(getX(), getY(), this.width, this.height, this.entry.maxed() ? 0xaa8af0b1 : 0xaa6bcbff);

            ItemStack icon = stack(this.entry.iconItemId(), 1);
            graphics.fakeItem(icon, getX() + 7, getY() + 8);
            // stack clamps the count to 1..99 and itemDecorations draws that count, so a cost
            // above 99 shows 99 on the icon while the status text shows the full number.
            ItemStack cost = stack(this.entry.costItemId(), this.entry.cost());
            graphics.fakeItem(cost, getX() + 31, getY() + 8);
            graphics.itemDecorations(RodUpgradeBookScreen.this.font, cost, getX() + 31, getY() + 8);

            // An x offset of 56 clears the two 16-pixel item icons drawn at offsets 7 and 31.
            graphics.text(RodUpgradeBookScreen.this.font, Component.literal(this.entry.title()), getX() + 56, getY() + 7, 0xffffffff, true);
            graphics.text(RodUpgradeBookScreen.this.font, status(this.entry), getX() + 56, getY() + 21, 0xfffff1a8, true);
            graphics.text(RodUpgradeBookScreen.this.font, Component.literal(this.entry.description()), getX() + 56, getY() + 38, 0xffd7deea, false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Treats every click as unhandled, so the panel never consumes input.
            return false;
        }
    }

    private static Component rowText(RodUpgradeBookPayload.Entry entry) {
        // For example, "Lure 2/5" for level 2 of 5.
        return Component.literal(entry.title() + " " + entry.currentLevel() + "/" + entry.maxLevel());
    }

    private static Component status(RodUpgradeBookPayload.Entry entry) {
        if (entry.maxed()) {
            return Component.literal("Max level reached");
        }
        return Component.literal("Next: level " + entry.nextLevel() + " - Cost: " + entry.cost());
    }

    private static Component buyLabel(RodUpgradeBookPayload.Entry entry) {
        if (entry.maxed()) {
            return Component.literal("Maxed");
        }
        return Component.literal("Upgrade");
    }

    /**
     * Maxed entries are green and unaffordable ones slate; the rest cycle through three colours by
     * index, so index 4 gives 4 mod 3 = 1, the second colour.
     */
    private static int panelColor(int index, RodUpgradeBookPayload.Entry entry) {
        if (entry.maxed()) {
            return 0xff255f3e;
        }
        if (!entry.affordable()) {
            return 0xff38424f;
        }
        int[] colors = new int[] {0xff244c6b, 0xff5b3a70, 0xff255f58};
        return colors[Math.floorMod(index, colors.length)];
    }

    private static ItemStack stack(String itemId, int count) {
        Identifier id = Identifier.tryParse(itemId);
        // An unparseable id and an id that resolves to air both become a barrier, so a bad id
        // shows a visible item instead of an empty slot.
        Item item = id == null ? CompatItems.BARRIER : BuiltInRegistries.ITEM.getValue(id);
        if (item == CompatItems.AIR) {
            item = CompatItems.BARRIER;
        }
        // Clamps the count, so 0 or a negative value becomes 1 and 150 becomes 99.
        return new ItemStack(item, Math.max(1, Math.min(99, count)));
    }
}
