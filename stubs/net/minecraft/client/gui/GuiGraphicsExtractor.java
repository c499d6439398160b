// Stand-in for Minecraft's GuiGraphicsExtractor (stand-in host, see README).
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Draws straight into a BufferedImage in GUI coordinates (each GUI unit is pixelScale pixels),
 * through the pose matrix and scissor. Every drawn string, item and entity is also recorded.
 */
public class GuiGraphicsExtractor {
	private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
	private static final Map<Identifier, BufferedImage> TEXTURES = new HashMap<>();
	private static final BufferedImage MISSING = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	/** One drawn string: its plain text, where it starts on screen (GUI units, the pose applied) and ARGB colour. */
	public record DrawnText(String text, int x, int y, int color) {
	}

	private final int guiWidth;
	private final int guiHeight;
	private final int pixelScale;
	private final BufferedImage image;
	private final Graphics2D g;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final Deque<Shape> scissors = new ArrayDeque<>();
	/** Every string drawn, in order. */
	public final List<String> strings = new ArrayList<>();
	/** Every string drawn with its position and colour, in order. */
	public final List<DrawnText> texts = new ArrayList<>();
	/** The hover names of the items drawn (as labelled boxes), in order. */
	public final List<String> items = new ArrayList<>();
	/** The textures blitted, in order (drawn when the PNG is on the class path). */
	public final List<Identifier> textures = new ArrayList<>();

	public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
		this(guiWidth, guiHeight, 2);
	}

	public GuiGraphicsExtractor(int guiWidth, int guiHeight, int pixelScale) {
		this.guiWidth = guiWidth;
		this.guiHeight = guiHeight;
		this.pixelScale = pixelScale;
		this.image = new BufferedImage(Math.max(1, guiWidth * pixelScale), Math.max(1, guiHeight * pixelScale), BufferedImage.TYPE_INT_ARGB);
		this.g = image.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
	}

	public int guiWidth() {
		return guiWidth;
	}

	public int guiHeight() {
		return guiHeight;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	public void saveAsPng(Path file) throws IOException {
		if (file.getParent() != null) Files.createDirectories(file.getParent());
		ImageIO.write(image, "png", file.toFile());
	}

	private void applyTransform() {
		Matrix3x2f m = pose;
		AffineTransform transform = AffineTransform.getScaleInstance(pixelScale, pixelScale);
		transform.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
		g.setTransform(transform);
		g.setComposite(AlphaComposite.SrcOver);
		g.setClip(scissors.isEmpty() ? null : scissors.peek());
	}

	private static Color color(int argb) {
		return new Color(argb, true);
	}

	public void fill(int x0, int y0, int x1, int y1, int color) {
		if ((color >>> 24) == 0) return;
		applyTransform();
		g.setColor(color(color));
		g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
	}

	/** A one-unit frame inside the box at (x, y) of the given size. */
	public void outline(int x, int y, int width, int height, int color) {
		fill(x, y, x + width, y + 1, color);
		fill(x, y + height - 1, x + width, y + height, color);
		fill(x, y + 1, x + 1, y + height - 1, color);
		fill(x + width - 1, y + 1, x + width, y + height - 1, color);
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		text(font, text.getVisualOrderText(), x, y, color, shadow);
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		text(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		String plain = Font.plain(text);
		strings.add(plain);
		Vector2f at = pose.transformPosition(x, y, new Vector2f());
		texts.add(new DrawnText(plain, Math.round(at.x), Math.round(at.y), color));
		if ((color >>> 24) == 0) return;
		applyTransform();
		g.setFont(AWT_FONT);
		if (shadow) drawGlyphs(text, x + 1, y + 1, color, true);
		drawGlyphs(text, x, y, color, false);
	}

	private void drawGlyphs(FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		int[] column = {0};
		text.accept((index, style, codePoint) -> {
			int argb = color;
			if (style != null && style.getColor() != null) argb = (color & 0xFF000000) | (style.getColor().getValue() & 0xFFFFFF);
			if (shadow) argb = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
			g.setColor(color(argb));
			g.drawString(Character.toString(codePoint), x + column[0] * Font.CHAR_WIDTH, y + 7);
			column[0]++;
			return true;
		});
	}

	public void centeredText(Font font, Component text, int centerX, int y, int color) {
		text(font, text, centerX - font.width(text) / 2, y, color, true);
	}

	/** Draws the part u0..u1, v0..v1 (0..1) of the texture into the box; nothing when the PNG is absent. */
	public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
		textures.add(texture);
		BufferedImage source = texture(texture);
		if (source == MISSING) return;
		applyTransform();
		int w = source.getWidth();
		int h = source.getHeight();
		g.drawImage(source, x0, y0, x1, y1, Math.round(u0 * w), Math.round(v0 * h), Math.round(u1 * w), Math.round(v1 * h), null);
	}

	private static synchronized BufferedImage texture(Identifier id) {
		return TEXTURES.computeIfAbsent(id, key -> {
			String path = "assets/" + key.getNamespace() + "/" + key.getPath();
			try (InputStream in = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
				BufferedImage read = in == null ? null : ImageIO.read(in);
				return read == null ? MISSING : read;
			} catch (IOException e) {
				return MISSING;
			}
		});
	}

	/** Items are drawn as a 16x16 labelled box. */
	public void fakeItem(ItemStack stack, int x, int y) {
		if (stack == null || stack.isEmpty()) return;
		String name = stack.getHoverName().getString();
		items.add(name);
		fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
		outline(x, y, 16, 16, 0xFF373737);
		applyTransform();
		g.setFont(AWT_FONT.deriveFont(6.0F));
		g.setColor(Color.WHITE);
		g.drawString(name.length() > 3 ? name.substring(0, 3) : name, x + 1, y + 10);
	}

	/** The stack count in the item's corner when more than one. */
	public void itemDecorations(Font font, ItemStack stack, int x, int y) {
		if (stack == null || stack.isEmpty() || stack.getCount() <= 1) return;
		String count = Integer.toString(stack.getCount());
		text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
	}

	/** Entities are drawn as a labelled box filling the given area. */
	public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
		String label = state == null ? "entity" : state.label();
		items.add(label);
		fill(x0, y0, x1, y1, 0x668B8B8B);
		outline(x0, y0, x1 - x0, y1 - y0, 0xFF373737);
		applyTransform();
		g.setFont(AWT_FONT);
		g.setColor(Color.WHITE);
		g.drawString(label, x0 + 2, y0 + 9);
	}
}
