// Stand-in for Minecraft's EditBox (stand-in host, see README).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: while focused, typed characters go in at the cursor (up to maxLength,
 * if the filter accepts the result), Backspace/Delete remove, Left/Right/Home/End move the
 * cursor; every change tells the responder. A click focuses it and puts the cursor there.
 */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int cursor;
	private int maxLength = 32;
	private boolean canLoseFocus = true;
	private Component hint;
	private Consumer<String> responder;
	private Predicate<String> filter = text -> true;

	public EditBox(Font font, int x, int y, int width, int height, Component narration) {
		super(x, y, width, height, narration);
		this.font = font;
	}

	public void setValue(String text) {
		if (!filter.test(text)) return;
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		changed();
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	/** With false, the box keeps its focus once it has it. */
	public void setCanLoseFocus(boolean canLoseFocus) {
		this.canLoseFocus = canLoseFocus;
	}

	@Override
	public void setFocused(boolean focused) {
		if (!focused && !canLoseFocus && isFocused()) return;
		super.setFocused(focused);
	}

	private void setCursorPosition(int position) {
		cursor = Math.max(0, Math.min(value.length(), position));
	}

	private void changed() {
		if (responder != null) responder.accept(value);
	}

	/** Inserts text at the cursor, cut to the room left under maxLength. */
	private void insertText(String text) {
		int room = maxLength - value.length();
		if (room <= 0 || text.isEmpty()) return;
		String inserted = text.length() > room ? text.substring(0, room) : text;
		String next = value.substring(0, cursor) + inserted + value.substring(cursor);
		if (!filter.test(next)) return;
		value = next;
		cursor += inserted.length();
		changed();
	}

	private void delete(int from, int to) {
		if (from < 0 || to > value.length() || from >= to) return;
		String next = value.substring(0, from) + value.substring(to);
		if (!filter.test(next)) return;
		value = next;
		cursor = from;
		changed();
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!isFocused() || !visible) return false;
		// Only these keys are handled; unlike Minecraft's EditBox there is no selection, no Ctrl
		// shortcuts such as copy, paste or select all, and no word-wise moves or deletes.
		switch (event.key()) {
			case InputConstants.KEY_BACKSPACE -> {
				delete(cursor - 1, cursor);
			}
			case InputConstants.KEY_DELETE -> {
				delete(cursor, cursor + 1);
			}
			case InputConstants.KEY_LEFT -> setCursorPosition(cursor - 1);
			case InputConstants.KEY_RIGHT -> setCursorPosition(cursor + 1);
			case InputConstants.KEY_HOME -> setCursorPosition(0);
			case InputConstants.KEY_END -> setCursorPosition(value.length());
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Only ISO control characters are refused here, while Minecraft's EditBox also refuses the
		// section sign, which it never lets into typed text.
		if (!isFocused() || !visible || Character.isISOControl(event.codepoint())) return false;
		insertText(event.codepointAsString());
		return true;
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		setFocused(true);
		int textX = getX() + 4;
		setCursorPosition((int) Math.round((event.x() - textX) / Font.CHAR_WIDTH));
	}

	@Override
	public void playDownSound() {
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = getX();
		int y = getY();
		graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
		int textY = y + (height - 8) / 2;
		if (value.isEmpty() && hint != null && !isFocused()) {
			graphics.text(font, hint, x + 4, textY, 0xFF707070, false);
			return;
		}
		// The start of the value is always shown, cut to the box, where Minecraft's EditBox
		// scrolls the text so the cursor stays in view.
		String shown = font.plainSubstrByWidth(value, width - 8);
		graphics.text(font, shown, x + 4, textY, 0xFFE0E0E0, true);
		// The cursor is drawn on every frame while focused, without the blink Minecraft's box has.
		if (isFocused()) {
			int cursorX = x + 4 + font.width(value.substring(0, Math.min(cursor, shown.length())));
			graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFFD0D0D0);
		}
	}
}
