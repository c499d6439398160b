/*
 * Imports a zipped Java world into the client's saves folder, either from a file dropped onto the
 * window or from one picked in a native file dialog. The importing flag prevents overlapping
 * operations. Together with importedLevelId, it decides which buttons are enabled each time
 * rebuildWidgets re-runs init. Picking runs on a daemon thread and importing runs on a
 * CompletableFuture. Both hand their results back through Minecraft.execute, so every field change
 * and widget rebuild happens on the client thread. status and detail hold the two messages that
 * extractRenderState draws each frame.
 */
package com.norvenor.skyblock.client.gui;

import com.norvenor.skyblock.client.compat.ClientCompat;
import com.norvenor.skyblock.mapimport.MapZipImporter;

import java.awt.FileDialog;
import java.awt.Frame;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class MapImportScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 190;

    private final Screen parent;
    private final Screen worldListParent;
    private Component status = Component.translatable("screen.skyblock.map_import.ready");
    private Component detail = Component.translatable("screen.skyblock.map_import.detail");
    /**
     * Stays true while the dialog is open or an import is running. openZipChooser and startImport
     * both return early while it is set.
     */
    private boolean importing;
    /**
     * Null until an import succeeds. It is cleared again whenever a new import starts.
     */
    private String importedLevelId;

    public MapImportScreen(Screen parent, Screen worldListParent) {
        super(Component.translatable("screen.skyblock.map_import.title"));
        this.parent = parent;
        this.worldListParent = worldListParent;
    }

    @Override
    protected void init() {
        // This geometry must match the calculation in extractRenderState, so the buttons land
        // inside the drawn panel.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = Math.max(18, (this.height - PANEL_HEIGHT) / 2);
        int buttonY = top + PANEL_HEIGHT - 30;

        Button select = Button.builder(
                        Component.translatable("screen.skyblock.map_import.select_zip"),
                        button -> openZipChooser()
                )
                .bounds(left + 14, buttonY, 92, 20)
                .build();
        // init re-runs on every rebuildWidgets, so these active flags always reflect the current
        // state.
        select.active = !this.importing;
        this.addRenderableWidget(select);

        Button openWorlds = Button.builder(
                        Component.translatable("screen.skyblock.map_import.open_worlds"),
                        button -> ClientCompat.setScreen(this.minecraft, new SelectWorldScreen(this.worldListParent))
                )
                .bounds(left + 112, buttonY, 100, 20)
                .build();
        openWorlds.active = this.importedLevelId != null;
        this.addRenderableWidget(openWorlds);

        this.addRenderableWidget(Button.builder(
                        Component.translatable("gui.back"),
                        button -> ClientCompat.setScreen(this.minecraft, this.parent)
                )
                .bounds(left + PANEL_WIDTH - 86, buttonY, 72, 20)
                .build());
    }

    @Override
    public void onClose() {
        ClientCompat.setScreen(this.minecraft, this.parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xAA000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The panel position is recomputed every frame with the same formula used in init, not
        // stored.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = Math.max(18, (this.height - PANEL_HEIGHT) / 2);
        WorldTypeSelectorTheme.Theme theme = WorldTypeSelectorTheme.current();
        Font font = Minecraft.getInstance().font;

        // Three nested fills, each inset by one pixel, give a thin outer ring and a border ring
        // around the panel body, all in the current theme colours.
        graphics.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, theme.outer());
        graphics.fill(left + 1, top + 1, left + PANEL_WIDTH - 1, top + PANEL_HEIGHT - 1, theme.border());
        graphics.fill(left + 2, top + 2, left + PANEL_WIDTH - 2, top + PANEL_HEIGHT - 2, theme.panel());
        graphics.outline(left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF101510);
        graphics.text(font, this.title, left + 14, top + 12, 0xFFFFE36E, true);
        drawWrapped(graphics, font, Component.translatable("screen.skyblock.map_import.instructions"), left + 14, top + 34, PANEL_WIDTH - 28, 0xFFEAF2E6);

        int dropX = left + 18;
        int dropY = top + 78;
        int dropWidth = PANEL_WIDTH - 36;
        int dropHeight = 44;
        // The drop-zone border turns grey while an import or pick is in progress.
        int dropBorder = this.importing ? 0xFF7B8792 : theme.border();
        graphics.fill(dropX, dropY, dropX + dropWidth, dropY + dropHeight, 0xDD101318);
        graphics.outline(dropX, dropY, dropWidth, dropHeight, dropBorder);
        graphics.text(font, Component.translatable("screen.skyblock.map_import.drop_zone"), dropX + 12, dropY + 10, 0xFFB9FF8A, false);
        graphics.text(font, this.detail, dropX + 12, dropY + 25, 0xFFB9C5B3, false);

        drawWrapped(graphics, font, this.status, left + 14, top + 132, PANEL_WIDTH - 28, this.importing ? 0xFFFFCE6E : 0xFFE7F4FF);
        // Called last, so the widgets are drawn on top of the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onFilesDrop(List<Path> paths) {
        // Only the first dropped path is used. startImport ignores the drop if an operation is
        // already running.
        if (paths.isEmpty()) {
            return;
        }
        startImport(paths.get(0));
    }

    private void openZipChooser() {
        if (this.importing) {
            return;
        }
        // The flag is set before the dialog opens, so a second click or a drop is ignored
        // meanwhile. The rebuild disables the select button.
        this.importing = true;
        this.status = Component.translatable("screen.skyblock.map_import.choosing");
        this.detail = Component.translatable("screen.skyblock.map_import.zip_only");
        rebuildWidgets();

        // The native dialog blocks, so it runs off the render thread and hands the result back
        Thread picker = new Thread(() -> {
            FileDialog dialog = new FileDialog((Frame) null, "Import Java World Zip", FileDialog.LOAD);
            dialog.setFilenameFilter((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".zip"));
            dialog.setVisible(true);
            // FileDialog returns null for the file when the user cancels.
            String file = dialog.getFile();
            String directory = dialog.getDirectory();
            Minecraft.getInstance().execute(() -> {
                // On cancel, the flag and both messages go back to their initial values.
                if (file == null || directory == null) {
                    this.importing = false;
                    this.status = Component.translatable("screen.skyblock.map_import.ready");
                    this.detail = Component.translatable("screen.skyblock.map_import.detail");
                    rebuildWidgets();
                    return;
                }
                // The flag must be cleared first, because startImport returns immediately while
                // importing is true.
                this.importing = false;
                startImport(Path.of(directory, file));
            });
        }, "Worldly Map Zip Picker");
        // As a daemon thread, an open dialog does not keep the JVM alive when the game exits.
        picker.setDaemon(true);
        picker.start();
    }

    private void startImport(Path zipPath) {
        if (this.importing) {
            return;
        }
        this.importing = true;
        // Clearing the level id disables the open-worlds button until this import succeeds.
        this.importedLevelId = null;
        this.status = Component.translatable("screen.skyblock.map_import.importing", zipPath.getFileName().toString());
        this.detail = Component.translatable("screen.skyblock.map_import.working");
        rebuildWidgets();

        // The saves directory is resolved on the client thread before the work moves to the async
        // task.
        Path saves = Minecraft.getInstance().getLevelSource().getBaseDir();

        // supplyAsync runs the import on the common pool. whenComplete fires with either a result
        // or an error, and finishImport is always scheduled back on the client thread.
        CompletableFuture.supplyAsync(() -> importZip(zipPath, saves))
                .whenComplete((result, error) -> Minecraft.getInstance().execute(() -> finishImport(result, error)));
    }

    /**
     * Wraps checked exceptions in the unchecked ImportFailedException so they can escape the
     * supplier lambda. unwrap strips that layer off again.
     */
    private MapZipImporter.Result importZip(Path zipPath, Path saves) {
        try {
            return MapZipImporter.importZip(zipPath, saves);
        } catch (Exception exception) {
            throw new ImportFailedException(exception);
        }
    }

    /**
     * The error is checked first. The success branch reads result only when no error was reported.
     */
    private void finishImport(MapZipImporter.Result result, Throwable error) {
        this.importing = false;
        if (error != null) {
            Throwable cause = unwrap(error);
            this.status = Component.translatable("screen.skyblock.map_import.failed", cause.getMessage());
            this.detail = Component.translatable("screen.skyblock.map_import.try_again");
            rebuildWidgets();
            return;
        }

        this.importedLevelId = result.levelId();
        this.status = Component.translatable("screen.skyblock.map_import.success", result.levelId());
        this.detail = Component.translatable("screen.skyblock.map_import.files", result.files());
        // Success is also shown as an overlay message, in addition to the panel status.
        ClientCompat.setOverlayMessage(
                this.minecraft,
                Component.translatable("screen.skyblock.map_import.toast", result.levelId()),
                false
        );
        rebuildWidgets();
    }

    /**
     * Peels off any nested CompletionException layers, then one ImportFailedException layer, to
     * reach the real failure. Example: CompletionException(ImportFailedException(IOException))
     * yields the IOException.
     */
    private static Throwable unwrap(Throwable error) {
        Throwable cause = error;
        while (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        if (cause instanceof ImportFailedException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    /**
     * Splits the text into lines no wider than maxWidth and draws them 10 pixels apart, with no
     * limit on the number of lines.
     */
    private void drawWrapped(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int maxWidth, int color) {
        int lineY = y;
        for (FormattedCharSequence line : font.split(text, maxWidth)) {
            graphics.text(font, line, x, lineY, color, false);
            lineY += 10;
        }
    }

    private static final class ImportFailedException extends RuntimeException {
        private ImportFailedException(Throwable cause) {
            super(cause);
        }
    }
}
