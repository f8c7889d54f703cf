/*
 * Builds a bitmap font by drawing the printable ASCII characters of a system font, side by side,
 * into one texture strip. Load measures each character, then draws the strip, then uploads it.
 * Each Char records where its glyph starts in the strip and how wide it is.
 */
package com.fendano.core;

import com.fendano.core.resource.Image;
import com.fendano.core.resource.LoadableResource;
import com.fendano.core.resource.ResourceList;
import com.fendano.core.resource.ResourceLoadingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * A bitmap font drawn from a system font into one strip of glyphs. The file name is the font's
 * name, optionally followed by a colon and its pixel height, as in "Arial:26".
 */
public class CoreFont extends LoadableResource {
	public static final ResourceList<CoreFont> list = new ResourceList<>("res/fonts", CoreFont.class);
	private static final int DEFAULT_HEIGHT = 32;

	private Image image;
	private int height;
	private Char[] charlist;

	public CoreFont(File path) {
		super(path);
	}

	@Override
	public void load() throws Exception {
		// A name without a colon gets DEFAULT_HEIGHT, so "Arial" is the same as "Arial:32"; the
		// number becomes the Font size, while height is read back from the metrics.
		String[] parts = path.getName().split(":");
		Font font = new Font(parts[0], Font.PLAIN, parts.length > 1 ? Integer.parseInt(parts[1]) : DEFAULT_HEIGHT);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		height = fm.getHeight();
		// Covers codes 32 (space) through 126 (tilde), which is 95 slots. Slot i holds character
		// 32 + i.
		charlist = new Char[127 - 32];
		int pos = 0;
		for(int i = 0; i < charlist.length; i++) {
			char c = (char) (32 + i);
			// A width of at least 1 gives every character its own slot, even one the font draws
			// with no width.
			charlist[i] = new Char(c, pos, Math.max(1, fm.charWidth(c)));
			// A one-pixel gap keeps neighbours from bleeding into each other. If space is 7 wide,
			// '!' starts at 8.
			pos += charlist[i].width + 1;
		}
		BufferedImage strip = new BufferedImage(pos, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(Color.WHITE);
		for(Char c : charlist) {
			// Drawing at the ascent puts each glyph's top at the top of the strip, so one row of
			// height pixels holds the whole glyph.
			g.drawString(String.valueOf(c.letter), c.pos, fm.getAscent());
		}
		g.dispose();
		image = ResourceLoadingUtils.loadTexture(strip);
	}

	@Override
	public void destroy() {
		image.destroy();
	}

	public Image getImage() {
		return image;
	}

	public int getHeight() {
		return height;
	}

	public Char[] getCharlist() {
		return charlist;
	}

	public static class Char {
		private char letter;
		private int pos, width;

		public Char(char letter, int pos, int width) {
			this.letter = letter;
			this.pos = pos;
			this.width = width;
		}

		public char getLetter() {
			return letter;
		}

		public int getPos() {
			return pos;
		}

		public int getWidth() {
			return width;
		}
	}
}
