/*
 * Adds compatibility-signal widgets to a caller-supplied sink. With no signals it adds a single
 * "clear" line. Otherwise it adds a count header, a text block with the first three signals tagged
 * as blocking or warning, and an acknowledge button. The button runs the supplied callback and is
 * enabled only when no signal blocks and the warnings are not already acknowledged. The panel
 * keeps no state of its own, so the caller must build a new panel to show a changed
 * acknowledgement.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.compat.CompatibilitySignal;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public final class CompatibilityWarningsPanel {
    private final List<CompatibilitySignal> signals;
    private final boolean acknowledged;
    private final Runnable onAcknowledge;

    public CompatibilityWarningsPanel(List<CompatibilitySignal> signals, boolean acknowledged, Runnable onAcknowledge) {
        // Copied so later changes to the caller's list do not alter what is shown. List.copyOf
        // also rejects null elements.
        this.signals = List.copyOf(signals);
        this.acknowledged = acknowledged;
        this.onAcknowledge = onAcknowledge;
    }

    public void addWidgets(Consumer<AbstractWidget> addWidget, Font font, int left, int top, int width) {
        if (signals.isEmpty()) {
            addWidget.accept(new StringWidget(left, top, width, 20, Component.translatable("screen.skyblock.compat.clear"), font));
            return;
        }
        addWidget.accept(new StringWidget(left, top, width, 20, Component.translatable("screen.skyblock.compat.title", signals.size()), font));
        StringBuilder text = new StringBuilder();
        // The header counts every signal, but only the first three are listed, one per line,
        // within at most four rows.
        signals.stream().limit(3).forEach(signal -> {
            if (!text.isEmpty()) {
                text.append('\n');
            }
            text.append(signal.blocking() ? "[BLOCK] " : "[WARN] ").append(signal.message());
        });
        addWidget.accept(new MultiLineTextWidget(left, top + 22, Component.literal(text.toString()), font).setMaxWidth(width).setMaxRows(4));
        boolean hasOnlyNonBlockingSignals = signals.stream().noneMatch(CompatibilitySignal::blocking);
        var acknowledge = Button.builder(
                        Component.translatable(acknowledged ? "screen.skyblock.compat.acknowledged" : "screen.skyblock.compat.acknowledge"),
                        button -> onAcknowledge.run())
                .bounds(left, top + 88, width, 20)
                .build();
        acknowledge.active = hasOnlyNonBlockingSignals && !acknowledged;
        addWidget.accept(acknowledge);
    }
}
