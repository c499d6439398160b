// Stand-in for Minecraft's WorldSelectionList (stand-in host, see README).
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;

/** The scrolling list of world folders in the saves folder, filtered by the search text; a click selects a row. */
public class WorldSelectionList extends AbstractWidget {
	/** Set by the host: receives the folder of every saved world the player plays (the stand-in's way into the server). */
	public static Consumer<Path> standinOpenWorld;
	public static final int ROW_WIDTH = 270;
	private final SelectWorldScreen screen;
	private final Minecraft minecraft;
	private final int itemHeight;
	private final List<Entry> children = new ArrayList<>();
	private List<LevelSummary> currentlyDisplayedLevels;
	private String filter = "";
	private Entry selected;
	private double scrollAmount;

	public WorldSelectionList(SelectWorldScreen screen, Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(0, y, width, height, Component.translatable("selectWorld.title"));
		this.screen = screen;
		this.minecraft = minecraft;
		this.itemHeight = itemHeight;
		reloadWorldList();
	}

	public void updateSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Reads the saves folder again. */
	public void reloadWorldList() {
		// The summaries are read on the calling thread before the list is rebuilt, unlike
		// Minecraft, which loads them in the background and shows a loading row until they arrive.
		List<LevelSummary> levels = minecraft.getLevelSource().loadLevelSummaries();
		String query = filter.toLowerCase(Locale.ROOT);
		currentlyDisplayedLevels = levels.stream()
				.filter(summary -> summary.getLevelId().toLowerCase(Locale.ROOT).contains(query) || summary.getLevelName().toLowerCase(Locale.ROOT).contains(query))
				.toList();
		String selectedId = getSelectedEntry().map(entry -> entry.getLevelSummary().getLevelId()).orElse(null);
		children.clear();
		selected = null;
		for (LevelSummary summary : currentlyDisplayedLevels) {
			WorldListEntry entry = new WorldListEntry(this, summary);
			children.add(entry);
			if (summary.getLevelId().equals(selectedId)) selected = entry;
		}
		scrollAmount = Math.min(scrollAmount, maxScroll());
		if (screen != null) screen.updateButtonStatus();
	}

	public void updateFilter(String filter) {
		this.filter = filter;
		reloadWorldList();
	}

	public List<Entry> children() {
		return children;
	}

	public void setSelected(Entry entry) {
		selected = entry;
		if (screen != null) screen.updateButtonStatus();
	}

	public Optional<WorldListEntry> getSelectedEntry() {
		return selected instanceof WorldListEntry entry ? Optional.of(entry) : Optional.empty();
	}

	private int rowLeft() {
		return getX() + width / 2 - ROW_WIDTH / 2;
	}

	private double maxScroll() {
		return Math.max(0, children.size() * itemHeight + 4 - height);
	}

	private void positionEntries() {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).setBounds(rowLeft(), getY() + 4 + i * itemHeight - (int) scrollAmount, ROW_WIDTH, itemHeight - 4);
		}
	}

	private Entry entryAt(double mouseX, double mouseY) {
		positionEntries();
		for (Entry entry : children) {
			if (mouseX >= entry.x && mouseX < entry.x + entry.width && mouseY >= entry.y && mouseY < entry.y + entry.height) return entry;
		}
		return null;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (!isMouseOver(event.x(), event.y())) return false;
		Entry entry = entryAt(event.x(), event.y());
		if (entry == null) return false;
		if (entry.mouseClicked(event, doubleClick)) return true;
		setSelected(entry);
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - scrollY * itemHeight / 2.0));
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		positionEntries();
		for (Entry entry : children) {
			if (entry.y + entry.height < getY() || entry.y > getY() + height) continue;
			boolean hovered = mouseX >= entry.x && mouseX < entry.x + entry.width && mouseY >= entry.y && mouseY < entry.y + entry.height;
			if (entry == selected) graphics.outline(entry.x - 2, entry.y - 2, entry.width + 4, entry.height + 4, 0xFFFFFFFF);
			entry.extractContent(graphics, mouseX, mouseY, hovered, partialTick);
		}
	}

	/** One row of the list. */
	public abstract static class Entry {
		int x;
		int y;
		int width;
		int height;

		protected Entry() {
		}

		void setBounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public int getContentX() {
			return x + 2;
		}

		public int getContentY() {
			return y + 2;
		}

		/** The world of this row, or null for a row that is not a world. */
		public LevelSummary getLevelSummary() {
			return null;
		}

		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			return false;
		}

		public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);
	}

	/** A world folder. */
	public static class WorldListEntry extends Entry {
		private final WorldSelectionList list;
		private final LevelSummary summary;

		public WorldListEntry(WorldSelectionList list, LevelSummary summary) {
			this.list = list;
			this.summary = summary;
		}

		@Override
		public LevelSummary getLevelSummary() {
			return summary;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
			int left = getContentX() + 32 + 3;
			graphics.fill(getContentX(), getContentY(), getContentX() + 32, getContentY() + 32, hovered ? 0xFF606060 : 0xFF404040);
			graphics.text(list.minecraft.font, Component.literal(summary.getLevelName()), left, getContentY() + 1, 0xFFFFFFFF, false);
			graphics.text(list.minecraft.font, Component.literal(summary.getLevelId() + (summary.isLocked() ? " (in use)" : "")), left, getContentY() + 12, 0xFF808080, false);
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			// A double click only selects the row in this stub, unlike Minecraft, where it also
			// plays the world.
			list.setSelected(this);
			return true;
		}

		/** Plays this world: the host's hook starts the integrated server on its folder and joins it. */
		public void joinWorld() {
			// With no hook set, nothing happens; Minecraft instead loads the chosen world itself.
			if (standinOpenWorld != null) standinOpenWorld.accept(list.minecraft.getLevelSource().getBaseDir().resolve(summary.getLevelId()));
		}

		/** Asks first, then deletes the world folder. */
		public void deleteWorld() {
			Minecraft minecraft = list.minecraft;
			minecraft.setScreen(new ConfirmScreen(confirmed -> {
				if (confirmed) doDeleteWorld();
				minecraft.setScreen(list.screen);
			}, Component.translatable("selectWorld.deleteQuestion"), Component.translatable("selectWorld.deleteWarning", summary.getLevelName()),
					Component.translatable("selectWorld.deleteButton"), Component.translatable("gui.cancel")));
		}

		/** Deletes the world folder and reloads the list. */
		public void doDeleteWorld() {
			LevelStorageSource source = list.minecraft.getLevelSource();
			try (LevelStorageSource.LevelStorageAccess access = source.createAccess(summary.getLevelId())) {
				access.deleteLevel();
			} catch (IOException e) {
				// A failed delete is only printed to standard error here, while Minecraft also
				// shows a toast about the failure.
				System.err.println("Failed to delete world " + summary.getLevelId() + ": " + e);
			}
			list.reloadWorldList();
		}
	}
}
