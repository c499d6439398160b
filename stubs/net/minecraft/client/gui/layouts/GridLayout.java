// Stand-in for Minecraft's GridLayout (stand-in host, see README).
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Places elements in rows and columns: each column is as wide as its widest one-column element,
 * each row as tall as its tallest one-row element, with the spacing between; elements sit at the
 * top left of their cell. arrangeElements places them (and sets the layout's size).
 */
public class GridLayout implements LayoutElement {
	private final List<Cell> children = new ArrayList<>();
	private int x;
	private int y;
	private int width;
	private int height;
	private int rowSpacing;
	private int columnSpacing;

	public GridLayout() {
		this(0, 0);
	}

	public GridLayout(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GridLayout rowSpacing(int spacing) {
		this.rowSpacing = spacing;
		return this;
	}

	public GridLayout columnSpacing(int spacing) {
		this.columnSpacing = spacing;
		return this;
	}

	public GridLayout spacing(int spacing) {
		return rowSpacing(spacing).columnSpacing(spacing);
	}

	public <T extends LayoutElement> T addChild(T element, int row, int column) {
		return addChild(element, row, column, 1, 1);
	}

	public <T extends LayoutElement> T addChild(T element, int row, int column, int rowSpan, int columnSpan) {
		children.add(new Cell(element, row, column, rowSpan, columnSpan));
		return element;
	}

	/** Each direct child element, in the order added. */
	public void visitChildren(Consumer<LayoutElement> visitor) {
		for (Cell cell : List.copyOf(children)) visitor.accept(cell.element);
	}

	@Override
	public void visitWidgets(Consumer<AbstractWidget> visitor) {
		for (Cell cell : List.copyOf(children)) cell.element.visitWidgets(visitor);
	}

	public void arrangeElements() {
		int rows = 0;
		int columns = 0;
		for (Cell cell : children) {
			if (cell.element instanceof GridLayout nested) nested.arrangeElements();
			rows = Math.max(rows, cell.row + cell.rowSpan);
			columns = Math.max(columns, cell.column + cell.columnSpan);
		}
		int[] columnWidths = new int[columns];
		int[] rowHeights = new int[rows];
		for (Cell cell : children) {
			if (cell.columnSpan == 1) columnWidths[cell.column] = Math.max(columnWidths[cell.column], cell.element.getWidth());
			if (cell.rowSpan == 1) rowHeights[cell.row] = Math.max(rowHeights[cell.row], cell.element.getHeight());
		}
		for (Cell cell : children) {
			int spanned = span(columnWidths, cell.column, cell.columnSpan, columnSpacing);
			if (spanned < cell.element.getWidth()) columnWidths[cell.column + cell.columnSpan - 1] += cell.element.getWidth() - spanned;
			spanned = span(rowHeights, cell.row, cell.rowSpan, rowSpacing);
			if (spanned < cell.element.getHeight()) rowHeights[cell.row + cell.rowSpan - 1] += cell.element.getHeight() - spanned;
		}
		for (Cell cell : children) {
			cell.element.setPosition(x + offset(columnWidths, cell.column, columnSpacing), y + offset(rowHeights, cell.row, rowSpacing));
			if (cell.element instanceof GridLayout nested) nested.arrangeElements();
		}
		width = columns == 0 ? 0 : offset(columnWidths, columns, columnSpacing) - columnSpacing;
		height = rows == 0 ? 0 : offset(rowHeights, rows, rowSpacing) - rowSpacing;
	}

	private static int span(int[] sizes, int start, int count, int spacing) {
		int total = (count - 1) * spacing;
		for (int i = start; i < start + count; i++) total += sizes[i];
		return total;
	}

	private static int offset(int[] sizes, int index, int spacing) {
		int total = 0;
		for (int i = 0; i < index; i++) total += sizes[i] + spacing;
		return total;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	/**
	 * Only the stored position changes. Children already placed stay where they are until
	 * arrangeElements runs again. Minecraft's layouts move their children along with them.
	 */
	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	private record Cell(LayoutElement element, int row, int column, int rowSpan, int columnSpan) {
	}
}
