/*
 * Base for Graphics implementations that keeps the current font, font size and text alignment as
 * protected state for subclasses to read when drawing text. The colour overloads each build a
 * java.awt.Color and pass it to setColor(Color), which this class leaves to subclasses, and
 * resetClip sets the clip to the view bounds reported by Core.
 */
package com.fendano.core.graphics;

import com.fendano.core.Core;
import com.fendano.core.CoreFont;
import com.fendano.core.Graphics;
import com.fendano.core.resource.Image;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A basic graphics class, that has base functionality that all graphics classes could benefit from.
 */
public abstract class BasicGraphics implements Graphics {

	protected CoreFont font;
	/**
	 * Requested text height in drawing units; Graphics11 treats a negative value as the font's own
	 * height.
	 */
	protected float fontHeight;
	protected int fontHAlign, fontVAlign;

	public BasicGraphics() {}
	
	public abstract void fillRect(float x, float y, float width, float height);

	public abstract void drawRect(float x, float y, float width, float height);

	public abstract void drawLine(float x, float y, float x2, float y2); 
	
	public void drawImage(Image image, float x, float y, float width, float height) {
		if(image == null){return;}
		// Uses the whole image as the source rectangle, so it is stretched to width by height.
		drawImage(image, x, y, width, height, 0, 0, image.getWidth(), image.getHeight());
	}

	public void drawImage(Image image, float x, float y, float width, float height, float imgX, float imgY,
			float imgWidth, float imgHeight) {}

	public void setColor(Color color, int alpha) {
		// Keeps the red, green and blue of color and replaces only its alpha.
		setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
	}

	public void setColor(int r, int g, int b) {
		setColor(new Color(r, g, b));
	}

	public void setColor(int r, int g, int b, int a) {
		setColor(new Color(r, g, b, a));
	}

	public Color getColor() {
		return null;
	}

	/**
	 * ALIGN_CENTER centres, ALIGN_RIGHT and ALIGN_BOTTOM align to the right or bottom; other
	 * values leave text at the given point.
	 */
	public void setTextAlign(int horizontal, int vertical){
		fontVAlign = vertical;
		fontHAlign = horizontal;
	}

	public void setFont(CoreFont font, float size){ 
		this.font = font;
		this.fontHeight = size;
	}

	public void setFont(String font, float size) {
		// A name absent from CoreFont.list leaves font null and prints a message, while the size
		// is still stored.
		this.font = CoreFont.list.get(font);
		if(this.font == null){
			System.out.println("Font is null");
		}
		this.fontHeight = size;
	}
	
	public CoreFont getFont(){
		return font;
	}
	
	public void resetClip(){ 
		Rectangle rect = Core.getViewBounds();
		setClip(rect.x, rect.y, rect.width, rect.height);
	} 

}
