/*
 * Lists the locked chunks carried in a border-challenge sync payload and lets the player ask to
 * unlock one of them. init stacks a title, a plot-count line, and then either an empty-state
 * message or one coloured row with an unlock button for each visible chunk. A Done button is
 * pinned near the bottom. Pressing an unlock button sends a ManualChunkUnlockPayload with that
 * row's chunk coordinates and closes the screen. The screen keeps no state beyond the payload it
 * was built with.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.border.BorderChallengeSyncPayload;
import com.norvenor.skyblock.border.ManualChunkUnlockPayload;
import com.norvenor.skyblock.compat.CompatItems;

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
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class ManualChunkUnlockBookScreen extends Screen {
    /**
     * Height of each row box. Rows advance by 50 pixels, which leaves a 6-pixel gap between them.
     */
    private static final int ROW_HEIGHT = 44;
    private static final int BUTTON_HEIGHT = 20;

    private final BorderChallengeSyncPayload payload;

    public ManualChunkUnlockBookScreen(BorderChallengeSyncPayload payload) {
        super(Component.translatable("screen.skyblock.manual_chunk_unlock.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // The book is at most 390 wide and keeps a 16-pixel margin on narrow windows. The layout
        // cursor y moves down as each header line is added.
        int bookWidth = Math.min(390, this.width - 32);
        int left = (this.width - bookWidth) / 2;
        int y = 20;

        this.addRenderableWidget(new StringWidget(left, y, bookWidth, BUTTON_HEIGHT, this.title, this.font));
        y += 28;
        this.addRenderableWidget(new StringWidget(
                left,
                y,
                bookWidth,
                BUTTON_HEIGHT,
                Component.translatable("screen.skyblock.manual_chunk_unlock.plots", this.payload.unlockedPlotCount()),
                this.font
        ));
        y += 24;

        List<BorderChallengeSyncPayload.LockedChunkDisplay> displays = this.payload.lockedChunkDisplays();
        if (displays.isEmpty()) {
            this.addRenderableWidget(new MultiLineTextWidget(
                    left,
                    y,
                    Component.translatable("screen.skyblock.manual_chunk_unlock.empty"),
                    this.font
            ).setMaxWidth(bookWidth).setMaxRows(3));
        } else {
            // Rows fill the space between the cursor and the 62 pixels kept at the bottom for the
            // Done button, at 50 pixels per row. At least one row is always shown, and never more
            // than there are entries. Example: height 300 with y at 72 gives (300 - 72 - 62) / 50
            // = 3 rows. Entries past visibleRows are not drawn.
            int visibleRows = Math.max(1, Math.min(displays.size(), (this.height - y - 62) / 50));
            for (int index = 0; index < visibleRows; index++) {
                BorderChallengeSyncPayload.LockedChunkDisplay display = displays.get(index);
                this.addRenderableOnly(new ChunkRow(left, y, bookWidth, ROW_HEIGHT, display, index));
                Button unlockButton = Button.builder(
                        Component.translatable("screen.skyblock.manual_chunk_unlock.unlock"),
                        button -> {
                            ClientPlayNetworking.send(new ManualChunkUnlockPayload(
                                    display.chunkX(),
                                    display.chunkZ()
                            ));
                            onClose();
                        }
                ).bounds(left + bookWidth - 88, y + 12, 78, BUTTON_HEIGHT).build();
                // The unlock buttons are disabled when the connected server has not registered the
                // ManualChunkUnlockPayload type, so no unsendable packet is attempted.
                unlockButton.active = ClientPlayNetworking.canSend(ManualChunkUnlockPayload.TYPE);
                this.addRenderableWidget(unlockButton);
                y += 50;
            }
        }

        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.done"),
                button -> onClose()
        ).bounds(left + bookWidth / 2 - 50, this.height - 42, 100, BUTTON_HEIGHT).build());
    }

    /**
     * Non-interactive coloured row showing a map icon, a direction-and-coordinates label and a
     * second fixed line of text.
     */
    private final class ChunkRow extends net.minecraft.client.gui.components.AbstractWidget {
        private final BorderChallengeSyncPayload.LockedChunkDisplay display;
        private final int index;

        private ChunkRow(int x, int y, int width, int height, BorderChallengeSyncPayload.LockedChunkDisplay display, int index) {
            // The message combines the direction label from directionKey with the chunk
            // coordinates. It serves as both the drawn heading and the narration.
            super(x, y, width, height, Component.translatable(
                    "screen.skyblock.manual_chunk_unlock.direction_chunk",
                    Component.translatable(ManualChunkUnlockBookScreen.directionKey(display)),
                    display.chunkX(),
                    display.chunkZ()
            ));
            this.display = display;
            this.index = index;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int[] bgColors = {0xFF244C6B, 0xFF255F58, 0xFF5B3A70, 0xFF6B4E24};
            // The background colour cycles through the palette by row index; floorMod keeps the
            // lookup in range, e.g. index 5 picks the second colour.
            graphics.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, 0xEE000000 | bgColors[Math.floorMod(this.index, bgColors.length)]);
            graphics.outline(this.getX(), this.getY(), this.width, this.height, 0xAAA8DADC);

            // The map icon is drawn at an 8-pixel inset, and both text lines start at x + 31 to
            // clear it.
            ItemStack icon = new ItemStack(CompatItems.MAP);
            graphics.fakeItem(icon, this.getX() + 8, this.getY() + 14);
            graphics.text(ManualChunkUnlockBookScreen.this.font, this.getMessage(), this.getX() + 31, this.getY() + 9, 0xFFFFE36E, true);
            graphics.text(ManualChunkUnlockBookScreen.this.font,
                    Component.translatable("screen.skyblock.manual_chunk_unlock.free_direction"),
                    this.getX() + 31,
                    this.getY() + 24,
                    0xFFE7F4FF,
                    false);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, this.getMessage());
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Clicks pass through, so only the separate unlock button reacts.
            return false;
        }
    }

    /**
     * Returns the label key for the opposite side of the one reported: NORTH gives the south key,
     * EAST gives the west key, and so on.
     */
    private static String directionKey(BorderChallengeSyncPayload.LockedChunkDisplay display) {
        return switch (display.side()) {
            case NORTH -> "screen.skyblock.manual_chunk_unlock.direction.south";
            case SOUTH -> "screen.skyblock.manual_chunk_unlock.direction.north";
            case EAST -> "screen.skyblock.manual_chunk_unlock.direction.west";
            case WEST -> "screen.skyblock.manual_chunk_unlock.direction.east";
        };
    }
}
